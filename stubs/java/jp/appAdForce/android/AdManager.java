package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the conversion-tracking SDK's AdManager (not served from Maven Central; not the SDK's code).
 * It sends nothing: each call is logged under the tag "AdManager", so a run prints it and a test can read it.
 */
public class AdManager {
    static final String TAG = "AdManager";

    private final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    /** The intent that opened the app, whose URL scheme a tracked launch would carry. */
    public void setUrlScheme(Intent intent) {
        Log.i(TAG, "setUrlScheme " + context.getPackageName() + " " + (intent == null ? null : intent.getData()));
    }

    /** The conversion, with the tracking URL the ad server answered the launch with. */
    public void sendConversion(String url) {
        Log.i(TAG, "sendConversion " + url);
    }
}
