/*
 * Coordinates player login between the Ralnevan platform SDK and the server session endpoints,
 * using one shared instance created by init. A platform listener, registered on the UI thread,
 * turns splash and login events into either a login dialog or a server login. login and startLogin
 * store the caller's callback as the pending delegate. requestTemporaryCredential chains a
 * temporary-credential request, Ralnevan token authorization and a session request, then stores
 * the session and player ID. A class-wide in-progress flag is cleared at every end of that chain,
 * and logout clears the stored session after the platform dialog succeeds.
 */
package unnamed;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.social.common.Auth;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログインを統括するクラス
 */
public class LoginManager {

    static final String TAG = LoginManager.class.getSimpleName();
    /**
     * Set only by init. registerPlatformListener, login and startLogin dereference it, so init
     * must run before them.
     */
    private static LoginManager instance;
    /**
     * Changed by tryBeginLogin and endLoginProcess under the class lock, and reset by init.
     */
    private static boolean loginInProgress;

    /**
     * Created once per manager and reused by later registerPlatformListener calls, which register
     * the same object again.
     */
    private Ralnevan.PlatformListener platformListener;
    /**
     * One-shot callback, set when clearCache is true. takePendingDelegate returns it before the
     * normal callback and clears it.
     */
    private ResponseCallback temporaryDelegate;
    /**
     * Long-lived callback, set when clearCache is false. takePendingDelegate returns it without
     * clearing it, and the session callbacks read it for their call ID.
     */
    ResponseCallback delegate;

    /**
     * 初期化を行う。<br>
     * @return 常にtrue
     */
    public static boolean init() {
        // Running init again replaces the instance, which drops any listener and pending
        // callbacks, and it resets the in-progress flag.
        instance = new LoginManager();
        loginInProgress = false;
        return true;
    }

    private LoginManager() {}

