/*
 * Batches event logs into one request to /v1/hadoop_log/multi and checks the whole batch before
 * anything is sent. Each entry needs an event id and a body that parses as a JSON object. The
 * first bad entry ends the call with an error, so a partial batch is never sent. The request body
 * pairs the log array with device data from DeviceInfo.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HadoopLogApi {
    private static final String logTag = HadoopLogApi.class.getSimpleName();

    private HadoopLogApi() {
    }

    public static void sendLogs(HadoopLogEntry[] logs, ResponseCallback responseCallback) {
        JSONObject deviceData;
        JSONObject entry;
        boolean invalid;
        // logs must not be null, because its length is read before any check. An empty array
        // passes every check and sends an empty logs list.
        int length = logs.length;
        JSONArray jsonArray = new JSONArray();
        // At most 10 entries are allowed: 10 is accepted, and 11 gives EXCEEDED_MAX_LOGS.
        if (length > 10) {
            ErrorSender.sendError(responseCallback, ErrorCode.EXCEEDED_MAX_LOGS, null);
            return;
        }
        for (HadoopLogEntry obj : logs) {

            String id = obj.eventId;
            String body = obj.jsonData;
            // Ids that are null, empty or start with an underscore, such as "_start", are
            // rejected.
            if (id == null || id.length() == 0 || id.startsWith("_")) {
                ErrorSender.sendError(responseCallback, ErrorCode.INVALID_EVENT_ID, null);
                return;
            }

            if (body == null) {
                invalid = true;
            } else {
                invalid = true;
                try {
                    new JSONObject(body);
                    invalid = false;
                } catch (JSONException e) {
                    // body is not a JSON object, invalid stays set
                }
            }
            if (invalid) {
                ErrorSender.sendError(responseCallback, ErrorCode.INVALID_JSON_DATA, null);
                return;
            }
            try {
                entry = new JSONObject();
                // The body is parsed a second time so it can be embedded as a nested object rather
                // than a string. Because the check above parsed the same text, this parse
                // succeeds.
                JSONObject jsonData = new JSONObject(obj.jsonData);
                entry.put("event_id", obj.eventId);
                entry.put("json_data", jsonData);
                jsonArray.put(entry);
            } catch (JSONException e) {
                // the entry is skipped
            }
        }
        JSONObject jsonObject = new JSONObject();
        // Device data is gathered at send time from the application context of the activity held
        // by SakashoSystem.
        deviceData = DeviceInfo.toJson(SakashoSystem.getActivity().getApplicationContext());
        try {
            jsonObject.put("logs", jsonArray);
            jsonObject.put("device_data", deviceData);
        } catch (JSONException e) {
            ErrorSender.sendError(responseCallback, e.getMessage());
            return;
        }
        new SakashoHttpRequest().withPath("/v1/hadoop_log/multi").withMethod(1).withBody(new CookedRequestBody(jsonObject.toString())).send(new CookedResponseDelegate(responseCallback));
    }
}
