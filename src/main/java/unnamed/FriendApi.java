/*
 * Wraps the friend and friend-request endpoints. Each method builds a path, sometimes adds a query
 * or a JSON body, and sends it through SakashoHttpRequest with a CookedResponseDelegate around the
 * callback. The listing methods share the page and ipp query pair. Per-player actions append the
 * player id, then an action segment, and use method code 2. Removals use method code 3. Only
 * refuseFriendRequests runs Validator on its ids, and only updatePlayerFriendLimit parses JSON
 * supplied by the caller.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class FriendApi {
    /**
     * page and ipp go into the query unchanged, with no range check: page 1 and ipp 50 give
     * /v1/friends?page=1&ipp=50.
     */
    public static void getFriends(int page, int ipp, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friends");

        pathBuilder.append("?page=").append(page);
        pathBuilder.append("&ipp=").append(ipp);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Sends to /v1/friend_requests/<player_id> with method code 1. The auto_acception=true query
     * is added only when autoAccept is set, so false sends no flag at all. For player 42 with
     * autoAccept the path is /v1/friend_requests/42?auto_acception=true.
     */
    public static void sendFriendRequest(int player_id, boolean autoAccept,final ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests").append("/" + player_id);

        if (autoAccept) {
            pathBuilder.append("?auto_acception=true");
        }

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(1)
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void getReceivedFriendRequests(int page, int ipp, final ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests/received_request");

        pathBuilder.append("?page=").append(page);
        pathBuilder.append("&ipp=").append(ipp);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void getSentFriendRequests(int page, int ipp, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests/sent_request");

        pathBuilder.append("?page=").append(page);
        pathBuilder.append("&ipp=").append(ipp);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Accept, refuse, block and unblock share the shape /v1/friend_requests/<playerId>/<action>,
     * with method code 2 and no body. For example, accepting player 7 sends
     * /v1/friend_requests/7/acception.
     */
    public static void acceptFriendRequest(int playerId, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests").append("/" + playerId).append("/acception");

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void refuseFriendRequest(int playerId, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests").append("/" + playerId).append("/refusal");

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void blockPlayer(int playerId, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests").append("/" + playerId).append("/block");

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void unblockPlayer(int playerId, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests").append("/" + playerId).append("/unblock");

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * This method and cancelFriendRequest use the same method code 3 and differ only in base path.
     * This one addresses /v1/friends/<id>, while cancelFriendRequest addresses
     * /v1/friend_requests/<id>.
     */
    public static void removeFriend(int playerId, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friends/").append(playerId);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(3)
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void cancelFriendRequest(int playerId, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests/").append(playerId);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(3)
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * friend_limit is sent as a JSON number in the body with method code 2. getFriendLimit reads
     * the same path without a body.
     */
    public static void setFriendLimit(int friendLimit, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friends/limit");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("friend_limit", friendLimit);
        } catch (JSONException error) {
            // A JSONException is passed on as its message string rather than as an ErrorCode.
            ErrorSender.sendError(responseCallback, error.getMessage());
            return;
        }
        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .withBody(new CookedRequestBody(jsonObject.toString()))
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void getFriendLimit(ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friends/limit");

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void getBlockedRequests(int page, int ipp, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friend_requests/blocked_request");

        pathBuilder.append("?page=").append(page);
        pathBuilder.append("&ipp=").append(ipp);

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * All the ids share one path segment, produced by ByteUtil.join with a comma separator and
     * followed by /favorite. favorite goes in the body as an int and is not range-checked.
     */
    public static void setFavoriteFriends(int[] playerIds, int favorite, ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/friends");
        pathBuilder.append("/").append(ByteUtil.join(playerIds, ","));
        pathBuilder.append("/favorite");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("favorite", favorite);
        } catch (JSONException e) {
            ErrorSender.sendError(responseCallback, e.getMessage());
            return;
        }
        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .withBody(new CookedRequestBody(jsonObject.toString()))
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Validation runs before any part of the path is written, so a rejected array returns
     * ILLEGAL_ARGUMENT and sends no request. Accepted ids become one segment followed by /refusal.
     */
    public static void refuseFriendRequests(int[] playerIds, final ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder();
        try {
            Validator.validateIntegers(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        pathBuilder.append("/v1/friend_requests");
        pathBuilder.append("/").append(ByteUtil.join(playerIds, ","));
        pathBuilder.append("/refusal");
        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Targets /v1/player/<encoded partner ids>/friends/limit. partialUpdate chooses method code 2
     * when true and 4 when false, and the body is the same either way.
     */
    public static void updatePlayerFriendLimit(String[] partnerIds, final String playerSavedData, boolean partialUpdate, int friendLimit, final ResponseCallback responseCallback) {
        final StringBuilder pathBuilder = new StringBuilder()

                .append("/v1/player/").append(UrlEncoder.encode(partnerIds, ","));
        pathBuilder.append("/friends/limit");

        final JSONObject jsonObject;

        try {
            // playerSavedData must be a JSON object string. A parse failure reports
            // INVALID_JSON_DATA, whereas AchievementApi reports ILLEGAL_ARGUMENT for the same kind
            // of input.
            jsonObject = new JSONObject(playerSavedData);
        } catch (JSONException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.INVALID_JSON_DATA, null);
            return;
        }

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("friend_limit", friendLimit);
            // The parsed object is embedded as nested JSON, not as a string, so the body reads
            // {"friend_limit":n,"player_saved_data":{...}}.
            requestBody.put("player_saved_data", jsonObject);
        } catch (JSONException e) {
            ErrorSender.sendError(responseCallback, e.getMessage());
            return;
        }
        new SakashoHttpRequest().withPath(pathBuilder.toString()).withMethod(partialUpdate ? 2 : 4).withBody(new CookedRequestBody(requestBody.toString())).send(new CookedResponseDelegate(responseCallback));
    }
}
