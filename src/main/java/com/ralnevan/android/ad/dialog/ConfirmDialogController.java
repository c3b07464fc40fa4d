/*
 * Shows a one-button confirmation alert on the activity's UI thread and runs the caller's callback
 * when that button is pressed. The alert subclass swallows key events that AdSdk marks as
 * suppressed long presses before normal dispatch.
 */
package com.ralnevan.android.ad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralnevan.android.ad.base.DialogHelper;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.util.AdLog;

public final class ConfirmDialogController extends DialogHelper {
    /**
     * show confirm alert dialog.
     *
     * @param activity activity
     * @param title title of dialog
     * @param message message in dialog
     * @param yesLabel YES button label
     * @param callback listener for Yes button
     */
    @Override
    public void showConfirmDialog(final Activity activity, final String title, final String message, final
            String yesLabel, final ConfirmCallback callback) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there, so this method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdLog.info("JPConfirmDialogController", title + " : " + message);

                AlertDialog dialog = new ConfirmAlertDialog(activity);
                dialog.setTitle(title);
                dialog.setMessage(message);
                // Touches outside don't close it, and only the positive button runs the callback,
                // so closing the alert any other way reports nothing to the caller.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, yesLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (null != callback) {
                            callback.onComplete();
                        } else {
                            AdLog.info("JPConfirmDialogController", "Listener is not set.");
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    public final class ConfirmAlertDialog extends AlertDialog {
        public ConfirmAlertDialog(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Returning true consumes the event, so neither the alert nor its views see it.
            if (AdSdk.isLongPressMenuSuppressed(event)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
