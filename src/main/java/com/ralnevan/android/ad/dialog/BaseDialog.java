/*
 * Dialog that clears the host window's fullscreen flag in onStart and puts it back in onStop,
 * using wasFullscreen to carry the state between the two calls. setCancelable keeps the close
 * button's visibility and outside-touch cancelling in step with the cancel flag. The static pairs
 * hold a width and a height for the small and large layouts.
 */
package com.ralnevan.android.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ralnevan.android.ad.util.AdLog;

/**
 * Dialog that leaves fullscreen mode while it is shown.
 */
public final class BaseDialog extends Dialog {
    /**
     * May be null; setCancelable only touches it once it has been assigned.
     */
    protected ImageButton closeButton;
    protected boolean cancelable;
    /**
     * Set in onStart, then read and reset in onStop, so the flag is restored only when this dialog
     * was the one that cleared it.
     */
    protected boolean wasFullscreen;

    // size[0]:width size[1]:height
    protected static float[] SMALL_SIZE = {280.0f, 440.0f};

    protected static float[] LARGE_SIZE = {560.0f, 880.0f};

    protected BaseDialog(Context context) {
        super(context);
    }

    @Override
    public final void setCancelable(boolean newCancelable) {
        cancelable = newCancelable;
        if (null != closeButton) {
            // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
            if (cancelable) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
        }
        setCanceledOnTouchOutside(cancelable);
        super.setCancelable(newCancelable);
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Leave fullscreen while the dialog is shown; onStop restores it.
        Window window = this.getWindow();

        if (null == window) {
            AdLog.info("JPBaseDialog", "The dialog's activity is not visual.");
            return;
        }

        // If flags has the FULLSCREEN=0x400, the window leaves fullscreen.
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Recorded before clearing, because once the flag is cleared onStop could no longer tell
        // whether it had been set.
        this.wasFullscreen = (attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (this.wasFullscreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            AdLog.info("JPBaseDialog", "Dialog sets window as not-fullscreen.");
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();

        // return to fullscreen if it was cleared on start
        Window window = this.getWindow();

        if (null == window) {
            AdLog.info("JPBaseDialog", "The dialog's activity is not visual.");
            return;
        }

        if (this.wasFullscreen) {
            window.addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
            AdLog.info("JPBaseDialog", "Dialog sets window as fullscreen.");

            // reset the flag
            this.wasFullscreen = false;
        }
    }

    /**
     * get the value of the large size dialog.
     *
     * @return float[]
     *            0: window width
     *            1: window height
     */
    public static float[] getLargeSize() {
        // Returns the shared array itself, so a caller that writes into it changes LARGE_SIZE for
        // every later reader.
        return LARGE_SIZE;
    }
}
