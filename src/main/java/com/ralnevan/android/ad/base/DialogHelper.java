/*
 * An abstract way to show a confirm dialog with one yes label and report through ConfirmCallback
 * when it is done.
 */
package com.ralnevan.android.ad.base;

import android.app.Activity;

/**
 * AdSdk creates a ConfirmDialogController as its dialog helper.
 */
public abstract class DialogHelper {
	public abstract void showConfirmDialog(Activity activity, String title, String message, String yesLabel, ConfirmCallback callback);

	public interface ConfirmCallback {
		void onComplete();
	}
}
