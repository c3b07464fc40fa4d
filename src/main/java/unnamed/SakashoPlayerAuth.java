/*
 * Obtains and restores a player's login session from tokens stored per game id. startSession posts
 * the stored player tokens to the session endpoint. On success it records the active game id,
 * takes the session id from the player_session_id cookie and resets the response cache; on failure
 * it logs out and forwards the original error. createPlayerAccount and createPlayerFromPassphrase
 * obtain a new token, which PassphraseLoginCallback stores before calling startSession.
 * loginDeviceAccount runs startSession through PreviousUserCleanupCallback, which filters the JSON
 * it passes on and adds an is_created flag.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-account and passphrase login against the token endpoints. Every public call that answers
 * through a callback reports UNSUPPORTED_API_CALLED when SakashoSystem.dependsOnRalnevan() is true.
 * The setters and clearPlayerData do nothing in that case.
 */
public class SakashoPlayerAuth {
    private static final String logTag = SakashoPlayerAuth.class.getSimpleName();
    /**
     * Values written as is_created: 2 after an INVALID_PLAYER_TOKEN error that names an active
     * game id, 1 after a successful session and 0 after PLAYER_NOT_FOUND.
     */
    private static int FLAG_REPLACED = 2;
    private static int FLAG_CREATED = 1;
    private static int FLAG_EXISTING = 0;
    /**
     * Top-level keys kept, besides those starting with SAKASHO_, when a successful session
     * response is filtered; error payloads are filtered without these extra keys.
     */
    private static final Set<String> PRESERVED_KEYS = new HashSet(Arrays.asList("player_id", "player_account_status"));

    private SakashoPlayerAuth() {
    }

