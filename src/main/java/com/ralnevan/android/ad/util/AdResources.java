/*
 * Resolves string resources by name at run time and builds the user-facing error output from them:
 * an HTML page for web views, and an alert dialog chosen by the AdError's type.
 */
package com.ralnevan.android.ad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.ralnevan.android.ad.AdError;

/**
 * The SDK's resources, looked up by name in the app's package.
 */
public final class AdResources {
    public static int getStringId(Context context, String name) {
        // getIdentifier returns 0 when no such string exists, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    /**
     * The page a web view shows in place of one that failed to load.
     */
    public static String getErrorPage(Context context) {
        // Both texts are HTML-escaped, so characters such as < or & in a translation show as text.
        return "<html><head><meta charset=\"utf-8\"></head><body><p>"
                + TextUtils.htmlEncode(getString(context, "ralnevan_ad_could_not_display_advertisement")) + "</p><p>"
                + TextUtils.htmlEncode(getString(context, "ralnevan_ad_please_check_your_internet_connection"))
                + "</p></body></html>";
    }

    /**
     * Tells the user that an ad could not be shown: a network error asks to check the connection,
     * a server error tells of the server, anything else is a system error.
     */
    public static void showErrorDialog(Context context, AdError error) {
        // E.g. a SERVER_ERROR gets the server-connection title with the could-not-display message;
        // only NETWORK_ERROR asks the user to check the connection.
        String title = error.getErrorType() == AdError.ErrorType.NETWORK_ERROR ? "ralnevan_ad_network_error"
                : error.getErrorType() == AdError.ErrorType.SERVER_ERROR ? "ralnevan_ad_server_connection_error"
                : "ralnevan_ad_system_error";
        String message = error.getErrorType() == AdError.ErrorType.NETWORK_ERROR
                ? "ralnevan_ad_please_check_your_internet_connection" : "ralnevan_ad_could_not_display_advertisement";
        // The context must be able to show a dialog, usually an Activity; the OK button only
        // dismisses it.
        new AlertDialog.Builder(context).setTitle(getString(context, title)).setMessage(getString(context, message))
                .setPositiveButton(getString(context, "ralnevan_ad_ok"), null).show();
    }
}
