/*
 * Sends requests for listing, reading, flagging and posting inquiries under /v1/inquiry. Each call
 * delivers the response to the caller's ResponseCallback through a CookedResponseDelegate. Flag
 * writes go through sendFlag, with setFlag limited to 0 or 1 and resolveInquiry always writing 2.
 * Only setFlag and postInquiry check their input; the other calls send whatever values they
 * receive.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryApi {
    private static final String TAG = InquiryApi.class.getSimpleName();

    private InquiryApi() {
    }

    /**
     * 問い合わせ一覧を取得する。
     *
     * @param page             一覧取得開始位置
     * @param ipp              一覧取得件数
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void getInquiries(int page, int ipp, ResponseCallback responseCallback) {
        // page and ipp are not checked; page 1 and ipp 20 give /v1/inquiry?page=1&ipp=20.
        StringBuilder buf = new StringBuilder();
        buf.append("/v1/inquiry");
        buf.append("?page=").append(page);
        buf.append("&ipp=").append(ipp);
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 問い合わせ内容を取得する。
     *
     * @param inquiryId        取得対象の問い合わせのID
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void getInquiry(int inquiryId, ResponseCallback responseCallback) {
        StringBuilder buf = new StringBuilder();
        buf.append("/v1/inquiry");
        // The id is not checked, so -1 gives /v1/inquiry/-1.
        buf.append('/').append(inquiryId);
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * 問い合わせに対して指定したフラグを書き込む。
     *
     * @param inquiryId        対象の問い合わせのID
     * @param flag             フラグ 0 または 1
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void setFlag(int inquiryId, int flag, final ResponseCallback responseCallback) {
        // Only 0 and 1 are accepted here; 2 can be written only through resolveInquiry.
        if (flag != 0 && flag != 1) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
        } else {
            sendFlag(inquiryId, flag, responseCallback);
        }
    }

    /**
     * 問い合わせにフラグ 2 を書き込む。
     *
     * @param inquiryId        対象の問い合わせのID
     * @param responseCallback レスポンス受取用コールバック
     */
    public static void resolveInquiry(int inquiryId, final ResponseCallback responseCallback) {
        // Bypasses setFlag's range check to write flag 2.
        sendFlag(inquiryId, 2, responseCallback);
    }

    private static void sendFlag(int inquiryId, int flag, final ResponseCallback delegate) {
        StringBuilder buf = new StringBuilder();
        buf.append("/v1/inquiry");
        buf.append('/').append(inquiryId);
        JSONObject json = new JSONObject();
        try {
            // The body is {"flag":n}. A JSONException is rethrown as a RuntimeException instead of
            // going to the callback.
            json.put("flag", flag);
        } catch (JSONException e) {
            throw new RuntimeException("System error", e);
        }
        // Method code 2 on the inquiry's own path; postInquiry uses code 1 on the collection.
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(buf.toString())
            .withMethod(2)
            .withBody(new CookedRequestBody(json.toString()));
        request.send(new CookedResponseDelegate(delegate));
    }

    /**
     * 問い合わせを新規投稿する。
     *
     * @param subject  問い合わせ件名
     * @param body     問い合わせ文字列
     * @param userId   ユーザID
     * @param callback レスポンス受取用コールバック
     */
    public static void postInquiry(String subject, String body, Integer userId, ResponseCallback callback) {
        // Only null is rejected; empty subject or body strings are sent.
        if (subject == null || body == null) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // uid is included only when a user id is given; otherwise the body has just subject
            // and body.
            if (userId != null) {
                jsonObject.put("uid", userId.intValue());
            }
            jsonObject.put("subject", subject);
            jsonObject.put("body", body);
        } catch (JSONException e) {
            throw new RuntimeException("System error", e);
        }
        SakashoHttpRequest request = new SakashoHttpRequest().withPath("/v1/inquiry")
            .withMethod(1)
            .withBody(new CookedRequestBody(jsonObject.toString()));
        request.send(new CookedResponseDelegate(callback));
    }
}
