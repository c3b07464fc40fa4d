/*
 * Holds the process-wide state of the SDK and its set-up, all through static members. The static
 * block loads the native library, and initialize then builds the main and worker handlers,
 * migrates preferences and records game ids. It also configures the HTTP layer and, after a
 * successful login set-up, prepares payment, push and the settings callbacks. Three game ids
 * decide where values are stored: the base id, an override and the final id. Settings are fetched
 * on the UI thread, with a retry after network errors. reset releases the handlers, worker thread,
 * activity and ids.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ralnevan.android.Ralnevan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResponseCallback;
import unnamed.SakashoHttpRequest;
import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.LogSink;
import unnamed.NoopLogHandler;
import unnamed.NoopLogSink;
import unnamed.PaymentManager;
import unnamed.PushNotifications;
import unnamed.SakashoPlayerAuth;
import unnamed.SettingsApi;
import unnamed.SettingsApi.SettingsCallback;
import unnamed.WebUrlApi;

public class SakashoSystem {

    private static final String logTag = SakashoSystem.class.getSimpleName();

    /**
     * 通常ロガー。
     */
    private static LogSink logger;

    /**
     * メイン・スレッドのハンドラー。
     */
    private static Handler mainHandler;

    /**
     * バックグラウンド処理のワーカー・スレッド。
     */
    private static HandlerThread workerThread;

    /**
     * Bound to the looper of workerThread; replaced on every initialize and set to null by reset.
     */
    private static Handler workerHandler;

    /**
     * Cached from getSSSBaseURL at the API level given to initialize; reset does not clear it.
     */
    private static String sssBaseUrl;

    /**
     * Pushを有効とするかどうか
     */
    private static volatile boolean active = true;

    /**
     * Context for every preference read or write made through saveValueWithPrefix, getPrefValue
     * and removePrefValue; while it is null those return false or null.
     */
    private static Activity activity;

    /**
     * Suffix of the preference file that holds the list of game ids, and the id that
     * setGameIdOverride maps to null.
     */
    private static String baseGameId;

    private static String gameIdOverride;

    /**
     * Suffix of the file used by the game storage methods and the key checked in loadedGameIds;
     * while null, game values cannot be saved.
     */
    private static String finalGameId;

    /**
     * Ids whose settings have already been passed to every callback; loadSettingsTask skips them,
     * and initialize and reset empty the set.
     */
    private static Set<String> loadedGameIds = new HashSet<String>();

    static {
        // Every native method depends on this load; a failure is caught so class loading goes on,
        // but any later native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("sakasho");
        } catch (final UnsatisfiedLinkError e) {
            getLogger();
        }
    }

    private SakashoSystem() {
        // hide constructor
    }

    /**
     * UIスレッド上で Runnable を実行します。
     * 
     * 現在のスレッドがUIスレッドの場合には即座に Runnable の run() メソッドが実行されます。
     * 
     * そうでない場合は Handler#postDelayed(Runnable, long) を使ってUIスレッド上で実行されるようスケジューリングされます。
     * 
     * @param runnable
     *            UIスレッド上で実行したい Runnable
     */
    public static void runOnUiThread(final Runnable runnable) {
        runOnUiThreadDelayed(runnable, 0);
    }

    private static void runOnUiThreadDelayed(final Runnable runnable, final long delay) {
        // On the main thread the runnable runs at once and delay is ignored. Elsewhere mainHandler
        // must exist, so initialize must have run and reset must not have run since.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * UIスレッド上で Runnable を実行し、その完了を待ち受けます。
     * 
     * 現在のスレッドがUIスレッドの場合には即座に Runnable の run() メソッドが実行されます。
     * 
     * そうでない場合は Handler#post(Runnable) を使ってUIスレッド上で実行されるようスケジューリングされます。
     * 
     * @param runnable
     *            UIスレッド上で実行したい Runnable
     */
    public static void runOnUiThreadAndWait(final Runnable runnable) {
        // Running inline on the UI thread is required: posting and then waiting there would block
        // the looper that must run the task, so the wait would never end.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // The latch is released in finally, so the caller wakes even when the runnable throws;
            // that exception surfaces on the UI thread, not in the caller.
            final CountDownLatch latch = new CountDownLatch(1);
            mainHandler.post(new Runnable() {
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            try {
                // On interrupt the wait ends early and the method returns while the runnable may
                // still be queued or running.
                latch.await();
            } catch (final InterruptedException e) {
                getLogger();
            }
        }
    }

    private static native void setCommonKey(String commonKey);

    public static native String getBuildId();

    public static native boolean isDebugBuild();

    public static native boolean isOnUnity();

    public static native boolean dependsOnRalnevan();

    /**
     * API のベース URL を返します。
     * 
     * @param level
     *            API レベル
     * @return API のベース URL
     */
    static native String getApiBaseURL(final int level);

    static native String getSSSBaseURL(final int level);

    /**
     * emojiのマップを返します。
     * 
     * @param level
     *            API レベル
     * @return emojiのマップ
     */
    private static native byte[] getEmojiMap(final int level);

    /**
     * A single shared task, always run on the UI thread. A null finalGameId is never added to
     * loadedGameIds, so every run without a final id fetches again.
     */
    private static final Runnable loadSettingsTask = new Runnable() {
        public void run() {
            if (!loadedGameIds.contains(finalGameId)) {
                SettingsApi.getSettings(new ResponseCallback() {

                    @Override
                    public void onSuccess(final byte[] responseBody) {
                        final String body = ByteUtil.bytesToString(responseBody);
                        getLogger();
                        try {
                            // All callbacks receive the same object in list order, and the id is
                            // recorded only after all of them return; a JSONException stops the
                            // remaining callbacks and leaves the id unrecorded, so a later run
                            // fetches again.
                            final JSONObject json = new JSONObject(body);
                            for (final SettingsCallback callback : settingsCallbacks) {
                                getLogger();
                                callback.handle(json);
                            }
                            if (finalGameId != null) {
                                loadedGameIds.add(finalGameId);
                            }
                        } catch (final JSONException e) {
                            getLogger();
                        }
                    }

                    @Override
                    public void onError(final int responseCode, final String errorCode, final byte[] responseBody) {
                        // Only a network error schedules the same task again, 2000 ms later and
                        // with no retry limit; a missing session and all other errors end the
                        // attempt.
                        if (ErrorCode.SESSION_NOT_FOUND.getCode().equals(errorCode)) {
                            getLogger();
                        } else if (ErrorCode.NETWORK_ERROR.getCode().equals(errorCode)) {
                            loadSettingsDelayed(2000);
                        } else {
                            getLogger();
                        }
                    }

                    @Override
                    public int getCallId() {
                        return 0;
                    }
                });
            }
        }
    };

    /**
     * Sakasho を初期化します。
     * 
     * @param activity
     *            呼び出し元のアクティビティ
     * @param platform
     *            プラットフォームID
     * @param sdkVersion
     *            Sakasho SDKのバージョン
     * @param apiLevel
     *            APIレベル
     * @param baseGameId
     *            {@link #getBaseGameId()} で利用できるBASE GAME ID
     * @param commonKey
     *            CommonKey
     * @return 処理に成功すれば true を返す。
     */
    public static boolean initialize(final Activity activity, final String platform, final String sdkVersion,
        final int apiLevel, final String baseGameId, final String commonKey) {
        getLogger();
        // Discards any logger set through setLogger; the next getLogger call builds the default
        // again.
        logger = null;

        final String buildId = getBuildId();
        getLogger();

        // This refusal comes before any state changes, so an earlier set-up stays as it was.
        if (isDebugBuild() && apiLevel == 1) {
            getLogger();
            return false;
        }

        mainHandler = new Handler(Looper.getMainLooper());
        // On re-initialization the old looper is quit, which drops its pending messages, and only
        // the new thread stays running.
        if (workerThread != null) {
            workerThread.quit();
        }
        workerThread = new HandlerThread("workder");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // Must be assigned before saveGameId below, which writes through this activity.
        SakashoSystem.activity = activity;
        final SharedPreferences prefs = getPrefs(SakashoSystem.activity, baseGameId);
        // Migration runs only while the base id's file is empty, and it clears the legacy file.
        // For example, base id "A" gets all legacy entries, and a later base id "B" then finds the
        // legacy file empty.
        if (prefs.getAll().isEmpty()) {
            // マイグレーション処理
            final SharedPreferences legacyPrefs = SakashoSystem.activity.getSharedPreferences("sakasho_pref", Context.MODE_PRIVATE);
            migratePrefs(legacyPrefs, prefs);
        }

        SakashoSystem.baseGameId = baseGameId;
        // The override and final id from an earlier session no longer apply to the new base id.
        gameIdOverride = null;
        finalGameId = null;
        // The first call lists the base id in the shared file named with prefix "", and the second
        // lists it in the base id's own file. For base id "G1", both "sakasho_pref_" and
        // "sakasho_pref_G1" end up with "G1", and a repeated initialize adds nothing.
        saveGameId(baseGameId, "");
        saveGameId(baseGameId, baseGameId);

        // ライブラリの設定を更新する
        getLogger();
        setCommonKey(commonKey);

        // API アクセス
        getLogger();
        final Context context = activity.getApplicationContext();
        final String ralnevan = dependsOnRalnevan() ? "-Ralnevan" : "";
        final PackageInfo packageInfo = getPackageInfo(context);
        final String packageVersion = packageInfo != null ? String.valueOf(packageInfo.versionCode) : "N/A";
        // For example, platform "p1", a Ralnevan build, SDK "1.0" and versionCode 12 give
        // "SakashoClient/Android-p1-Ralnevan/SDK:1.0/Client:12". Without package info the tail is
        // "Client:N/A".
        final String userAgent = "SakashoClient/Android-" + platform + ralnevan + "/SDK:" + sdkVersion + "/Client:"
            + packageVersion;
        getLogger();
        SakashoHttpRequest.initialize(
            context,
            baseGameId,
            userAgent,
            SakashoSystem.getApiBaseURL(apiLevel),
            SakashoSystem.getEmojiMap(apiLevel)
            );
        sssBaseUrl = SakashoSystem.getSSSBaseURL(apiLevel);

        // Emptying the set lets settings be fetched again after a re-initialization.
        loadedGameIds.clear();

        // When the login set-up fails, the API setup above is already done, but payment, push, settings
        // callbacks and the sequence are left untouched. On a first run settingsCallbacks stays
        // null, so loadSettings belongs only after a true return.
        if (!SakashoLogin.initialize()) {
            return false;
        }

        PaymentManager.createInstance();
        PushNotifications.isAvailable();

        WebUrlApi.updateQueryParameters(activity);

        // A fresh list is built on each successful initialize, and only non-null callbacks are
        // added; with none, loadSettings schedules nothing.
        settingsCallbacks = new ArrayList<SettingsCallback>();
        final SettingsCallback gameKeySettingsCallback = PaymentManager.createPublicKeyCallback();
        if (gameKeySettingsCallback != null) {
            settingsCallbacks.add(gameKeySettingsCallback);
        }
        final SettingsCallback pushNotificationsSettingsCallback = PushNotifications.createSenderIdCallback();
        if (pushNotificationsSettingsCallback != null) {
            settingsCallbacks.add(pushNotificationsSettingsCallback);
        }

        // Restarting at zero makes the next number from nextSequence 1.
        sequence = 0;
        synchronized (pendingIds) {
            pendingIds.clear();
        }

        return true;
    }

    /**
     * A read-modify-write of the JSON list under the class lock. The id is appended only when
     * absent, so order of first appearance is kept. Entries that cannot be read as strings are
     * skipped during the comparison.
     */
    private static synchronized void saveGameId(final String gameId, final String baseGameId) {
        final JSONArray gameIds = loadGameIds(baseGameId);
        for (int i = 0, n = gameIds.length(); i < n; ++i) {
            try {
                if (gameId.equals(gameIds.getString(i))) {
                    // 既にJSONに保存されていた
                    return;
                }
            } catch (final JSONException e) {
                getLogger();
            }
        }
        gameIds.put(gameId);
        saveValueWithPrefix(baseGameId, "sakasho_game_ids", gameIds.toString());
    }

    /**
     * A missing key and unparsable JSON both give an empty array, so the next save replaces a
     * corrupt list.
     */
    private static synchronized JSONArray loadGameIds(final String baseGameId) {
        String gameIdsJSON = getPrefValue(baseGameId, "sakasho_game_ids");
        if (gameIdsJSON == null) {
            gameIdsJSON = "[]";
        }
        JSONArray gameIds;
        try {
            gameIds = new JSONArray(gameIdsJSON);
        } catch (final JSONException e) {
            getLogger();
            gameIds = new JSONArray();
        }
        return gameIds;
    }

    /**
     * Returns the stored ids in order, leaving out unreadable entries; the array is empty when
     * nothing is stored or activity is null.
     */
    public static String[] getGameIds(final String baseGameId) {
        final JSONArray gameIds = loadGameIds(baseGameId);
        final List<String> array = new ArrayList<String>();
        for (int i = 0, n = gameIds.length(); i < n; ++i) {
            try {
                array.add(gameIds.getString(i));
            } catch (final JSONException e) {
                getLogger();
            }
        }
        return array.toArray(new String[0]);
    }

    public static String getBaseGameId() {
        return baseGameId;
    }

    public static synchronized String getGameIdOverride() {
        return gameIdOverride;
    }

    public static synchronized void setGameIdOverride(final String gameIdOverride) {
        // For base "G1", setting "G1" stores null and setting "G2" stores "G2". A logout then
        // always follows, and its outcome is ignored.
        SakashoSystem.gameIdOverride = (gameIdOverride != null && gameIdOverride.equals(baseGameId)) ? null : gameIdOverride;
        // ログアウト処理を行う
        SakashoLogin.logout(new ResponseCallback() {
            @Override
            public void onSuccess(final byte[] responseBody) { /* do nothing */ }

            @Override
            public void onError(final int responseCode, final String errorCode, final byte[] responseBody) { /* do nothing */ }

            @Override
            public int getCallId() {
                return 0;
            }
        });
    }

    /**
     * Same value as getFinalGameId.
     */
    public static String getGameId() {
        return getFinalGameId();
    }

    public static synchronized String getFinalGameId() {
        return finalGameId;
    }

    /**
     * A non-null id is added to the base id's list, which is what lets clearAllGameData reach it;
     * null only clears the field. loadedGameIds is left untouched.
     */
    public static synchronized void setFinalGameId(final String finalGameId) {
        getLogger();
        SakashoSystem.finalGameId = finalGameId;
        if (SakashoSystem.finalGameId != null) {
            saveGameId(finalGameId, baseGameId);
        }
    }

    public static Activity getActivity() {
        getLogger();
        return activity;
    }

    public static void disablePushNotifications() {
        getLogger();
        // The flag and the receiver are always switched together; volatile makes the new value
        // visible to other threads.
        active = false;
        // レシーバーを無効化
        SakashoPushNotificationReceiver.setActive(false);
    }

    public static void enablePushNotifications() {
        getLogger();
        active = true;
        // レシーバーを有効化
        SakashoPushNotificationReceiver.setActive(true);
    }

    /**
     * 通常ロガーを設定します (*)
     * 
     * (*) リリースモードで実行されているアプリで本メソッドを呼び出しても何も設定されません。
     */
    public static void setLogger(final LogSink logHandler) {
        // Release builds keep the default logger. A logger set here is also discarded by a later
        // initialize.
        if (isDebugBuild()) {
            logger = logHandler;
        } else {
            getLogger();
        }
    }

    /**
     * 全体で利用される通常のロガーを取得します。
     * 
     * ロガーが未設定の場合は、ビルド種別に応じた既定のロガーを生成して返します。
     * 
     * @return 通常のロガー
     */
    public static LogSink getLogger() {
        // The default depends on the build type, and it is created on first use or after
        // initialize discards the current logger.
        if (logger == null) {
            if (isDebugBuild()) {
                logger = new NoopLogHandler();
            } else {
                logger = new NoopLogSink();
            }
        }
        return logger;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getWorkerHandler() {
        return workerHandler;
    }

    public static void initializeRalnevan(final int mode, final String appKey, final String appSecret,
        final String apiVersion, final Activity activity) {
        // Does nothing unless built with Ralnevan. Otherwise it blocks the caller until
        // Ralnevan.initialize has run on the UI thread.
        if (!dependsOnRalnevan()) {
            getLogger();
            return;
        }
        runOnUiThreadAndWait(new Runnable() {
            public void run() {
                // Initialize Ralnevan
                Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.fromInt(mode), appKey, appSecret, apiVersion,
                    activity);
            }
        });
    }

    public static String getVersionName(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        // Missing package info yields "N/A", matching the client part of the user agent.
        return packageInfo != null ? packageInfo.versionName : "N/A";
    }

    private static PackageInfo getPackageInfo(final Context context) {
        try {
            // A missing package gives null, which callers turn into "N/A".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            getLogger();
            return null;
        }
    }

    private static SharedPreferences getPrefs(final Context context, final String baseGameId) {
        // The prefix "" gives the shared file "sakasho_pref_", which is a different file from the
        // legacy "sakasho_pref".
        return context.getSharedPreferences("sakasho_pref_" + baseGameId, Context.MODE_PRIVATE);
    }

    /**
     * Copies each legacy entry by its runtime type, commits the copy, and then clears the legacy
     * file; an empty legacy file writes nothing.
     */
    private static void migratePrefs(final SharedPreferences legacyPrefs, final SharedPreferences prefs) {
        getLogger();
        final Map<String, ?> allPairs = legacyPrefs.getAll();
        if (allPairs.isEmpty()) {
            getLogger();
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        for (final Map.Entry<String, ?> entry : allPairs.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            getLogger();
            if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean)value).booleanValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float)value).floatValue());
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer)value).intValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long)value).longValue());
            } else if (value instanceof String) {
                editor.putString(key, (String)value);
            } else {
                getLogger();
            }
        }
        editor.commit();
        getLogger();

        legacyPrefs.edit().clear().commit();
        getLogger();
    }

    public static String randomUuid() {
        // Each call returns a new random (version 4) UUID string.
        return UUID.randomUUID().toString();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // ゲーム固有ストレージ
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean saveGameValue(final String key, final String value) {
        // Without a final id: a save returns false, a get returns null, and a remove returns true
        // because nothing is stored.
        if (finalGameId == null) {
            getLogger();
            return false;
        }
        return saveValueWithPrefix(finalGameId, key, value);
    }

    public static String getGameValue(final String key) {
        if (finalGameId == null) {
            return null;
        }
        return getPrefValue(finalGameId, key);
    }

    public static boolean removeGameValue(final String key) {
        if (finalGameId == null) {
            getLogger();
            return true;
        }
        return removePrefValue(finalGameId, key);
    }

    /**
     * Clears every id's data without stopping at the first failure. An empty list counts as cleared.
     */
    public static boolean clearAllGameData() {
        // The ids come from the base id's list, which includes the base id and every final id that
        // was set.
        boolean cleared = true;
        final String[] gameIds = getGameIds(baseGameId);
        for (final String gameId : gameIds) {
            if (!clearGameData(gameId)) {
                cleared = false;
            }
        }
        return cleared;
    }

    public static boolean clearGameData(final String gameId) {
        // Clears the three stores for one id.
        final boolean transactionsRemoved = PaymentManager.clearPendingTransactions(gameId);
        final boolean registrationRemoved = PushNotifications.clearRegistration(gameId);
        final boolean playerRemoved = SakashoPlayerAuth.removeStoredPlayer(gameId);
        // All three removals are always called before being combined.
        return transactionsRemoved && registrationRemoved && playerRemoved;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // 共通ストレージ
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean saveSharedValue(final String key, final String value) {
        // Shared values live in "sakasho_pref_", the same file whose "sakasho_game_ids" key lists
        // the base ids.
        return saveValueWithPrefix("", key, value);
    }

    public static String getSharedValue(final String key) {
        return getPrefValue("", key);
    }

    public static boolean removeSharedValue(final String key) {
        return removePrefValue("", key);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // その他のストレージ
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean saveValueInContext(final Context context, final String key, final String value) {
        // Writes to the shared file through a caller-supplied context, so it works even while
        // activity is null.
        return writePreference(context, "", key, value);
    }

    public static boolean saveValueWithPrefix(final String prefix, final String key, final String value) {
        // Returns false when no activity is set.
        return writePreference(activity, prefix, key, value);
    }

    private static boolean writePreference(final Context context, final String prefix, final String key,
        final String value) {
        if (context == null) {
            return false;
        }
        final SharedPreferences prefs = getPrefs(context, prefix);
        final SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, so saving null is the same as removing it; commit writes
        // synchronously and reports success.
        if (value != null) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        return editor.commit();
    }

    /**
     * The first argument is any file suffix, not only a base id; the result is null when activity
     * is null or the key is absent.
     */
    public static String getPrefValue(final String baseGameId, final String key) {
        if (activity == null) {
            return null;
        }
        final SharedPreferences prefs = getPrefs(activity, baseGameId);
        return prefs.getString(key, null);
    }

    public static boolean removePrefValue(final String baseGameId, final String key) {
        if (activity == null) {
            return false;
        }
        final SharedPreferences prefs = getPrefs(activity, baseGameId);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // Returns the commit result, which is true even when the key was already absent.
        return editor.commit();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // 設定
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    private static List<SettingsCallback> settingsCallbacks;

    /**
     * Meant to run only after initialize has returned true; on the UI thread the task runs at
     * once, otherwise it is posted.
     */
    public static void loadSettings() {
        loadSettingsDelayed(0);
    }

    private static void loadSettingsDelayed(final long delay) {
        // An empty list means no settings request is ever made.
        if (settingsCallbacks.size() > 0) {
            runOnUiThreadDelayed(loadSettingsTask, delay);
        }
    }

    /**
     * Null before the first initialize.
     */
    public static String getSSSBaseUrl() {
        return sssBaseUrl;
    }

    /**
     * The last number issued; nextSequence updates it under the class lock.
     */
    private static int sequence;
    /**
     * Guarded by its own monitor, not the class lock.
     */
    private static Set<Integer> pendingIds = new HashSet<Integer>();

    public static synchronized int nextSequence() {
        // Pre-increment makes 1 the first value. After Integer.MAX_VALUE calls the value wraps to
        // a negative number, which addPendingId ignores.
        return ++sequence;
    }

    public static void addPendingId(final int sequence) {
        // Zero and negative numbers are never stored, so removePendingId returns false for them.
        if (sequence > 0) {
            synchronized (pendingIds) {
                pendingIds.add(Integer.valueOf(sequence));
            }
        }
    }

    public static boolean removePendingId(final int sequence) {
        synchronized (pendingIds) {
            // True only on the first removal of an id; repeated adds collapse into one entry.
            return pendingIds.remove(Integer.valueOf(sequence));
        }
    }

    /**
     * Quitting the worker thread drops its pending messages, and clearing activity makes storage
     * calls return false or null. settingsCallbacks, sequence, pendingIds, sssBaseUrl and logger
     * stay as they are until the next initialize.
     */
    public static void reset() {
        getLogger();

        mainHandler = null;
        workerHandler = null;

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }

        activity = null;

        loadedGameIds.clear();
        finalGameId = null;
        gameIdOverride = null;
        baseGameId = null;

        PaymentManager.shutdown();
    }
}
