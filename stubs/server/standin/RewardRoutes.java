package standin;

import static standin.GameRoutes.error;
import static standin.PlayerRoutes.array;
import static standin.PlayerRoutes.ids;
import static standin.PlayerRoutes.next;
import static standin.PlayerRoutes.object;
import static standin.PlayerRoutes.ok;
import static standin.PlayerRoutes.page;
import static standin.PlayerRoutes.player;
import static standin.PlayerRoutes.route;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.PlayerRoutes.Failure;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server's ranking and reward routes, not the product's. What the game's operator sets
 * up on the server (the lists at /v1/rankings, /v1/achievements, /v1/login_bonuses, /v1/campaign, the masters
 * at /v2/master/{name}, /v1/schedules, the regular ranking entries at /v1/regular_ranking/categories/{c}/{t})
 * is written into the plain store, and plain reads return it. These routes compute the rest from it and from
 * what players send: ranks ordered by score (among the player's friends, as PlayerRoutes keeps them, for the
 * friend_ forms), a player's claimed achievements, login counts (once a day) and
 * used serial codes, and the inventory items those claims give, which the player then receives.
 */
public final class RewardRoutes {

    /** Inventory item types (as the client's SakashoInventory.InventoryType names them). */
    static final int GIVEN_IN_CAMPAIGN = 101;
    static final int GIVEN_AS_LOGIN_BONUS = 105;
    static final int GIVEN_AS_ACHIEVEMENT = 109;
    static final int GIVEN_AS_RANKING_REWARD = 111;

    private RewardRoutes() {
    }

    public static void register(StandInServer server) {
        final Map<String, String> store = server.store();
        // rankings
        route(server, "GET", "/v1/rankings/(\\d+)", r -> ok(find(store, "/v1/rankings", "id", r.match.group(1), "RANKING_NOT_FOUND")));
        route(server, "POST", "/v1/rankings/(\\d+)", r -> {
            String id = r.match.group(1);
            JSONArray entries = entries(store, id);
            JSONObject score = new JSONObject(r.body);
            JSONObject mine = null;
            for (int i = 0; i < entries.length(); i++) {
                if (entries.getJSONObject(i).getInt("player_id") == player(store, r)) {
                    mine = entries.getJSONObject(i);
                }
            }
            if (mine == null) {
                entries.put(mine = new JSONObject().put("player_id", player(store, r)).put("score", score.getDouble("score")));
            }
            // the best score stays
            if (score.getDouble("score") >= mine.getDouble("score")) {
                mine.put("score", score.getDouble("score")).put("extra", score.opt("extra"));
            }
            store.put("reward:ranking:" + id, entries.toString());
            return ok(mine(ranked(entries, null), player(store, r)).put("ranking_id", Integer.parseInt(id)));
        });
        route(server, "GET", "/v1/rankings/(\\d+)/rank/(top|friend_top)", r ->
                ok(page(ranked(entries(store, r.match.group(1)), friendsOf(store, r, r.match.group(2))), null, r.query)));
        route(server, "GET", "/v1/rankings/(\\d+)/rank/(around|friend_around)", r ->
                ok(around(ranked(entries(store, r.match.group(1)), friendsOf(store, r, r.match.group(2))), player(store, r), r.query)));
        route(server, "PUT", "/v1/rankings/(\\d+)/rewards", r -> {
            String id = r.match.group(1);
            JSONObject mine = mine(ranked(entries(store, id), null), player(store, r));
            if (store.putIfAbsent("reward:ranking_reward:" + id + ":" + player(store, r), "taken") != null) {
                return error(409, "RANKING_REWARD_TAKEN");
            }
            JSONObject reward = new JSONObject().put("ranking_id", Integer.parseInt(id)).put("rank", mine.getInt("rank"));
            return ok(reward.put("inventory", give(store, player(store, r), GIVEN_AS_RANKING_REWARD, reward, false)));
        });

        // regular rankings: /v1/regular_ranking/categories/{category}/{target} holds that target's entries
        String regular = "/v1/regular_ranking/categories/";
        route(server, "GET", regular + "([^/]+)", r -> {
            List<JSONObject> targets = new ArrayList<>();
            for (String key : store.keySet()) {
                if (key.startsWith(regular + r.match.group(1) + "/")) {
                    String target = key.substring(regular.length() + r.match.group(1).length() + 1);
                    targets.add(new JSONObject().put("target_id", decode(target)).put("player_count", array(store, key).length()));
                }
            }
            if (targets.isEmpty()) {
                return error(404, "CATEGORY_NOT_FOUND");
            }
            List<JSONObject> sorted = PlayerRoutes.sort(targets, "target_id", "desc".equals(r.query.get("sort_by_target_id")));
            return ok(page(sorted, null, r.query));
        });
        route(server, "GET", regular + "([^/]+)/([^/]+)", r -> ok(page(ranked(target(store, r.path), null), null, r.query)));
        route(server, "GET", regular + "([^/]+)/([^/]+)/around", r -> {
            String self = r.query.get("player_id");
            int around = self == null ? player(store, r) : Integer.parseInt(self);
            return ok(around(ranked(target(store, r.path.substring(0, r.path.length() - "/around".length())), null), around, r.query));
        });

        // achievements
        route(server, "GET", "/v1/achievements/([^/]+)", r -> {
            JSONArray found = new JSONArray();
            for (String key : r.match.group(1).split(",")) {
                found.put(find(store, "/v1/achievements", "key", decode(key), "KEYS_NOT_FOUND"));
            }
            return ok(found);
        });
        route(server, "POST", "/v1/achievements", r -> ok(claim(store, player(store, r), new JSONObject(r.body), false)));
        route(server, "PUT", "/v1/player/([^/]+)/achievements", r -> {
            JSONObject body = new JSONObject(r.body);
            return PlayerRoutes.andSave(store, r, body.getJSONObject("player_saved_data"),
                    () -> ok(claim(store, player(store, r), body, body.optBoolean("as_received"))));
        });

        // inventories
        route(server, "GET", "/v1/inventories", r -> {
            String types = "," + r.query.getOrDefault("type", "") + ",";
            boolean onlyUnreceived = !"false".equals(r.query.get("only_unreceived"));
            List<JSONObject> found = new ArrayList<>();
            JSONArray items = array(store, "reward:inventory:" + player(store, r));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if ((types.equals(",,") || types.contains("," + item.getInt("type") + ","))
                        && !(onlyUnreceived && item.getBoolean("received"))) {
                    found.add(item);
                }
            }
            return ok(page(found, "id", r.query));
        });
        route(server, "GET", "/v1/inventories/([0-9,]+)", r -> ok(items(store, player(store, r), r.match.group(1), false)));
        route(server, "PUT", "/v1/inventories/([0-9,]+)", r -> ok(items(store, player(store, r), r.match.group(1), true)));

