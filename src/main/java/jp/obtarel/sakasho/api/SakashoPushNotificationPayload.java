/*
 * Plain data object for a push notification, used both ways: for sending, the caller writes the
 * public fields directly, since there are no setters; for receiving, build copies intent string
 * extras into a fresh instance. The boxed Integer fields let null mean unset rather than 0. The
 * getters just return the fields.
 */
package jp.obtarel.sakasho.api;

import android.content.Intent;

/**
 * One push notification. To send one, set the public fields and pass it to a send method of
 * {@link SakashoPushNotification}; null fields are left out of the request. A received one is
 * built from the intent extras by {@link #build(Intent)}.
 */
public class SakashoPushNotificationPayload {
    public String message;
    /**
     * Boxed so that null, the default, can leave it out of a request instead of sending 0.
     */
    public Integer timeToLive;
    public String iOSCategory;
    public Integer iOSBadgeNumber;
    public String iOSSoundPath;
    public String androidMessageTitle;
    public String androidCollapseKey;
    public String androidLargeIconName;
    public String androidLargeIconUrl;
    public String androidSmallIconName;
    /** A JSON object as text. */
    public String extras;

    /**
     * Reads the extras a received push carries. The iOS fields and the time to live are not
     * delivered to the device and stay null.
     */
    public static SakashoPushNotificationPayload build(Intent intent) {
        SakashoPushNotificationPayload payload = new SakashoPushNotificationPayload();
        // getStringExtra returns null for a missing extra, so any absent key just leaves its field
        // null.
        payload.message = intent.getStringExtra("message");
        // Kept as the raw string; nothing here checks that it is JSON.
        payload.extras = intent.getStringExtra("extras");
        // The extra keys differ from the field names, e.g. androidMessageTitle reads
        // "message_title", so renaming either side breaks the mapping.
        payload.androidMessageTitle = intent.getStringExtra("message_title");
        payload.androidCollapseKey = intent.getStringExtra("collapse_key");
        payload.androidLargeIconUrl = intent.getStringExtra("large_icon_url");
        payload.androidLargeIconName = intent.getStringExtra("large_icon_name");
        payload.androidSmallIconName = intent.getStringExtra("small_icon_name");
        return payload;
    }

    public String getMessage() {
        return message;
    }

    public Integer getTimeToLive() {
        return timeToLive;
    }

    public String getIOSCategory() {
        return iOSCategory;
    }

    public Integer getIOSBadgeNumber() {
        return iOSBadgeNumber;
    }

    public String getIOSSoundPath() {
        return iOSSoundPath;
    }

    public String getAndroidMessageTitle() {
        return androidMessageTitle;
    }

    public String getAndroidCollapseKey() {
        return androidCollapseKey;
    }

    public String getAndroidLargeIconName() {
        return androidLargeIconName;
    }

    public String getAndroidLargeIconUrl() {
        return androidLargeIconUrl;
    }

    public String getAndroidSmallIconName() {
        return androidSmallIconName;
    }

    public String getExtras() {
        return extras;
    }
}
