package com.ralnevan.android.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.AdResources;
import com.ralnevan.android.ad.icon.AdBaseWebViewClient;
import com.ralnevan.android.ad.icon.AdIdHelper;
import com.ralnevan.android.ad.webview.AdWebChromeClient;
import com.ralnevan.android.ad.webview.AdWebView;

public class AdIconListView extends RelativeLayout implements AdWebViewUi {

    private WebView webView;
    private AdBaseWebViewClient webViewClient;
    private AdWebChromeClient chromeClient;
    private AdUi.OnReceiveAdListener receiveAdListener;
    private AdUi.OnLeaveApplicationListener leaveApplicationListener;
    private AdUi.FrameId frameId;
    
    // flag to indicate whether ad is being loading right now
    private boolean loading;
    
    // flag to indicate whether ad is ready for display
    private boolean ready;
    
    // set by loadAd(); the receive listener reports only one result per load
    private boolean awaitingAd;
    
    private static int IconHeightDp = 48;
    
    /*
     * Helper method to get Height in pixels that each icon banner view should be
     * @param activity - The Activity which will use this object to view the view.
     * @return height of the view in pixels
     */
    public static int getHeightPixels(Activity activity) {
        int dp = IconHeightDp;
        
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Rounded to the nearest pixel, e.g. 48 dp at density 2.0 gives 96.5, which becomes 96.
        int pixels = (int) (dp * displayMetrics.density + 0.5f);
        return pixels;
    }    
    
    /**
     * Constructor showing FrameId.A
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public AdIconListView(Context context) {
        super(context);
        setupWebView(context);
        setFrameId(AdUi.FrameId.A);
    }

    /**
     * Advertisement constructor
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param frameId The identifier of the frame to show in the AdUi
     */
    public AdIconListView(Context context, AdUi.FrameId frameId) {
        super(context);
        setupWebView(context);
        setFrameId(frameId);
    }
    
