/*
 * Shows an offer wall in a full-screen dialog whose BrowserLayout hosts a WebView. The constructor
 * wires the layout's close control to dismiss and gives an OfferWallWebViewClient a listener that
 * reads and writes this dialog's state: adReady, lastPageUrl, the progress indicator and the back
 * control. When an SDK instance exists, show builds the wall URL from the web base URL, the frame
 * id and an optional tracking id, then loads it. The back key and refreshAd share a recovery rule:
 * from an error data page they step back past every data entry, and on the wall page itself they
 * reload it.
 */
package com.ralnevan.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.AdResources;
import com.ralnevan.android.ad.icon.OfferWallWebViewClient;
import com.ralnevan.android.ad.webview.AdWebChromeClient;
import com.ralnevan.android.ad.webview.BrowserLayout;

/**
 * The Dialog-based offer wall class.
 */
public class AdWall extends Dialog implements AdWebViewUi {

  private FrameId frameId;

  private BrowserLayout browserLayout;

  private OnLeaveApplicationListener leaveApplicationListener;

  private AdWebChromeClient webChromeClient;

  private OfferWallWebViewClient wallClient;

  private boolean reloading;

  /**
   * Reset to false on each show and set from the client's onShouldOpenDialog; the client reads it
   * back through isAdReady.
   */
  private boolean adReady;

  /**
   * The caller's id for the user, sent with the wall URL when set.
   */
  protected String trackingId;

  /**
   * The last non-data URL that an error page replaced; back and refresh only write it to the log.
   */
  private String lastPageUrl;

  /**
   * Constructs a new AdWall for the specified context, using FrameId.A.
   *
   * @param activity The Activity the dialog is being shown in
   */
  public AdWall(Activity activity) {
    this(activity, FrameId.A);
  }