    public static void loginDeviceAccount(ResponseCallback callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
        } else {
            // Once the wrapper has handled PLAYER_NOT_FOUND or INVALID_PLAYER_TOKEN, these errors
            // can reach the caller as successes; other errors pass through unchanged.
            startSession(new PreviousUserCleanupCallback(callback));
        }
    }

    /**
     * Registers a new player under a fresh random device name. It sends the tokens stored for the
     * base game's ids, and as previous_game_version_info those found for an empty base id. Method
     * 1 is POST, per HttpMethod.
     */
    public static void createPlayerAccount(ResponseCallback callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        SakashoSystem.getLogger();
        // A new random device name for each call; PassphraseLoginCallback stores it next to the
        // token the server returns.
        String deviceName = SakashoSystem.randomUuid();
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("device_name", deviceName);
            msgJson.put("player_tokens", buildPlayerTokensJson(SakashoSystem.getBaseGameId()));
            msgJson.put("previous_game_version_info", buildPlayerTokensJson(""));
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "Can't build json object: " + e.getMessage());
            return;
        }
        new SakashoHttpRequest().withPath("/v1/token/player").withActiveGameId(SakashoSystem.getGameIdOverride()).withMethod(1).withBody(new JsonRequestBody(msgJson.toString())).sendDirect(new PassphraseLoginCallback(callback, deviceName));
    }

    public static final class PreviousUserCleanupCallback implements ResponseCallback {
        private ResponseCallback callback;

        public PreviousUserCleanupCallback(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(byte[] result) {
            if (this.callback != null) {
                // The session result is filtered before it is forwarded:
                // {"player_id":5,"name":"a","SAKASHO_X":1} becomes
                // {"player_id":5,"SAKASHO_X":1,"is_created":1}.
                filterAndSave(result, SakashoPlayerAuth.FLAG_CREATED, SakashoPlayerAuth.PRESERVED_KEYS);
            }
        }

        @Override
        public void onError(int httpStatus, String errorCode, byte[] payload) {
            if (this.callback != null) {
                // The code is resolved from the errorCode argument and the payload together; the
                // comparisons below use that resolved string.
                String errorCodeStr = ErrorJsonBuilder.extractErrorCode(errorCode, payload);
                // Only these two codes are handled here; any other error reaches the caller
                // unchanged at the end.
                if (errorCodeStr.equals(ErrorCode.INVALID_PLAYER_TOKEN.getCode()) || errorCodeStr.equals(ErrorCode.PLAYER_NOT_FOUND.getCode())) {
                    int flag;
                    if (errorCodeStr.equals(ErrorCode.INVALID_PLAYER_TOKEN.getCode())) {
                        flag = SakashoPlayerAuth.FLAG_REPLACED;
                        String payloadStr = ByteUtil.bytesToString(payload);
                        // Stays true unless the error detail carries an active game id
                        boolean canProceed = true;
                        String id = null;
                        try {
                            JSONObject errorDetail = new JSONObject(payloadStr).getJSONObject("error_detail");
                            id = JsonUtil.getStringOrNull(errorDetail, "active_game_id");
                            // A missing error_detail or malformed JSON skips this line, which
                            // leaves canProceed true and leads to the INTERNAL_SERVER_ERROR
                            // branch.
                            canProceed = id == null;
                        } catch (JSONException e) {
                        }
                        if (canProceed) {
                            ErrorSender.sendError(this.callback, ErrorCode.INTERNAL_SERVER_ERROR, "Illegal JSON response: " + payloadStr);
                            return;
                        } else if (!SakashoSystem.clearGameData(id)) {
                            ErrorSender.sendError(this.callback, "Unable to delete previous user's data");
                            return;
                        }
                    } else {
                        flag = SakashoPlayerAuth.FLAG_EXISTING;
                    }
                    // Passing null as allowed keeps only the payload's SAKASHO_ keys, to which
                    // is_created is then added.
                    filterAndSave(payload, flag, null);
                    return;
                }
                this.callback.onError(httpStatus, errorCode, payload);
            }
        }

        @Override
        public int getCallId() {
            // Returns 0 when there is no wrapped callback; CallbackResponseHandler uses this id to
            // test for a pending cancellation.
            if (this.callback != null) {
                return this.callback.getCallId();
            }
            return 0;
        }

        private void filterAndSave(byte[] payload, int istatus, Set<String> allowed) {
            String payloadStr = ByteUtil.bytesToString(payload);
            try {
                JSONObject response = new JSONObject(payloadStr);
                // names() returns a separate array, so removing keys from response while looping
                // over it does not disturb the loop.
                JSONArray names = response.names();
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    if (!key.startsWith("SAKASHO_") && (allowed == null || !allowed.contains(key))) {
                        response.remove(key);
                    }
                }
                response.put("is_created", istatus);
                this.callback.onSuccess(ByteUtil.stringToBytes(response.toString()));
            } catch (JSONException e) {
                // Reached when the payload is not a JSON object; the raw text is included in the
                // message.
                ErrorSender.sendError(this.callback, ErrorCode.INTERNAL_SERVER_ERROR, "Can't create JSON: " + payloadStr);
            }
        }
    }

    public static final class PassphraseLoginCallback implements ResponseCallback {
        private ResponseCallback callback;
        private String deviceName;

        public PassphraseLoginCallback(ResponseCallback callback, String deviceName) {
            this.callback = callback;
            this.deviceName = deviceName;
        }

        @Override
        public void onSuccess(byte[] result) {
            String gameId;
            String resultStr = ByteUtil.bytesToString(result);
            SakashoSystem.getLogger();
            String playerToken = null;
            try {
                JSONObject responseJson = new JSONObject(resultStr);
                // Both fields are required: getString throws when either is absent, and the caller
                // then gets INTERNAL_SERVER_ERROR with the raw response.
                playerToken = responseJson.getString("player_token");
                gameId = responseJson.getString("active_game_id");
            } catch (JSONException e) {
                ErrorSender.sendError(this.callback, ErrorCode.INTERNAL_SERVER_ERROR, "Can't parse response JSON: " + resultStr);
                return;
            }
            // The final game id is set before the old data is cleared, so it changes even if
            // clearing fails below.
            SakashoSystem.setFinalGameId(gameId);
            if (!SakashoSystem.clearGameData(gameId)) {
                ErrorSender.sendError(this.callback, "Can't clear old player values");
            } else if (SakashoSystem.saveGameValue("SAKASHO_TOKEN_KEY", playerToken) && SakashoSystem.saveGameValue("sakasho_random_uuid", this.deviceName)) {
                // Runs only after the new token and device name are saved, with the caller's own
                // callback, so the caller receives the session response.
                SakashoPlayerAuth.startSession(this.callback);
            } else {
                SakashoSystem.removeGameValue("SAKASHO_TOKEN_KEY");
                SakashoSystem.removeGameValue("sakasho_random_uuid");
                ErrorSender.sendError(this.callback, "Can't store player token or device name: " + playerToken + ", " + this.deviceName);
            }
        }

        @Override
        public void onError(int httpStatus, String errorCode, byte[] payload) {
            if (this.callback != null) {
                this.callback.onError(httpStatus, errorCode, payload);
            }
        }

        @Override
        public int getCallId() {
            if (this.callback != null) {
                return this.callback.getCallId();
            }
            return 0;
        }
    }

    public static void startSession(final ResponseCallback callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        SakashoSystem.getLogger();
        JSONObject jsonObj = new JSONObject();
        try {
            // Only games under the base game id are sent; the array is empty when no game has both
            // a token and a device name.
            jsonObj.put("player_tokens", buildPlayerTokensJson(SakashoSystem.getBaseGameId()));
        } catch (JSONException e) {
            ErrorSender.sendError(callback, "Can't build json object: " + e.getMessage());
            return;
        }
        // Wraps the caller's callback so the session bookkeeping finishes before the caller hears
        // of success; its call id is the caller's.
        ResponseCallback inner = new ResponseCallback() {
            @Override
            public void onSuccess(byte[] result) {
                String resultStr = ByteUtil.bytesToString(result);
                SakashoSystem.getLogger();
                String gameId = null;
                try {
                    JSONObject responseJson = new JSONObject(resultStr);
                    gameId = responseJson.getString("active_game_id");
                } catch (JSONException e) {
                    ErrorSender.sendError(callback, ErrorCode.INTERNAL_SERVER_ERROR, "Can't parse response JSON: " + resultStr);
                    return;
                }
                SakashoSystem.setFinalGameId(gameId);
                // The session id comes from the player_session_id cookie in the shared store, not
                // from the JSON body; without that cookie the call fails even though the server
                // answered successfully.
                String sessionId = SakashoHttpRequest.getPlayerSessionId();
                if (sessionId == null) {
                    ErrorSender.sendError(callback, ErrorCode.INTERNAL_SERVER_ERROR, "Can't get session id");
                    return;
                }
                SakashoSystem.getLogger();
                SakashoLogin.updateSessionId(sessionId);
                // The cache key holds only the path and body, so entries from an earlier session
                // are cleared here to keep them from being served in the new one.
                ResponseCache.INSTANCE.clear();
                SakashoSystem.loadSettings();
                if (callback != null) {
                    // The unmodified response bytes are forwarded, not a parsed copy.
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(final int httpStatus, final String errorCode, final byte[] payload) {
                // A failed session start logs out first; the caller then gets the session error,
                // not the logout result, whether or not logout succeeds.
                SakashoLogin.logout(new ResponseCallback() {
                    @Override
                    public void onSuccess(byte[] logoutResult) {
                        if (callback != null) {
                            callback.onError(httpStatus, errorCode, payload);
                        }
                    }

                    @Override
                    public void onError(int logoutStatus, String logoutErrorCode, byte[] logoutPayload) {
                        if (callback != null) {
                            callback.onError(httpStatus, errorCode, payload);
                        }
                    }

                    @Override
                    public int getCallId() {
                        if (callback != null) {
                            return callback.getCallId();
                        }
                        return 0;
                    }
                });
            }

            @Override
            public int getCallId() {
                if (callback != null) {
                    return callback.getCallId();
                }
                return 0;
            }
        };
        new SakashoHttpRequest().withPath("/v1/token/session").withActiveGameId(SakashoSystem.getGameIdOverride()).withMethod(1).withBody(new JsonRequestBody(jsonObj.toString())).sendDirect(inner);
    }

    public static void createPlayerFromPassphrase(final String passphrase, final ResponseCallback callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
        } else {
            loginDeviceAccount(new ResponseCallback() {
                @Override
                public void onSuccess(byte[] result) {
                    // PreviousUserCleanupCallback turns PLAYER_NOT_FOUND into a success, so this
                    // also runs when the device has no existing player; the filtered login result
                    // itself is not used.
                    SakashoSystem.getLogger();
                    String deviceName = null;
                    // The stored device name is reused only when a final game id is set;
                    // otherwise, or when no name is stored, a fresh random name is made.
                    if (SakashoSystem.getFinalGameId() != null) {
                        deviceName = SakashoSystem.getGameValue("sakasho_random_uuid");
                    }
                    if (deviceName == null) {
                        deviceName = SakashoSystem.randomUuid();
                    }
                    JSONObject msgJson = new JSONObject();
                    try {
                        msgJson.put("device_name", deviceName);
                        msgJson.put("passphrase", passphrase);
                        msgJson.put("player_tokens", SakashoPlayerAuth.buildPlayerTokensJson(SakashoSystem.getBaseGameId()));
                    } catch (JSONException e) {
                        ErrorSender.sendError(callback, "Can't build json object: " + e.getMessage());
                        return;
                    }
                    // Method 2 is PUT, per HttpMethod; the reply goes to PassphraseLoginCallback,
                    // which stores the returned token and starts a session.
                    new SakashoHttpRequest().withPath("/v1/token/passphrase").withActiveGameId(SakashoSystem.getGameIdOverride()).withMethod(2).withBody(new JsonRequestBody(msgJson.toString())).sendDirect(new PassphraseLoginCallback(callback, deviceName));
                }

                @Override
                public void onError(int httpStatus, String errorCode, byte[] payload) {
                    if (callback != null) {
                        callback.onError(httpStatus, errorCode, payload);
                    }
                }

                @Override
                public int getCallId() {
                    if (callback != null) {
                        return callback.getCallId();
                    }
                    return 0;
                }
            });
        }
    }

    public static void clearPlayerData() {
        if (!SakashoSystem.dependsOnRalnevan()) {
            SakashoSystem.clearAllGameData();
            SakashoSystem.getLogger();
        }
    }

    public static void getDeviceName(final String gameId, final ResponseCallback callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        Object deviceName = SakashoSystem.getPrefValue(gameId, "sakasho_random_uuid");
        if (deviceName == null) {
            // JSONObject.NULL keeps the key present with a JSON null, giving {"device_name":null};
            // putting a Java null would remove the key instead.
            deviceName = JSONObject.NULL;
        }
        try {
            JSONObject resp = new JSONObject();
            resp.put("device_name", deviceName);
            // The callback is invoked directly on the calling thread, and no request is made.
            callback.onSuccess(ByteUtil.stringToBytes(resp.toString()));
        } catch (JSONException e) {
            ErrorSender.sendError(callback, ErrorCode.INTERNAL_CLIENT_ERROR, null);
        }
    }

    public static void getUserToken(final String gameId, final ResponseCallback callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        Object userToken = SakashoSystem.getPrefValue(gameId, "SAKASHO_TOKEN_KEY");
        if (userToken == null) {
            // Same pattern as getDeviceName: an absent token yields {"user_token":null}.
            userToken = JSONObject.NULL;
        }
        try {
            JSONObject resp = new JSONObject();
            resp.put("user_token", userToken);
            callback.onSuccess(ByteUtil.stringToBytes(resp.toString()));
        } catch (JSONException e) {
            ErrorSender.sendError(callback, ErrorCode.INTERNAL_CLIENT_ERROR, null);
        }
    }

    public static void setDeviceName(final String deviceName, final String gameId) {
        if (!SakashoSystem.dependsOnRalnevan()) {
            SakashoSystem.saveValueWithPrefix(gameId, "sakasho_random_uuid", deviceName);
        }
    }

    public static void setUserToken(final String userToken, final String gameId) {
        if (!SakashoSystem.dependsOnRalnevan()) {
            SakashoSystem.saveValueWithPrefix(gameId, "SAKASHO_TOKEN_KEY", userToken);
        }
    }

    private static JSONArray buildPlayerTokensJson(String baseGameId) throws JSONException {
        JSONArray playerTokensJson = new JSONArray();
        // An entry is added only when a game has both a token and a device name; for example, two
        // ids where one lacks a device name give a one-element array.
        for (String gameid : SakashoSystem.getGameIds(baseGameId)) {
            String playerToken = SakashoSystem.getPrefValue(gameid, "SAKASHO_TOKEN_KEY");
            String deviceName = SakashoSystem.getPrefValue(gameid, "sakasho_random_uuid");
            SakashoSystem.getLogger();
            new StringBuilder("gameId=").append(gameid).append(", playerToken=").append(playerToken).append(", deviceName=").append(deviceName);
            if (playerToken != null && deviceName != null) {
                JSONObject entry = new JSONObject();
                entry.put("game_id", gameid);
                entry.put("player_token", playerToken);
                entry.put("device_name", deviceName);
                playerTokensJson.put(entry);
            }
        }
        return playerTokensJson;
    }

    public static boolean removeStoredPlayer(String gameId) {
        // Both removals always run, as separate statements; the result is true only if both
        // succeeded.
        boolean tokenRemoved = SakashoSystem.removePrefValue(gameId, "SAKASHO_TOKEN_KEY");
        boolean deviceNameRemoved = SakashoSystem.removePrefValue(gameId, "sakasho_random_uuid");
        if (!tokenRemoved || !deviceNameRemoved) {
            return false;
        }
        return true;
    }
}
