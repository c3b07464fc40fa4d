/*
 * Checks SakashoLog.sendLog against log settings that map each label to a level. The settings give
 * an overall verbosity of 2, with battle at 2 and trace at 3. Battle is posted as a label plus its
 * parsed json_data, while trace gets an empty answer and no POST. An unknown label, or data that
 * is not a JSON object, fails before anything is posted. The private served helper counts exact
 * request lines the server recorded.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandIn;

import static org.junit.Assert.assertEquals;

public class SakashoLogTest extends SignedInTest {
    private long served(String request) {
        return server.served().stream().filter(request::equals).count();
    }

    @Test
    public void aLogIsSentOnlyAtOrAboveThePlayersVerbosity() throws Exception {
        // Overall verbosity 2, with battle at 2 and trace at 3: the assertions below expect battle
        // to be posted and trace to be answered with an empty string and never posted.
        server.store().put("/v1/log/settings", "{\"verbosity\":2,\"verbosity_map\":{\"battle\":2,\"trace\":3}}");
        call((ok, err) -> SakashoLog.sendLog("battle", "{\"boss\":\"dragon\"}", ok, err)).data();
        JSONObject sent = new JSONObject(server.store().get("/v1/log"));
        assertEquals("battle", sent.getString("label"));
        assertEquals("dragon", sent.getJSONObject("json_data").getString("boss"));

        // The dropped log still reports success, with an empty string as its value; the POST count
        // staying at 1 shows that no request went out for trace.
        assertEquals("", StandIn.await(call((ok, err) -> SakashoLog.sendLog("trace", "{\"step\":1}", ok, err)).value::get));
        assertEquals(1, served("POST /v1/log"));
        // The settings were read once and then kept for their max-age.
        assertEquals(1, served("GET /v1/log/settings"));
    }

    @Test
    public void anUnknownLabelOrDataThatIsNoJsonObjectIsRefused() {
        server.store().put("/v1/log/settings", "{\"verbosity\":2,\"verbosity_map\":{\"battle\":2}}");
        // chat is not in the verbosity map, so it is refused with LABEL_NOT_FOUND rather than sent
        // at the default verbosity.
        assertEquals(SakashoErrorId.LABEL_NOT_FOUND, call((ok, err) -> SakashoLog.sendLog("chat", "{}", ok, err)).error().getErrorId());
        // A JSON array is valid JSON but not an object, so it is refused with
        // LOG_JSON_PARSE_ERROR; neither refusal reaches the server.
        assertEquals(SakashoErrorId.LOG_JSON_PARSE_ERROR, call((ok, err) -> SakashoLog.sendLog("battle", "[1]", ok, err)).error().getErrorId());
        assertEquals(0, served("POST /v1/log"));
    }
}
