/*
 * Web view client for ad pages that turns ngcore command urls and load events into calls on a
 * WebViewListener and the receive and leave listeners it supplies. startTimeout arms a 3000 ms
 * timer. A new load, stopLoading, a received error or the promotion_did_finish_loading command
 * clears it; otherwise it reports NETWORK_ERROR and onLoadFailed. The session, OAuth, login,
 * login-cancel, logout and login-sdk-out handlers each only report INTERNAL_ERROR. The listener is
 * set at construction and is called without null checks.
 */
package com.ralnevan.android.ad.icon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.ralnevan.android.ad.AdError;
import com.ralnevan.android.ad.AdUi;
import com.ralnevan.android.ad.base.AdController;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.base.AdViewClient;
import com.ralnevan.android.ad.webview.WebViewClientBase;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.AdLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  Ralnevan advertisement web view client
 *  It handles ngcore commands from the ad page and reports failures to the listeners.
 *  It also reports a network error if page loading does not finish in time.
 */
public class AdBaseWebViewClient extends WebViewClientBase {
	private static final String TAG = "AdWebViewClient";

	public AdBaseWebViewClient(WebView webView, WebViewListener listener) {
		super(webView);
		this.listener = listener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Page completion alone does not cancel the timeout; only the finish-loading command, an
		// error or a stop does.
		listener.onPageLoaded();
		AdLog.verbose(TAG, "onPageFinished(" + url + ")");
	}


	/**
	 * timeoutHandler and timeoutTimer are set and cleared together under the instance lock; a non-null
	 * timeoutTimer means a timeout is pending.
	 */
	Handler timeoutHandler = null;
	Timer timeoutTimer = null;
	