  /**
   * Constructs a new AdWall for the specified context and FrameId.
   *
   * @param activity The Activity the dialog is being shown in
   * @param frameId The location of this window
   */
  public AdWall(Activity activity, FrameId frameId) {
    super(activity, BrowserLayout.getTheme(activity));
    setOwnerActivity(activity);
    setFrameId(frameId);
    final Activity ownerActivity = getOwnerActivity();
    // browserLayout stays null on this path; onBackPressed and refreshAd check for that.
    if (ownerActivity == null) {
      AdLog.error("AdWallDialog", "Failed to initialize RalnevanAdWall due to an internal error.");
    } else {

      // Initialize Web View layout and set the Close Listener to dismiss
      // the dialog
      browserLayout = new BrowserLayout(ownerActivity) {

        @Override
        public void onBackPressed() {
          // Stays false unless this override consumes the key; false falls through to the layout's
          // own back handling.
          boolean onBackPressReturn = false;
          if (browserLayout != null) {
            AdLog.verbose("AdWallDialog", "reloading ad:" + browserLayout.getWebView().getUrl());
            // A null URL also counts as a data URL, so a WebView with no page yet takes this
            // branch.
            if (isDataUrl(browserLayout.getWebView().getUrl())) {
              AdLog.verbose("AdWallDialog", "go back to:" + lastPageUrl);
              WebBackForwardList list = browserLayout.getWebView().copyBackForwardList();
              int currentIndex = list.getCurrentIndex();
              // Example: history [wall, error, error] with currentIndex 2 checks index 1 (data,
              // back becomes 2) and index 0 (wall, stop), so the view goes back 2 steps to the
              // wall and the key is consumed.
              int back = 1;
              // The loop never looks below index 0. back stops at currentIndex + 1 when every
              // earlier entry is a data URL; with nothing to go back to, the layout's back closes it.
              while (back <= currentIndex) {
                WebHistoryItem item = list.getItemAtIndex(currentIndex - back);
                if (item == null || !isDataUrl(item.getUrl())) {
                  break;
                }
                back++;
              }
              AdLog.verbose("AdWallDialog", "goBackOrForward(-" + back + ")");
              browserLayout.getWebView().goBackOrForward(-back);
              reloading = true;
              onBackPressReturn = back <= currentIndex;
            } else {
              String urlString = browserLayout.getWebView().getUrl();
              boolean isWall = false;
              if (urlString != null) {
                Uri url = Uri.parse(urlString);
                if (url != null) {
                  String path = url.getPath();
                  // Only the exact wall path matches; getPath ignores the query, so frame_id and
                  // tracking_id do not matter here.
                  if (path != null && path.equals("/_xpromo_show_wall")) {
                    isWall = true;
                  }
                }
              }
              if (isWall) {
                AdLog.verbose("AdWallDialog", "reloading...");
                browserLayout.getWebView().reload();
                reloading = true;
                // Reloading the wall consumes the key, so the dialog stays open; on any other page
                // the layout handles back.
                onBackPressReturn = true;
              } else {
                AdLog.verbose("AdWallDialog", "dont reload.");
              }
            }
          }
          if (!onBackPressReturn) {
            super.onBackPressed();
          }
        }

      };
      browserLayout.setCloseListener(new BrowserLayout.CloseListener() {

        @Override
        public void onClose() {
          dismiss();
        }

      });

      // Initialize the offer wall client.
      wallClient = new OfferWallWebViewClient(browserLayout.getWebView(), new OfferWallWebViewClient.OfferWallListener() {

        @Override
        public void onPageLoaded() {
          reloading = true;
        }

        @Override
        public void onShouldOpenDialog(boolean adReady) {
          // Stored so that isAdReady can return the client's latest report.
          AdWall.this.adReady = adReady;
        }

        @Override
        public boolean isAdReady() {
          return adReady;
        }
        @Override
        public void onDismissWindow() {
          // cancel rather than dismiss, so a cancel listener set on the dialog also runs.
          AdWall.this.cancel();
        }

        @Override
        public OnLeaveApplicationListener getLeaveListener() {
          return leaveApplicationListener;
        }

        @Override
        public OnReceiveAdListener getReceiveListener() {
          // The wall has no receive listener, so the client always gets null.
          return null;
        }

        @Override
        public AdUi getAdView() {
          return AdWall.this;
        }

        @Override
        public void showNetworkError(WebView view) {
          // Only real pages are remembered, so repeated errors keep the earlier page URL.
          if (!isDataUrl(view.getUrl()))
            lastPageUrl = view.getUrl();
          view.loadData(AdResources.getErrorPage(view.getContext()), "text/html; charset=utf-8", "UTF-8");
        }

        @Override
        public void onLoadFailed(WebView view) {
          // A failed load shows the same inline error page as a network error.
          showNetworkError(view);
        }

        @Override
        public void onShowProgress() {
          browserLayout.showLoading();
        }

        @Override
        public void onHideProgress() {
          browserLayout.hideLoading();
        }

        @Override
        public Activity getActivity() {
          return getOwnerActivity();
        }

        @Override
        public void onCanGoBackChanged(boolean canGoBack) {
          // Mirrors the WebView's history state into the layout's back control.
          if (browserLayout != null) {
            browserLayout.setBackEnabled(canGoBack);
          }
        }

      });

      browserLayout.getWebView().setWebViewClient(wallClient);
      webChromeClient = new AdWebChromeClient();
      browserLayout.getWebView().setWebChromeClient(webChromeClient);
      AdLog.debug("AdWallDialog", "mwebviewclient init");

      // Add the web view to the dialog's view.
      setContentView(browserLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

  }

  /**
   * Sets the frame id of this AdWall instance.
   *
   * @param frameId The location of this window
   */
  @Override
  public void setFrameId(FrameId frameId) {
    this.frameId = frameId;
  }

  /**
   * Returns the frame id.
   *
   * @return The frame id of this AdWall instance
   */
  @Override
  public FrameId getFrameId() {
    return frameId;
  }

  /**
   * Shows the ad dialog.
   */
  @Override
  public void show() {
    // With no SDK instance nothing is loaded, yet the dialog is still shown.
    AdSdk sdk = AdSdk.getInstance(getOwnerActivity());

    if (sdk != null) {
      sdk.getNetworkClient().applyCookies(getOwnerActivity());

      OfferWallWebViewClient webViewClient = wallClient;

      // INVALID is replaced with A, and the replacement is kept for later shows.
      if (frameId == FrameId.INVALID) {
        AdLog.warn("AdWallDialog",
            "FrameId is not valid value.  It was replaced with FrameId.A.  Please call AdWall(Context,FrameId) or AdWall.setFrameId() before AdWall.loadAd().");
        frameId = FrameId.A;
      }

      // Load the ad URL into the offer wall web view.
      Uri.Builder uriBuilder = Uri.parse(AdSdk.getInstance(getOwnerActivity()).getHostConfig().getWebBaseUrl()).buildUpon();
      uriBuilder.path("/_xpromo_show_wall");
      uriBuilder.appendQueryParameter("frame_id", String.valueOf(frameId.ordinal()));
      // tracking_id is left out only when the field is null; an empty string is still sent.
      if (trackingId != null) {
        uriBuilder.appendQueryParameter("tracking_id", trackingId);
      }
      String wallUrl = uriBuilder.build().toString();

      // Loaded through the client rather than the WebView, and again on every show, so a reopened
      // wall starts from its first page; adReady stays false until the client reports again.
      webViewClient.loadUrl(wallUrl);
      reloading = true;
      adReady = false;
    }
    super.show();
  }

  /**
   * Sets the OnLeaveApplicationListener for this AdWall instance.
   *
   * @param listener The OnLeaveApplicationListener
   */
  public void setOnLeaveApplicationListener(OnLeaveApplicationListener listener) {
    leaveApplicationListener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCanceledOnTouchOutside(false);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // While showing, the layout gets the key event first; anything it does not handle goes to the
    // dialog.
    return isShowing() && browserLayout.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
  }

  /**
   * Returns true for a null URL or an inline HTML data URL.
   */
  private static boolean isDataUrl(String url) {
    // Null counts as a data URL, so a WebView with no page yet is treated like the error page.
    return url == null ? true : url.startsWith("data:text/html;");
  }

  @Override
  public void refreshAd() {
    // WebView calls must run on the UI thread, so the work is posted there and refreshAd can be
    // called from any thread.
    this.getOwnerActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // Does nothing unless the wall is on screen and its layout exists.
        if (isShowing() && browserLayout != null) {
          AdLog.verbose("AdWallDialog", "reloading ad:" + browserLayout.getWebView().getUrl());
          if (isDataUrl(browserLayout.getWebView().getUrl())) {
            AdLog.verbose("AdWallDialog", "go back to:" + lastPageUrl);
            WebBackForwardList list = browserLayout.getWebView().copyBackForwardList();
            int currentIndex = list.getCurrentIndex();
            int back = 1;
            // Same walk as in onBackPressed, but here nothing closes the dialog whatever the
            // number of steps.
            while (back <= currentIndex) {
              WebHistoryItem item = list.getItemAtIndex(currentIndex - back);
              if (item == null || !isDataUrl(item.getUrl())) {
                break;
              }
              back++;
            }
            AdLog.verbose("AdWallDialog", "goBackOrForward(-" + back + ")");
            browserLayout.getWebView().goBackOrForward(-back);
            reloading = true;
          } else {
            String urlString = browserLayout.getWebView().getUrl();
            boolean isWall = false;
            if (urlString != null) {
              Uri url = Uri.parse(urlString);
              if (url != null) {
                String path = url.getPath();
                if (path != null && path.equals("/_xpromo_show_wall")) {
                  isWall = true;
                }
              }
            }
            // Pages other than the wall are left as they are.
            if (isWall) {
              AdLog.verbose("AdWallDialog", "reloading...");
              browserLayout.getWebView().reload();
              reloading = true;
            } else {
              AdLog.verbose("AdWallDialog", "dont reload.");
            }

          }
        }
      }
    });

  }

  /**
   * Forwards the lifecycle to the WebView; the HONEYCOMB check skips older API levels, and onPause
   * below does the same.
   */
  public void onResume() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      browserLayout.getWebView().onResume();
    }
  }

  public void onPause() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      browserLayout.getWebView().onPause();
    }
  }

}
