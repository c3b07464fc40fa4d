/*
 * Keeps a Google Cloud Messaging registration id for the app, along with flags stored as game
 * values: whether the player enabled push, which app version the server last registered, and the
 * sender id. initializeRegistration checks Play Services and reads the stored id through
 * getStoredRegistrationId. When that id is empty, it registers on a background task and persists
 * the result with storeRegistrationId. The static registrationLock couples these steps: its write
 * lock is taken on the UI thread before registering and released there by storeRegistrationId or
 * on failure, while getStoredRegistrationId waits up to 10 seconds on the read lock. A stored id
 * counts only while its saved app version matches the running versionCode.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.obtarel.sakasho.core.SakashoSystem;

public class PushRegistration {

    static final String LOG_TAG = PushRegistration.class.getSimpleName();

    /**
     * A ReentrantReadWriteLock write lock may only be unlocked by the thread holding it, which is
     * why every lock and unlock call is posted through runOnUiThread.
     */
    static ReentrantReadWriteLock registrationLock = new ReentrantReadWriteLock();
    /**
     * Holds the last id read or registered; it is an empty string when nothing valid is stored.
     */
    static String registrationId;
    static GoogleCloudMessaging gcmClient;

    private PushRegistration() {
    }

    /**
     * Returns true on every path, including no activity or no Play Services, so the result does
     * not report whether registration happened.
     */
    static boolean initializeRegistration() {

        SakashoSystem.getLogger();

        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            SakashoSystem.getLogger();
            return true;
        }

        // 1. Check device for Play Services APK.
        if (!checkPlayServices()) {
            SakashoSystem.getLogger();
            return true;
        }

        // Built here from the current activity; the background task recreates it only if it is
        // null by then.
        gcmClient = GoogleCloudMessaging.getInstance(activity);

        // 2. Get registration ID
        registrationId = getStoredRegistrationId();

        // 3. if ID not available start registration
        if (registrationId.isEmpty()) {
            SakashoSystem.getLogger();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        SakashoSystem.getLogger();
                        // held until storeRegistrationId, or the catch below, releases it
                        SakashoSystem.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                registrationLock.writeLock().lock();
                            } 
                        });
                        if (gcmClient == null) {
                            gcmClient = GoogleCloudMessaging.getInstance(SakashoSystem.getActivity());
                        }

                        // Blocks the background thread and registers with the sender id read from
                        // game values.
                        registrationId = gcmClient.register(getSenderId());

                        // Persist the regID - no need to register again.
                        storeRegistrationId(SakashoSystem.getActivity(), registrationId);

                    } catch (IOException ex) {
                        // registrationId keeps the empty value read earlier, and the write lock is
                        // released so waiting readers can proceed.
                        SakashoSystem.getLogger();
                        SakashoSystem.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // Released on the UI thread that took it, as storeRegistrationId does.
                                registrationLock.writeLock().unlock();
                            }
                        });
                    }
                    return null;
                }

            }.execute(null, null, null);
        }

        return true;
    }

    /**
     * True only when the game value is exactly "yes", as written by enablePlayerPush; after
     * disablePlayerPush removes it, the null lookup gives false.
     */
    public static boolean isPlayerPushEnabled() {
        String player_setting = SakashoSystem.getGameValue("sakasho_android_player_push_notification_key");
        return player_setting != null && player_setting.equals("yes");
    }

    /**
     * Compares the version saved by markServerRegistrationVersion with the current versionCode in
     * decimal form. For example, a stored "12" with versionCode 12 gives true, and after an update
     * to 13 it gives false. A missing activity or a missing value also gives false.
     */
    public static boolean isServerVersionCurrent() {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return false;
        }
        String server_version_in_gamevalue = SakashoSystem.getGameValue("sakasho_android_server_push_notification_version_key");
        if (server_version_in_gamevalue == null) {
            return false;
        }

        return server_version_in_gamevalue.equals(String.valueOf(getAppVersion(activity)));
    }

    /**
     * Returns false whenever Play Services is unavailable. A user-recoverable error shows the Play
     * Services error dialog on the UI thread, and any other error finishes the activity.
     */
    public static boolean checkPlayServices() {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return false;
        }

        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                SakashoSystem.getLogger();
                SakashoSystem.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The activity is fetched again because the dialog runs later on the UI
                        // thread.
                        Activity activity = SakashoSystem.getActivity();
                        GooglePlayServicesUtil.getErrorDialog(
                            resultCode, activity, 9000).show();
                    }
                });
            } else {
                SakashoSystem.getLogger();
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The read lock is only probed: it is acquired and released at once, so the call pauses while
     * a registration holds the write lock, then continues on timeout or interrupt alike. It
     * expects the version value saved alongside the id, because Integer.parseInt throws
     * NumberFormatException for a null or non-numeric string.
     */
    public static String getStoredRegistrationId() {
        // Wait up to 10 seconds for a running registration before accessing store
        try {
            if (registrationLock.readLock().tryLock(10, TimeUnit.SECONDS)) {
                registrationLock.readLock().unlock();
            }
        } catch (InterruptedException e) {
        }

        String registrationId = SakashoSystem.getSharedValue("sakasho_android_registration_id");
        if (registrationId == null) {
            SakashoSystem.getLogger();
            return "";
        }

        // A registration ID stored by another app version is treated as missing.
        int registeredVersion = Integer.parseInt(SakashoSystem.getSharedValue("sakasho_android_registration_id_app_version"));
        int currentVersion = getAppVersion(SakashoSystem.getActivity());
        if (registeredVersion != currentVersion) {
            SakashoSystem.getLogger();
            return "";
        }
        return registrationId;

    }

    /**
     * The && stops the version from being written when saving the id fails. The write lock is
     * released on the UI thread whatever the result, and IllegalMonitorStateException is caught
     * when that thread does not hold it, as happens when this is called outside a registration.
     */
    public static boolean storeRegistrationId(Context context, String regId) {

        SakashoSystem.getLogger();

        boolean result = SakashoSystem.saveValueInContext(context, "sakasho_android_registration_id", regId)
            && SakashoSystem.saveValueInContext(context, "sakasho_android_registration_id_app_version", String.valueOf(getAppVersion(context)));

        SakashoSystem.getLogger();

        SakashoSystem.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    registrationLock.writeLock().unlock();
                } catch (IllegalMonitorStateException ex) {
                    SakashoSystem.getLogger();
                }
            }
        });

        return result;
    }

    public static void enablePlayerPush() {
        SakashoSystem.saveGameValue("sakasho_android_player_push_notification_key", "yes");
    }

    public static void disablePlayerPush() {
        SakashoSystem.removeGameValue("sakasho_android_player_push_notification_key");
    }

    /**
     * Reads the versionCode of this package and turns NameNotFoundException into a
     * RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Can not happen, Could not get package name: " + e);
        }
    }

    /**
     * Copies the app version saved with the registration id into the game value that
     * isServerVersionCurrent compares against.
     */
    public static boolean markServerRegistrationVersion() {
        return SakashoSystem.saveGameValue("sakasho_android_server_push_notification_version_key",
            SakashoSystem.getSharedValue("sakasho_android_registration_id_app_version"));

    }

    public static boolean saveSenderId(String senderId) {
        return SakashoSystem.saveGameValue("sakasho_android_sender_id", senderId);
    }

    /**
     * Returns null when no sender id has been saved.
     */
    public static String getSenderId() {
        String senderId = SakashoSystem.getGameValue("sakasho_android_sender_id");

        return senderId;
    }

    public static boolean clearServerRegistrationVersion() {
        return SakashoSystem.removeGameValue("sakasho_android_server_push_notification_version_key");
    }

    /**
     * Removes the registration ID and its version from the shared values,
     * and three keys from the prefName preferences. It returns true only when every removal
     * reported true.
     */
    public static boolean clearRegistration(String prefName) {
        // every call is made, whatever the earlier results
        boolean result = SakashoSystem.removeSharedValue("sakasho_android_registration_id");
        result &= SakashoSystem.removeSharedValue("sakasho_android_registration_id_app_version");
        result &= SakashoSystem.removePrefValue(prefName, "sakasho_android_sender_id");
        result &= SakashoSystem.removePrefValue(prefName, "sakasho_android_player_push_notification_key");
        result &= SakashoSystem.removePrefValue(prefName, "sakasho_android_server_push_notification_version_key");
        return result;
    }

}
