/*
 * Checks SakashoPushNotificationReceiver against intents as the push service delivers them. After
 * pause, a message is posted as a system notification, and its tap intent is fed to
 * SakashoPushNotification.onNewIntent. After resume, the message goes to the listener, and a
 * registration intent stores its id.
 */
package jp.obtarel.sakasho.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obtarel.a12020573.push_notification_listener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.api.SakashoSystem;
import standin.FacadeTestBase;
import unnamed.PushRegistration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SakashoPushNotificationReceiverTest extends FacadeTestBase {
    @After
    public void dropListener() {
        // The listener is static, so it is cleared after each test.
        SakashoPushNotificationReceiver.setListener(null);
    }

    private static Intent message(String text) {
        // The message text, the title "news" and the extras {"stage":3} are the fields the
        // receiver turns into the notification and the payload.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text)
                .putExtra("message_title", "news").putExtra("extras", "{\"stage\":3}");
    }

    @Test
    public void inTheBackgroundAMessageIsNotifiedAndItsTapReachesTheListener() {
        initialize();
        SakashoSystem.pause();
        new SakashoPushNotificationReceiver().onReceive(activity, message("stage cleared"));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow of the notification manager lists what was posted, and exactly one
        // notification is expected.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("stage cleared", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("news", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        List<SakashoPushNotificationPayload> tapped = new ArrayList<>();
        SakashoPushNotification.setListener(new push_notification_listener() {
            @Override
            public void onNewIntent(SakashoPushNotificationPayload payload) {
                tapped.add(payload);
            }
        });
        // The intent saved in the posted notification's content intent is what a tap on it would
        // send.
        SakashoPushNotification.onNewIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals(1, tapped.size());
        assertEquals("stage cleared", tapped.get(0).getMessage());
        // The extras travel as the raw JSON string, not as a parsed object.
        assertEquals("{\"stage\":3}", tapped.get(0).getExtras());
    }

    @Test
    public void inTheForegroundAMessageGoesToTheListener() {
        initialize();
        SakashoSystem.resume();
        // With this listener set and the app resumed, the test expects a toast showing the message
        // text.
        SakashoPushNotification.setListener(new push_notification_listener());
        new SakashoPushNotificationReceiver().onReceive(activity, message("stage cleared"));
        assertEquals("stage cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRegistrationStoresTheId() {
        initialize();
        // A REGISTRATION intent's registration_id becomes the stored registration id.
        new SakashoPushNotificationReceiver().onReceive(activity,
                new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", PushRegistration.getStoredRegistrationId());
    }
}
