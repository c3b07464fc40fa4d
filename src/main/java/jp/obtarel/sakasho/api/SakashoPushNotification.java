package jp.obtarel.sakasho.api;

import android.content.Context;
import android.content.Intent;

import unnamed.ResponseCallback;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.PushNotificationAdapter;
import unnamed.PushNotifications;
import unnamed.ResultCallbackAdapter;

/**
 * Push Notification calls. Register a listener with {@link #setListener}, then call
 * {@link #acceptPushNotifications(SakashoSystem.OnSuccess, SakashoSystem.OnError)} to enable push notifications for the current user.
 */
public class SakashoPushNotification {

    /** no instance. */
    private SakashoPushNotification() {}

    /** Sets the listener for received push notifications.
     *
     * @param listener listener implemented with {@link jp.obtarel.sakasho.api.SakashoPushNotification.PushNotificationListener}
     */
    public static void setListener(PushNotificationListener listener) {
        // Each call wraps the given listener in a new adapter and passes it to PushNotifications.
        // Nothing here keeps the previous adapter.
        PushNotifications.setNotificationListener(new PushNotificationAdapter(listener));
    }

    public static void onNewIntent(Intent intent) {
        // The intent is forwarded unchanged; no filtering happens in this class.
        PushNotifications.handleIntent(intent);
    }

    /**
     * Blocks all push notifications.
     *
     * @param onSuccess called on success.
     * @param onError called on error
     * @return context
     */
    public static SakashoAPICallContext blockPushNotifications(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // Uses the same sequence pattern as the other calls: the context and the callback share
        // seq.
        PushNotifications.disablePush(callback);
        return context;
    }

    /**
     * Accepts all push notifications.
     *
     * @param onSuccess called on success.
     * @param onError called on error
     */
    public static void acceptPushNotifications(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        PushNotifications.enablePush(new ResultCallbackAdapter(onSuccess, onError, 0));
    }

    /**
     * Gets the Push Notification status of the user.
     *
     * @param onSuccess Called with the status.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext getPushNotificationStatus(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);
        // The status arrives only through onSuccess, tagged with the same seq as the returned
        // context.
        PushNotifications.checkPushStatus(callback);
        return context;
    }

    /**
     * Sends Push Notification to selected users.
     *
     * @param recipients Users to whom the Push Notification will be sent.
     * @param sakashoPushNotificationPayload Push Notification payload object; null reports an error through onError.
     * @param onSuccess Called back if the process is successful.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext sendPushNotification(
            int[] recipients,
            SakashoPushNotificationPayload sakashoPushNotificationPayload,
            SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);

        // A null payload is reported through onError with ILLEGAL_ARGUMENT, and nothing is sent.
        // The context is still returned, and the error carries its sequence number.
        if (sakashoPushNotificationPayload == null) {
            ErrorSender.sendError((ResponseCallback) callback, ErrorCode.ILLEGAL_ARGUMENT, null);
        } else {
            // recipients is forwarded without a null or empty check. The payload fields follow the
            // same order in all three send methods, so keep them aligned when a field is added.
            PushNotifications.sendPushToUsers(
                    recipients,
                    sakashoPushNotificationPayload.getMessage(),
                    sakashoPushNotificationPayload.getTimeToLive(),
                    sakashoPushNotificationPayload.getIOSCategory(),
                    sakashoPushNotificationPayload.getIOSBadgeNumber(),
                    sakashoPushNotificationPayload.getIOSSoundPath(),
                    sakashoPushNotificationPayload.getAndroidMessageTitle(),
                    sakashoPushNotificationPayload.getAndroidCollapseKey(),
                    sakashoPushNotificationPayload.getAndroidLargeIconName(),
                    sakashoPushNotificationPayload.getAndroidLargeIconUrl(),
                    sakashoPushNotificationPayload.getAndroidSmallIconName(),
                    sakashoPushNotificationPayload.getExtras(),
                    callback);
        }
        return context;
    }

    /**
     * Sends Push Notification to the user's friends.
     *
     * @param sakashoPushNotificationPayload Push Notification payload object; null reports an error through onError.
     * @param onSuccess Called back if the process is successful.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext sendPushNotificationToFriends(
            SakashoPushNotificationPayload sakashoPushNotificationPayload,
            SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);

        // Same null-payload rule as sendPushNotification.
        if (sakashoPushNotificationPayload == null) {
            ErrorSender.sendError((ResponseCallback) callback, ErrorCode.ILLEGAL_ARGUMENT, null);
        } else {
            // Same field order as sendPushToUsers, minus the recipient list.
            PushNotifications.sendPushToFriends(
                    sakashoPushNotificationPayload.getMessage(),
                    sakashoPushNotificationPayload.getTimeToLive(),
                    sakashoPushNotificationPayload.getIOSCategory(),
                    sakashoPushNotificationPayload.getIOSBadgeNumber(),
                    sakashoPushNotificationPayload.getIOSSoundPath(),
                    sakashoPushNotificationPayload.getAndroidMessageTitle(),
                    sakashoPushNotificationPayload.getAndroidCollapseKey(),
                    sakashoPushNotificationPayload.getAndroidLargeIconName(),
                    sakashoPushNotificationPayload.getAndroidLargeIconUrl(),
                    sakashoPushNotificationPayload.getAndroidSmallIconName(),
                    sakashoPushNotificationPayload.getExtras(),
                    callback);
        }
        return context;
    }

    /**
     * Sends Push Notification to all users of the App.
     *
     * @param sakashoPushNotificationPayload Push Notification payload object; null reports an error through onError.
     * @param onSuccess Called back if the process is successful.
     * @param onError Called if an error occurs
     * @return Sequence number and request of the call.
     */
    public static SakashoAPICallContext sendPushNotificationToAllUsers(
            SakashoPushNotificationPayload sakashoPushNotificationPayload,
            SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        int seq = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(seq);
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError, seq);

