package com.ralnevan.android.ad.base;

import android.webkit.WebViewClient;

/**
 * Base type for the SDK's WebView clients. ResultCheck is the condition passed with
 * loadUrlWithCallback.
 */
public abstract class AdViewClient extends WebViewClient {
	/**
	 * Condition passed together with a url that is loaded with a callback.
	 *
	 */
	public interface ResultCheck {
		boolean check();
	}
}
