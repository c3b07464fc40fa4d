/*
 * Fetches the NG word list and asks the server to check strings against it. The list request is
 * flagged for caching under the group "ngwords". The check sends the caller's map as a JSON object
 * and rejects a null or empty map before building a request.
 */
package unnamed;

import java.util.Map;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWordApi {
    private static final String TAG = NgWordApi.class.getSimpleName();

    private NgWordApi() {
    }

    /**
     * NGワード一覧を取得する
     *
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void getNgWords(ResponseCallback responseCallback) {
        // Flagged with withCache(true) and the cache group "ngwords"; how the flag is applied
        // depends on SakashoHttpRequest.
        new SakashoHttpRequest()
            .withPath("/v1/ng_words")
            .withCache(true)
            .withCacheGroup("ngwords")
            .send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 文字列がNGワードに該当するかを検証する
     *
     * @param targets          検証対象の文字列
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void validateNgWords(Map<String, String> targets, ResponseCallback responseCallback) {
        // A null map and an empty map both get the same ILLEGAL_ARGUMENT error.
        if (targets == null || targets.size() == 0) {
            // 検証する文字列が無い
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // JSON形式で指定された targets をつくる
        JSONObject bodyJson = new JSONObject();
        // Each map entry becomes a JSON pair, so {"name":"foo"} is sent as
        // {"targets":{"name":"foo"}}.
        JSONObject targetJson = new JSONObject(targets);
        try {
            bodyJson.put("targets", targetJson);
        } catch (JSONException e) {
            // ここに到達することはありえない
            ErrorSender.sendError(responseCallback, "System error");
            return;
        }
        // Method code 1 with the JSON body; no caching here, since each validation depends on its
        // input.
        new SakashoHttpRequest()
            .withPath("/v1/ng_word_validation")
            .withMethod(1)
            .withBody(new CookedRequestBody(bodyJson.toString()))
            .send(new CookedResponseDelegate(responseCallback));
    }
}
