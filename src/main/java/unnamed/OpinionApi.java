/*
 * Fetches the opinion categories and posts opinion messages under /v1/opinion. Responses reach the
 * caller's ResponseCallback through a CookedResponseDelegate. Neither call validates its input.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionApi {
    private static final String TAG = OpinionApi.class.getSimpleName();

    private OpinionApi() {
    }

    /**
     * 意見のカテゴリを取得する。
     *
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void getOpinionCategories(final ResponseCallback responseCallback) {
        // A fixed path with no query or body.
        StringBuilder buf = new StringBuilder().append("/v1/opinion/categories");
        new SakashoHttpRequest().withPath(buf.toString()).send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 意見のメッセージを投稿する。
     *
     * @param categoryId       カテゴリID
     * @param message          メッセージ文字列
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void postOpinion(Integer categoryId, String message, final ResponseCallback responseCallback) {
        // Neither argument is checked. org.json's put with a null value removes the key, so a null
        // message or category id is simply left out of the body.
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
            // categoryId 3 with message "hi" gives a body with message "hi" and category_id 3.
            json.put("category_id", categoryId);
        } catch (JSONException e) {
            // Reports a JSON build failure as INTERNAL_CLIENT_ERROR through the two-argument
            // sendError.
            ErrorSender.sendError(responseCallback, "Can't make JSON.");
            return;
        }
        StringBuilder buf = new StringBuilder().append("/v1/opinion/messages");
        // Method code 1 with the JSON body.
        new SakashoHttpRequest()
            .withPath(buf.toString())
            .withMethod(1)
            .withBody(new CookedRequestBody(json.toString()))
            .send(new CookedResponseDelegate(responseCallback));
    }
}
