/*
 * Gates page and resource loads by URL, answers HTTP authentication from stored credentials or a
 * development config, and turns custom-scheme command URLs into native actions. Pages are loaded
 * through loadUrlWithCallback, which posts the load to the UI thread; the WebView then drives
 * onPageStarted and either onPageFinished or onReceivedError, each of which calls the subclass
 * hooks and clears the shared timeout state. Command URLs caught in shouldOverrideUrlLoading go to
 * handleNgcoreCommand, which either answers the page through javascript: URLs or hands off to
 * abstract handlers. The fields timeout, restartPending, timer and handler are shared by the load
 * callbacks, stopLoading and the command dispatcher.
 */
package com.ralnevan.android.ad.webview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralnevan.android.ad.base.DialogHelper.ConfirmCallback;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.base.AdViewClient;
import com.ralnevan.android.ad.base.DevConfig;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.dialog.BaseDialog;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.AdResources;
import com.ralnevan.android.ad.util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the login, logout, session and OAuth handlers and the
 * onLoadStarted/onLoadFinished hooks; this base keeps URL gating, auth, timeout state and command
 * routing.
 */
public abstract class WebViewClientBase extends AdViewClient {
	
	/**
	 * Called only after the user dismisses the connection-error dialog that loadUrlWithCallback
	 * shows when posting a load throws.
	 */
	public interface CompletionListener {
		public void onComplete();
	}

	private static final String JPWEBVIEW_CLIENT_LOG_TAG = "JPWebViewClient";

	private WebView webView = null;
	private String userAgent = "";
	/**
	 * Milliseconds handed to kickTimeout on each allowed page start; errors, stopLoading and
	 * failed posts reset it to 0, so later pages get no timeout until setTimeout is called again.
	 */
	private int timeout = 0;
	private CompletionListener completionListener = null;
	/**
	 * Set on every valid loadUrlWithCallback call, null included; while its check() returns true,
	 * shouldOverrideUrlLoading consumes every URL without dispatching it.
	 */
	protected ResultCheck loadCallback = null;
	/**
	 * cancelTimeout cancels and purges timer and clears both fields together; it does nothing
	 * while timer is null.
	 */
	Handler handler = null;
	Timer timer = null;
	/**
	 * Set through setRestartPending; onPageFinished consumes it once by arming a 3000 ms timeout,
	 * and errors, stops and any command clear it.
	 */
	private boolean restartPending = false;

