/*
 * Turns incoming push payloads into messages the user can see. In the foreground the message extra
 * is shown as a centered toast. In the background a status-bar notification is built whose tap
 * relaunches the app's launch activity with the tap event action and the message and extras
 * strings. The small icon comes from a chain of drawable lookups, and the large icon comes either
 * from a URL downloaded on an AsyncTask or from a named drawable. Notifications with a collapse
 * key share one slot per key, while the rest get ids from a static counter shared by all
 * instances.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

public class PushNotificationReceiver implements SakashoPushNotificationReceiver.Listener {

    private static final String LOG_TAG = PushNotificationReceiver.class.getSimpleName();
    /**
     * Shared by every instance and changed only inside the synchronized nextNotificationId, so
     * concurrent receipts never get the same id.
     */
    private static int notificationCounter = 0;

    /**
     * With a collapse key the id is fixed at 0 and the key becomes the notify tag, so a later
     * payload with the same key replaces the earlier notification. Without a key the ids run 1, 2,
     * 3 and so on, so each notification stays separate; after Integer.MAX_VALUE the increment
     * wraps to Integer.MIN_VALUE.
     */
    private static synchronized int nextNotificationId(String collapseKey) {
        if (collapseKey != null) {
            return 0;
        }
        return ++notificationCounter;
    }

    @Override
    public void onForegroundReceived(Context context, Intent intent) {
        // Shows the message as a toast while the app is in the foreground
        Bundle extras = intent.getExtras();

        // The intent must carry an extras bundle, since it is dereferenced directly; the toast
        // text is its "message" string.
        Toast toast = Toast.makeText(context, extras.getString("message"), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();


    }

    @Override
    public void onBackgroundReceived(final Context context, Intent intent) {
        // As in the foreground path, an extras bundle is required here.
        final Bundle extras = intent.getExtras();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creates an Intent for the Activity
        Intent notifyIntent =
            context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setAction(SakashoPushNotificationReceiver.getTapEvent()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("message", extras.getString("message"))
                .putExtra("extras", extras.getString("extras"));
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
            PendingIntent.getActivity(
                context,
                (int) System.currentTimeMillis(),
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );

        // getIdentifier returns 0 when no drawable has the name, which is why each later lookup
        // runs only while the id is still 0. For example, a payload naming a missing "star" icon
        // yields 0, and if "icon" exists, that drawable is used and the remaining names are
        // skipped.
        int smallIconId = 0;
        if (extras.getString("small_icon_name") != null) {
            smallIconId = context.getResources().getIdentifier(
                extras.getString("small_icon_name"), "drawable", context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier(
                "icon", "drawable", context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier(
                "app_icon", "drawable", context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier(
                "ic_launcher", "drawable", context.getPackageName());
        }

        // setAutoCancel removes the notification when tapped, and DEFAULT_ALL requests the default
        // sound, vibration and lights; the message text serves as both the ticker and the body.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setWhen(System.currentTimeMillis())
            // notification icon
            .setSmallIcon(smallIconId)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setTicker(extras.getString("message")) // status bar
            .setContentIntent(notifyPendingIntent)
            .setContentTitle(extras.getString("message_title")) // message content title
            .setContentText(extras.getString("message")); // message content

        final String collapseKey = PushNotifications.filterCollapseKey(extras.getString("collapse_key"));
        // The tag and id are fixed before branching, so the delayed and the immediate notify calls
        // post to the same slot.
        final int notificationId = nextNotificationId(collapseKey);

        if (extras.getString("large_icon_url") != null) {
            // The download runs off the main thread, and onPostExecute posts the notification
            // afterwards using the captured final builder, manager, tag and id.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                final protected Bitmap doInBackground(Void... params) {
                    return downloadBitmap(extras.getString("large_icon_url"));
                }

                @Override
                final protected void onPostExecute(Bitmap bitmap) {
                    // A null bitmap from a failed download is passed on as it is.
                    builder.setLargeIcon(bitmap);
                    notificationManager.notify(collapseKey, notificationId, builder.build());
                }
            }.execute();

        } else {
            // Unlike the small icon, the large icon has no fallback chain; without a name no large
            // icon is set.
            int largeIconId = 0;
            if (extras.getString("large_icon_name") != null) {
                largeIconId = context.getResources().getIdentifier(
                    extras.getString("large_icon_name"), "drawable", context.getPackageName());
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
            }
            notificationManager.notify(collapseKey, notificationId,builder.build());
        }
    }

    /**
     * Opens the URL, decodes the response stream into a bitmap and returns it. Any exception,
     * including a malformed URL, ends with null, and the finally block disconnects whenever a
     * connection was opened.
     */
    static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL (url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            // no icon for a malformed url
        } catch (Exception e) {
            // no icon when the download fails
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Tap intents delivered to an existing activity need no handling here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // ここでは何もしません
    }

}
