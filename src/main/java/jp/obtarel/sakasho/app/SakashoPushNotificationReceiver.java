/*
 * Broadcast receiver for cloud messaging intents. Registration intents store a delivered
 * registration id via PushRegistration; message intents of the normal message type go to a
 * Listener, chosen as foreground or background by the static active flag that the app sets through
 * setActive. Taps on a notification arrive through the static onNewIntent and reach the same
 * listener. The listener and the flag are static, so they are shared by every receiver instance
 * and the static methods.
 */
package jp.obtarel.sakasho.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import unnamed.PushNotificationReceiver;
import unnamed.PushRegistration;

/**
 * Notice:
 * Setting AndroidManifest.xml is needed.
 *
 */
public final class SakashoPushNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = SakashoPushNotificationReceiver.class.getSimpleName();
    private static final String REGISTRATION_ACTION_TYPE = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String MESSAGE_ACTION_TYPE = "com.google.android.c2dm.intent.RECEIVE";

    public static final int C2DM_BASE_RECEIVER_NOTIFICATION_ID = 1;

    /**
     * Volatile so a value written by setActive on one thread is seen by onReceive on another;
     * false until set.
     */
    private static volatile boolean active;

    public interface Listener {
        void onForegroundReceived(Context context, Intent intent);
        void onBackgroundReceived(Context context, Intent intent);
        void onNewIntent(Intent intent);
    }

    /**
     * Null until setListener is called or the first message installs the default
     * PushNotificationReceiver.
     */
    private static Listener _listener = null;

    public static String getBroadcastAction() {
        // Built from the canonical class name, giving
        // "jp.obtarel.sakasho.app.SakashoPushNotificationReceiver.Result".
        return SakashoPushNotificationReceiver.class.getCanonicalName() + ".Result";
    }

    public static String getTapEvent() {
        // Action expected on a notification-tap intent; onNewIntent compares incoming actions
        // against it.
        return SakashoPushNotificationReceiver.class.getCanonicalName() + ".ACTION_TAP_ON_NOTIFICATION_AREA";
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Dispatch on the action: registration results and incoming messages are handled, any
        // other action is ignored.
        if (intent.getAction().equals(REGISTRATION_ACTION_TYPE)) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals(MESSAGE_ACTION_TYPE)) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // send errors are ignored
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    String deletedNumber = extras.getString("deleted_messages");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    handleMessage(context, intent);
                }
            }
        }
    }

    public static void setListener(Listener listener) {
        _listener = listener;
    }

    private void handleRegistration(Context context, Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        // The error extra is checked first, so an intent carrying both an error and a registration
        // id stores nothing.
        if (intent.getStringExtra("error") != null) {
            // Registration failed
        } else if (intent.getStringExtra("unregistered") != null) {
            // Unregistered: nothing to do
        } else if (registration != null) {
            PushRegistration.storeRegistrationId(context, registration);
        }
    }

    private void handleMessage(Context context, Intent intent) {
        // The default listener stays installed afterwards, so later messages and onNewIntent also
        // use it unless setListener replaces it.
        if (_listener == null) {
            // No listener set, fall back to the default one
            _listener = new PushNotificationReceiver();
        }
        // With active true the message takes the foreground path, otherwise the background path.
        if (active) {
            _listener.onForegroundReceived(context, intent);
        }
        else {
            _listener.onBackgroundReceived(context, intent);
        }
    }

    public static void onNewIntent(Intent intent)
    {
        if (getTapEvent().equals(intent.getAction())) {
            // Only taps without FLAG_ACTIVITY_NEW_TASK are forwarded; a tap is also dropped while
            // no listener has been set or installed yet.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                if (_listener != null) {
                    _listener.onNewIntent(intent);
                }
            }
        }
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