        // login bonuses
        route(server, "GET", "/v1/login_bonuses/(\\d+)", r -> {
            JSONObject bonus = find(store, "/v1/login_bonuses", "id", r.match.group(1), "LOGIN_BONUS_NOT_FOUND");
            return ok(bonus.put("login_count", object(store, "reward:login_bonus:" + player(store, r) + ":" + r.match.group(1)).optInt("login_count")));
        });
        route(server, "GET", "/v1/login_bonuses/([0-9,]+)/status", r -> ok(statuses(store, player(store, r), r.match.group(1).split(","))));
        route(server, "POST", "/v1/login_bonuses(?:/([0-9,]+))?", r -> {
            List<String> ids = new ArrayList<>();
            JSONArray bonuses = array(store, "/v1/login_bonuses");
            for (int i = 0; r.match.group(1) == null && i < bonuses.length(); i++) {
                ids.add(bonuses.getJSONObject(i).get("id").toString());
            }
            if (r.match.group(1) != null) {
                ids.addAll(List.of(r.match.group(1).split(",")));
            }
            List<JSONObject> found = new ArrayList<>();
            for (String id : ids) {
                found.add(find(store, "/v1/login_bonuses", "id", id, "LOGIN_BONUS_NOT_FOUND"));
            }
            String today = LocalDate.now().toString();
            int counted = 0;
            for (JSONObject bonus : found) {
                String id = bonus.get("id").toString();
                JSONObject status = object(store, "reward:login_bonus:" + player(store, r) + ":" + id);
                if (!today.equals(status.optString("last_login"))) {
                    status.put("login_count", status.optInt("login_count") + 1).put("last_login", today);
                    store.put("reward:login_bonus:" + player(store, r) + ":" + id, status.toString());
                    give(store, player(store, r), GIVEN_AS_LOGIN_BONUS, bonus.put("login_count", status.getInt("login_count")), false);
                    counted++;
                }
            }
            if (counted == 0) {
                return error(409, "PLAYER_ALREADY_LOGINED");
            }
            return ok(statuses(store, player(store, r), ids.toArray(new String[0])));
        });

