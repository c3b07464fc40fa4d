/*
 * Fixed SDK identity strings: the target, the target joined with the OS, and the version, all
 * constants.
 */
package com.ralnevan.android.ad.util;

import android.content.Context;

/**
 * The SDK's type and version, as the analytics client's user agent "native-ad-android/0.4.1"
 * names them. The build hash is not known to this tree.
 */
public final class Platform {
    private static final String TARGET = "native-ad";
    private static final String OS = "android";
    private static final String SDK_VERSION = "0.4.1";

    /**
     * Nothing to set up: the values above do not depend on the device.
     */
    public static void initialize(Context context) {
    }

    public static String getTarget() {
        return TARGET;
    }

    public static String getTargetWithOs() {
        // Gives "native-ad-android", the first part of the user agent.
        return TARGET + "-" + OS;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getBuildHash() {
        return "";
    }
}
