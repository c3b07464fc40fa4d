/*
 * Turns a broadcast into a status-bar notification built from the intent's Ticker, Title and Text
 * extras, with sound, vibration and lights; tapping it opens splash.
 */
package com.obtarel.a12020573;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class local_notification_receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notify_intent = new Intent(context, splash.class);
        // Request code 0 and no flags, so every notification from this receiver shares one
        // PendingIntent to splash.
        PendingIntent content_intent = PendingIntent.getActivity(context, 0, notify_intent, 0);
        NotificationCompat.Builder notify_builder = new NotificationCompat.Builder(context.getApplicationContext());
        notify_builder.setTicker(intent.getStringExtra("Ticker"));
        notify_builder.setContentTitle(intent.getStringExtra("Title"));
        notify_builder.setContentText(intent.getStringExtra("Text"));
        notify_builder.setWhen(System.currentTimeMillis());
        notify_builder.setSmallIcon(R.drawable.icon);
        notify_builder.setContentIntent(content_intent);
        notify_builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        NotificationManager notify_mng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id defaults to 0 when missing; a broadcast reusing an id replaces the notification
        // already shown under it.
        int id = intent.getIntExtra("Id", 0);
        notify_mng.notify(id, notify_builder.build());
    }
}
