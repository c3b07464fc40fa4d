/*
 * Tests sending event logs to Hadoop, one at a time and in batches, and checks that bad logs are
 * refused before sending. Sent bodies are read back from the store under /v1/hadoop_log/multi, so
 * a single log goes to the same endpoint as a batch: an array named logs next to device_data.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SakashoHadoopLogTest extends SignedInTest {
    /**
     * Builds one log entry from an event id and JSON text.
     */
    private static SakashoHadoopLogData log(String eventId, String jsonData) {
        return new SakashoHadoopLogData().setEventId(eventId).setJsonData(jsonData);
    }

    /**
     * Parses the stored request body again on every call.
     */
    private JSONObject sent() throws Exception {
        return new JSONObject(server.store().get("/v1/hadoop_log/multi"));
    }

    @Test
    public void oneLogIsSentWithTheDevicesData() throws Exception {
        call((ok, err) -> SakashoHadoopLog.sendLogToHadoop("login", "{\"day\":3}", ok, err)).data();
        JSONObject log = sent().getJSONArray("logs").getJSONObject(0);
        assertEquals("login", log.getString("event_id"));
        // json_data is sent as a nested object, not as the text passed in, so its day field reads
        // as the number 3.
        assertEquals(3, log.getJSONObject("json_data").getInt("day"));
        assertTrue(sent().has("device_data"));
    }

    @Test
    public void severalLogsAreSentTogether() throws Exception {
        SakashoHadoopLogData[] logs = {log("quest_start", "{\"quest\":1}"), log("quest_clear", "{\"quest\":1}")};
        call((ok, err) -> SakashoHadoopLog.sendLogToHadoop(logs, ok, err)).data();
        JSONArray sent = sent().getJSONArray("logs");
        assertEquals(2, sent.length());
        // Entries keep their order: the second one sent is quest_clear.
        assertEquals("quest_clear", sent.getJSONObject(1).getString("event_id"));
    }

    @Test
    public void moreThanTenLogsABadEventIdOrBadDataAreRefused() {
        // Eleven copies of one entry exceed the limit of ten logs, giving EXCEEDED_MAX_LOGS.
        SakashoHadoopLogData[] eleven = new SakashoHadoopLogData[11];
        Arrays.fill(eleven, log("tap", "{}"));
        assertEquals(SakashoErrorId.EXCEEDED_MAX_LOGS, call((ok, err) -> SakashoHadoopLog.sendLogToHadoop(eleven, ok, err)).error().getErrorId());
        // An event id that starts with an underscore gives INVALID_EVENT_ID, and a JSON array as
        // data gives INVALID_JSON_DATA.
        assertEquals(SakashoErrorId.INVALID_EVENT_ID, call((ok, err) -> SakashoHadoopLog.sendLogToHadoop("_tap", "{}", ok, err)).error().getErrorId());
        assertEquals(SakashoErrorId.INVALID_JSON_DATA, call((ok, err) -> SakashoHadoopLog.sendLogToHadoop("tap", "[]", ok, err)).error().getErrorId());
        // A null array of logs gives ILLEGAL_ARGUMENT; the server log check below shows none of
        // these calls reached the server.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoHadoopLog.sendLogToHadoop(null, ok, err)).error().getErrorId());
        assertFalse(server.served().stream().anyMatch(request -> request.contains("hadoop")));
    }
}
