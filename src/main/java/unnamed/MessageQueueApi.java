/*
 * Builds and sends requests for message queues: listing, creating, sending to named players,
 * sending queued messages and deleting. Caller-supplied JSON strings are parsed into JSONObject
 * first, so malformed message or player data gets its own error code before anything is sent. The
 * parsed objects are then nested in a built JSON body. ID arrays become comma-joined path
 * segments, and player names are URL-encoded one at a time. Each request goes through a
 * CookedResponseDelegate that wraps the caller's callback, and each validation or build failure
 * returns after reporting to that callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * /v1/message_queues系のAPIラッパー
 */
public final class MessageQueueApi {

    /**
     * メッセージキューのリストを取得する.<br>
     * @param label メッセージキューのラベル。nullの場合は指定しない
     * @param perPage 1ページあたりに含まれるアイテム数
     * @param delegate リクエストの完了またはエラーを通知するコールバック
     */
    public static void getMessageQueues(final Integer label, int perPage, final ResponseCallback delegate) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/message_queues");
        // ipp always comes first and label is appended only when given: perPage 20 and label 3
        // give /v1/message_queues?ipp=20&label=3.
        path.append("?ipp="); path.append(perPage);
        if (label != null) {
            path.append("&label="); path.append(label);
        }
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したプレイヤーにメッセージキューを作成する。<br>
     * @param playerIds メッセージキューを配信するプレイヤーのID
     * @param jsonMessage 文字列JSON形式のメッセージ内容
     * @param label メッセージラベル。nullの場合は指定しない
     * @param expiredAt このキューが失効するタイミング
     * @param serverDeleteFlag server_delete_flagに設定する値
     * @param delegate リクエストの完了またはエラーを通知するコールバック
     */
    public static void createMessageQueue(final int[] playerIds, final String jsonMessage, final Integer label,
            final String expiredAt, final boolean serverDeleteFlag, final ResponseCallback delegate) {
        JSONObject rootObj = new JSONObject();
        JSONArray arrayObj = new JSONArray();
        final JSONObject jsonMessageObj;
        // The message is parsed before the body is built, so malformed JSON yields
        // MESSAGE_JSON_PARSE_ERROR and no request.
        try {
            jsonMessageObj = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            ErrorSender.sendError(delegate, ErrorCode.MESSAGE_JSON_PARSE_ERROR, null);
            return;
        }
        try {
            // Player IDs are not validated here. They go into the body as a JSON array of numbers
            // rather than into the path.
            for (int i = 0; i < playerIds.length; i++) {
                arrayObj.put(playerIds[i]);
            }
            rootObj.put("player_ids", arrayObj);
            rootObj.put("message", jsonMessageObj);
            if (label != null) {
                rootObj.put("label", label.intValue());
            }
            // With org.json, putting a null value removes the key, so a null expiredAt leaves
            // expired_at out of the body.
            rootObj.put("expired_at", expiredAt);
            rootObj.put("server_delete_flag", serverDeleteFlag);
        } catch (JSONException e) {
            ErrorSender.sendError(delegate, "Can't build json object: " + e.getMessage());
            return;
        }
        // The built object is serialized to a string and sent with method 1, without a cdrf token.
        SakashoHttpRequest request = new SakashoHttpRequest()
            .withPath("/v1/message_queues").withMethod(1)
            .withBody(new CookedRequestBody(rootObj.toString()));
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したプレイヤーにメッセージキューを作成し、送信する。<br>
     * @param playerIds メッセージキューを配信するプレイヤーのID
     * @param jsonMessage 文字列JSON形式のメッセージ内容
     * @param label メッセージラベル。nullの場合は指定しない
     * @param expiredAt このキューが失効するタイミング
     * @param serverDeleteFlag server_delete_flagに設定する値
     * @param playerNames キューを配信するプレイヤーの名前
     * @param playerData 文字列JSON形式のプレイヤーのデータ
     * @param cdrfToken リクエストに付与するトークン
     * @param delegate リクエストの完了またはエラーを通知するコールバック
     */
    public static void sendMessageToPlayers(final int[] playerIds, final String jsonMessage, final Integer label,
            final String expiredAt, final boolean serverDeleteFlag,
            final String[] playerNames, final String playerData,
            final String cdrfToken, final ResponseCallback delegate) {

        // Only the names are validated; the player IDs go into the body unchecked.
        try {
            Validator.validateStrings(playerNames);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        JSONObject rootObj = new JSONObject();
        JSONArray arrayObj = new JSONArray();
        JSONObject jsonMessageObj;
        // The message is parsed before the player data, so when both are malformed only
        // MESSAGE_JSON_PARSE_ERROR is reported.
        try {
            jsonMessageObj = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            ErrorSender.sendError(delegate, ErrorCode.MESSAGE_JSON_PARSE_ERROR, null);
            return;
        }
        JSONObject playerDataObj;
        try {
            playerDataObj = new JSONObject(playerData);
        } catch (JSONException e) {
            ErrorSender.sendError(delegate, ErrorCode.PLAYER_DATA_JSON_PARSE_ERROR, null);
            return;
        }
        try {
            for (int i = 0; i < playerIds.length; i++) {
                arrayObj.put(playerIds[i]);
            }
            rootObj.put("player_ids", arrayObj);
            rootObj.put("message", jsonMessageObj);
            if (label != null) {
                rootObj.put("label", label.intValue());
            }
            rootObj.put("expired_at", expiredAt);
            rootObj.put("server_delete_flag", serverDeleteFlag);
            // The body matches createMessageQueue's, plus player_save_data holding the parsed
            // player data object.
            rootObj.put("player_save_data", playerDataObj);
        } catch (JSONException e) {
            ErrorSender.sendError(delegate, "Can't build json object: " + e.getMessage());
            return;
        }
        StringBuilder pathStr = new StringBuilder();
        pathStr.append("/v1/player");
        // Each name is encoded on its own and the results are joined, so the commas stay literal
        // separators: names a and b give /v1/player/a,b/message_queues/send, each in encoded form.
        for (int i = 0; i < playerNames.length; i++) {
            if (i == 0) {
                pathStr.append("/").append(UrlEncoder.encode(playerNames[i]));
            } else {
                pathStr.append(",").append(UrlEncoder.encode(playerNames[i]));
            }
        }
        pathStr.append("/message_queues/send");
        // Unlike createMessageQueue, this request carries the cdrf token and uses method 2.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(pathStr.toString()).withCdrfToken(cdrfToken)
                .withMethod(2).withBody(new CookedRequestBody(rootObj.toString()));
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * メッセージキューの削除<br>
     * @param ids メッセージキューのID
     * @param delegate リクエストの完了またはエラーを通知するコールバック
     */
    public static void deleteMessageQueues(int[] ids, final ResponseCallback delegate) {
        try {
            Validator.validateIntegers(ids);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v1/message_queues");
        // Example: ids {4, 9} give /v1/message_queues/4,9, which is sent with method 3.
        for (int i = 0; i < ids.length; i++) {
            if (i == 0) {
                path.append("/").append(ids[i]);
            } else {
                path.append(",").append(ids[i]);
            }
        }
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString()).withMethod(3);
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * 指定したプレイヤーに特定のキューを送信する。<br>
     * @param queueIds 送信するキューのIDs
     * @param playerNames キューを送信するプレイヤーの名前の配列
     * @param jsonData 文字列JSON形式のプレイヤーのデータ
     * @param cdrfToken リクエストに付与するトークン
     * @param delegate リクエストの完了またはエラーを通知するコールバック
     */
    public static void sendQueuedMessages(final int[] queueIds, final String[] playerNames,
            final String jsonData, final String cdrfToken, final ResponseCallback delegate) {
        // Both arrays are validated before the JSON is parsed, so bad arrays report
        // ILLEGAL_ARGUMENT even when the JSON is also malformed.
        try {
            Validator.validateIntegers(queueIds);
            Validator.validateStrings(playerNames);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(delegate, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        JSONObject obj;
        try {
            // The data is parsed only to check that it is a JSON object. It is sent re-serialized,
            // so its formatting can differ from the input.
            obj = new JSONObject(jsonData);
        } catch (JSONException e) {
            ErrorSender.sendError(delegate, ErrorCode.PLAYER_DATA_JSON_PARSE_ERROR, null);
            return;
        }
        StringBuilder path = new StringBuilder();
        path.append("/v1/player");
        for (int i = 0; i < playerNames.length; i++) {
            if (i == 0) {
                path.append("/").append(UrlEncoder.encode(playerNames[i]));
            } else {
                path.append(",").append(UrlEncoder.encode(playerNames[i]));
            }
        }
        // Names come before queue IDs: names a and b with queues 1 and 2 give
        // /v1/player/a,b/message_queues/1,2, with the names encoded.
        path.append("/message_queues");
        for (int i = 0; i < queueIds.length; i++) {
            if (i == 0) {
                path.append("/").append(queueIds[i]);
            } else {
                path.append(",").append(queueIds[i]);
            }
        }
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString()).withCdrfToken(cdrfToken)
                .withMethod(2).withBody(new CookedRequestBody(obj.toString()));
        request.send(new CookedResponseDelegate(delegate));
    }
}
