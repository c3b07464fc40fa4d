package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game server's own routes (the host behind the game-server SDK), not the product's:
 * player tokens, sessions, settings and passphrases. Everything else the SDK calls is the plain store.
 *
 * How an area adds its routes (the pattern every XxxRoutes file follows):
 * - one file stubs/server/standin/XxxRoutes.java with one {@code public static void register(StandInServer)}
 *   that adds its routes with {@code server.route(method, wholePathRegex, request -> reply)};
 * - the file holds no state: what a route keeps goes into {@code server.store()} under keys that do not
 *   start with "/" (the plain store keeps request paths there), prefixed with the area's name;
 * - {@link StandIn#start()} calls each register method.
 *
 * Kept here under "game:": "game:token:T" (a player token's player: player_id, game_id, device_name),
 * "game:session:S" (a session's player), "game:passphrase:P" (the player a passphrase moves), "game:players"
 * (the last player id). A test or another area adds or overrides settings keys by putting a JSON object
 * under "game:settings".
 */
public final class GameRoutes {
    private GameRoutes() {
    }

    public static void register(StandInServer server) {
        Map<String, String> store = server.store();
        // A new player on this device; the answer names the game it was made for.
        server.route("POST", "/v1/token/player", request -> {
            JSONObject body = new JSONObject(request.body);
            int playerId;
            synchronized (store) {
                playerId = Integer.parseInt(store.getOrDefault("game:players", "0")) + 1;
                store.put("game:players", String.valueOf(playerId));
            }
            return tokenReply(store, playerId, activeGameId(request), body.getString("device_name"));
        });
        // Moves the player a passphrase was issued for to this device (a passphrase serves once).
        server.route("PUT", "/v1/token/passphrase", request -> {
            JSONObject body = new JSONObject(request.body);
            String player = store.remove("game:passphrase:" + body.getString("passphrase"));
            if (player == null) {
                return error(400, "INVALID_PASSPHRASE");
            }
            return tokenReply(store, new JSONObject(player).getInt("player_id"), activeGameId(request), body.getString("device_name"));
        });
        // Opens a session for the first token this server issued to that device.
        server.route("POST", "/v1/token/session", request -> {
            JSONArray tokens = new JSONObject(request.body).optJSONArray("player_tokens");
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                JSONObject token = tokens.getJSONObject(i);
                String player = store.get("game:token:" + token.optString("player_token"));
                if (player != null && new JSONObject(player).getString("device_name").equals(token.optString("device_name"))) {
                    String sessionId = UUID.randomUUID().toString();
                    store.put("game:session:" + sessionId, player);
                    JSONObject json = new JSONObject(player);
                    JSONObject reply = new JSONObject().put("active_game_id", json.getString("game_id")).put("player_id", json.getInt("player_id"));
                    return StandInServer.Reply.json(200, reply.toString())
                            .header("Set-Cookie", "player_session_id=" + URLEncoder.encode(sessionId, StandardCharsets.UTF_8) + "; Path=/");
                }
            }
            return error(404, "PLAYER_NOT_FOUND");
        });
        // Both keys the client requires, null unless "game:settings" sets them.
        server.route("GET", "/v1/settings", request -> {
            if (session(store, request) == null) {
                return error(401, "SESSION_NOT_FOUND");
            }
            JSONObject settings = new JSONObject().put("android_game_base64_encoded_public_key", JSONObject.NULL)
                    .put("android_gms_sender_id", JSONObject.NULL);
            JSONObject set = new JSONObject(store.getOrDefault("game:settings", "{}"));
            for (Iterator<String> keys = set.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, set.get(key));
            }
            return StandInServer.Reply.json(200, settings.toString());
        });
        // A passphrase that moves the session's player to another device.
        server.route("POST", "/v2/passphrase", request -> {
            JSONObject player = session(store, request);
            if (player == null) {
                return error(401, "SESSION_NOT_FOUND");
            }
            String passphrase = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            store.put("game:passphrase:" + passphrase, player.toString());
            return StandInServer.Reply.json(200, new JSONObject().put("passphrase", passphrase).toString());
        });
    }

    private static StandInServer.Reply tokenReply(Map<String, String> store, int playerId, String gameId, String deviceName) throws Exception {
        String token = UUID.randomUUID().toString();
        store.put("game:token:" + token, new JSONObject().put("player_id", playerId).put("game_id", gameId).put("device_name", deviceName).toString());
        return StandInServer.Reply.json(200, new JSONObject().put("player_token", token).put("active_game_id", gameId).toString());
    }

    /** The game the client asks for: the active game id if set, else its own game id. */
    private static String activeGameId(StandInServer.Request request) {
        String active = request.header("X-Sakasho-Active-Gameid");
        return active != null ? active : request.header("X-Sakasho-Gameid");
    }

    /** The player of the request's player_session_id cookie, or null. */
    static JSONObject session(Map<String, String> store, StandInServer.Request request) throws Exception {
        String cookies = request.header("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("player_session_id")) {
                String player = store.get("game:session:" + URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
                return player == null ? null : new JSONObject(player);
            }
        }
        return null;
    }

    static StandInServer.Reply error(int status, String code) {
        return StandInServer.Reply.json(status, "{\"error_code\":\"" + code + "\",\"error_detail\":{}}");
    }
}
