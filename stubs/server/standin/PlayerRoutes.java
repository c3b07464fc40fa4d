/*
 * Serves player data, search, friend requests, friends and message queues from the server's string
 * store, with each route wrapped by route so that a Failure thrown inside a helper such as player
 * or checkToken becomes that route's reply. Every save stamps the data with the next value of the
 * store's "player:clock" counter, and the base-36 form of that value becomes the CDRF token that a
 * later request must send back. andSave checks that token before its first part runs, and it saves
 * only when that part answers 200.
 */
package standin;

import static standin.GameRoutes.error;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server's player routes, not the product's: player data kept per player under its
 * names (PUT replaces a name, PATCH merges into it, a CDRF token must match the last save; the
 * /inventories/{ids} form saves the same way), player search, friend requests and friends with both players'
 * sides, and message queues from one player to others. The "and save" calls under /v1/player/{names}/... do
 * their first part and save the player data the same way. All state sits in the server's store under keys
 * that are no paths ("player:data:7", "player:friend_request:7:8", ...).
 */
public final class PlayerRoutes {

    /** The friend limit a player has until it sets its own. */
    static final int FRIEND_LIMIT = 30;

    private PlayerRoutes() {
    }

    public static void register(StandInServer server) {
        final Map<String, String> store = server.store();
        // player data
        route(server, "*", "/v1/player/([^/]+)(?:/inventories/[0-9,]+)?", r -> {
            String[] names = r.match.group(1).split(",");
            if ("DELETE".equals(method(r))) {
                return delete(store, player(store, r), names);
            }
            return ok(save(store, player(store, r), names, r.body, r));
        });
        route(server, "GET", "/v1/player/([^/]+)", r -> {
            JSONObject data = pick(object(store, "player:data:" + player(store, r)), r.match.group(1).split(","));
            if ("1".equals(r.query.get("with_token"))) {
                data.put("cdrf_token", object(store, "player:data:" + player(store, r)).optString("cdrf_token"));
            }
            return ok(data);
        });
        route(server, "GET", "/v1/player/([0-9,]+)/([^/]+)", r -> {
            JSONArray players = new JSONArray();
            for (int id : ids(r.match.group(1))) {
                players.put(pick(object(store, "player:data:" + id), r.match.group(2).split(",")).put("player_id", id));
            }
            return ok(players);
        });
        route(server, "GET", "/v2/player_search", r -> search(store, player(store, r), r.query));

        // friends
        route(server, "POST", "/v1/friend_requests/(\\d+)", r ->
                sendRequest(store, player(store, r), Integer.parseInt(r.match.group(1)), "true".equals(r.query.get("auto_acception"))));
        route(server, "GET", "/v1/friend_requests/(received|sent|blocked)_request", r -> {
            // key player:friend_request:<from>:<to>, value "sent" or "blocked" (by the receiver)
            String me = String.valueOf(player(store, r));
            boolean sentList = r.match.group(1).equals("sent");
            List<JSONObject> found = new ArrayList<>();
            for (Map.Entry<String, String> e : store.entrySet()) {
                String[] key = e.getKey().split(":");
                if (key.length == 4 && key[1].equals("friend_request") && key[sentList ? 2 : 3].equals(me)
                        && (sentList || e.getValue().equals(r.match.group(1).equals("received") ? "sent" : "blocked"))) {
                    found.add(new JSONObject().put("player_id", Integer.parseInt(key[sentList ? 3 : 2])).put("status", e.getValue()));
                }
            }
            return ok(page(found, "player_id", r.query));
        });
        route(server, "PUT", "/v1/friend_requests/([0-9,]+)/(acception|refusal|block|unblock)", r ->
                answerRequests(store, player(store, r), ids(r.match.group(1)), r.match.group(2)));
        route(server, "DELETE", "/v1/friend_requests/(\\d+)", r -> {
            String key = "player:friend_request:" + player(store, r) + ":" + r.match.group(1);
            if (store.remove(key) == null) {
                return error(404, "FRIEND_REQUEST_NOT_FOUND");
            }
            return ok(new JSONObject().put("player_id", Integer.parseInt(r.match.group(1))));
        });
        route(server, "GET", "/v1/friends", r -> {
            List<JSONObject> found = new ArrayList<>();
            JSONObject friends = object(store, "player:friends:" + player(store, r));
            for (String id : names(friends)) {
                found.add(new JSONObject().put("player_id", Integer.parseInt(id)).put("favorite", friends.getInt(id)));
            }
            return ok(page(found, "player_id", r.query));
        });
        route(server, "DELETE", "/v1/friends/(\\d+)", r -> {
            int me = player(store, r);
            int id = Integer.parseInt(r.match.group(1));
            JSONObject mine = object(store, "player:friends:" + me);
            if (!mine.has(String.valueOf(id))) {
                return error(404, "FRIEND_NOT_FOUND");
            }
            JSONObject theirs = object(store, "player:friends:" + id);
            mine.remove(String.valueOf(id));
            theirs.remove(String.valueOf(me));
            store.put("player:friends:" + me, mine.toString());
            store.put("player:friends:" + id, theirs.toString());
            return ok(new JSONObject().put("player_id", id));
        });
        route(server, "GET", "/v1/friends/limit", r -> ok(new JSONObject().put("friend_limit", limit(store, player(store, r)))));
        route(server, "PUT", "/v1/friends/limit", r -> setLimit(store, player(store, r), new JSONObject(r.body).getInt("friend_limit")));
        route(server, "*", "/v1/player/([^/]+)/friends/limit", r -> {
            JSONObject body = new JSONObject(r.body);
            return andSave(store, r, body.getJSONObject("player_saved_data"), () -> setLimit(store, player(store, r), body.getInt("friend_limit")));
        });
        route(server, "PUT", "/v1/friends/([0-9,]+)/favorite", r -> {
            JSONObject friends = object(store, "player:friends:" + player(store, r));
            int favorite = new JSONObject(r.body).getInt("favorite");
            JSONArray changed = new JSONArray();
            for (int id : ids(r.match.group(1))) {
                if (!friends.has(String.valueOf(id))) {
                    return error(404, "FRIEND_NOT_FOUND");
                }
                friends.put(String.valueOf(id), favorite);
                changed.put(new JSONObject().put("player_id", id).put("favorite", favorite));
            }
            store.put("player:friends:" + player(store, r), friends.toString());
            return ok(changed);
        });

        // message queues
        route(server, "POST", "/v1/message_queues", r -> sendMessages(store, player(store, r), new JSONObject(r.body)));
        route(server, "GET", "/v1/message_queues", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (Map.Entry<String, String> e : store.entrySet()) {
                if (e.getKey().startsWith("player:message_queue:")) {
                    JSONObject queue = new JSONObject(e.getValue());
                    String label = r.query.get("label");
                    if (queue.getInt("player_id") == player(store, r) && (label == null || label.equals(queue.optString("label")))) {
                        found.add(queue);
                    }
                }
            }
            return ok(page(found, "id", r.query));
        });
        route(server, "DELETE", "/v1/message_queues/([0-9,]+)", r -> deleteMessages(store, player(store, r), ids(r.match.group(1))));
        route(server, "PUT", "/v1/player/([^/]+)/message_queues/send", r -> {
            JSONObject body = new JSONObject(r.body);
            return andSave(store, r, body.getJSONObject("player_save_data"), () -> sendMessages(store, player(store, r), body));
        });
        route(server, "PUT", "/v1/player/([^/]+)/message_queues/([0-9,]+)", r -> {
            return andSave(store, r, new JSONObject(r.body), () -> deleteMessages(store, player(store, r), ids(r.match.group(2))));
        });
    }

    /** The player the request's session belongs to; without one the call fails as the server's would. */
    static int player(Map<String, String> store, Request r) throws Exception {
        JSONObject player = GameRoutes.session(store, r);
        if (player == null) {
            throw new Failure(error(401, "SESSION_NOT_FOUND"));
        }
        return player.getInt("player_id");
    }

    /** Adds a route whose Failure becomes its error reply. */
    static void route(StandInServer server, String method, String path, StandInServer.Route route) {
        server.route(method, path, r -> {
            try {
                return route.handle(r);
            } catch (Failure f) {
                return f.reply;
            }
        });
    }

    /** The next number of a counter kept in the store. */
    static long next(Map<String, String> store, String counter) {
        synchronized (store) {
            long next = Long.parseLong(store.getOrDefault(counter, "0")) + 1;
            store.put(counter, String.valueOf(next));
            return next;
        }
    }

    /** The method a request stands for: PATCH travels as a POST with X-HTTP-Method-Override. */
    static String method(Request r) {
        String override = r.header("X-HTTP-Method-Override");
        return override != null ? override : r.method;
    }

    /**
     * Saves data (an object keyed by name) under the given names of a player: PUT replaces each name, PATCH
     * merges its fields into what is there. A CDRF token sent with the request must be the one of the last
     * save. Returns the saved names with the new token, or throws a Failure.
     */
    static JSONObject save(Map<String, String> store, int player, String[] names, String body, Request r)
            throws Exception {
        JSONObject data;
        try {
            data = new JSONObject(body);
        } catch (JSONException e) {
            throw new Failure(error(400, "PLAYER_DATA_JSON_PARSE_ERROR"));
        }
        JSONObject saved = checkToken(store, player, r);
        for (String name : names) {
            JSONObject value = data.optJSONObject(name);
            JSONObject old = saved.optJSONObject(name);
            if (value != null && old != null && "PATCH".equals(method(r))) {
                for (String field : names(value)) {
                    old.put(field, value.get(field));
                }
                value = old;
            }
            if (value != null) {
                saved.put(name, value);
            }
        }
        long now = next(store, "player:clock");
        saved.put("cdrf_token", Long.toString(now, 36)).put("updated_at", now);
        store.put("player:data:" + player, saved.toString());
        return pick(saved, names).put("cdrf_token", saved.getString("cdrf_token"));
    }

    /** The player's saved data, if the request's CDRF token (when it sends one) is the one of the last save. */
    private static JSONObject checkToken(Map<String, String> store, int player, Request r) throws Exception {
        JSONObject saved = object(store, "player:data:" + player);
        String token = r.header("X-Sakasho-CDRFToken");
        if (token != null && !token.equals(saved.optString("cdrf_token"))) {
            throw new Failure(error(409, "PLAYER_TOKEN_CHECK_FAILED"));
        }
        return saved;
    }

    /** One part of an "and save" call. */
    interface Part {
        Reply run() throws Exception;
    }

    /**
     * An "and save" call: when the token holds, the first part runs, and when it succeeds the data is saved
     * under the names of the path; the answer holds the first part's result and the saved data.
     */
    static Reply andSave(Map<String, String> store, Request r, JSONObject data, Part first) throws Exception {
        checkToken(store, player(store, r), r);
        Reply done = first.run();
        if (done.status != 200) {
            return done;
        }
        JSONObject saved = save(store, player(store, r), r.match.group(1).split(","), data.toString(), r);
        String result = new String(done.body, StandardCharsets.UTF_8);
        return ok(new JSONObject().put("result", result.startsWith("[") ? new JSONArray(result) : new JSONObject(result))
                .put("player_saved_data", saved));
    }

    private static Reply delete(Map<String, String> store, int player, String[] names) throws Exception {
        JSONObject saved = object(store, "player:data:" + player);
        JSONObject deleted = pick(saved, names);
        for (String name : names) {
            saved.remove(name);
        }
        store.put("player:data:" + player, saved.toString());
        return ok(deleted);
    }

    /** Players whose field "key" (in any of their names) matches query, from/to or starts_with. */
    private static Reply search(Map<String, String> store, int me, Map<String, String> q) throws Exception {
        String key = q.get("key");
        JSONObject friends = object(store, "player:friends:" + me);
        List<JSONObject> found = new ArrayList<>();
        for (Map.Entry<String, String> e : store.entrySet()) {
            if (!e.getKey().startsWith("player:data:")) {
                continue;
            }
            String id = e.getKey().substring("player:data:".length());
            JSONObject data = new JSONObject(e.getValue());
            Object value = null;
            for (String name : names(data)) {
                if (data.optJSONObject(name) != null && data.getJSONObject(name).has(key)) {
                    value = data.getJSONObject(name).get(key);
                }
            }
            boolean match = value != null
                    && (q.get("query") == null || q.get("query").equals(String.valueOf(value)))
                    && (q.get("from") == null || (value instanceof Number && ((Number) value).doubleValue() >= Double.parseDouble(q.get("from"))))
                    && (q.get("to") == null || (value instanceof Number && ((Number) value).doubleValue() <= Double.parseDouble(q.get("to"))))
                    && (q.get("starts_with") == null || String.valueOf(value).startsWith(q.get("starts_with")))
                    && (!"1".equals(q.get("friend_only")) || friends.has(id));
            if (match) {
                JSONObject found1 = q.get("namespaces") == null ? new JSONObject() : pick(data, q.get("namespaces").split(","));
                found.add(found1.put("player_id", Integer.parseInt(id)).put(key, value).put("updated_at", data.getLong("updated_at")));
            }
        }
        String order = q.containsKey("order_by_key") ? key : q.containsKey("order_by_updated_at") ? "updated_at" : "player_id";
        List<JSONObject> sorted = sort(found, order, "2".equals(q.get("order_by_key")) || "2".equals(q.get("order_by_updated_at")));
        return ok(page(sorted, null, q));
    }

    private static Reply sendRequest(Map<String, String> store, int me, int to, boolean autoAccept) throws Exception {
        if (to == me) {
            return error(400, "FRIEND_REQUEST_FORBIDDEN");
        }
        if (object(store, "player:friends:" + me).has(String.valueOf(to))) {
            return error(409, "ALREADY_BECOME_FRIEND");
        }
        if (store.containsKey("player:friend_request:" + me + ":" + to)) {
            return error(409, "ALREADY_SENT_FRIEND_REQUEST");
        }
        if (store.containsKey("player:friend_request:" + to + ":" + me)) {
            return error(409, "ALREADY_RECEIVED_FRIEND_REQUEST");
        }
        store.put("player:friend_request:" + me + ":" + to, "sent");
        if (autoAccept) {
            Reply accepted = answerRequests(store, to, new int[] {me}, "acception");
            if (accepted.status != 200) {
                store.remove("player:friend_request:" + me + ":" + to);
                return accepted;
            }
        }
        return ok(new JSONObject().put("player_id", to).put("status", autoAccept ? "friend" : "sent"));
    }

    /** The receiver's answer to requests from the given players. */
    private static Reply answerRequests(Map<String, String> store, int me, int[] from, String answer) throws Exception {
        JSONArray answered = new JSONArray();
        for (int id : from) {
            String key = "player:friend_request:" + id + ":" + me;
            String status = store.get(key);
            if (status == null || (!status.equals("blocked") && answer.equals("unblock"))
                    || (status.equals("blocked") && (answer.equals("acception") || answer.equals("block")))) {
                return error(404, "FRIEND_REQUEST_NOT_FOUND");
            }
            if (answer.equals("acception")) {
                JSONObject mine = object(store, "player:friends:" + me);
                JSONObject theirs = object(store, "player:friends:" + id);
                if (mine.length() >= limit(store, me)) {
                    return error(409, "FRIEND_LIMIT_EXCEEDED");
                }
                if (theirs.length() >= limit(store, id)) {
                    return error(409, "TARGET_PLAYER_FRIEND_LIMIT_EXCEEDED");
                }
                store.put("player:friends:" + me, mine.put(String.valueOf(id), 0).toString());
                store.put("player:friends:" + id, theirs.put(String.valueOf(me), 0).toString());
            }
            if (answer.equals("block")) {
                store.put(key, "blocked");
            } else {
                store.remove(key);
            }
            answered.put(new JSONObject().put("player_id", id).put("status", answer));
        }
        return ok(from.length == 1 ? answered.getJSONObject(0) : answered);
    }

    private static int limit(Map<String, String> store, int player) {
        String limit = store.get("player:friend_limit:" + player);
        return limit == null ? FRIEND_LIMIT : Integer.parseInt(limit);
    }

    private static Reply setLimit(Map<String, String> store, int me, int limit) throws Exception {
        if (limit < object(store, "player:friends:" + me).length()) {
            return error(400, "CANNOT_LOWER_FRIENDS_LIMIT");
        }
        store.put("player:friend_limit:" + me, String.valueOf(limit));
        return ok(new JSONObject().put("friend_limit", limit));
    }

    /** One queued message for each player in player_ids, kept until that player deletes it. */
    private static Reply sendMessages(Map<String, String> store, int me, JSONObject body) throws Exception {
        JSONArray to = body.getJSONArray("player_ids");
        for (int i = 0; i < to.length(); i++) {
            if (to.getInt(i) == me) {
                return error(400, "DONT_SEND_SELF_MESSAGE_QUEUE");
            }
        }
        JSONArray sent = new JSONArray();
        for (int i = 0; i < to.length(); i++) {
            long id = next(store, "player:message_queues");
            JSONObject queue = new JSONObject().put("id", id).put("player_id", to.getInt(i)).put("sender_id", me)
                    .put("value", body.get("message")).put("expired_at", body.opt("expired_at"))
                    .put("server_delete_flag", body.optBoolean("server_delete_flag"));
            if (body.has("label")) {
                queue.put("label", body.getInt("label"));
            }
            store.put("player:message_queue:" + id, queue.toString());
            sent.put(queue);
        }
        return ok(sent);
    }

    private static Reply deleteMessages(Map<String, String> store, int me, int[] ids) throws Exception {
        JSONArray deleted = new JSONArray();
        for (int id : ids) {
            String queue = store.get("player:message_queue:" + id);
            if (queue == null || new JSONObject(queue).getInt("player_id") != me) {
                return error(404, "MESSAGE_QUEUE_NOT_FOUND");
            }
        }
        for (int id : ids) {
            deleted.put(new JSONObject(store.remove("player:message_queue:" + id)));
        }
        return ok(deleted);
    }

    // small helpers, also used by RewardRoutes

    /** A failed step of a route, carrying the error reply. */
    static final class Failure extends Exception {
        final Reply reply;

        Failure(Reply reply) {
            this.reply = reply;
        }
    }

    static JSONObject object(Map<String, String> store, String key) throws Exception {
        String value = store.get(key);
        return value == null ? new JSONObject() : new JSONObject(value);
    }

    static JSONArray array(Map<String, String> store, String key) throws Exception {
        String value = store.get(key);
        return value == null ? new JSONArray() : new JSONArray(value);
    }

    static JSONObject pick(JSONObject data, String[] names) throws Exception {
        JSONObject picked = new JSONObject();
        for (String name : names) {
            if (data.has(name)) {
                picked.put(name, data.get(name));
            }
        }
        return picked;
    }

    static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        object.keys().forEachRemaining(names::add);
        return names;
    }

    static int[] ids(String csv) {
        String[] parts = csv.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i]);
        }
        return ids;
    }

    static List<JSONObject> sort(List<JSONObject> items, String field, boolean descending) {
        Comparator<JSONObject> order = Comparator.comparingDouble(o -> o.optDouble(field, 0));
        if (!items.isEmpty() && !(items.get(0).opt(field) instanceof Number)) {
            order = Comparator.comparing(o -> o.optString(field));
        }
        List<JSONObject> sorted = new ArrayList<>(items);
        sorted.sort(descending ? order.reversed() : order);
        return sorted;
    }

    /** Page "page" (from 1) of "ipp" items, sorted by the field first when one is given. */
    static JSONArray page(List<JSONObject> items, String sortField, Map<String, String> query) {
        List<JSONObject> sorted = sortField == null ? items : sort(items, sortField, false);
        int ipp = query.containsKey("ipp") ? Integer.parseInt(query.get("ipp")) : sorted.size();
        int from = query.containsKey("page") ? (Integer.parseInt(query.get("page")) - 1) * ipp : 0;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < sorted.size() && i < from + ipp; i++) {
            page.put(sorted.get(i));
        }
        return page;
    }

    static Reply ok(Object json) {
        return Reply.json(200, json.toString());
    }
}
