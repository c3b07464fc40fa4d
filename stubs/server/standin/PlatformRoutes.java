package standin;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in, not the product's: the game server's routes for a game on the platform SDK (sign-in through a
 * temporary credential the platform authorizes, platform-currency transactions and products), and the
 * platform's own server that the platform SDK stand-in (stubs/java/com/ralnevan/android/) calls under /platform.
 *
 * Kept under "platform:": "platform:credential:C" (a temporary credential: its request_token_session_id,
 * game_id, and once authorized the verifier and user_id), "platform:user:U" (the player of a platform user),
 * "platform:transaction:T" (transaction_id, product_id, quantity, player_id, state "new" or "canceled").
 * Sessions and players are GameRoutes' ("game:session:S", "game:players"). Products are kept by a test under
 * /v2/payment/product/{id} ({"id","currency_id","type","label",...}); the platform's currency is 1.
 */
public final class PlatformRoutes {
    private static final String PRODUCT = "/v2/payment/product/";

    private PlatformRoutes() {
    }

    public static void register(StandInServer server) {
        Map<String, String> store = server.store();
        server.route("GET", "/v1/session/temporary_credential", request -> {
            String credential = UUID.randomUUID().toString();
            JSONObject json = new JSONObject().put("request_token_session_id", UUID.randomUUID().toString())
                    .put("game_id", request.header("X-Sakasho-Gameid"));
            store.put("platform:credential:" + credential, json.toString());
            return StandInServer.Reply.json(200, new JSONObject().put("temporary_credential", credential)
                    .put("request_token_session_id", json.getString("request_token_session_id")).toString());
        });
        // The platform: the user logged in there authorizes a temporary credential once.
        server.route("POST", "/platform/auth/authorize", request -> {
            JSONObject body = new JSONObject(request.body);
            String key = "platform:credential:" + body.getString("token");
            String credential = store.get(key);
            if (credential == null || new JSONObject(credential).has("verifier")) {
                return GameRoutes.error(404, "NOT_FOUND");
            }
            String verifier = UUID.randomUUID().toString();
            store.put(key, new JSONObject(credential).put("verifier", verifier).put("user_id", body.getString("user_id")).toString());
            return StandInServer.Reply.json(200, new JSONObject().put("verifier", verifier).toString());
        });
        // A session for the platform user who authorized the credential (a credential serves once).
        server.route("POST", "/v1/session/session", request -> {
            JSONObject body = new JSONObject(request.body);
            String credential = store.remove("platform:credential:" + body.getString("temporary_credential"));
            JSONObject json = credential == null ? new JSONObject() : new JSONObject(credential);
            if (!body.getString("request_token_session_id").equals(json.optString("request_token_session_id"))
                    || !body.getString("oauth_verifier").equals(json.optString("verifier", null))) {
                return GameRoutes.error(401, "SESSION_NOT_FOUND");
            }
            String player;
            synchronized (store) {
                player = store.get("platform:user:" + json.getString("user_id"));
                if (player == null) {
                    int playerId = Integer.parseInt(store.getOrDefault("game:players", "0")) + 1;
                    store.put("game:players", String.valueOf(playerId));
                    player = new JSONObject().put("player_id", playerId).put("game_id", json.getString("game_id")).toString();
                    store.put("platform:user:" + json.getString("user_id"), player);
                }
            }
            String sessionId = UUID.randomUUID().toString();
            store.put("game:session:" + sessionId, player);
            return StandInServer.Reply.json(200, new JSONObject().put("player_id", new JSONObject(player).getInt("player_id")).toString())
                    .header("Set-Cookie", "player_session_id=" + URLEncoder.encode(sessionId, StandardCharsets.UTF_8) + "; Path=/");
        });
        // Platform-currency products, lot or not, listed as PaymentRoutes lists a currency's products of a type.
        server.route("GET", "/v1/payment/products", request -> {
            if (GameRoutes.session(store, request) == null) {
                return GameRoutes.error(401, "SESSION_NOT_FOUND");
            }
            Map<String, String> query = new TreeMap<>(request.query);
            query.put("currency_id", "1");
            query.put("type", "true".equals(query.get("lot")) ? "1" : "0");
            return PaymentRoutes.products(store, new StandInServer.Request(request.method, request.path, query, request.headers, request.body, null));
        });
        // A transaction for a platform-currency product, which the platform then debits or cancels.
        server.route("POST", "/v1/payment/transaction", request -> {
            JSONObject player = GameRoutes.session(store, request);
            if (player == null) {
                return GameRoutes.error(401, "SESSION_NOT_FOUND");
            }
            JSONObject body = new JSONObject(request.body);
            String product = store.get(PRODUCT + body.getInt("product_id"));
            if (product == null || new JSONObject(product).optInt("currency_id") != 1 || body.getInt("quantity") < 1) {
                return GameRoutes.error(404, "NOT_FOUND");
            }
            String id = UUID.randomUUID().toString();
            store.put("platform:transaction:" + id, body.put("transaction_id", id).put("player_id", player.getInt("player_id"))
                    .put("state", "new").toString());
            return StandInServer.Reply.json(200, new JSONObject().put("transaction_id", id).toString());
        });
        // The platform: its user cancels a transaction of theirs that is not yet done.
        server.route("POST", "/platform/bank/transactions/([^/]+)/cancel", request -> {
            String key = "platform:transaction:" + request.match.group(1);
            String transaction = store.get(key);
            String player = store.get("platform:user:" + new JSONObject(request.body).optString("user_id"));
            if (transaction == null || player == null
                    || new JSONObject(transaction).getInt("player_id") != new JSONObject(player).getInt("player_id")) {
                return GameRoutes.error(404, "TRANSACTION_NOT_FOUND");
            }
            if (!"new".equals(new JSONObject(transaction).getString("state"))) {
                return GameRoutes.error(409, "TRANSACTION_INVALID");
            }
            String canceled = new JSONObject(transaction).put("state", "canceled").toString();
            store.put(key, canceled);
            return StandInServer.Reply.json(200, canceled);
        });
    }
}