	/**
	 * A pending timer is cancelled first, so at most one timeout is armed. new Handler() binds to
	 * the calling thread's Looper, so the caller must be on a Looper thread such as the UI thread.
	 */
	protected synchronized final void startTimeout(final WebView webView) {
		AdLog.debug(TAG, "kick custom timeout:" + TIMEOUT_MSEC +"msec");
		if (timeoutTimer != null) {
			cancelTimeout();
		}
		final Handler handler = timeoutHandler = new Handler();

		// Non-daemon timer thread; cancelTimeout stops it with Timer.cancel.
		timeoutTimer = new Timer(false);
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public final void run() {
				// TimerTask.run executes on the Timer thread; posting moves the WebView and
				// listener calls onto the thread that armed the timeout. It posts through its own
				// handler, which cancelTimeout cannot clear under it.
				handler.post(new Runnable() {
					@Override
					public final void run() {
						AdLog.warn(TAG, "Webview loading timeout");
						AdLog.verbose(TAG, " in " + webView.getUrl());
						webView.stopLoading();

						AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
						if (receiveListener != null) {
							receiveListener.onFailedToReceiveAd(listener.getAdView(),
									new AdError(AdError.ErrorType.NETWORK_ERROR));
						}

						listener.onLoadFailed(webView);
						// Clears the fields so a later startTimeout starts fresh.
						cancelTimeout();
					}
				});
			}
		}, TIMEOUT_MSEC);
	}
	private final static int TIMEOUT_MSEC = 3000;

	/**
	 * Does nothing when no timer is pending. Timer.cancel drops tasks that have not yet fired, and
	 * purge removes them from the queue.
	 */
	private synchronized void cancelTimeout() {
		AdLog.debug(TAG, "stop custom timeout");

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutHandler = null;
			timeoutTimer = null;
		}
	}
	
	
	@Override
	public final void loadUrlWithCallback(final String url, final AdViewClient.ResultCheck callback) {
		// The base load starts first, then any earlier wait is discarded.
		super.loadUrlWithCallback(url, callback);
		// A new load or an explicit stop ends the current wait. Only startTimeout arms the
		// watchdog again.
		cancelTimeout();
	}

	@Override
	public final void stopLoading() {
		super.stopLoading();
		cancelTimeout();
	}



	@Override
	protected final void handleNgcoreCommand(final WebView view, final String url, final Bundle callbackData) throws AdException {
		// Only the path selects the command; the encoded fragment carries key-value arguments that
		// parseQuery splits apart.
		Uri uri = Uri.parse(url);
		if (uri == null || uri.getPath() == null) {
			return;
		}
		String command = uri.getPath();
		AdLog.verbose(TAG, "handleNgcoreCommand(" + url + "): " + command);

		// onDismissWindow is called even without a fragment. For an sdk_out value, the leave
		// listener is told first, then an ACTION_VIEW intent with CATEGORY_BROWSABLE and no
		// explicit component or selector is started.
		if (command.equals("/dismiss_window")) {
			// Call the onLeaveApplication callback
			final AdUi.OnLeaveApplicationListener leaveListener = listener.getLeaveListener();
			listener.onDismissWindow();

			String fragment = uri.getEncodedFragment();
			if (fragment != null) {
				HashMap<String, String> fragmentMap = parseQuery(fragment);

				for (String key : fragmentMap.keySet()) {
					if ("sdk_out".equals(key)) {
						final Uri adUri = Uri.parse(fragmentMap.get(key));
						if (adUri == null) {
							AdLog.warn(TAG, "Illegal url received as ad url:" + fragmentMap.get(key));
							break;
						}

						if (leaveListener != null) {
							leaveListener.onLeaveApplication(listener.getAdView());
						}
						final Intent intent = new Intent(Intent.ACTION_VIEW, adUri);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						view.getContext().startActivity(intent);
					}
				}
			}

		} else if (command.equals("/promotion_did_finish_loading")) {
			// Cancelled first so a late timer cannot report NETWORK_ERROR after the page has
			// answered.
			cancelTimeout();
			String fragment = uri.getEncodedFragment();
			HashMap<String, String> fragmentMap = parseQuery(fragment);

			for (String key : fragmentMap.keySet()) {
				if ("should_open_dialog".equals(key)) {
					final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();

					// "1" means success and onReceiveAd; any other value, e.g. "0", gives NO_FILL
					// and onLoadFailed. Without a should_open_dialog key no listener is called.
					if ("1".equals(fragmentMap.get(key))) {
						listener.onShouldOpenDialog(true);
						if (receiveListener != null) {
							receiveListener.onReceiveAd(listener.getAdView());
						}
					} else {
						listener.onShouldOpenDialog(false);
						if (receiveListener != null) {
							receiveListener.onFailedToReceiveAd(listener.getAdView(),
									new AdError(AdError.ErrorType.NO_FILL));
						}
						listener.onLoadFailed(view);
					}
				}
			}
		} else if (command.equals("/open_dashboard")) {
			final String fragment = uri.getEncodedFragment();
			final HashMap<String, String> fragmentMap = parseQuery(fragment);

			for (String key : fragmentMap.keySet()) {
				if ("url".equals(key)) {
					String dashboardUrl = fragmentMap.get("url");
					// The dashboard comes from the SDK singleton; the cast below requires the web
					// view's context to be an Activity.
					final AdController dashboard = AdSdk.getInstance(view.getContext()).
							getDashboard();

					// The listener removes itself on dismiss so repeated opens do not pile up
					// listeners; an "out" command from the dashboard counts as leaving the
					// application.
					dashboard.addListener(new AdController.Listener() {
						@Override public void onCommand(String command) {
							if (command.equals("out")) {
								final AdUi.OnLeaveApplicationListener leaveListener = listener.getLeaveListener();
								if (leaveListener != null) {
									leaveListener.onLeaveApplication(listener.getAdView());
								}
							}
						}
						@Override public void onDismiss() {
							dashboard.removeListener(this);
						}
					});

					dashboard.show((Activity)view.getContext(), dashboardUrl);
				}
			}

		} else {
			// Any other command goes to the base client.
			super.handleNgcoreCommand(view, url, callbackData);
		}
	}


	@Override
	protected final void handleSessionCallback(final String cb) throws AdException {
		final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
		if (receiveListener != null) {
			receiveListener.onFailedToReceiveAd(listener.getAdView(),
					new AdError(AdError.ErrorType.INTERNAL_ERROR));
		}
	}

	@Override
	protected final void handleOauthCallback(final String cb) throws AdException {
		final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
		if (receiveListener != null) {
			receiveListener.onFailedToReceiveAd(listener.getAdView(),
					new AdError(AdError.ErrorType.INTERNAL_ERROR));
		}
	}

	@Override
	protected final void handleLoginSession(final String cb) throws AdException {
		final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
		if (receiveListener != null) {
			receiveListener.onFailedToReceiveAd(listener.getAdView(),
					new AdError(AdError.ErrorType.INTERNAL_ERROR));
		}
	}

	@Override
	protected final void handleLoginCancel(final String cb) throws AdException {
		final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
		if (receiveListener != null) {
			receiveListener.onFailedToReceiveAd(listener.getAdView(),
					new AdError(AdError.ErrorType.INTERNAL_ERROR));
		}
	}

	@Override
	protected final void handleLogout() throws AdException {
		final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
		if (receiveListener != null) {
			receiveListener.onFailedToReceiveAd(listener.getAdView(),
					new AdError(AdError.ErrorType.INTERNAL_ERROR));
		}
	}

	@Override
	protected final void handleOut(final String url) throws AdException {
		// The base client handles the url first, then the leave listener is notified.
		super.handleOut(url);

		final AdUi.OnLeaveApplicationListener leaveListener = listener.getLeaveListener();
		if (leaveListener != null) {
			leaveListener.onLeaveApplication(listener.getAdView());
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		// Stops the watchdog so one failure is not reported twice.
		cancelTimeout();

		// With an ad already shown, the listener shows the network error itself. NETWORK_ERROR and
		// onLoadFailed follow only when no ad is shown.
		if (listener.isAdReady()) {
			listener.showNetworkError(view);
		} else {
			final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
			if (receiveListener != null) {
				receiveListener.onFailedToReceiveAd(listener.getAdView(),
						new AdError(AdError.ErrorType.NETWORK_ERROR));
			}
			listener.onLoadFailed(view);
		}
	}

	

    /**
     * Empty hooks; subclasses override them to react to load progress.
     */
    @Override
    protected void onLoadStarted() {
    }
	
    @Override
    protected void onLoadFinished() {
    }
    
	@Override
	protected final void handleLoginSdkOutCallback(String command) throws AdException {
		final AdUi.OnReceiveAdListener receiveListener = listener.getReceiveListener();
		if (receiveListener != null) {
			receiveListener.onFailedToReceiveAd(listener.getAdView(),
					new AdError(AdError.ErrorType.INTERNAL_ERROR));
		}
	}



	/**
	 * Listener callback
	 *
	 */
	protected WebViewListener listener;

	/**
	 * Host-side callbacks. The receive and leave listeners may be null and are checked at each
	 * use; getAdView is the view passed back in those callbacks.
	 */
	public interface WebViewListener {
		public AdUi getAdView();
		public AdUi.OnReceiveAdListener getReceiveListener();
		public AdUi.OnLeaveApplicationListener getLeaveListener();
        void onShouldOpenDialog(boolean yesOrNo);
        void onLoadFailed(WebView webView);
        void showNetworkError(WebView webView);
        void onPageLoaded();
        public boolean isAdReady();
        public void onDismissWindow();
	}
}
