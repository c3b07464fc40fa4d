/*
 * Handles push messages delivered by the Sakasho library: one received in the background becomes a
 * status-bar notification that reopens the app, and one received in the foreground is shown as a
 * centered long toast. The notification passes the message and extras to the launch intent and is
 * keyed by the payload's collapse key. fetchImage downloads and decodes a bitmap from a URL,
 * returning null on any failure.
 */
package com.obtarel.a12020573;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;

public class push_notification_listener implements SakashoPushNotification.PushNotificationListener {

    private static String TAG = "PushNotificationListenerImpl";

    @Override
    public void onBackgroundReceived(Context context,
                                     SakashoPushNotificationPayload payload) {
        // デバイスの通知領域に通知を表示します。
        displayOnNotificationBar(context, payload);
    }

    @Override
    public void onForegroundReceived(Context context,
                                     SakashoPushNotificationPayload payload) {
        // 画面にトーストを表示します。
        displayOnMainView(context, payload);
    }

    /**
     * Left empty, so a payload arriving through a new intent produces no notification or toast.
     */
    @Override
    public void onNewIntent(SakashoPushNotificationPayload payload) {
    }

    /**
     * デバイスの通知領域に通知を表示します。
     *
     * @param context activity.
     * @param payload notification information.
     */
    @SuppressLint("NewApi")
    private void displayOnNotificationBar(Context context,
                                          SakashoPushNotificationPayload payload) {
        // Get a reference to the NotificationManager
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The launch activity receives the payload's message and extras under the keys message and
        // extra.
        Intent notificationIntent = context
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())
                .putExtra("message", payload.getMessage())
                .putExtra("extra", payload.getExtras());

        // The current time, truncated to int, is the request code, so notifications posted at
        // different moments get separate PendingIntents; FLAG_UPDATE_CURRENT replaces extras only
        // when codes match.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Starts at 0 so the first lookup always runs; drawables are tried as icon, then app_icon,
        // then ic_launcher, each later lookup running only while the earlier ones returned 0 (not
        // found).
        int icon = 0;
        if (icon == 0) {
            icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        }
        if (icon == 0) {
            icon = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
        }
        if (icon == 0) {
            icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(payload.getMessage())
                .setContentIntent(pendingIntent)
                .setContentTitle(payload.getAndroidMessageTitle())
                .setContentText(payload.getMessage());

        // The payload names the large icon, which is looked up among this app's drawables and
        // decoded into a bitmap.
        if (payload.getAndroidLargeIconName() != null) {
            int large_icon = context.getResources().getIdentifier(
                    payload.getAndroidLargeIconName(), "drawable", context.getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), large_icon);
            notificationBuilder.setLargeIcon(bitmap);
            // The tag is the collapse key and the id is fixed at 1, so a new push with the same
            // collapse key replaces the earlier notification instead of adding one.
            notificationManager.notify(payload.getAndroidCollapseKey(), 1, notificationBuilder.build());
        } else {
            notificationManager.notify(payload.getAndroidCollapseKey(), 1, notificationBuilder.build());
        }
    }

    /**
     * 画面にトーストを表示します。
     *
     * @param context phone application context
     * @param payload notification information.
     */
    private void displayOnMainView(Context context,
                                   SakashoPushNotificationPayload payload) {
        // 受信したペイロードの message を画面に表示します。
        Toast toast = Toast.makeText(context, payload.getMessage(),
                Toast.LENGTH_LONG);
        // toastを画面中央に表示する
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static Bitmap fetchImage(String urlStr) {
        URL imageURL;
        Bitmap bm = null;

        // Get Image from URL
        try {
            imageURL = new URL(urlStr);
            // Connects with default settings; any exception, including a malformed URL, leaves bm
            // null.
            HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            bm = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
        } catch (Exception e) {
        }

        return bm;
    }
}
