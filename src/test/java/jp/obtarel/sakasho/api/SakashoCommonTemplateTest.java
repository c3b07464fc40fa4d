/*
 * Checks that a common template is fetched rendered by its name, and that an empty name is
 * refused.
 */
package jp.obtarel.sakasho.api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SakashoCommonTemplateTest extends SignedInTest {
    @Test
    public void templateIsRenderedByName() throws Exception {
        // The space in "event news" is percent-encoded in the request path, so the store key must
        // be written with %20 to match it.
        server.store().put("/v1/template/event%20news/rendered", "{\"html\":\"<p>Double drops</p>\"}");
        assertEquals("<p>Double drops</p>", call((ok, err) -> SakashoCommonTemplate.getCommonTemplate("event news", ok, err)).data().getString("html"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        // An empty name gives ILLEGAL_ARGUMENT.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoCommonTemplate.getCommonTemplate("", ok, err)).error().getErrorId());
    }
}
