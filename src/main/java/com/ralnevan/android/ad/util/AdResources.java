package com.ralnevan.android.ad.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The SDK's resources, looked up by name in the app's package.
 */
public final class AdResources {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    /**
     * The page a web view shows in place of one that failed to load.
     */
    public static String getErrorPage(Context context) {
        return "<html><head><meta charset=\"utf-8\"></head><body><p>"
                + TextUtils.htmlEncode(getString(context, "ralnevan_ad_could_not_display_advertisement")) + "</p><p>"
                + TextUtils.htmlEncode(getString(context, "ralnevan_ad_please_check_your_internet_connection"))
                + "</p></body></html>";
    }
}
