package com.ralnevan.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform SDK's sign-in service (outside code that can't be had): only the members
 * the SDK calls. initialize starts it afresh (nobody logged in, no listeners). A listener added for the
 * first time hears that the splash screen is done and the login status. The login dialog logs the user
 * in, as a user id made from the app key, or is cancelled when a test said so (cancelLogins); the logout
 * dialog logs out. Listeners hear the login status when it is checked or changes.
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
    private static boolean cancelLogins;

    public static void initialize(Region region, ServerMode mode, String key, String secret, String apiVersion, Activity activity) {
        serverMode = mode;
        appKey = key;
        userId = null;
        cancelLogins = false;
        listeners.clear();
    }

    /** The server mode initialize was given (null before). */
    public static ServerMode getServerMode() {
        return serverMode;
    }

    /** The user logged in, or null. */
    public static String getUserId() {
        return userId;
    }

    /** For tests: whether the user cancels the login dialog from now on. */
    public static void cancelLogins(boolean cancel) {
        cancelLogins = cancel;
    }

    public static void addPlatformListener(Activity activity, PlatformListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onSplashComplete();
            tell(listener);
        }
    }

    public static void checkLoginStatus() {
        for (PlatformListener listener : new ArrayList<PlatformListener>(listeners)) {
            tell(listener);
        }
    }

    private static void tell(PlatformListener listener) {
        if (serverMode == null) {
            listener.onLoginError(new Error(503, "The platform SDK is not initialized"));
        } else if (userId != null) {
            listener.onLoginComplete(userId);
        } else {
            listener.onLoginRequired();
        }
    }

    public static void showLoginDialog() {
        if (cancelLogins) {
            for (PlatformListener listener : new ArrayList<PlatformListener>(listeners)) {
                listener.onLoginCancel();
            }
            return;
        }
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