        // campaigns
        route(server, "GET", "/v1/campaign/(\\d+)", r -> ok(find(store, "/v1/campaign", "id", r.match.group(1), "CAMPAIGN_NOT_FOUND")));
        route(server, "PUT", "/v1/campaign/(\\d+)", r -> {
            JSONObject campaign = find(store, "/v1/campaign", "id", r.match.group(1), "CAMPAIGN_NOT_FOUND");
            String code = new JSONObject(r.body).optString("serial_code", null);
            if (code == null) {
                return error(400, "SERIAL_CODE_REQUIRED");
            }
            JSONArray codes = campaign.optJSONArray("serial_codes");
            boolean known = false;
            for (int i = 0; codes != null && i < codes.length(); i++) {
                known |= code.equals(codes.getString(i));
            }
            if (!known) {
                return error(404, "SERIAL_CODE_NOT_FOUND");
            }
            String user = store.putIfAbsent("reward:serial_code:" + r.match.group(1) + ":" + code, String.valueOf(player(store, r)));
            if (user != null) {
                return error(409, user.equals(String.valueOf(player(store, r))) ? "SERIAL_CODE_ALREADY_USED" : "SERIAL_CODE_ALREADY_USED_BY_SOMEONE");
            }
            JSONObject used = new JSONObject().put("campaign_id", campaign.get("id")).put("serial_code", code);
            return ok(used.put("inventory", give(store, player(store, r), GIVEN_IN_CAMPAIGN, used, false)));
        });

