/*
 * Dashboard controller backed by WebDialog. Each show call creates a new dialog, applies the
 * network client's cookies and loads the URL with showDialog set, and the dialog's client calls
 * back into the handle methods. Listeners live in a list guarded by this object's lock. Each
 * notification iterates a copy, so a listener may add or remove listeners during its callback
 * without disturbing the loop. Only commands and dismissals reach listeners.
 */
package com.ralnevan.android.ad.dialog;

import android.app.Activity;

import com.ralnevan.android.ad.base.AdController;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.base.DialogParams;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebDialogController extends AdController {
    /**
     * Replaced on every show call; earlier dialogs are not dismissed here.
     */
    private WebDialog webDialog;
    /**
     * Assigned once in the constructor and changed only inside synchronized methods.
     */
    private List<Listener> listeners;

    /**
     * create JPWebDialogController instance.
     *
     * @throws AdException the Exception type for this application
     */
    public WebDialogController() throws AdException {
        AdLog.debug("JPWebDialogController", "constructor of JPWebDialogController called");

        listeners = new ArrayList<Listener>();
    }

    /**
     * The snapshot is taken under the lock, so concurrent addListener or removeListener calls
     * can't disturb the loops; a listener removed after the copy is taken still gets the current
     * event.
     */
    private synchronized List<Listener> copyListeners() {
        List<Listener> listenerCopy = new ArrayList<Listener>();
        listenerCopy.addAll(listeners);
        return listenerCopy;
    }

    /**
     * method to notify command to the listeners.
     *
     * @param command The command string object.
     * @param options Options of the command.
     */
    @Override
    public void handleNgCommand(String command, HashMap<String, String> options) {
        AdLog.debug("JPWebDialogController", "at handleOnNgCommand:" + command);
        // The options map is only logged, one entry per line; listeners receive just the command
        // name.
        if (options != null) {
            for (Map.Entry<String, String> entry : options.entrySet()) {
                AdLog.debug("JPWebDialogController", "  " + entry.getKey() + ":" + entry.getValue());
            }
        }
        if (null != listeners) {
            List<Listener> listenerCopy = copyListeners();
            for (Listener listener : listenerCopy) {
                listener.onCommand(command);
            }
        }
    }

    /**
     * method called when a page has finished loading.
     *
     * @param url URL of finished page
     */
    @Override
    public void handlePageFinished(String url) {
        AdLog.debug("JPWebDialogController", "at handleOnPageFinished:" + url);
        if (null != listeners) {
            List<Listener> listenerCopy = copyListeners();
            for (Listener ignored : listenerCopy) {
                // listeners are not notified of this event
            }
        }
    }

    /**
     * method called on a web view error.
     *
     * @param error error instance
     */
    @Override
    public void handleError(ApiError error) {
        AdLog.debug("JPWebDialogController", "at handleOnError:" + error.getMessage());
        if (null != listeners) {
            List<Listener> listenerCopy = copyListeners();
            for (Listener ignored : listenerCopy) {
                // listeners are not notified of this event
            }
        }
    }

    /**
     * dismiss action (close web view).
     */
    @Override
    public void dismiss() {
        AdLog.debug("JPWebDialogController", "at handleOnDismiss");
        if (null != listeners) {
            List<Listener> listenerCopy = copyListeners();
            for (Listener listener : listenerCopy) {
                // Reached through WebDialog.onStop as well as direct calls, so every listener
                // hears each time a shown dialog stops.
                listener.onDismiss();
            }
        }
    }

    @Override
    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Show the web dialog.
     *
     * @param activity activity to open the dialog.
     */
    @Override
    public void show(Activity activity, String url) {
        // showDialog is the only field set here; the other fields keep whatever a new DialogParams
        // starts with.
        DialogParams params = new DialogParams();
        params.showDialog = true;

        try {
            webDialog = new WebDialog(activity);
        } catch (AdException exception) {
            AdLog.warn("JPWebDialogController", "createWebDialog error:", exception);
        }

        // Cookies are applied before loadUrl, so the first request already carries them.
        AdSdk.getInstance(activity).getNetworkClient().applyCookies(activity);

        // load URL on WebDialog
        webDialog.loadUrl(url, params);
        AdLog.debug("JPWebDialogController", "loading url:" + url);
    }
}
