/*
 * Tests SakashoNgWords. getNgWords reads the server's list once, then answers from a cache while
 * the server's max-age holds. validate checks each named target text and answers, per target, with
 * the NG words it contains. An empty target map is refused.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

public class SakashoNgWordsTest extends SignedInTest {
    @Test
    public void ngWordsAreCachedForTheServersMaxAge() throws Exception {
        server.store().put("/v1/ng_words", "{\"ng_words\":[\"darn\"]}");
        assertEquals("darn", call(SakashoNgWords::getNgWords).data().getJSONArray("ng_words").getString(0));
        // The server's list changes, yet the second call still returns darn and only one GET was
        // served, so the answer came from the cache.
        server.store().put("/v1/ng_words", "{\"ng_words\":[\"heck\"]}");
        assertEquals("darn", call(SakashoNgWords::getNgWords).data().getJSONArray("ng_words").getString(0));
        assertEquals(1, server.served().stream().filter("GET /v1/ng_words"::equals).count());
    }

    @Test
    public void validateNamesTheNgWordsOfEachTarget() throws Exception {
        server.store().put("/v1/ng_words", "{\"ng_words\":[\"darn\"]}");
        Map<String, String> targets = new TreeMap<>();
        targets.put("name", "darn it");
        targets.put("comment", "fine");
        JSONObject found = call((ok, err) -> SakashoNgWords.validate(targets, ok, err)).data().getJSONObject("targets");
        // name contains darn and lists it; comment contains none and gets an empty array rather
        // than a missing key.
        assertEquals("[\"darn\"]", found.getJSONArray("name").toString());
        assertEquals(0, found.getJSONArray("comment").length());
    }

    @Test
    public void validateRefusesNoTargets() {
        // An empty map is ILLEGAL_ARGUMENT, not an empty result.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoNgWords.validate(Collections.emptyMap(), ok, err)).error().getErrorId());
    }
}
