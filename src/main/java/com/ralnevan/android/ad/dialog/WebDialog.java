/*
 * Full-window dialog hosting a browser layout whose WebView uses an inner client. The client turns
 * page completions, commands, errors and timeouts into calls on the dashboard controller obtained
 * through AdSdk, and it toggles the layout's loading indicator. loadUrl applies the per-call
 * params (timeout, show, restart) to the client before asking it to load. Stopping the dialog
 * tells the dashboard to dismiss, which is how listeners learn that it closed. Key events pass a
 * long-press filter, then the browser layout, then the normal dialog handling.
 */
package com.ralnevan.android.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.base.DialogParams;
import com.ralnevan.android.ad.webview.AdWebChromeClient;
import com.ralnevan.android.ad.webview.BrowserLayout;
import com.ralnevan.android.ad.webview.WebViewClientBase;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.AdResources;
import com.ralnevan.android.ad.util.ErrorCode;

import java.util.HashMap;

/**
 * The WebDialog class is the implementation of displaying the Ralnevan Ad SDK Dashboard.
 */
public final class WebDialog extends Dialog {
    /**
     * Stays null when the constructor returns early for lack of an owner activity; the timeout
     * listener checks for that.
     */
    private BrowserLayout webController;

    private WebDialogClient webViewClient;
    private AdWebChromeClient chromeClient;