        // Same null-payload rule as sendPushNotification.
        if (sakashoPushNotificationPayload == null) {
            ErrorSender.sendError((ResponseCallback) callback, ErrorCode.ILLEGAL_ARGUMENT, null);
        } else {
            // Same field order as sendPushToUsers, minus the recipient list.
            PushNotifications.sendPushToAll(
                    sakashoPushNotificationPayload.getMessage(),
                    sakashoPushNotificationPayload.getTimeToLive(),
                    sakashoPushNotificationPayload.getIOSCategory(),
                    sakashoPushNotificationPayload.getIOSBadgeNumber(),
                    sakashoPushNotificationPayload.getIOSSoundPath(),
                    sakashoPushNotificationPayload.getAndroidMessageTitle(),
                    sakashoPushNotificationPayload.getAndroidCollapseKey(),
                    sakashoPushNotificationPayload.getAndroidLargeIconName(),
                    sakashoPushNotificationPayload.getAndroidLargeIconUrl(),
                    sakashoPushNotificationPayload.getAndroidSmallIconName(),
                    sakashoPushNotificationPayload.getExtras(),
                    callback);
        }
        return context;
    }

    /** Registers this device for receiving Push Notifications. */
    public static void registerPushNotificationSettings() {
        // Registration runs through PushNotifications.onResume. No callback or context is
        // involved, so this method reports no outcome to the caller.
        PushNotifications.onResume();
    }

    /**
     * Interface of Push Notification listener.
     */
    public interface PushNotificationListener {

        /**
         * Called when a Push Notification is received while the App is in the background.
         *
         * @param context The context in which the receiver is running.
         * @param pushNotificationPayload Received Push Notification payload.
         */
        void onBackgroundReceived(Context context, SakashoPushNotificationPayload pushNotificationPayload);

        /**
         * Called when a Push Notification is received while the App is in the foreground.
         *
         * @param context The context in which the receiver is running.
         * @param data Received Push Notification payload.
         */
        void onForegroundReceived(Context context, SakashoPushNotificationPayload data);

        /**
         * Called when the App is opened through a Push Notification intent.
         *
         * @param pushNotificationPayload Received Push Notification payload.
         */
        void onNewIntent(SakashoPushNotificationPayload pushNotificationPayload);

    }

}