	public WebViewClientBase(WebView parent) {
		this.webView = parent;
		// The WebView's default user agent is read once at construction and only logged.
		this.userAgent = webView.getSettings().getUserAgentString();
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "mUserAgent=" + userAgent);
		this.timeout = 0;
	}

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {

        AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "onReceivedHttpAuthRequest:" + host + ":" + realm);
        // Credentials the WebView already stores for this host and realm win; the development
        // config is read only when none are stored.
        String[] userNamePassword = view.getHttpAuthUsernamePassword(host, realm);

        if (userNamePassword == null) {
            AdLog.i(JPWEBVIEW_CLIENT_LOG_TAG, "Http Auth is required");
            JSONObject devConfig = DevConfig.getConfig();
            if (devConfig == null) {
                // Without a development config the request is cancelled, so the page receives the
                // auth failure.
                handler.cancel();
                AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "There is no development config");
            } else {
                try {
                    // Each entry needs host, realm, id and password strings; a missing key or the
                    // array itself missing throws JSONException, which cancels below. Matching is
                    // exact and case-sensitive on both host and realm, and the first match wins.
                    JSONArray authInfoArray = devConfig.getJSONArray("basicAuth");
                    boolean foundInfo = false;
                    for (int i=0; i < authInfoArray.length(); i++) {
                        JSONObject authInfo = authInfoArray.getJSONObject(i);
                        AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "Auth Candidate:" + authInfo);
                        String host_ = authInfo.getString("host");
                        String realm_ = authInfo.getString("realm");
                        String id = authInfo.getString("id");
                        String password = authInfo.getString("password");
                        if (host_.equals(host) && realm_.equals(realm)) {
                            handler.proceed(id, password);
                            foundInfo = true;
                            break;
                        }
                    }
                    if (!foundInfo) {
                        handler.cancel();
                        AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "There is no auth info in file.  cannot process HTTP Auth");
                    }
                } catch (JSONException e) {
                    handler.cancel();
                    AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "cannot process HTTP Auth:", e);
                }
            }
        } else {
            // The stored pair is ordered username, then password.
            handler.proceed(userNamePassword[0], userNamePassword[1]);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Starting at true means that when loadCallback reports true the branch below is skipped
        // and the URL is swallowed without loading.
        boolean overrridden = true;
        AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "webView.shouldOverrideUrlLoading=" + url);
		CookieManager cookieManager = CookieManager.getInstance();
		
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "baseHost=" + getBaseHost(webView.getContext()));
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG,
		        "CookieManager.getCookie()=" + cookieManager.getCookie(getBaseHost(webView.getContext()) + "/"));
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "CookieManager.hasCookies()=" + cookieManager.hasCookies());
		if (loadCallback == null || !loadCallback.check()) {
            // Command URLs never reach the loader; an AdException from a handler is only logged
            // and the URL still counts as handled.
            if (url != null && url.startsWith("ngcore://")) {
                try {
                    handleNgcoreCommand(webView, url, null);
                } catch (AdException e) {
                    AdLog.w(JPWEBVIEW_CLIENT_LOG_TAG, "Unexpected exception is found.", e);
                }
                overrridden = true;
                AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "shouldOverrideUrlLoading return true `" + url);
            } else if (url.startsWith("mailto:")) {
                handleMailtoLink(url);
                overrridden = true;
            } else {
                // Returning false lets the WebView load every other URL itself.
                overrridden = false;
                AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "shouldOverrideUrlLoading return false" + url);
            }
		}
		return overrridden;
	}
	
	/**
	 * Used here only to log the cookies held for the configured web base URL.
	 */
	private static String getBaseHost(Context context) {
		return AdSdk.getInstance(context).getHostConfig().getWebBaseUrl();
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap icon) {
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "onPageStarted=" + url);
        // Only allowed URLs arm the timeout, fire onLoadStarted and reach super; others are just
        // logged.
        if (UrlUtils.isAllowedUrl(url)) {
            if (loadCallback != null) {
                ResultCheck retriever = loadCallback;
            }
			kickTimeout(this.timeout);
			onLoadStarted();
			super.onPageStarted(view, url, icon);
		} else {
			AdLog.e(JPWEBVIEW_CLIENT_LOG_TAG, "Could not load the url:" + url);
			if (this.loadCallback != null) {
				ResultCheck retriever = loadCallback;
				WebView errorView = this.webView;
			}
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "onLoadResource=" + url);
		// Disallowed resources are logged and super is not called for them.
		if (UrlUtils.isAllowedUrl(url)) {
			super.onLoadResource(view, url);
		} else {
			AdLog.e(JPWEBVIEW_CLIENT_LOG_TAG, "Could not load the resource url:" + url);
			if (this.loadCallback != null) {
				ResultCheck errorRetriever = loadCallback;
				WebView errorView = this.webView;
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "onPageFinished.url=" + url);
        if (loadCallback != null) {
            ResultCheck retriever = loadCallback;
        }
		super.onPageFinished(view, url);
		// Writes the in-memory cookies to persistent storage once each page finishes.
		CookieSyncManager.getInstance().sync();
		
		onLoadFinished();
		cancelTimeout();
		// Checked after cancelTimeout, so the 3000 ms restart timeout is the one left armed once
		// this page is done.
		if (this.restartPending) {
			kickTimeout(3000);
			this.restartPending = false;
		}
	}

	@Override
	public void onReceivedError(
			WebView view, 
			int errorCode, 
			String description, 
			String failingUrl) {
		AdLog.e(JPWEBVIEW_CLIENT_LOG_TAG, "onReceivedError" + errorCode + ":" + description);
		AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, " in " + failingUrl);
		if (this.loadCallback != null) {
			ResultCheck errorRetriever = loadCallback;
		}
		
		// Ends the load like onPageFinished but also drops the timeout and any pending restart, so
		// the next load starts clean.
		onLoadFinished();
		cancelTimeout();
		this.timeout = 0;
		this.restartPending = false;
	}

	/**
	 * Takes effect at the next allowed onPageStarted, not on a page already loading.
	 */
	public final void setTimeout(int msec) {
		this.timeout = msec;
	}
	
	public final void setCompletionListener(CompletionListener listener) {
		this.completionListener = listener;
	}
	
	public final void loadUrl(String url) {
		this.loadUrlWithCallback(url, null);
	}
	
	/**
	 * An invalid URL returns before loadCallback is replaced, so the previous callback stays. The
	 * WebView's context must be an Activity; the cast sits outside the try and throws
	 * ClassCastException otherwise.
	 */
	public void loadUrlWithCallback(final String url, ResultCheck callback) {
		if (UrlUtils.isValidUrl(url)) {
			this.loadCallback = callback;
			Activity inflatedActivity = (Activity) this.webView.getContext();
			try {
				AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "loadUrl.url=" + url);
				// WebView calls must run on the UI thread; runOnUiThread runs at once when already
				// there and otherwise queues the load.
				inflatedActivity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						webView.loadUrl(url);
					}
				});
			} catch (Exception e) {
				// Only errors raised while posting land here, not ones thrown later inside run();
				// the state is reset as in onReceivedError before the dialog is shown.
				AdLog.w(JPWEBVIEW_CLIENT_LOG_TAG, "loadUrl Error", e);

				onLoadFinished();
				cancelTimeout();
				timeout = 0;
				restartPending = false;

				final String IS_OK = inflatedActivity
						.getString(AdResources
								.getStringId(inflatedActivity, "ralnevan_ad_ok"));
				String title = webView.getContext().getString(AdResources.getStringId(webView.getContext(), "ralnevan_ad_server_connection_error"));
				String message = webView.getContext().getString(AdResources.getStringId(webView.getContext(), "ralnevan_ad_please_check_your_internet_connection"));
				// Captured now, so a later setCompletionListener does not change which listener
				// the dialog's confirm reaches.
				final CompletionListener listener = completionListener;
				AdSdk.getInstance(inflatedActivity).getDialogHelper()
				.showConfirmDialog(
						inflatedActivity,
						title,
						message,
						IS_OK,
						new ConfirmCallback() {
							@Override
							public final void onComplete() {
								if (listener != null) {
									listener.onComplete();
								}
							}
						});
			}
		} else {
			AdLog.e(JPWEBVIEW_CLIENT_LOG_TAG, "Could not load the url:" + url);
			if (callback != null) {
				WebView errorView = this.webView;
			}
		}
	}
	
	/**
	 * State is reset on the calling thread right away, while the WebView stop is posted to the UI
	 * thread and so may run later.
	 */
	public void stopLoading() {

		onLoadFinished();
		cancelTimeout();
		this.timeout = 0;
		this.restartPending = false;
		if (webView != null) {
			Activity inflatedActivity = (Activity) this.webView.getContext();
			inflatedActivity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
						webView.stopLoading();
				}
			});
		}
	}
	
	@SuppressWarnings("unused")
	private synchronized void kickTimeout(final int msec) {
		AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "kick Webview timeout:" + msec + "msec");
	}
	
	/**
	 * Synchronized with kickTimeout so the two never interleave on timer; calling it twice is
	 * harmless.
	 */
	private synchronized void cancelTimeout() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
			this.handler = null;
			this.timer = null;
		}
	}
	
	/**
	 * Read only by onPageFinished and cleared by errors, stopLoading and every command.
	 */
	public final void setRestartPending(boolean restart) {
		this.restartPending = restart;
	}
	
	// event-related methods 
    protected void handleNgcoreCommand(WebView view, String command, Bundle param) throws AdException {
        AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "handleNgcoreCommand command=" + command);

        // Any command means the page responded, so the timeout and pending restart are dropped
        // before dispatch.
        cancelTimeout();
        this.restartPending = false;

        if (command.startsWith("ngcore:///session_callback")) {
            handleSessionCallback(command);
        } else if (command.startsWith("ngcore:///oauth_callback")) {
            handleOauthCallback(command);
        } else if (command.startsWith("ngcore:///login_session")) {
            handleLoginSession(command);
        } else if (command.startsWith("ngcore:///login_cancel")) {
            handleLoginCancel(command);
        } else if (command.startsWith("ngcore:///logout")) {
            handleLogout();
        } else if (command.startsWith("ngcore:///out")) {
            handleOut(command);
        } else if (command.startsWith("ngcore:///can_launch")) {
            handleCanLaunch(view, command);
        } else if (command.startsWith("ngcore:///get_account")) {
            handleGetAccount(view);
        } else if (command.startsWith("ngcore:///webview_api")) {
            Uri uri = Uri.parse(command);
            String queryPart = uri.getEncodedFragment();
            HashMap<String, String> commandParams = parseQuery(queryPart);
            String currentCommand = commandParams.get("command");
            if (currentCommand != null && currentCommand.equals("can_execute_onetime_command")) {
                webView.loadUrl("javascript: recv_can_execute_onetime_command(1)");
            }
        } else if (command.startsWith("ngcore:///open_with_new_view")) {
            // The url parameter, also read from the fragment, is loaded into this client's own
            // WebView through loadUrlWithCallback, which also clears loadCallback when the URL is
            // valid.
            Uri uri = Uri.parse(command);
            String queryPart = uri.getEncodedFragment();
            HashMap<String, String> commandParams = parseQuery(queryPart);
            String nonhandledCommand = commandParams.get("url");
            if (nonhandledCommand != null) {
                this.loadUrlWithCallback(nonhandledCommand, null);
            }
        } else if (command.startsWith("ngcore:///minimail_sent")) {
            handleMinimailSent();
        } else if (command.startsWith("ngcore:///diary_written")) {
            handleDiaryWritten();
        } else if (command.startsWith("ngcore:///get_local_files")) {
            handleGetLocalFiles(view, command);
        } else if (command.startsWith("ngcore:///login_sdk_out_callback")) {
            handleLoginSdkOutCallback(command);
        }
    }
	
    /**
     * Splits on '&' then '=' and URI-decodes both sides; a part without exactly one '=' is dropped
     * and a repeated key keeps its last value. E.g. "a=1&b&c=x=y&a=2" gives only a→2, and "k=" is
     * dropped too since split discards the trailing empty string.
     */
    protected static HashMap<String, String> parseQuery(String queryPart) {
        if (queryPart == null) {
            return new HashMap<String, String>();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        String[] parts = queryPart.split("&");
        for (String part : parts) {
            String[] subParts = part.split("=");
            if (subParts.length == 2) {
                params.put(Uri.decode(subParts[0]), Uri.decode(subParts[1]));
            }
        }
        return params;
    }
	
    private void handleCanLaunch(WebView view, String command) {
        Bundle urlBundle = UrlUtils.parseUrl(command);
        AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "urlBundle=" + urlBundle);
        // Without a url parameter nothing is called back to the page.
        if (urlBundle.containsKey("url")) {
            String url = urlBundle.getString("url");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager packageManager = webView.getContext().getPackageManager();
            // Lists every installed activity that can view the URL, reduced below to package
            // names.
            List<ResolveInfo> installAppList = packageManager.queryIntentActivities(
                                                 intent, 0);
            AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "installAppList" + installAppList);
            List<String> packageNameList = new ArrayList<String>();
            for (Iterator<ResolveInfo> iter = installAppList.iterator(); iter.hasNext();) {
                ResolveInfo resolveInfo = iter.next();
                packageNameList.add(resolveInfo.activityInfo.packageName);
            }
            String[] packageArray = null;
            if (urlBundle.containsKey("packages")) {
                String packages = urlBundle.getString("packages");
                if (packages != null && packages.length() > 0) {
                    packageArray = packages.split(":");
                }
            }
            // 0 means nothing can launch it; with no packages list, 1 means some app can;
            // otherwise it is the 1-based position of the first listed package that can. E.g.
            // packages "p.a:p.b" with only p.b able gives 2.
            int resultCode = 0;
            if (packageArray == null) {
                if (packageNameList.size() > 0) {
                    resultCode = 1;
                }
            } else {
                for (int i=0; i < packageArray.length; i++) {
                    AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "packageName=" + packageArray[i]);
                    if (packageNameList.contains(packageArray[i])) {
                        resultCode = i + 1;
                        break;
                    }
                }
            }

            String loadUrl = "javascript:can_launch(" + resultCode + ");";
            view.loadUrl(loadUrl);
            AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "loading url:" + loadUrl);
        }
    }

    protected void handleOut(String command) throws AdException {
        Bundle urlBundle = UrlUtils.parseUrl(command);
        AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "urlBundle=" + urlBundle);
        if (urlBundle.containsKey("url")) {
            String url = urlBundle.getString("url");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            String scheme = intent.getScheme();
            // For this scheme the host app's package name is appended as a packageName parameter
            // and the intent rebuilt from the new URL.
            if (scheme.equals("ralnevan-jp")) {
                url += "&packageName=" + webView.getContext().getPackageName();
                uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "handleNgcoreCommand out uri=" + uri);
            AdLog.d(JPWEBVIEW_CLIENT_LOG_TAG, "handleNgcoreCommand out intent=" + intent);
			PackageManager packageManager = webView.getContext().getPackageManager();
            List<ResolveInfo> installAppList = packageManager.queryIntentActivities(
                                                 intent, 0);
			AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "installAppList" + installAppList);
            List<String> packageNameList = new ArrayList<String>();
            for (Iterator<ResolveInfo> iter = installAppList.iterator(); iter.hasNext();) {
                ResolveInfo resolveInfo = iter.next();
                packageNameList.add(resolveInfo.activityInfo.packageName);
                AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, " packageNameList.add(" + resolveInfo.activityInfo.packageName);
            }
            String[] packageArray = null;
            if (urlBundle.containsKey("packages")) {
                String packages = urlBundle.getString("packages");
                if (packages != null && packages.length() > 0) {
                    packageArray = packages.split(":");
                }
            }
            // With no packages list the intent goes to default resolution when any app handles it;
            // with a list it is pinned to the first listed installed package, in list order.
            // Either way, no match shows a short toast instead.
            if (packageArray == null) {
                if (packageNameList.size() > 0) {
                    webView.getContext().startActivity(intent);
                } else {
					AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "No available activity for" + intent);
					Context context = webView.getContext();
					CharSequence text = AdResources.getString(context, "ralnevan_ad_corresponding_app_has_not_been_installed_on_the_device");
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
            } else {
                boolean found = false;
                for (int i=0; i < packageArray.length; i++) {
                    AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "startActivity packageName=" + packageArray[i]);
                    if (packageNameList.contains(packageArray[i])) {
                        AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "startActivity packageName found");
                        // specify package manually
                        intent.setPackage(packageArray[i]);
                        // start activity
                        webView.getContext().startActivity(intent);
                        found = true;
                        break;
                    }
                }
                if (!found) {
					AdLog.v(JPWEBVIEW_CLIENT_LOG_TAG, "No available activity for" + intent);
					Context context = webView.getContext();
					CharSequence text = AdResources.getString(context, "ralnevan_ad_corresponding_app_has_not_been_installed_on_the_device");
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
                }
            }
        }
    }

	private void handleGetAccount(WebView view) throws AdException {

		// Only pages whose current URL is allowed may ask; others are logged and get no reply.
		String pageUrl = view.getUrl();
		if (pageUrl == null || !UrlUtils.isAllowedUrl(pageUrl)) {
			AdLog.w(JPWEBVIEW_CLIENT_LOG_TAG, "get_account is not available for the url:" + pageUrl);
			return;
		}
		try{
			// Reports only the first account of type com.google, by passing its name to the page's
			// get_account; no account or a SecurityException from the account query means no
			// callback.
			AccountManager manager = AccountManager.get(webView.getContext().getApplicationContext());
			Account[] accounts = manager.getAccounts();
			for(int i=0;i<accounts.length;i++){
				Account account = accounts[i];
				if(account.type.equals("com.google")){
					String mail = account.name;
					view.loadUrl("javascript:get_account('"+mail+"');");
					return;
				}
			}
		}catch(SecurityException e){
			e.printStackTrace();
		}
	}

	private static void handleGetLocalFiles(final WebView view, final String command) throws AdException {
	    final Context context = view.getContext();
		Bundle urlBundle = UrlUtils.parseUrl(command);
		// names is a comma-separated list of "name.ext" entries; each is answered separately
		// through setLocalFile.
		String names = urlBundle.getString("names");
		if(names!=null){
            String[] elements = names.split(",");
            for (String rawElement: elements) {
                String element = rawElement.trim();
                String[] lastElements = element.split("\\.");
                // An entry needs exactly one dot; the first entry failing this stops the loop,
                // while entries before it have already been answered.
                if (lastElements != null && lastElements.length == 2) {

                    String fileName = lastElements[0];
                    boolean isLandscapeType = false;
                    // Only these two images have landscape variants; all others ignore
                    // orientation.
                    if ("login_img".equals(fileName) || "nickname_img".equals(fileName)) {
                        isLandscapeType = true;
                    }
                    String extension = lastElements[1];
                    String prefix = "ralnevan_custom";
                    // The drawable name is the fixed prefix, '_', the file name, then optional
                    // "_tablet" and "_landscape"; e.g. "login_img.png" on a large tablet in
                    // landscape looks up prefix + "_login_img_tablet_landscape".
                    String path = prefix + "_" + fileName;
                    // Check whether a tablet is large or not
                    boolean isTabletLarge = false;
                    Activity activity = (Activity) view.getContext();
                    if (activity != null) {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay()
                                .getMetrics(displaymetrics);
                        // Get display resolution
                        float width = displaymetrics.heightPixels / displaymetrics.density;
                        float height = displaymetrics.widthPixels / displaymetrics.density;
                        // Check display size
                        float[] largeSize = BaseDialog
                                .getLargeSize();
                        // Either branch tests 75% of the longer side against largeSize[1] and 75%
                        // of the shorter against largeSize[0]; e.g. 1280×800 dp tests 960 and 600.
                        if (width > height) {
                            isTabletLarge = width * 0.75f >= largeSize[1] && height * 0.75f >= largeSize[0];
                        } else {
                            isTabletLarge = width * 0.75f >= largeSize[0] && height * 0.75f >= largeSize[1];
                        }
                    }
                    if (isTabletLarge) {
                        path += "_tablet";
                    }

                    // Check screen orientation
                    boolean isLandscape = false;
                    Activity isLandscapeActivity = (Activity) view
                            .getContext();
                    if (isLandscapeActivity != null) {
                        Display getOrient = isLandscapeActivity
                                .getWindowManager()
                                .getDefaultDisplay();
                        // Landscape here just means the default display is wider than it is tall.
                        isLandscape = getOrient.getWidth() > getOrient
                                .getHeight();
                    }

                    if (isLandscape && isLandscapeType) {
                        path += "_landscape";
                    }
                    // getIdentifier returns 0 for an unknown name, which makes readResourceBase64
                    // return null and the page get setLocalFile(entry, null).
                    int resourceId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
                    String base64EncodedImage = readResourceBase64(context.getResources(), resourceId);
                    if (base64EncodedImage == null) {
                        view.loadUrl("javascript:setLocalFile('" + element + "', null)");
                    } else {
                        // The extension from the entry becomes the data URI's image subtype, e.g.
                        // "png" gives data:image/png;base64,....
                        view.loadUrl("javascript:setLocalFile('" + element
                                + "', 'data:image/" + extension
                                + ";base64," + base64EncodedImage + "')");
                    }
                } else {
                    AdLog.i(JPWEBVIEW_CLIENT_LOG_TAG, "Failed to get image file's name");
                    break;
                }
            }
        } else {
            AdLog.i(JPWEBVIEW_CLIENT_LOG_TAG, "Failed to get image files' name");
        }
	}
	
    /**
     * Returns null for null resources or id 0; otherwise reads the raw resource into a buffer
     * sized by available() and closes the stream in finally.
     */
    private static String readResourceBase64(Resources resources, int resourceId) {
        String base64EncodedImage = null;
        if (resources == null || resourceId == 0) {
            AdLog.i(JPWEBVIEW_CLIENT_LOG_TAG, "Invalid resource.");
            return null;
        }
        InputStream is = resources.openRawResource(resourceId);
        byte[] b = null;
        if (is != null) {
            try {
                b = new byte[is.available()];
                is.read(b);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (b != null) {
            // NO_WRAP keeps the encoding on one line so it can sit inside a single javascript:
            // URL.
            base64EncodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
        }
        return base64EncodedImage;
    }

    /**
     * Called from handleNgcoreCommand; an AdException thrown here reaches
     * shouldOverrideUrlLoading, which logs it and still treats the URL as handled.
     */
    protected abstract void handleLogout() throws AdException;
    
    /**
     * Receives the whole command URL, so any parameters have to be parsed from it by the subclass.
     */
    protected abstract void handleLoginSession(String command) throws AdException;

    protected abstract void handleLoginCancel(String command) throws AdException;

    protected abstract void handleLoginSdkOutCallback(String command) throws AdException;

    protected abstract void handleOauthCallback(String command) throws AdException;
    
    protected abstract void handleSessionCallback(String command) throws AdException;
    
    /**
     * May run more than once for one load, since finish, error, a failed post and stopLoading all
     * call it.
     */
    protected abstract void onLoadFinished();
    
    /**
     * Called only from onPageStarted, and only for allowed URLs.
     */
    protected abstract void onLoadStarted();
        
    /**
     * The default only logs, but shouldOverrideUrlLoading still returns true, so the WebView never
     * loads mailto: links itself.
     */
    protected void handleMailtoLink(String url) {
        AdLog.w(JPWEBVIEW_CLIENT_LOG_TAG, "mailto: link detected. handleMailtoLink need to be overridden.");
    }

    /**
     * Called for the minimail_sent command; the default only logs.
     */
    protected void handleMinimailSent() {
        AdLog.w(JPWEBVIEW_CLIENT_LOG_TAG, "handleDiaryWriterResponse need to be overridden.");
    }

    /**
     * Called for the diary_written command; the default only logs.
     */
    protected void handleDiaryWritten() {
        AdLog.w(JPWEBVIEW_CLIENT_LOG_TAG, "handleMinimailSenderResponse need to be overridden.");
    }

}
