/*
 * Offer-wall variant of the ad web view client that drives a progress indicator and
 * back-navigation state through an OfferWallListener. Progress shows when a page or load starts
 * and hides on finish or error; each finished page also syncs cookies and reports canGoBack. In
 * the KR region an error navigates back, or with no history clears history after the next finished
 * page, and "/_from_sdk" links open in the system browser. Mailto links start an ACTION_SENDTO
 * activity, and minimail-sent and diary-written events close the window.
 */
package com.ralnevan.android.ad.icon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.util.AdLog;

public final class OfferWallWebViewClient extends AdBaseWebViewClient {
	/**
	 * The same listener is kept by the base class as a WebViewListener and here with its
	 * offer-wall type.
	 */
	public OfferWallWebViewClient(WebView webView, OfferWallListener listener) {
		super(webView, listener);
		offerWallListener = listener;
	}

	/**
	 * Set by a KR error when there is no back history, and consumed once by the next finished
	 * page.
	 */
	private boolean clearHistoryOnFinish = false;
	
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		AdLog.verbose("AdOfferWallWebViewClient", "onPageStarted=" + url);
		showProgress();
	}
	

	@Override
	public final void onPageFinished(WebView view, String url) {
		// The base call notifies onPageLoaded before cookies are synced and progress is hidden.
		super.onPageFinished(view, url);
		CookieSyncManager.getInstance().sync();

		if (clearHistoryOnFinish) {
			view.clearHistory();
			clearHistoryOnFinish = false;
		}
		
		hideProgress();
		offerWallListener.onCanGoBackChanged(view.canGoBack());
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		AdLog.error("AdOfferWallWebViewClient", "onReceivedError" + errorCode + ":" + description);
		AdLog.verbose("AdOfferWallWebViewClient", " in " + failingUrl);

		// The base client cancels the timeout and reports the failure before the KR-specific
		// navigation.
		super.onReceivedError(view, errorCode, description, failingUrl);

		if (AdSdk.getInstance(view.getContext()).isKoreaRegion()) {
			if (view.canGoBack()) {
				view.goBack();
			} else {
				clearHistoryOnFinish = true;
			}
		}

		hideProgress();
	}

	

	/**
	 * Lets the base client handle the url first. Otherwise, in the KR region,
	 * urls with the path "/_from_sdk" are opened in the default browser.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AdLog.verbose("AdOfferWallWebViewClient", "shouldOverrideUrlLoading" + url);

		if (super.shouldOverrideUrlLoading(view, url)) {
			return true;
		}
		
		final Uri uri = Uri.parse(url);

		final String path = uri.getPath();
		// true only when the url was handed to the system browser; false lets the WebView load it
		// itself.
		boolean result = true;

		if (AdSdk.getInstance(view.getContext()).isKoreaRegion() && "/_from_sdk".equals(path)) {
			AdLog.verbose("AdOfferWallWebViewClient", "show url in default browser:" + url);

			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			view.getContext().startActivity(intent);
		} else {
			result = false;
		}

		return result;
	}
	

	@Override
	protected final void handleMailtoLink(String mailToLink) {
		final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(mailToLink));
		// Uses the listener's Activity rather than the web view's context, without a null check on
		// the listener.
		offerWallListener.getActivity().startActivity(intent);
	
	}

	@Override
	protected final void handleMinimailSent() {
		dismissWindow();
	}

	@Override
	protected final void handleDiaryWritten() {
		dismissWindow();
	}

	@Override
    protected final void onLoadStarted() {
    	showProgress();
    }
	
    @Override
    protected final void onLoadFinished() {
    	hideProgress();
    }

	/**
	 * Closing, showing progress and hiding progress all tolerate a null offerWallListener.
	 */
	private void dismissWindow() {
		if (offerWallListener != null) {
			offerWallListener.onDismissWindow();
		}
	}

	private void showProgress() {
		if (offerWallListener != null) {
			offerWallListener.onShowProgress();
		}
	}

	private void hideProgress() {
		if (offerWallListener != null) {
			offerWallListener.onHideProgress();
		}
	}

	protected OfferWallListener offerWallListener;
	
	public interface OfferWallListener extends WebViewListener {
		Activity getActivity();
		void onCanGoBackChanged(boolean canGoBack);
		void onShowProgress();
		void onHideProgress();
	}
}
