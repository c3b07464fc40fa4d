/*
 * Bridges the push-notification receiver's listener interface to a
 * SakashoPushNotification.PushNotificationListener. Each of the three callbacks turns the raw
 * Intent into a SakashoPushNotificationPayload with build, then forwards it to the matching
 * listener method. Foreground and background events also pass the Context through unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

public class PushNotificationAdapter implements SakashoPushNotificationReceiver.Listener {
    private static final String logTag = PushNotificationAdapter.class.getSimpleName();
    /**
     * Set once at construction and used by every callback below.
     */
    private final SakashoPushNotification.PushNotificationListener listener;

    public PushNotificationAdapter(SakashoPushNotification.PushNotificationListener pushNotificationListener) {
        this.listener = pushNotificationListener;
    }

    @Override
    public void onForegroundReceived(Context context, Intent intent) {
        this.listener.onForegroundReceived(context, SakashoPushNotificationPayload.build(intent));
    }

    @Override
    public void onBackgroundReceived(Context context, Intent intent) {
        this.listener.onBackgroundReceived(context, SakashoPushNotificationPayload.build(intent));
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.listener.onNewIntent(SakashoPushNotificationPayload.build(intent));
    }
}