    /**
     * MobageのPlatformListenerを登録する<br>
     * 初回はリスナーを生成し、スプラッシュ完了を通知する
     */
    public static void registerPlatformListener() {
        // Blocks the caller until the UI thread has created or reused the listener and registered
        // it with the current activity.
        SakashoSystem.runOnUiThreadAndWait(new Runnable() {
            @Override
            public final void run() {
                final LoginManager manager = instance;
                if (manager.platformListener == null) {
                    manager.platformListener = new Ralnevan.PlatformListener() {
                        private boolean splashDone = false;
                        // 1 means a login dialog is needed and 2 means Ralnevan login finished.
                        // Either step waits until splashDone, so an event that arrives before the
                        // splash is acted on when the splash completes.
                        private int loginStep = 0;

                        // Does nothing until the splash is done. Step 1 posts the dialog to the UI
                        // thread separately, while step 2 starts the server login on the current
                        // thread.
                        private void proceed() {
                            SakashoSystem.getLogger();
                            if (splashDone) {
                                if (loginStep == 1) {
                                    SakashoSystem.getLogger();
                                    SakashoSystem.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Ralnevan.showLoginDialog();
                                        }
                                    });
                                } else if (loginStep == 2) {
                                    SakashoSystem.getLogger();
                                    manager.requestTemporaryCredential();
                                }
                            }
                        }

                        public void onSplashComplete() {
                            SakashoSystem.getLogger();
                            Ralnevan.hideSplashScreen();
                            // The guard lets the splash trigger proceed at most once, even if the
                            // platform reports the splash again; hideSplashScreen still runs on
                            // every report.
                            if (!splashDone) {
                                splashDone = true;
                                proceed();
                            }
                        }
                        public void onLoginRequired() {
                            SakashoSystem.getLogger();
                            loginStep = 1;
                            proceed();
                        }
                        public void onLoginComplete(String loginRalnevanId) {
                            SakashoSystem.getLogger();
                            loginStep = 2;
                            proceed();
                        }
                        // Cancel and error both take the pending delegate and clear the
                        // in-progress flag before reporting, so the callback is free to start a
                        // new login.
                        public void onLoginCancel() {
                            ResponseCallback delegate = manager.takePendingDelegate();
                            LoginManager.endLoginProcess();
                            ErrorSender.sendError(delegate, ErrorCode.LOGIN_CANCELLED, null);
                        }
                        public void onLoginError(final com.ralnevan.android.Error error) {
                            SakashoSystem.getLogger();
                            ResponseCallback delegate = manager.takePendingDelegate();
                            LoginManager.endLoginProcess();
                            ErrorNotifier.notifyError(delegate, error);
                        }
                    };
                    // Called right after creation, so splashDone is already true when the listener
                    // is registered and later login events act at once.
                    manager.platformListener.onSplashComplete();
                }
                Ralnevan.addPlatformListener(SakashoSystem.getActivity(), manager.platformListener);
            }
        });
    }

    /**
     * ログイン処理を開始する<br>
     * @param callback 結果を通知するコールバック
     * @param clearCache trueの場合はcallbackを一時的なコールバックとして設定する
     * @param useDirectLogin trueの場合はログイン処理中かを確認し、Mobageのログイン状態を確認する
     * @return true : 処理を開始した, false : ログイン処理中
     */
    public static boolean login(final ResponseCallback callback, final boolean clearCache, final boolean useDirectLogin) {
        // Without direct login, the flag is neither checked nor set, and the call only stores the
        // callback; the flow then depends on the listener or startLogin. With direct login, a call
        // made while the flag is set returns false and stores nothing.
        if (!useDirectLogin || tryBeginLogin()) {
            SakashoSystem.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SakashoSystem.getLogger();
                    // The callback is stored inside the same UI-thread task, before
                    // checkLoginStatus runs.
                    instance.setPendingDelegate(callback, clearCache);
                    if (useDirectLogin) {
                        Ralnevan.checkLoginStatus();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * コールバックを設定し、仮認証情報の取得からログイン処理を開始する<br>
     * @param callback 結果を通知するコールバック
     */
    public static void startLogin(final ResponseCallback callback) {
        // Runs on the calling thread and leaves the in-progress flag alone. It replaces the normal
        // callback and starts the server chain immediately.
        LoginManager instance_ = instance;
        SakashoSystem.getLogger();

        instance_.setPendingDelegate(callback, false);
        instance_.requestTemporaryCredential();
    }

    /**
     * ログイン処理中でなければログイン処理中にする<br>
     * @return true:開始した、false:ログイン中
     */
    private static synchronized boolean tryBeginLogin() {
        SakashoSystem.getLogger();
        boolean result;
        // Test-and-set under the class lock: of two concurrent callers, only one gets true.
        if (loginInProgress) {
            SakashoSystem.getLogger();
            result = false;
        } else {
            loginInProgress = true;
            SakashoSystem.getLogger();
            result = true;
        }
        return result;
    }

    /**
     * 現在ログイン処理中かどうかを取得する<br>
     * @return ログイン処理が開始していればtrue
     */
    public synchronized static boolean isLoginInProgress() {
        SakashoSystem.getLogger();
        return loginInProgress;
    }

    /**
     * ログイン処理を完了させる。
     */
    static synchronized void endLoginProcess() {
        SakashoSystem.getLogger();
        loginInProgress = false;
    }

    private void setPendingDelegate(ResponseCallback delegate, boolean clearCache) {
        // With clearCache, the one-shot slot is overwritten, and any earlier one-shot callback can
        // no longer be reached from this class.
        if (clearCache) {
            if (this.temporaryDelegate != null) {
                SakashoSystem.getLogger();
            }
            this.temporaryDelegate = delegate;
        } else {
            this.delegate = delegate;
        }
    }

    // 一時的なコールバックがあればそれを取り出し、なければ通常のコールバックを返す
    final ResponseCallback takePendingDelegate() {
        // Example: after login(a, true, …) and then startLogin(b), the first call returns a and
        // every later call returns b.
        ResponseCallback result;
        if (this.temporaryDelegate != null) {
            SakashoSystem.getLogger();
            result = this.temporaryDelegate;
            this.temporaryDelegate = null;
        } else {
            SakashoSystem.getLogger();
            result = this.delegate;
        }
        return result;
    }

    /**
     * 仮認証情報の取得<br>
     */
    final void requestTemporaryCredential() {
        SakashoHttpRequest request = new SakashoHttpRequest().withPath(
                "/v1/session/temporary_credential");
        // The chain runs temporary credential, then Ralnevan authorizeToken, then
        // /v1/session/session. Every failure path takes the pending delegate, clears the
        // in-progress flag and then reports.
        request.sendDirect(new ResponseCallback() {

            @Override
            public final void onSuccess(final byte[] body) {
                // The response must carry temporary_credential and request_token_session_id as
                // strings, and both are echoed back in the session request body.
                String strBody = ByteUtil.bytesToString(body);
                JSONObject bodyJson;
                String temporaryCredential;
                String requestTokenSessionId;
                try {
                    bodyJson = new JSONObject(strBody);
                    temporaryCredential = bodyJson.getString("temporary_credential");
                    requestTokenSessionId = bodyJson.getString("request_token_session_id");
                } catch (JSONException e) {
                    ResponseCallback delegate = takePendingDelegate();
                    LoginManager.endLoginProcess();
                    ErrorSender.sendError(delegate, "Can't parse response JSON: " + strBody);
                    return;
                }
                SakashoSystem.getLogger();
                Auth.authorizeToken(temporaryCredential, new Auth.OnAuthorizeTokenComplete() {
                    @Override
                    public void onSuccess(final String verifier) {
                        SakashoSystem.getLogger();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("oauth_verifier", verifier);
                            json.put("temporary_credential", temporaryCredential);
                            json.put("request_token_session_id", requestTokenSessionId);
                        } catch (JSONException e) {
                            ResponseCallback delegate = takePendingDelegate();
                            LoginManager.endLoginProcess();
                            ErrorSender.sendError(delegate, e.getMessage());
                            return;
                        }
                        SakashoHttpRequest request = new SakashoHttpRequest()
                            .withPath("/v1/session/session").withMethod(1)
                            .withBody(new JsonRequestBody(json.toString()));
                        request.sendDirect(new ResponseCallback() {

                            @Override
                            public final void onSuccess(final byte[] body) {
                                ResponseCallback delegate = takePendingDelegate();
                                // The delegate is taken first, so each exit below reports to it.
                                // The session ID comes from SakashoHttpRequest.getPlayerSessionId,
                                // not from this body, and null ends the login with
                                // INTERNAL_CLIENT_ERROR.
                                String sessionId = SakashoHttpRequest.getPlayerSessionId();
                                if (sessionId == null) {
                                    LoginManager.endLoginProcess();
                                    ErrorSender.sendError(delegate, ErrorCode.INTERNAL_CLIENT_ERROR, null);
                                    return;
                                }
                                SakashoSystem.getLogger();
                                try {
                                    String bodyStr = ByteUtil.bytesToString(body);
                                    JSONObject json = new JSONObject(bodyStr);
                                    // A missing or non-integer player_id ends the login with
                                    // INTERNAL_SERVER_ERROR before the session ID is committed.
                                    SakashoHttpRequest.setPlayerId(json.getInt("player_id"));
                                } catch (JSONException e) {
                                    LoginManager.endLoginProcess();
                                    ErrorSender.sendError(delegate, ErrorCode.INTERNAL_SERVER_ERROR, null);
                                    return;
                                }
                                // The session is committed and the response cache cleared before
                                // the flag is released, so the success callback sees the new
                                // session and may start another login.
                                SakashoLogin.updateSessionId(sessionId);
                                ResponseCache.INSTANCE.clear();
                                LoginManager.endLoginProcess();
                                if (delegate != null) {
                                    delegate.onSuccess(body);
                                }
                            }

                            @Override
                            public final int getCallId() {
                                // Returns the call ID of the long-lived callback field, not of the
                                // one taken from the pending slot, and 0 when that field is null.
                                return delegate != null ? delegate.getCallId() : 0;
                            }

                            @Override
                            public final void onError(final int errorCode, final String domain, final byte[] detail) {
                                ResponseCallback delegate = takePendingDelegate();
                                LoginManager.endLoginProcess();
                                if (delegate != null) {
                                    delegate.onError(errorCode, domain, detail);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final com.ralnevan.android.Error error) {
                        ResponseCallback delegate = takePendingDelegate();
                        LoginManager.endLoginProcess();
                        ErrorNotifier.notifyError(delegate, error);
                    }
                });
            }

            @Override
            public final int getCallId() {
                return delegate != null ? delegate.getCallId() : 0;
            }

            @Override
            public final void onError(int errorCode, String domain, byte[] detail) {
                ResponseCallback delegate = takePendingDelegate();
                LoginManager.endLoginProcess();
                if (delegate != null) {
                    delegate.onError(errorCode, domain, detail);
                }
            }
        });
    }

    /**
     * Mobageのログアウトダイアログを表示する<br>
     * Mobageに依存しない場合はエラーを通知する
     * */
    public static void logout(final ResponseCallback delegate) {
        // Without Ralnevan, the caller gets UNSUPPORTED_API_CALLED and no dialog is shown.
        if (!SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(delegate, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        SakashoSystem.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the success branch clears the session; a cancel reports LOGOUT_CANCELLED
                // and leaves the session in place.
                Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
                    @Override
                    public final void onSuccess() {
                        onLogoutComplete(delegate);
                    }
                    @Override
                    public final void onCancel() {
                        ErrorSender.sendError(delegate, ErrorCode.LOGOUT_CANCELLED, null);
                    }
                });
            }
        });
    }

    /**
     * ログアウト完了時の処理<br>
     * セッション情報を削除し、コールバックを呼び出す<br>
     * */
    public static void onLogoutComplete(final ResponseCallback delegate) {
        // Public and static, so it can be called without the dialog; a null delegate only skips
        // the callback.
        SakashoHttpRequest.clearSession();
        if (delegate != null) {
            delegate.onSuccess(ByteUtil.EMPTY);
        }
        return;
    }
}
