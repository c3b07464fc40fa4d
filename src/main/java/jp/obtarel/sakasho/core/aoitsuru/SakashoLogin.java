package jp.obtarel.sakasho.core.aoitsuru;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.LoginManager;
import unnamed.ResponseCallback;
import unnamed.SakashoHttpRequest;

/**
 * ログイン関連APIです。
 */
public class SakashoLogin {

    private static final String logTag = SakashoLogin.class.getSimpleName();

    static {
        // If the native library fails to load, the error is caught so the class still initializes.
        // The native updateSessionId then throws UnsatisfiedLinkError when it is called.
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.getLogger();
        }
    }

    private SakashoLogin() {}

    /**
     * ログイン管理を初期化します。<br />
     * Mobageに依存しない場合は常にtrueを返します。
     *
     * @return 初期化に成功したかどうか
     */
    public static boolean initialize() {
        // When Ralnevan is not a dependency, this is always true and LoginManager is never
        // consulted.
        return SakashoSystem.dependsOnRalnevan() ?
                LoginManager.init() :
                true;
    }

    /**
     * Mobageに依存する場合のみ、Platformのリスナーを登録します。
     */
    public static void showDialog() {
        if (!SakashoSystem.dependsOnRalnevan()) {
            SakashoSystem.getLogger();
        } else {
            LoginManager.registerPlatformListener();
        }
    }

    /**
     * ログイン処理を行います。<br />
     * 処理を開始できなかった場合はcallbackにエラーが通知されます。
     * @param callback 処理結果などの通知先
     */
    public static void login(ResponseCallback callback) {
        // doLogin returns false only from LoginManager.login. On the non-Ralnevan path it has
        // already sent UNSUPPORTED_API_CALLED and returns true, so no second error is sent.
        if (!doLogin(callback, false, true)) {
            ErrorSender.sendError(callback, ErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
        }
    }

    /**
     * ログイン処理を行います。<br />
     * Mobageに依存しない場合はcallbackにUNSUPPORTED_API_CALLEDが通知され、trueを返します。
     *
     * @param callback 処理結果などの通知先
     * @param setForeground LoginManagerに渡すフラグ
     * @return LoginManagerのログイン処理の結果
     */
    public static boolean tryLogin(ResponseCallback callback, boolean setForeground) {
        return doLogin(callback, setForeground, true);
    }

    /**
     * reinitialize is false only for loginSilently. The true returned on the unsupported path
     * means "already reported" rather than "logged in".
     */
    private static boolean doLogin(ResponseCallback callback, boolean setForeground, boolean reinitialize) {
        boolean result;
        if (!SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            result = true;
        } else {
            result = LoginManager.login(callback, setForeground, reinitialize);
        }
        return result;
    }

    /**
     * ログインを開始します。<br>
     * Mobageに依存しない場合はcallbackにUNSUPPORTED_API_CALLEDが通知されます。
     *
     * @param callback 処理結果などの通知先
     */
    public static void startLogin(ResponseCallback callback) {
        if (!SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
        } else {
            LoginManager.startLogin(callback);
        }
    }

    /**
     * ログイン処理を行います。<br />
     * 処理を開始できなかった場合でもエラーは通知されません。
     *
     * @param callback 処理結果などの通知先
     */
    public static void loginSilently(ResponseCallback callback) {
        // The result is ignored, so a login that cannot start reports nothing. On the non-Ralnevan
        // path doLogin still sends UNSUPPORTED_API_CALLED.
        doLogin(callback, false, false);
    }

    /**
     * ログアウトを開始します。<br />
     * Mobageに依存しない場合はcallbackにUNSUPPORTED_API_CALLEDが通知されます。
     *
     * @param callback 処理結果などの通知先
     */
    public static void startLogout(ResponseCallback callback) {
        if (!SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
        } else {
            LoginManager.logout(callback);
        }
    }

    /**
     * ログアウトです。<br />
     * セッション情報を削除し、callbackには空のレスポンスが通知されます。
     *
     * @param callback 処理結果などの通知先
     */
    public static void logout(ResponseCallback callback) {
        // The session is cleared in both Ralnevan and non-Ralnevan modes, before the callback runs. A
        // null callback is allowed.
        SakashoHttpRequest.clearSession();
        SakashoSystem.setFinalGameId(null);
        if (callback != null) {
            callback.onSuccess(ByteUtil.EMPTY);
        }
    }

    /**
     * ログイン処理中かどうかを返します。<br/>
     * @return LoginManagerから取得した状態
     */
    public static boolean isLoginInProgress() {
        return LoginManager.isLoginInProgress();
    }

    /**
     * セッションIDを更新します。
     * @param sessionId セッションID
     */
    public native static void updateSessionId(String sessionId);

}
