/*
 * Drives login and logout through the core aoitsuru SakashoLogin and splits its single error path
 * into separate cancel and error callbacks. Each login or logout method wraps the caller's success
 * callback and an inner OnError in a ResultCallbackAdapter with sequence 0, and none returns a
 * context. The inner OnError compares the error's response code with the HTTP status of specific
 * ErrorCode values. For login, a cancelled or in-progress login goes to the cancel callback; for
 * logout, a cancelled logout goes to the logout cancel callback. Every other code goes to the
 * caller's error callback.
 */
package jp.obtarel.sakasho.api;

import unnamed.ResultCallbackAdapter;
import unnamed.ErrorCode;

public class SakashoLogin {
    private SakashoLogin() {
        // インスタンス化禁止
    }

    /**
     * Dataless success callback used by the deprecated makeSureLogin overload, which drops the
     * response string before calling it.
     */
    @Deprecated
    public interface OnMakeSureLoginSuccess {
        void onSuccess();
    }

    public interface OnMakeSureLoginCancel {
        void onCancel();
    }

    /**
     * Adapts the dataless success callback into SakashoSystem.OnSuccess by ignoring the data
     * string, then delegates. Cancel and error routing are therefore the same as in the main
     * overload.
     */
    @Deprecated
    public static void makeSureLogin(final OnMakeSureLoginSuccess onSuccess,
            final OnMakeSureLoginCancel onCancel, final SakashoSystem.OnError onError) {

        makeSureLogin(new SakashoSystem.OnSuccess() {
            @Override
            public void onSuccess(String data) {
                onSuccess.onSuccess();
            }
        }, onCancel, onError);

    }

    /**
     * Calls showDialog on the core SakashoLogin and nothing else; it takes no arguments and
     * returns nothing.
     */
    public static void setRalnevanPlatformListener() {
        jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.showDialog();
    }

    /**
     * Starts a login through the core login call, passing sequence 0 rather than drawing one from
     * nextSequence.
     */
    public static void makeSureLogin(SakashoSystem.OnSuccess onLoginSuccess,
            final OnMakeSureLoginCancel onLoginCancel, final SakashoSystem.OnError onLoginError) {

        jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.login(new ResultCallbackAdapter(onLoginSuccess,
                new SakashoSystem.OnError() {
                    @Override
                    public void onError(SakashoError error) {
                        // A cancelled login and one already in progress both count as
                        // cancellation, so a second call while a login runs reaches onLoginCancel
                        // rather than onLoginError. onLoginCancel is invoked without a null check.
                        if (error.getResponseCode() == ErrorCode.LOGIN_CANCELLED.getHttpStatus()
                                || error.getResponseCode() == ErrorCode.LOGIN_IN_PROGRESS
                                        .getHttpStatus()) {
                            onLoginCancel.onCancel();
                        } else {
                            onLoginError.onError(error);
                        }
                    }
                }, 0));
    }

    /**
     * Same cancel and error routing as makeSureLogin, but starts the core loginSilently call
     * instead of login.
     */
    public static void setLoginHandlers(SakashoSystem.OnSuccess onLoginSuccess,
            final OnMakeSureLoginCancel onLoginCancel, final SakashoSystem.OnError onLoginError) {
        jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.loginSilently(new ResultCallbackAdapter(
                onLoginSuccess, new SakashoSystem.OnError() {
                    @Override
                    public void onError(SakashoError error) {
                        if (error.getResponseCode() == ErrorCode.LOGIN_CANCELLED.getHttpStatus()
                                || error.getResponseCode() == ErrorCode.LOGIN_IN_PROGRESS
                                        .getHttpStatus()) {
                            onLoginCancel.onCancel();
                        } else {
                            onLoginError.onError(error);
                        }
                    }
                }, 0));
    }

    public interface OnTryToLogoutCancel {
        void onCancel();
    }

    public static void tryToLogout(SakashoSystem.OnSuccess onSuccess,
            final OnTryToLogoutCancel onCancel, final SakashoSystem.OnError onError) {

        jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.startLogout(new ResultCallbackAdapter(onSuccess,
                new SakashoSystem.OnError() {

                    @Override
                    public void onError(SakashoError error) {
                        // Only the status of LOGOUT_CANCELLED is treated as a cancel here, so the
                        // login cancel and in-progress codes reach onError on this path.
                        if (error.getResponseCode() == ErrorCode.LOGOUT_CANCELLED.getHttpStatus()) {
                            onCancel.onCancel();
                        } else {
                            onError.onError(error);
                        }
                    }
                }, 0));

    }
}
