/*
 * Sends /v2/passphrase with method 1 and no body, and passes the result to the caller's callback
 * through a CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

/**
 * /v2/passphrase系のAPIラッパー。
 */
public class PassphraseApi {

    private static final String TAG = PassphraseApi.class.getSimpleName();

    /**
     * Private so the class is used only through its static method.
     */
    private PassphraseApi() {}

    /**
     * passphraseをリクエストする<br>
     * @param delegate - リクエストの完了またはエラーを通知するコールバック
     */
    public static void getPassphrase(final ResponseCallback delegate) {
        SakashoHttpRequest request = new SakashoHttpRequest()
        .withPath("/v2/passphrase").withMethod(1);
        request.send(new CookedResponseDelegate(delegate));
    }
}
