package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server's web pages, not the product's: the offer wall
 * (/_xpromo_show_wall?frame_id=N[&tracking_id=T]), the icon list (/_xpromo_show_iconlist?frame_id=N) and the ad
 * policy (/kiyaku/ad_policy.html). They are plain HTML without scripts, built from the store: a frame's entries
 * under /ad/frames/N (a JSON array, as AdRoutes keeps them; an entry without adType is in every list) and the
 * policy text under /ad/policy. Their links carry the commands the SDK's web-view clients handle:
 * ngcore:///dismiss_window (with #sdk_out=URL to leave through an ad), ngcore:///open_dashboard#url=URL and, as
 * the icon list's refresh, ngcore:///promotion_did_finish_loading#should_open_dialog=1|0. promotion.get with
 * adType "offerwall" answers every wall entry of the frame (the wall's count); other RPC goes on to AdRoutes.
 */
public final class AdPageRoutes {

    public static void register(StandInServer server) {
        server.route("GET", "/_xpromo_show_wall", request -> wall(server.store(), request));
        server.route("GET", "/_xpromo_show_iconlist", request -> iconList(server.store(), request));
        server.route("GET", "/kiyaku/ad_policy.html", request -> policy(server.store()));
        server.route("POST", "/rpc", request -> wallCount(server.store(), request));
    }

    /** Each wall entry leaves through its click URL; the page also opens the policy in the dashboard and closes. */
    static StandInServer.Reply wall(Map<String, String> store, StandInServer.Request request) throws JSONException {
        String base = "http://" + request.header("Host");
        String tracking = request.query.containsKey("tracking_id") ? "?trackingId=" + enc(request.query.get("tracking_id")) : "";
        JSONArray entries = entries(store, request.query.get("frame_id"), "offerwall");
        StringBuilder body = new StringBuilder("<ul>");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            body.append("<li><a href=\"ngcore:///dismiss_window#sdk_out=").append(click(base, entry, tracking)).append("\">")
                    .append(escape(entry.optString("title"))).append("</a> ").append(escape(entry.optString("description")))
                    .append("</li>");
        }
        body.append("</ul><p><a href=\"ngcore:///open_dashboard#url=").append(enc(base + "/kiyaku/ad_policy.html"))
                .append("\">Ad policy</a></p><p><a href=\"ngcore:///dismiss_window\">Close</a></p>");
        return page(200, "", body.toString());
    }

    /** The icons of the frame's list; the page's refresh tells the SDK whether there was an ad to show. */
    static StandInServer.Reply iconList(Map<String, String> store, StandInServer.Request request) throws JSONException {
        String base = "http://" + request.header("Host");
        JSONArray entries = entries(store, request.query.get("frame_id"), "iconList");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            body.append("<a href=\"ngcore:///dismiss_window#sdk_out=").append(click(base, entry, ""))
                    .append("\"><img src=\"").append(escape(entry.optString("iconUrl"))).append("\" alt=\"")
                    .append(escape(entry.optString("title"))).append("\"></a>");
        }
        String refresh = "<meta http-equiv=\"refresh\" content=\"0;url=ngcore:///promotion_did_finish_loading#should_open_dialog="
                + (entries.length() > 0 ? 1 : 0) + "\">";
        return page(200, refresh, body.toString());
    }

    static StandInServer.Reply policy(Map<String, String> store) {
        String text = store.get("/ad/policy");
        return text == null ? page(404, "", "<p>No policy stored.</p>") : page(200, "", "<p>" + escape(text) + "</p>");
    }

    static StandInServer.Reply wallCount(Map<String, String> store, StandInServer.Request request) throws JSONException {
        JSONObject call = request.body.startsWith("{") ? new JSONObject(request.body) : new JSONObject();
        JSONObject params = call.optJSONObject("params");
        if (!call.optString("method").equals("promotion.get") || params == null || !params.optString("adType").equals("offerwall")) {
            return AdRoutes.rpc(store, request);
        }
        JSONArray entries = entries(store, params.optString("frameId"), "offerwall");
        return StandInServer.Reply.json(200, new JSONObject().put("result", new JSONObject().put("entry", entries)).toString());
    }

    /** The frame's stored entries of the ad type (or of none). */
    static JSONArray entries(Map<String, String> store, String frame, String adType) throws JSONException {
        JSONArray stored = new JSONArray(store.getOrDefault("/ad/frames/" + frame, "[]"));
        JSONArray entries = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).optString("adType", adType).equals(adType)) {
                entries.put(stored.getJSONObject(i));
            }
        }
        return entries;
    }

    /** An entry's click URL (the form promotion.fireClick answers), encoded for the sdk_out fragment. */
    private static String click(String base, JSONObject entry, String tracking) {
        return enc(base + "/ad/click/" + enc(entry.optString("campaignId")) + "/" + enc(entry.optString("id")) + tracking);
    }

    private static StandInServer.Reply page(int status, String head, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head + "</head><body>" + body + "</body></html>";
        return new StandInServer.Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Encoded for a fragment value that the SDK splits on & and = and decodes with Uri.decode. */
    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