    /**
     * XML constructor
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public AdIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView(context);
        setFrameId(AdUi.FrameId.A);
    }
    
    /**
     * XML constructor
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies default 
     *      values for the view. Can be 0 to not look for defaults.
     */
    public AdIconListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupWebView(context);
        setFrameId(AdUi.FrameId.A);
    }    
    
    /**
     * Determine whether this AdIconListView is ready for display.
     * @return Whether this AdUi is ready for display
     */
    public boolean isReady() {
        return ready;
    }
    
    /**
     * Loads a new ad into the view
     */
    public void loadAd() {        
        AdIdHelper.cacheAdvertisingId(webView.getContext(), new AdIdHelper.AdIdCallback() {
            
            @Override
            public void onComplete() {
                // Set before the SDK check, so the INTERNAL_ERROR failure below also reaches the
                // wrapped listener.
                awaitingAd = true;
                
                final AdSdk sdk = AdSdk.getInstance(webView.getContext());
                
                if (sdk == null) {
                    if (receiveAdListener != null) {
                        receiveAdListener.onFailedToReceiveAd(AdIconListView.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                    }
                }
                else {
                    sdk.getNetworkClient().applyCookies(getContext());

                    // An INVALID frame id is replaced by FrameId.A and kept, so later loads also
                    // use A.
                    if (frameId == AdUi.FrameId.INVALID) {
                        AdLog.warn("RalnevanAdIconListView", "FrameId is not valid value.  It was replaced with FrameId.A.  Please call AdIconListView.setFrameId() or use AdIconListView(Context, FrameId) constructor before AdIconListView.loadAd().");
                        frameId = AdUi.FrameId.A;
                    }                    
                    
                    Uri.Builder adUrlBuilder = Uri.parse(AdSdk.getInstance(webView.getContext()).getHostConfig().getWebBaseUrl()).buildUpon();
                    // path() replaces any path in the base URL, e.g. frame ordinal 2 gives
                    // <base>/_xpromo_show_iconlist?frame_id=2.
                    adUrlBuilder.path("/_xpromo_show_iconlist").appendQueryParameter("frame_id", String.valueOf(frameId.ordinal()));
                    String adUrl = adUrlBuilder.build().toString();
        
                    webViewClient.loadUrl(adUrl);
                    
                    loading = true;
                    ready = false;
                }
            }
        });        
    }
    
    /**
     * Set a OnLeaveApplicationListener for this view
     * @param onLeaveApplicationListener OnLeaveApplicationListener instance
     */
    public void setOnLeaveApplicationListener(AdUi.OnLeaveApplicationListener onLeaveApplicationListener) {
        this.leaveApplicationListener = onLeaveApplicationListener;
    }
    
    /**
     * Set a OnReceiveAdListener for this view
     * @param onReceiveAdListener OnReceiveAdListener instance
     */
    public void setOnReceiveAdListener(AdUi.OnReceiveAdListener onReceiveAdListener) {
        // Passing null clears the listener. Any other listener is wrapped so that at most one
        // result is delivered per loadAd().
        if (onReceiveAdListener == null) {
            this.receiveAdListener = null;
        }
        else {
            this.receiveAdListener = new AdUi.OnReceiveAdListener() {
                private AdUi.OnReceiveAdListener delegate;
                
                public AdUi.OnReceiveAdListener init(AdUi.OnReceiveAdListener listener) {
                    this.delegate = listener;
                    return this;
                }

                @Override
                public final void onFailedToReceiveAd(AdUi view, AdError error) {
                    if (awaitingAd) {
                        delegate.onFailedToReceiveAd(view, error);
                        awaitingAd = false;
                    }
                }

                @Override
                public final void onReceiveAd(AdUi view) {
                    if (awaitingAd) {
                        delegate.onReceiveAd(view);
                        awaitingAd = false;
                    }
                }
            }.init(onReceiveAdListener);
        }
    }
    
    /**
     * Stop loading a new ad
     */
    public void stopLoading() {
        webViewClient.stopLoading();
        loading = false;
    }
    
    private void setupWebView(Context context) {
        webView = new AdWebView(context);
        
        webView.setBackgroundColor(Color.TRANSPARENT);
        // View.setLayerType exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        webViewClient = new AdBaseWebViewClient(webView, new AdBaseWebViewClient.WebViewListener() {
            
            @Override
            public void onLoadFailed(WebView view) {
                String html = AdResources.getErrorPage(view.getContext());
                view.loadData(html, "text/html; charset=utf-8", "UTF-8");
            }
            
            @Override
            public void showNetworkError(WebView view) {
                try {
                    String errorTitle = AdResources.getString(view.getContext(), "ralnevan_ad_network_error");
                    String errorMessage = AdResources.getString(view.getContext(), "ralnevan_ad_please_check_your_internet_connection");
                    String ok = AdResources.getString(view.getContext(), "ralnevan_ad_ok");
                    // Any failure here, including a context that is not an Activity, is only
                    // logged.
                    AdSdk.getInstance(webView.getContext()).getDialogHelper().showConfirmDialog((Activity)getContext(), errorTitle, errorMessage, ok, null);
                    view.stopLoading();
                } catch (Exception e) {
                    AdLog.error("RalnevanAdIconListView", "Could not show network error dialog.");
                }
            }
            
            @Override
            public void onDismissWindow() {
                // do nothing
            }
            
            @Override
            public AdUi getAdView() {
                return AdIconListView.this;
            }
            
            @Override
            public AdUi.OnReceiveAdListener getReceiveListener() {
                return receiveAdListener;
            }
            
            @Override
            public AdUi.OnLeaveApplicationListener getLeaveListener() {
                return leaveApplicationListener;
            }
            
            @Override
            public boolean isAdReady() {
                return AdIconListView.this.isReady();
            }
            
            @Override
            public void onShouldOpenDialog(boolean ready) {
                AdIconListView.this.ready = ready;
            }
            
            @Override
            public void onPageLoaded() {
                loading = true;
            }
        }) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // startTimeout runs only while the view is not yet ready, and only for pages
                // on the icon list path.
                if (!AdIconListView.this.isReady()) {
                    if (isIconListUrl(url)) {
                        startTimeout(view);
                    }
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        
        chromeClient = new AdWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        // setOverScrollMode exists only from API 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        // add webView to this layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, 0, 0);
        this.addView(webView, params);        
    }
    
    private static boolean isIconListUrl(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // Only the path is compared, so host and query parameters such as frame_id do not
                // matter.
                return "/_xpromo_show_iconlist".equals(uri.getPath());
            }
        }
        return false;
    }
    
    private static boolean isHtmlDataUrl(String url) {
        // A null URL counts as a locally loaded page, so refreshAd() steps back through history
        // rather than reloading.
        return url == null ? true : url.startsWith("data:text/html;"); 
    }

    @Override
    public void setFrameId(AdUi.FrameId frameId) {
        this.frameId = frameId;
    }

    @Override
    public AdUi.FrameId getFrameId() {
        return frameId;
    }

    @Override
    public void refreshAd() {
        // WebView calls are posted to the main looper because a WebView must be used on its UI
        // thread. Refreshing is skipped while the view is not shown.
        Handler handler = new Handler(webView.getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isShown()) {
                    if (webView != null) {
                        AdLog.verbose("RalnevanAdIconListView", "reloading ad:" + webView.getUrl());
                        if (isHtmlDataUrl(webView.getUrl())) {
                            // step back past the locally loaded pages in the history
                            WebBackForwardList bfl = webView.copyBackForwardList();
                            int oldIndex = bfl.getCurrentIndex();
                            int count;
                            // Counts back over consecutive data: pages until a loaded URL is
                            // found. For example, at index 3 with data pages at 2 and 1 and the
                            // icon list at 0, the loop stops at count 3 and goBackOrForward(-3)
                            // lands on index 0.
                            for (count = 1; count <= oldIndex; count++) {
                                WebHistoryItem historyItem =  bfl.getItemAtIndex(oldIndex - count);
                                if (historyItem == null || !isHtmlDataUrl(historyItem.getUrl())) {
                                    break;
                                }
                            }
                            AdLog.verbose("RalnevanAdIconListView", "goBackOrForward(-" + count + ")");
                            webView.goBackOrForward(-count);
                            loading = true;
                        }
                        else if (isIconListUrl(webView.getUrl())) {
                            AdLog.verbose("RalnevanAdIconListView", "reloading...");
                            webView.reload();
                            loading = true;
                        }
                        else {
                            // Any other page, such as one opened from the list, is left as it is.
                            AdLog.verbose("RalnevanAdIconListView", "dont reload.");
                        }
                    }
                }
            }
        });
    }

    public void onResume() {
        // WebView.onResume and onPause are public only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }
    
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }
}
