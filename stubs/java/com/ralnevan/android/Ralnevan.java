package com.ralnevan.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform SDK's sign-in service (outside code that can't be had): only the members
 * the SDK calls. The login dialog logs the user in at once, as a user id made from the app key; the
 * logout dialog logs out. Listeners hear the login status when it is checked or changes.
 */
public class Ralnevan {
    public enum Region {
        JP
    }

    public enum ServerMode {
        SANDBOX, PRODUCTION;

        /** 0 is the sandbox, 1 production; null for any other value. */
        public static ServerMode fromInt(int value) {
            return value == 0 ? SANDBOX : value == 1 ? PRODUCTION : null;
        }
    }

    public interface PlatformListener {
        void onSplashComplete();

        void onLoginRequired();

        void onLoginComplete(String userId);

        void onLoginCancel();

        void onLoginError(Error error);
    }

    public interface OnLogoutComplete {
        void onSuccess();

        void onCancel();
    }

    private static final List<PlatformListener> listeners = new ArrayList<PlatformListener>();
    private static ServerMode serverMode;
    private static String appKey;
    private static String userId;

    public static void initialize(Region region, ServerMode mode, String key, String secret, String apiVersion, Activity activity) {
        serverMode = mode;
        appKey = key;
    }

    public static void addPlatformListener(Activity activity, PlatformListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void checkLoginStatus() {
        for (PlatformListener listener : new ArrayList<PlatformListener>(listeners)) {
            if (userId != null) {
                listener.onLoginComplete(userId);
            } else {
                listener.onLoginRequired();
            }
        }
    }

    public static void showLoginDialog() {
        userId = String.valueOf(Math.abs(String.valueOf(appKey).hashCode()));
        checkLoginStatus();
    }

    /** The stand-in shows no splash screen, so there is none to hide. */
    public static void hideSplashScreen() {
    }

    public static void showLogoutDialog(OnLogoutComplete listener) {
        userId = null;
        listener.onSuccess();
    }
}
