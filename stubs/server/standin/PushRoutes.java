package standin;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game server's push-notification routes, not the product's. A device token posted to
 * /v1/push_notification/device_token is kept under its own path, /v1/push_notification/device_token/{token},
 * so that the client's DELETE of that path (the plain store) removes it. A push sent to
 * /v1/push_notification is the plain store: the last one sent stays under that path.
 */
public final class PushRoutes {
    private PushRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("POST", "/v1/push_notification/device_token", request -> {
            String token = new JSONObject(request.body).getString("device_token");
            server.store().put(request.path + "/" + URLEncoder.encode(token, StandardCharsets.UTF_8), request.body);
            return StandInServer.Reply.json(200, request.body);
        });
    }
}
