/*
 * Declares the dashboard controller contract. An implementation receives page-finished, command
 * and error events from the web dialog. It passes them on to registered Listener objects, and it
 * opens or closes the dashboard through show and dismiss.
 */
package com.ralnevan.android.ad.base;

import android.app.Activity;

import java.util.HashMap;

/**
 * The controller of the "Ralnevan Ad SDK" Dashboard.
 */
public abstract class AdController {
    /**
     * Listener, notified of Ralnevan Ad SDK Dashboard.
     */
    public interface Listener {
        /**
         * in case of getting command from ng-core.
         *
         * @param command a ng-core command
         */
        void onCommand(String command);

        /**
         * in case of dismissing the dashboard.
         */
        void onDismiss();
    }

    /**
     * Listeners added here are the targets of later onCommand and onDismiss calls.
     */
    public abstract void addListener(Listener listener);

    public abstract void handlePageFinished(String url);

    public abstract void handleNgCommand(String command, HashMap<String, String> params);

    public abstract void removeListener(Listener listener);

    public abstract void handleError(ApiError error);

    /**
     * close dashboard.
     */
    public abstract void dismiss();

    /**
     * show dashboard.
     *
     * @param activity activity to open the dialog.
     * @param url the URL to move on.
     */
    public abstract void show(Activity activity, String url);
}