        // masters: /v2/master/{name} holds that master's records
        route(server, "GET", "/v2/master/([^/]+)", r -> {
            JSONObject masters = new JSONObject();
            for (String name : r.match.group(1).split(",")) {
                if (!store.containsKey("/v2/master/" + name)) {
                    return error(404, "MASTER_DATA_NOT_FOUND");
                }
                masters.put(decode(name), array(store, "/v2/master/" + name));
            }
            return ok(masters);
        });
        route(server, "GET", "/v2/master/([^/]+)/(\\d+)", r ->
                ok(find(store, "/v2/master/" + r.match.group(1), "id", r.match.group(2), "MASTER_SINGLE_DATA_NOT_FOUND")));
        route(server, "GET", "/v3/master/([^/]+)/([0-9,]+)", r -> {
            JSONArray found = new JSONArray();
            for (String id : r.match.group(2).split(",")) {
                found.put(find(store, "/v2/master/" + r.match.group(1), "id", id, "MASTER_DATA_IDS_NOT_FOUND"));
            }
            return ok(found);
        });
        route(server, "GET", "/v1/schedules", r -> {
            JSONArray all = array(store, "/v1/schedules");
            JSONArray found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (r.query.get("label") == null || r.query.get("label").equals(String.valueOf(all.getJSONObject(i).opt("label")))) {
                    found.put(all.getJSONObject(i));
                }
            }
            return ok(found);
        });
    }

    /** The record of the operator's list at listKey whose field equals value, or the given error. */
    static JSONObject find(Map<String, String> store, String listKey, String field, String value, String code) throws Exception {
        JSONArray list = array(store, listKey);
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(String.valueOf(list.getJSONObject(i).opt(field)))) {
                return list.getJSONObject(i);
            }
        }
        throw new Failure(error(404, code));
    }

    private static JSONArray entries(Map<String, String> store, String ranking) throws Exception {
        find(store, "/v1/rankings", "id", ranking, "RANKING_NOT_FOUND");
        return array(store, "reward:ranking:" + ranking);
    }

    private static JSONArray target(Map<String, String> store, String path) throws Exception {
        if (!store.containsKey(path)) {
            throw new Failure(error(404, "TARGET_NOT_FOUND"));
        }
        return array(store, path);
    }

    /** The player and its friends for friend_top / friend_around, else null (everyone). */
    private static JSONObject friendsOf(Map<String, String> store, StandInServer.Request r, String kind) throws Exception {
        return kind.startsWith("friend_") ? object(store, "player:friends:" + player(store, r)).put(String.valueOf(player(store, r)), 0) : null;
    }

    /** Entries by score, highest first, each with its rank (equal scores share a rank). */
    private static List<JSONObject> ranked(JSONArray entries, JSONObject only) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            if (only == null || only.has(String.valueOf(entries.getJSONObject(i).getInt("player_id")))) {
                list.add(entries.getJSONObject(i));
            }
        }
        List<JSONObject> sorted = PlayerRoutes.sort(list, "score", true);
        for (int i = 0; i < sorted.size(); i++) {
            boolean tie = i > 0 && sorted.get(i).getDouble("score") == sorted.get(i - 1).getDouble("score");
            sorted.get(i).put("rank", tie ? sorted.get(i - 1).getInt("rank") : i + 1);
        }
        return sorted;
    }

    private static JSONObject mine(List<JSONObject> ranked, int player) throws Exception {
        for (JSONObject entry : ranked) {
            if (entry.getInt("player_id") == player) {
                return entry;
            }
        }
        throw new Failure(error(404, "RANKING_PLAYER_NOT_FOUND"));
    }

    /** The entries ranked from the player's rank + from to its rank + to. */
    private static JSONArray around(List<JSONObject> ranked, int player, Map<String, String> query) throws Exception {
        int rank = mine(ranked, player).getInt("rank");
        JSONArray found = new JSONArray();
        for (JSONObject entry : ranked) {
            int offset = entry.getInt("rank") - rank;
            if (offset >= Integer.parseInt(query.get("from")) && offset <= Integer.parseInt(query.get("to"))) {
                found.put(entry);
            }
        }
        return found;
    }

    /** Claims the prizes of the achievements in body.keys once each, giving one inventory item a prize. */
    private static JSONArray claim(Map<String, String> store, int player, JSONObject body, boolean received) throws Exception {
        JSONArray keys = body.getJSONArray("keys");
        List<JSONObject> achievements = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            achievements.add(find(store, "/v1/achievements", "key", keys.getString(i), "KEYS_NOT_FOUND"));
            if (store.containsKey("reward:achievement:" + player + ":" + keys.getString(i))) {
                throw new Failure(error(409, "ACHIEVEMENT_PRIZE_ALREADY_RECEIVED"));
            }
        }
        JSONArray claimed = new JSONArray();
        for (JSONObject achievement : achievements) {
            store.put("reward:achievement:" + player + ":" + achievement.getString("key"), "claimed");
            claimed.put(new JSONObject(achievement.toString()).put("inventory", give(store, player, GIVEN_AS_ACHIEVEMENT, achievement, received)));
        }
        return claimed;
    }

    /** Puts a new item of the given type in the player's inventory. */
    private static JSONObject give(Map<String, String> store, int player, int type, JSONObject from, boolean received) throws Exception {
        JSONObject item = new JSONObject().put("id", next(store, "reward:items")).put("type", type).put("received", received)
                .put("item", new JSONObject(from.toString()));
        store.put("reward:inventory:" + player, array(store, "reward:inventory:" + player).put(item).toString());
        return item;
    }

    /** The player's items with the given ids; receiving marks unreceived ones received. */
    private static JSONArray items(Map<String, String> store, int player, String ids, boolean receive) throws Exception {
        JSONArray all = array(store, "reward:inventory:" + player);
        JSONArray found = new JSONArray();
        for (int id : ids(ids)) {
            JSONObject item = null;
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id && !(receive && all.getJSONObject(i).getBoolean("received"))) {
                    item = all.getJSONObject(i);
                }
            }
            if (item == null) {
                throw new Failure(error(404, "INVENTORY_NOT_FOUND"));
            }
            found.put(item);
        }
        for (int i = 0; receive && i < found.length(); i++) {
            found.getJSONObject(i).put("received", true);
        }
        store.put("reward:inventory:" + player, all.toString());
        return found;
    }

    private static JSONArray statuses(Map<String, String> store, int player, String[] ids) throws Exception {
        JSONArray statuses = new JSONArray();
        for (String id : ids) {
            find(store, "/v1/login_bonuses", "id", id, "LOGIN_BONUS_NOT_FOUND");
            JSONObject status = object(store, "reward:login_bonus:" + player + ":" + id);
            statuses.put(new JSONObject().put("id", Integer.parseInt(id)).put("login_count", status.optInt("login_count"))
                    .put("last_login", status.opt("last_login")));
        }
        return statuses;
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment, StandardCharsets.UTF_8);
    }
}
