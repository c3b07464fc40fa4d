package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: only the members the SDK calls. The stand-in
 * services are always there, so the check answers SUCCESS.
 */
public class GooglePlayServicesUtil {
    // service missing, update required, disabled, invalid
    private static final int[] RECOVERABLE = {1, 2, 3, 9};

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        for (int code : RECOVERABLE) {
            if (code == errorCode) {
                return true;
            }
        }
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
