package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server's RPC and the analytics event server, not the product's. The RPC is
 * POST /rpc with {"method":"app.fireInstall","params":{...}}, answered with {"result":{...}} or
 * {"error":{"code":460,"message":"..."}} (the codes of the SDK's ErrorCode); analytics events are
 * POST /events/ and answered {"success":true|false}. What is fired is kept in the store:
 * installs under /ad/installs/APPID/ANDROIDID, custom events under /ad/events/DUID/EVENTID,
 * clicks under /ad/clicks/ADID, analytics events under /events/APPID/REQID; promotion.get answers
 * with the entries stored (a JSON array) under /ad/frames/FRAMEORDINAL.
 */
public final class AdRoutes {
    private static final String[] EVENT_KEYS = {"app_ver", "app_id", "duid", "uiid", "idfa", "bundle_id", "sdk_type",
            "sdk_ver", "carrier", "event_id", "launched", "client_ts", "device", "model", "locale", "tz", "os", "os_ver",
            "src_type", "uid", "req_id", "payload", "accept_lang"};

    public static void register(StandInServer server) {
        server.route("POST", "/rpc", request -> rpc(server.store(), request));
        server.route("POST", "/events/?", request -> event(server.store(), request));
    }

    /** The SDK's development config (system property ralnevan.ad.devConfig) that points it at the server. */
    public static String devConfig(StandInServer server) throws JSONException {
        String host = server.httpBase().substring("http://".length());
        JSONObject hostConfig = new JSONObject().put("spWebDomain", host).put("pfApiDomain", host)
                .put("eventApiUrl", server.httpBase() + "/events");
        return new JSONObject().put("regions", new JSONObject().put("JP", new JSONObject().put("hostConfig", hostConfig)))
                .toString();
    }

    static StandInServer.Reply rpc(Map<String, String> store, StandInServer.Request request) throws JSONException {
        JSONObject call;
        try {
            call = new JSONObject(request.body);
        } catch (JSONException e) {
            return StandInServer.Reply.json(400, error(400, "the body is not JSON").toString());
        }
        String method = call.optString("method");
        JSONObject params = call.optJSONObject("params");
        String base = "http://" + request.header("Host");
        JSONObject answer;
        if (params == null) {
            answer = error(460, "params missing");
        } else if (method.equals("app.fireInstall")) {
            answer = missing(params, "appId", "duid", "deviceType", "androidId", "isFirstLaunch", "analytics");
            if (answer == null) {
                boolean first = params.getBoolean("isFirstLaunch");
                store.put("/ad/installs/" + enc(params.getString("appId")) + "/" + enc(params.getString("androidId")),
                        params.toString());
                answer = result(new JSONObject().put("isLaunchBrowser", first).put("trackingUrl", base + "/ad/track/"
                        + enc(params.getString("appId")) + "?androidId=" + enc(params.getString("androidId"))));
            }
        } else if (method.equals("app.fireCustomEvent")) {
            answer = missing(params, "appId", "duid", "eventId");
            if (answer == null) {
                int fired = count(store, "/ad/events/" + enc(params.getString("duid")) + "/" + enc(params.getString("eventId")));
                answer = result(new JSONObject().put("eventId", params.getString("eventId")).put("fired", fired));
            }
        } else if (method.equals("promotion.fireClick")) {
            answer = missing(params, "adId", "campaignId", "appId", "deviceType", "duid", "adType", "analytics");
            if (answer == null) {
                count(store, "/ad/clicks/" + enc(params.getString("adId")));
                String tracking = params.has("trackingId") ? "?trackingId=" + enc(params.getString("trackingId")) : "";
                answer = result(new JSONObject().put("url", base + "/ad/click/" + enc(params.getString("campaignId"))
                        + "/" + enc(params.getString("adId")) + tracking));
            }
        } else if (method.equals("promotion.get")) {
            answer = missing(params, "appId", "duid", "deviceType", "adType", "frameId");
            if (answer == null) {
                answer = result(new JSONObject().put("entry", entries(store, params)));
            }
        } else {
            answer = error(501, "method not implemented: " + method);
        }
        return StandInServer.Reply.json(200, answer.toString());
    }

    /**
     * One entry a requested frame (frameId is an array of ordinals, or one ordinal as a string): the
     * frame's stored entries of the ad type, from startIndex (1-based) on, the next one each time the
     * frame is named again; no more than count. Each entry gets its 1-based index in the frame.
     */
    static JSONArray entries(Map<String, String> store, JSONObject params) throws JSONException {
        JSONArray frames = params.optJSONArray("frameId");
        if (frames == null) {
            frames = new JSONArray().put(params.getString("frameId"));
        }
        int start = params.optInt("startIndex", 1);
        int count = params.optInt("count", frames.length());
        Map<String, Integer> used = new HashMap<>();
        JSONArray entries = new JSONArray();
        for (int i = 0; i < frames.length() && entries.length() < count; i++) {
            String frame = frames.getString(i);
            JSONArray stored = new JSONArray(store.getOrDefault("/ad/frames/" + frame, "[]"));
            JSONArray ofType = new JSONArray();
            for (int j = 0; j < stored.length(); j++) {
                JSONObject entry = stored.getJSONObject(j);
                if (entry.optString("adType", params.getString("adType")).equals(params.getString("adType"))) {
                    ofType.put(entry.put("index", ofType.length() + 1));
                }
            }
            int k = start - 1 + used.merge(frame, 1, Integer::sum) - 1;
            if (k >= 0 && k < ofType.length()) {
                entries.put(ofType.get(k));
            }
        }
        return entries;
    }

    /** A well-formed event has every key and an app, event and request id; a request id is taken once. */
    static StandInServer.Reply event(Map<String, String> store, StandInServer.Request request) throws JSONException {
        JSONObject event;
        try {
            event = new JSONObject(request.body);
        } catch (JSONException e) {
            return StandInServer.Reply.json(400, new JSONObject().put("success", false).put("error", "not JSON").toString());
        }
        String fault = null;
        for (String key : EVENT_KEYS) {
            if (!event.has(key)) {
                fault = "missing " + key;
            }
        }
        if (fault == null && (event.getString("app_id").isEmpty() || event.getString("event_id").isEmpty()
                || event.getString("req_id").isEmpty())) {
            fault = "empty app_id, event_id or req_id";
        }
        if (fault == null && store.putIfAbsent("/events/" + enc(event.getString("app_id")) + "/"
                + enc(event.getString("req_id")), request.body) != null) {
            fault = "req_id already taken";
        }
        JSONObject answer = new JSONObject().put("success", fault == null);
        return StandInServer.Reply.json(200, (fault == null ? answer : answer.put("error", fault)).toString());
    }

    private static JSONObject missing(JSONObject params, String... keys) throws JSONException {
        for (String key : keys) {
            if (!params.has(key)) {
                return error(460, "missing argument: " + key);
            }
        }
        return null;
    }

    /** Counts a firing under the path and answers how many there were. */
    private static int count(Map<String, String> store, String path) {
        return Integer.parseInt(store.merge(path, "1", (old, one) -> String.valueOf(Integer.parseInt(old) + 1)));
    }

    private static JSONObject result(JSONObject result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
