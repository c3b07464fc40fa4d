package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game server's content routes (the host behind the game-server SDK), not the product's: the
 * BBS, log, NG-word, information, inquiry, support-site and linkage calls that need more than the plain store.
 * What the game's operators set up stays in the plain store under the path the client reads, written there by a
 * test or the start command: the log settings at "/v1/log/settings" ({"verbosity":n,"verbosity_map":{label:n}}),
 * the NG words at "/v1/ng_words" ({"ng_words":[word...]}), information at "/v1/information/ID", inquiry answers
 * at "/v1/inquiry/UID", and the opinion categories, rendered templates and asset lists at their paths.
 *
 * Kept here under "content:": "content:next:NAME" (the last id given out for threads or a thread's comments),
 * "content:token:T" (the player a support-site or game-server token was issued to), "content:invite_code:P" (a
 * player's invite code), "content:inviter:C" (the player of an invite code), "content:invited:P" (who invited P).
 */
public final class ContentRoutes {
    /** Seconds the client may keep an answer it caches. */
    static final int MAX_AGE = 60;

    private ContentRoutes() {
    }

    public static void register(StandInServer server) {
        Map<String, String> store = server.store();
        // The client caches these only under a header named exactly Cache-Control that has a max-age.
        server.route("*", "/v1/(log/settings|ng_words|facebook_linkage)",
                request -> server.plainStore(request).header("Cache-Control", "max-age=" + MAX_AGE));
        server.route("GET", "/v1/facebook_linkage", request -> store.containsKey(request.path)
                ? server.plainStore(request) : GameRoutes.error(404, "PLAYER_FACEBOOK_DATA_NOT_FOUND"));
        // Each target with the NG words it holds; an empty list means the text is clean.
        server.route("POST", "/v1/ng_word_validation", request -> {
            JSONArray words = new JSONObject(store.getOrDefault("/v1/ng_words", "{}")).optJSONArray("ng_words");
            JSONObject targets = new JSONObject(request.body).getJSONObject("targets");
            JSONObject found = new JSONObject();
            for (Iterator<String> keys = targets.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray hits = new JSONArray();
                for (int i = 0; words != null && i < words.length(); i++) {
                    if (targets.getString(key).contains(words.getString(i))) {
                        hits.put(words.getString(i));
                    }
                }
                found.put(key, hits);
            }
            return StandInServer.Reply.json(200, new JSONObject().put("targets", found).toString());
        });
        // One-time tokens by which the support site or the game's own server knows the session's player.
        server.route("POST", "/v1/sss_token/(temporary|game_temporary)_token", signedIn(store, (request, player) ->
                token(store, player, ("temporary".equals(request.match.group(1)) ? "sss_" : "") + request.match.group(1) + "_token")));
        server.route("POST", "/v1/game_server_linkage/player_token", signedIn(store, (request, player) -> token(store, player, "player_token")));

        // The player's own invite code, made on first ask; using another player's code records who invited this one.
        server.route("GET", "/v1/invite_code", signedIn(store, (request, player) -> {
            String code = store.computeIfAbsent("content:invite_code:" + player, key -> UUID.randomUUID().toString().substring(0, 8));
            store.put("content:inviter:" + code, String.valueOf(player));
            return StandInServer.Reply.json(200, new JSONObject().put("invite_code", code).toString());
        }));
        server.route("POST", "/v1/invite_code", signedIn(store, (request, player) -> {
            String code = new JSONObject(request.body).optString("invite_code", null);
            String inviter = code == null ? null : store.get("content:inviter:" + code);
            if (code == null || inviter == null) {
                return GameRoutes.error(code == null ? 400 : 404, code == null ? "INVITE_CODE_REQUIRED" : "INVITE_CODE_NOT_FOUND");
            } else if (inviter.equals(String.valueOf(player))) {
                return GameRoutes.error(400, "INVITE_CODE_SELF_USED");
            } else if (store.putIfAbsent("content:invited:" + player, inviter) != null) {
                return GameRoutes.error(400, "INVITE_CODE_ALREADY_USED");
            }
            return StandInServer.Reply.json(200, new JSONObject().put("invite_code", code).put("inviter_id", Integer.parseInt(inviter)).toString());
        }));

        // BBS: a thread gets the next id and its owner, a comment the next index in its thread and its writer.
        server.route("POST", "/v1/bbs/threads", signedIn(store, (request, player) -> {
            int id = next(store, "threads");
            return keep(store, "/v1/bbs/threads/" + id, new JSONObject(request.body).put("thread_id", id).put("thread_owner_id", player));
        }));
        server.route("GET", "/v1/bbs/threads", request -> {
            String owner = request.query.get("filter_by_thread_owner_id");
            String group = request.query.get("filter_by_thread_group");
            boolean and = !"or".equals(request.query.get("filter_op"));
            return list(store, "/v1/bbs/threads/(\\d+)", request, "threads", thread -> {
                boolean byOwner = owner != null && owner.equals(String.valueOf(thread.optInt("thread_owner_id")));
                boolean byGroup = group != null && group.equals(thread.optString("thread_group", null));
                return and ? (owner == null || byOwner) && (group == null || byGroup) : owner == null && group == null || byOwner || byGroup;
            });
        });
        server.route("POST", "/v1/bbs/threads/(\\d+)", signedIn(store, (request, player) -> {
            String thread = request.match.group(1);
            if (!store.containsKey(request.path)) {
                return missing(request.path);
            }
            int index = next(store, "comments:" + thread);
            return keep(store, request.path + "/comments/" + index, new JSONObject(request.body)
                    .put("thread_id", Integer.parseInt(thread)).put("comment_index", index).put("writer_id", player));
        }));
        server.route("GET", "/v1/bbs/threads/(\\d+)", request -> {
            if (!store.containsKey(request.path)) {
                return missing(request.path);
            }
            String writer = request.query.get("writer_id");
            return list(store, request.path + "/comments/(\\d+)", request, "comments",
                    comment -> writer == null || writer.equals(String.valueOf(comment.optInt("writer_id"))));
        });
        // An update changes only the fields it sends.
        server.route("PUT", "/v1/(bbs/threads/\\d+(/comments/\\d+)?|inquiry/\\d+)", request -> {
            String stored = store.get(request.path);
            if (stored == null) {
                return missing(request.path);
            }
            JSONObject record = new JSONObject(stored);
            JSONObject update = new JSONObject(request.body);
            for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                record.put(key, update.get(key));
            }
            return keep(store, request.path, record);
        });
        // Marks of one type on a comment: the players who set it.
        server.route("PUT", "/v1/bbs/threads/\\d+/comments/\\d+/marks", signedIn(store, (request, player) -> {
            String comment = request.path.substring(0, request.path.length() - "/marks".length());
            if (!store.containsKey(comment)) {
                return missing(comment);
            }
            JSONObject body = new JSONObject(request.body);
            boolean mark = body.has("mark_type");
            String path = request.path + "/" + body.getInt(mark ? "mark_type" : "unmark_type");
            JSONArray marks = new JSONArray();
            JSONArray before = marks(store, path);
            for (int i = 0; i < before.length(); i++) {
                if (before.getJSONObject(i).getInt("player_id") != player) {
                    marks.put(before.get(i));
                }
            }
            if (mark) {
                marks.put(new JSONObject().put("player_id", player));
            }
            return keep(store, path, new JSONObject().put("marks", marks));
        }));
        server.route("GET", "/v1/bbs/threads/\\d+/comments/\\d+/marks/\\d+", request ->
                StandInServer.Reply.json(200, new JSONObject().put("marks", page(marks(store, request.path), request)).toString()));

        server.route("GET", "/v1/information", request -> list(store, "/v1/information/(\\d+)", request, "information", one -> true));
        server.route("GET", "/v1/inquiry", request -> list(store, "/v1/inquiry/(\\d+)", request, "inquiries", one -> true));
    }

    interface PlayerRoute {
        StandInServer.Reply handle(StandInServer.Request request, int playerId) throws Exception;
    }

    /** The route for the session's player; without a session the answer is SESSION_NOT_FOUND. */
    private static StandInServer.Route signedIn(Map<String, String> store, PlayerRoute route) {
        return request -> {
            JSONObject player = GameRoutes.session(store, request);
            return player == null ? GameRoutes.error(401, "SESSION_NOT_FOUND") : route.handle(request, player.getInt("player_id"));
        };
    }

    /** The error for a thread, comment or inquiry that is not there. */
    private static StandInServer.Reply missing(String path) {
        return GameRoutes.error(404, path.contains("/comments/") ? "COMMENT_NOT_FOUND" : path.contains("/bbs/") ? "THREAD_NOT_FOUND" : "NOT_FOUND");
    }

    private static StandInServer.Reply token(Map<String, String> store, int player, String key) throws Exception {
        String token = UUID.randomUUID().toString();
        store.put("content:token:" + token, String.valueOf(player));
        return StandInServer.Reply.json(200, new JSONObject().put(key, token).toString());
    }

    private static int next(Map<String, String> store, String name) {
        synchronized (store) {
            int id = Integer.parseInt(store.getOrDefault("content:next:" + name, "0")) + 1;
            store.put("content:next:" + name, String.valueOf(id));
            return id;
        }
    }

    private static StandInServer.Reply keep(Map<String, String> store, String path, JSONObject record) {
        store.put(path, record.toString());
        return StandInServer.Reply.json(200, record.toString());
    }

    private static JSONArray marks(Map<String, String> store, String path) throws Exception {
        return new JSONObject(store.getOrDefault(path, "{\"marks\":[]}")).getJSONArray("marks");
    }

    /** The records stored under paths matching the regex (its group is the id), kept by the filter, in id order. */
    private static StandInServer.Reply list(Map<String, String> store, String regex, StandInServer.Request request, String name,
            Predicate<JSONObject> filter) throws Exception {
        Pattern pattern = Pattern.compile(regex);
        TreeMap<Integer, JSONObject> records = new TreeMap<>();
        for (Map.Entry<String, String> e : store.entrySet()) {
            Matcher m = pattern.matcher(e.getKey());
            if (m.matches()) {
                JSONObject record = new JSONObject(e.getValue());
                if (filter.test(record)) {
                    records.put(Integer.parseInt(m.group(1)), record);
                }
            }
        }
        List<JSONObject> ordered = new ArrayList<>("desc".equals(request.query.get("sort_order")) ? records.descendingMap().values() : records.values());
        return StandInServer.Reply.json(200, new JSONObject().put(name, page(new JSONArray(ordered), request)).toString());
    }

    /** The page'th (from 1) run of ipp items, or all when no ipp is given. */
    private static JSONArray page(JSONArray all, StandInServer.Request request) throws Exception {
        int ipp = Integer.parseInt(request.query.getOrDefault("ipp", "0"));
        int from = Math.max(0, Integer.parseInt(request.query.getOrDefault("page", "1")) - 1) * ipp;
        JSONArray page = new JSONArray();
        for (int i = from; i < all.length() && (ipp <= 0 || i < from + ipp); i++) {
            page.put(all.get(i));
        }
        return page;
    }
}
