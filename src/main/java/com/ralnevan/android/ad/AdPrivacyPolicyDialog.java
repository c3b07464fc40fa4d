package com.ralnevan.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.AdResources;
import com.ralnevan.android.ad.webview.AdWebChromeClient;
import com.ralnevan.android.ad.webview.BrowserLayout;
import com.ralnevan.android.ad.webview.WebViewClientBase;

/**
 * WebView-based privacy policy dialog.
 */
public class AdPrivacyPolicyDialog extends Dialog {

  private WebViewClient webViewClient;

  private BrowserLayout policyLayout;
  
  private OnLeaveApplicationListener leaveApplicationListener;
  private AdWebChromeClient webChromeClient;


  /**
   * The interface that wraps the callbacks for when the user leaves the app by tapping a link in the dialog.
   * 
   */
  public interface OnLeaveApplicationListener {
    /**
     * Called when AdPrivacyPolicyDialog asks to leave application by clicking on the privacy policy.
     * 
     * @param dialog  The AdPrivacyPolicyDialog to leave application
     */
    public void onLeaveApplication(AdPrivacyPolicyDialog dialog);
  }

  /**
   * Constructs a new AdPrivacyPolicyDialog.
   *
   * @param   activity  The Activity that owns this dialog
   */
  public AdPrivacyPolicyDialog(Activity activity) {
    // The dialog theme comes from BrowserLayout so this dialog looks the same as the other
    // browser-style ad dialogs.
    super(activity, BrowserLayout.getTheme(activity));
    setOwnerActivity(activity);
    // The owner is read back instead of using the argument. When it is null, no layout or web view
    // is built and nothing is loaded.
    final Activity ownerActivity = getOwnerActivity();
    if (ownerActivity == null) {
      AdLog.error("AdPrivacyPolicyDialog", "Failed to initialize AdPrivacyPolicyDialog due to an internal error.");
    } else {
      // initialize Web View
      AdSdk.getInstance(ownerActivity).getNetworkClient().applyCookies(ownerActivity);
      policyLayout = new BrowserLayout(ownerActivity);
      policyLayout.setCloseListener(new BrowserLayout.CloseListener() {

        @Override
        public void onClose() {
          dismiss();
        }
      });
      // The login and session callbacks are deliberately empty, so this dialog ignores them. It
      // acts only on leaving the app and on load progress.
      webViewClient = new WebViewClientBase(policyLayout.getWebView()) {
        
        @Override
        protected void handleOauthCallback(String command) throws AdException {}
        
        @Override
        protected void handleLoginSdkOutCallback(String redirectURI) throws AdException {}
        
        @Override
        protected void handleLoginSession(String command) throws AdException {}
        
        @Override
        protected void handleLoginCancel(String redirectURI) throws AdException {}
        
        @Override
        protected void handleLogout() throws AdException {}
        
        @Override
        protected void handleSessionCallback(String changeStatus) throws AdException {}
        
        @Override
        protected void onLoadStarted() {
          policyLayout.showLoading();
        }

        @Override
        protected void onLoadFinished() {
          policyLayout.hideLoading();
        }

        @Override
        protected void handleOut(String redirectURI) throws AdException {
          // The base handling of the outbound link runs first, and only then is the listener told
          // that the app is being left.
          super.handleOut(redirectURI);
          if (leaveApplicationListener != null) {
            leaveApplicationListener.onLeaveApplication(AdPrivacyPolicyDialog.this);
          }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // After every page, the back control's enabled state is matched to the web view's own
          // history.
          policyLayout.setBackEnabled(view.canGoBack());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          // Any load error replaces the page with the bundled inline error HTML.
          view.loadData(AdResources.getErrorPage(view.getContext()), "text/html; charset=utf-8", "UTF-8");
        }
        
      };

      // The client is attached before loadUrl below, so the first load's progress and error
      // callbacks reach it.
      policyLayout.getWebView().setWebViewClient(webViewClient);

      // Set the WebChromeClient
      webChromeClient = new AdWebChromeClient();
      policyLayout.getWebView().setWebChromeClient(webChromeClient);
      setContentView(policyLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

      // Load the path of the privacy policy URL into the web view.
      Uri.Builder uriBuilder = Uri.parse(AdSdk.getInstance(getOwnerActivity()).getHostConfig().getWebBaseUrl()).buildUpon();
      // path() replaces any path in the base URL. The query flag is appended after it.
      uriBuilder.path("/kiyaku/ad_policy.html");
      uriBuilder.appendQueryParameter("no_javascript_dialog", "1");
      String privacyElementUrl = uriBuilder.build().toString();
      policyLayout.getWebView().loadUrl(privacyElementUrl);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Touching outside the dialog does not close it. Only the close listener or the key handling
    // can close it.
    setCanceledOnTouchOutside(false);
  }

  /**
   * Sets the OnLeaveApplicationListener.
   *
   * @param listener  The OnLeaveApplicationListener for this AdPrivacyPolicyDialog, or null to clear it
   */
  public void setOnLeaveApplicationListener(OnLeaveApplicationListener listener) {
    this.leaveApplicationListener = listener;
  }

  /**
   * Resumes the web view on API level 11 and above.
   */
  public void onResume() {
    // WebView.onResume and onPause are only called on API level 11 and above. Below that, this
    // method does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      policyLayout.getWebView().onResume();
    }
  }
  
  /**
   * Pauses the web view on API level 11 and above.
   */
  public void onPause() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      policyLayout.getWebView().onPause();
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The layout gets each key first. The dialog's default handling applies when it is not showing
    // or the layout does not consume the key.
    return (isShowing() && policyLayout.dispatchKeyEvent(event)) ? true : super.dispatchKeyEvent(event);
  }
}
