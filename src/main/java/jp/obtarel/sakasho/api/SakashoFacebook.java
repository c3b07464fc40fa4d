/*
 * Wraps three calls about the Facebook link: linking with an access token, unlinking, and reading
 * the link status. Each method takes a new sequence number and builds a context with it. It then
 * starts the call with a callback adapter holding that same number and the caller's handlers, and
 * returns the context.
 */
package jp.obtarel.sakasho.api;

public class SakashoFacebook {
    private SakashoFacebook() {
        super();
    }

    /**
     * Facebookのアクセストークンをサーバーに送信し、Facebookと連携します。
     *
     * @param accessToken
     *            Facebookのアクセストークン
     * @param onSuccess
     *            取得成功時に呼び出されるコールバックハンドラを指定します。
     * @param onError
     *            取得失敗時に呼び出されるコールバックハンドラを指定します。
     *
     * @return API呼び出しの SakashoAPICallContext オブジェクト
     */
    public static SakashoAPICallContext linkWithFacebook(String accessToken,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        // The number is fetched once so the context and the adapter carry the same value.
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        // The token is passed on unchanged; nothing here checks it for null or emptiness.
        unnamed.FacebookLinkageApi.linkFacebook(accessToken, new unnamed.ResultCallbackAdapter(onSuccess, onError, sequence));
        return context;
    }

    /**
     * Facebookとの連携を解除します。
     *
     * @param onSuccess
     *            取得成功時に呼び出されるコールバックハンドラを指定します。
     * @param onError
     *            取得失敗時に呼び出されるコールバックハンドラを指定します。
     *
     * @return API呼び出しの SakashoAPICallContext オブジェクト
     */
    public static SakashoAPICallContext unlinkFacebook(SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        unnamed.FacebookLinkageApi.unlinkFacebook(new unnamed.ResultCallbackAdapter(onSuccess, onError, sequence));
        return context;
    }

    /**
     * Facebookとの連携状態を取得します。
     *
     * @param onSuccess
     *            取得成功時に呼び出されるコールバックハンドラを指定します。
     * @param onError
     *            取得失敗時に呼び出されるコールバックハンドラを指定します。
     *
     * @return API呼び出しの SakashoAPICallContext オブジェクト
     */
    public static SakashoAPICallContext getFacebookLinkageStatus(SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        // Same steps as the two methods above; only the request made differs.
        unnamed.FacebookLinkageApi.getFacebookLinkage(new unnamed.ResultCallbackAdapter(onSuccess, onError, sequence));
        return context;
    }
}
