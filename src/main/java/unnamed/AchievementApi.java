/*
 * Sends achievement requests through SakashoHttpRequest, and each reply goes back through a
 * CookedResponseDelegate that wraps the caller's ResponseCallback. Methods that take id arrays
 * first run Validator.validateStrings. When it throws IllegalArgumentException they report
 * ILLEGAL_ARGUMENT through ErrorSender and send nothing. The two write methods build a JSON body
 * whose "keys" array copies the achievement ids in their given order. Only
 * updatePlayerAchievements also puts player ids in the path and carries saved data.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementApi {
    private static final String logTag = AchievementApi.class.getSimpleName();

    private AchievementApi() {
    }

    /**
     * Requests the bare collection path with no query, body or method set, so it uses whatever
     * SakashoHttpRequest does by default.
     */
    public static void getAchievements(ResponseCallback responseCallback) {
        new SakashoHttpRequest().withPath("/v1/achievements").send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * The ids go through UrlEncoder.encode with a comma separator and form a single path segment.
     */
    public static void getAchievementsByKeys(String[] achievementIds, ResponseCallback responseCallback) {
        try {
            Validator.validateStrings(achievementIds);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/achievements/").append(UrlEncoder.encode(achievementIds, ","));
        new SakashoHttpRequest().withPath(pathBuilder.toString()).send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Sends the ids in a body instead of the path: for ids {"a","b"} the body is
     * {"keys":["a","b"]}, sent to /v1/achievements with method code 1.
     */
    public static void unlockAchievements(String[] achievementIds, ResponseCallback responseCallback) {
        try {
            Validator.validateStrings(achievementIds);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        JSONObject requestBodyObject = new JSONObject();
        try {
            JSONArray keysArray = new JSONArray();
            for (String str : achievementIds) {
                keysArray.put(str);
            }
            requestBodyObject.put("keys", keysArray);
        } catch (JSONException e) {
            ErrorSender.sendError(responseCallback, "Can't make JSON.");
            return;
        }
        new SakashoHttpRequest().withPath("/v1/achievements").withMethod(1).withBody(new CookedRequestBody(requestBodyObject.toString())).send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * playerSavedData must parse as a JSON object. A parse failure is reported as
     * ILLEGAL_ARGUMENT, the same as a rejected id array, and nothing is sent. The old flag goes
     * out as "as_received".
     */
    public static void updatePlayerAchievements(String[] achievementIds, String[] playerIds, String playerSavedData, boolean old, ResponseCallback responseCallback) {
        JSONObject jsonObject;
        try {
            Validator.validateStrings(achievementIds);
            Validator.validateStrings(playerIds);
            jsonObject = new JSONObject(playerSavedData);
        } catch (IllegalArgumentException |
                 JSONException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // The player ids form one comma-joined path segment, giving /v1/player/<encoded
        // ids>/achievements.
        StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/player/").append(UrlEncoder.encode(playerIds, ",")).append('/').append("achievements");
        JSONObject requestBodyObject = new JSONObject();
        try {
            JSONArray keysArray = new JSONArray();
            for (String str : achievementIds) {
                keysArray.put(str);
            }
            requestBodyObject.put("keys", keysArray);
            requestBodyObject.put("player_saved_data", jsonObject);
            requestBodyObject.put("as_received", old);
        } catch (JSONException e) {
            ErrorSender.sendError(responseCallback, "Can't make JSON.");
            return;
        }
        // Uses method code 2, whereas unlockAchievements uses method code 1.
        new SakashoHttpRequest().withPath(pathBuilder.toString()).withMethod(2).withBody(new CookedRequestBody(requestBodyObject.toString())).send(new CookedResponseDelegate(responseCallback));
    }
}