    /**
     * create and initialize JPWebDialog instance.
     *
     * @param ownerActivity activity that owns this dialog.
     * @throws AdException the Exception type for this application
     */
    public WebDialog(Activity ownerActivity) throws AdException {
        super(ownerActivity, BrowserLayout.getTheme(ownerActivity));

        // Set Owner Activity (this activity)
        this.setOwnerActivity(ownerActivity);

        // get Activity for Window instance
        Activity activity = this.getOwnerActivity();

        // getOwnerActivity reads back the value just set. If it is null, all fields stay null and
        // no content view is set.
        if (null == activity) {
            AdLog.error("JPWebDialog", "Failed to initialize RalnevanAdOfferwall due to an internal error.");
            return;
        }

        // instance on webview
        webController = new BrowserLayout(activity);
        // The layout's close control dismisses this dialog, which runs onStop and through it the
        // dashboard's dismiss.
        webController.setCloseListener(new BrowserLayout.CloseListener() {
            public void onClose() {
                WebDialog.this.dismiss();
            }
        });

        // The client is built around the same WebView it is then registered on.
        webViewClient = new WebDialogClient(webController.getWebView());
        webController.getWebView().setWebViewClient(webViewClient);

        chromeClient = new AdWebChromeClient();
        webController.getWebView().setWebChromeClient(chromeClient);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(webController, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // content is set in the constructor
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop, whether from the close control, a closing command or the back key, reports
        // the dismissal to the dashboard controller.
        AdSdk.getInstance(getContext()).getDashboard().dismiss();
    }

    /**
     * method to load URL on WebView.
     *
     * @param url URL to load on WebView
     * @param params dialog parameter
     */
    public void loadUrl(String url, DialogParams params) {

        // if params are given show, timeout, or restart param
        if (null != params) {
            // useTimeout picks 10000 and otherwise 0. Either way setTimeout installs a new
            // completion listener.
            if (params.useTimeout) {
                setTimeout(10000);
            } else {
                setTimeout(0);
            }

            if (params.showDialog) {
                // show web dialog
                this.show();
            }

            // pass the restart flag to the client
            boolean isRestartPending = params.restart;

            if (null != webViewClient) {
                // The restart flag is passed on only when params are given; with null params the
                // client keeps whatever restart flag and timeout an earlier call set.
                webViewClient.setRestartPending(isRestartPending);
            }
        }

        webViewClient.loadUrl(url);
    }

    /**
     * set timeout value on WebViewClient.
     *
     * @param timeout timeout value.
     */
    private void setTimeout(int timeout) {
        // Each call hands the client the timeout value together with a newly created completion
        // listener.
        if (null != webViewClient) {
            webViewClient.setTimeout(timeout);
            WebViewClientBase.CompletionListener listener = new WebViewClientBase.CompletionListener() {
                // Invoked by the client through CompletionListener and treated here as a timeout.
                // It logs the current WebView URL, or an empty string without a layout, then
                // reports a SERVER_ERROR ApiError through notifyError so the dashboard's
                // handleError sees it.
                public void onComplete() {
                    // empty ptr check
                    final String url = (null != WebDialog.this.webController) ?
                            WebDialog.this.webController.getWebView().getUrl() : "";
                    AdLog.error("JPWebDialog", "WebView is timeout!");
                    AdLog.debug("JPWebDialog", " in " + url);
                    ApiError error = new ApiError();
                    error.setCode(ErrorCode.SERVER_ERROR.getCode());
                    error.setMessage("Error.  Request timeout.");
                    // empty ptr check
                    if (null != WebDialog.this.webViewClient) {
                        WebDialog.this.webViewClient.notifyError(error);
                    }
                }
            };
            webViewClient.setCompletionListener(listener);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Suppressed long presses are consumed before the browser layout or the dialog sees them.
        if (AdSdk.isLongPressMenuSuppressed(event)) {
            return true;
        }

        // let the browser layout handle the key first
        if (isShowing() && webController.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * WebViewClient used by the web dialog.
     */
    public final class WebDialogClient extends WebViewClientBase {
        /**
         * WebViewClient for Dialog.
         *
         * @param webView WebView to set
         */
        public WebDialogClient(WebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The base class handles the page first, then the finished URL goes to the dashboard
            // controller.
            super.onPageFinished(view, url);
            AdSdk.getInstance(WebDialog.this.getContext()).getDashboard().handlePageFinished(url);
        }

        /**
         * handler ngcore command.
         *
         * @param webView WebView which triggered this command
         * @param urlString command url
         * @param options option data
         */
        @Override
        protected void handleNgcoreCommand(WebView webView, String urlString, Bundle options)
                throws AdException {
            // Base handling runs before the command is extracted and forwarded to the dashboard.
            super.handleNgcoreCommand(webView, urlString, options);

            Uri uri = Uri.parse(urlString);

            // set command
            String command = uri.getPath();

            // Strips one leading slash from the path, so a path of /users_picked gives the command
            // users_picked.
            if (command.indexOf("/") == 0) {
                command = command.substring(1, command.length());
            }

            // Get the parameters in the URL fragment
            String encodedFragment = uri.getEncodedFragment();
            HashMap<String, String> params = this.parseQuery(encodedFragment);

            // Listeners get onCommand here before the dismiss below stops the dialog, so for the
            // two closing commands onCommand always precedes onDismiss.
            AdSdk.getInstance(WebDialog.this.getContext()).getDashboard().handleNgCommand(command, params);

            /** close dialog when receive 'users_picked' or 'users_invited' command on dialog page **/
            if (command.equals("users_picked") || command.equals("users_invited")) {
                WebDialog.this.dismiss();
            }
        }

        /**
         * handle the session response command.
         *
         * @param urlString command url
         */
        @Override
        protected void handleSessionCallback(String urlString) throws AdException {
            // show warning
            AdLog.warn("JPWebDialog", "Cannot handle session response command:");
            // The URL goes only to debug level. The token, SSO login and login cancel handlers
            // below follow the same warn-then-debug pattern, and none of them act on the command.
            AdLog.debug("JPWebDialog", "command=" + urlString);
        }

        /**
         * handle token update callback.
         *
         * @param urlString command url
         */
        @Override
        protected void handleOauthCallback(String urlString) throws AdException {
            // show warning
            AdLog.warn("JPWebDialog", "Cannot handle token update command:");
            AdLog.debug("JPWebDialog", "command=" + urlString);
        }

        /**
         * handle login command.
         *
         * @param urlString command url
         */
        @Override
        protected void handleLoginSession(String urlString) throws AdException {
            // show warning
            AdLog.warn("JPWebDialog", "Cannot handle SSO login command:");
            AdLog.debug("JPWebDialog", "command=" + urlString);
        }

        /**
         * handle login cancel command.
         *
         * @param urlString command url
         * @throws AdException the Exception type for this application
         */
        @Override
        protected void handleLoginCancel(String urlString) throws AdException {
            // show warning
            AdLog.warn("JPWebDialog", "Cannot handle login cancel command:");
            AdLog.debug("JPWebDialog", "command=" + urlString);
        }

        /**
         * handle logout command.
         *
         * @throws AdException the Exception type for this application
         */
        @Override
        protected void handleLogout() throws AdException {
            // nothing to do
        }

        /**
         * handle login out command.
         *
         * @param urlString command url
         */
        @Override
        protected void handleOut(String urlString) throws AdException {
            super.handleOut(urlString);
        }

        /**
         * handle login sdk out command.
         *
         * @param urlString command url
         */
        @Override
        protected void handleLoginSdkOutCallback(String urlString) throws AdException {
            // Unlike the handlers above, this one puts the URL into the warning itself.
            AdLog.warn("JPWebDialog", "Cannot handle login sdk out command:" + urlString);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // set HTML data for error
            view.loadData(AdResources.getErrorPage(view.getContext()), "text/html; charset=utf-8", "UTF-8");

            ApiError error = new ApiError();
            error.setCode(errorCode);
            error.setMessage(description);
            notifyError(error);
        }

        /**
         * Shared by onReceivedError and the outer dialog's timeout listener; both end at the
         * dashboard controller's handleError.
         */
        public void notifyError(ApiError error) {
            AdSdk.getInstance(WebDialog.this.getContext()).getDashboard().handleError(error);
        }

        /**
         * method to handle loading state.
         */
        @Override
        protected void onLoadStarted() {
            // Called by the base client; the layout's loading indicator stays up until
            // onLoadFinished hides it.
            webController.showLoading();
        }

        @Override
        protected void onLoadFinished() {
            webController.hideLoading();
        }
    }
}
