/*
 * Joins the SDK target and version, the Android release, the device model and the app's package
 * name into one user agent, through a shared stateless instance.
 */
package com.ralnevan.android.ad.util;

import android.content.Context;
import android.os.Build;

/**
 * Builds the SDK's user agent, e.g. "native-ad-android/0.4.1 (Android 15; Pixel) com.example.app".
 */
public final class UserAgentBuilder {
    private static final UserAgentBuilder instance = new UserAgentBuilder();

    public static UserAgentBuilder getInstance() {
        return instance;
    }

    /**
     * Returns a new builder on each call, so a caller may append to it without affecting other
     * callers.
     */
    public StringBuilder build(Context context) {
        return new StringBuilder(Platform.getTargetWithOs()).append('/').append(Platform.getSdkVersion())
                .append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(") ")
                .append(context.getPackageName());
    }
}
