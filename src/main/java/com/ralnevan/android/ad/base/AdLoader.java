package com.ralnevan.android.ad.base;

import android.app.Activity;

/**
 * AdSdk creates a ConfirmDialogController as its loader.
 */
public abstract class AdLoader {
	public abstract void load(Activity activity, String title, String message, String loadingtag, LoadCallback onLoadedCallback);

	public interface LoadCallback {
		void onLoaded();
	}
}
