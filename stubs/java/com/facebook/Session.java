package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x session (the SDK is served only as an AAR whose dependencies do not
 * resolve; not the SDK's code). Opening for read and asking for publish permissions start the stand-in
 * LoginActivity for result (request code 0xface); its result, handed to onActivityResult, carries the access
 * token it issued and the permissions it granted (all that were asked). An open session's token and
 * permissions are kept in the app's preferences, so a later openActiveSession without login UI reopens it
 * until closeAndClearTokenInformation; saveSession/restoreSession carry a session across activity instances.
 * State changes reach the callbacks on the main thread.
 */
public class Session {
    static final int AUTHORIZE_ACTIVITY_CODE = 0xface;
    static final String EXTRA_TOKEN = "com.facebook.token";
    static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    private static final String SAVED_STATE = "com.facebook.Session.saved";
    private static final String CACHE = "com.facebook.Session.token";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        final Activity activity;
        List<String> permissions = Collections.emptyList();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public final OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }

    private static Session activeSession;

    private final SharedPreferences cache;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = Collections.emptyList();

    public Session(Context context) {
        // Unlike the SDK's constructor, this one needs no Facebook application ID in the app's
        // manifest.
        cache = context.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        if (cache.contains(EXTRA_TOKEN)) {
            state = SessionState.CREATED_TOKEN_LOADED;
            accessToken = cache.getString(EXTRA_TOKEN, null);
            permissions = new ArrayList<String>(cache.getStringSet(EXTRA_PERMISSIONS, new HashSet<String>()));
        }
    }

    public static final Session getActiveSession() {
        return activeSession;
    }

    public static final void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a session from the cached token, or through the login screen when allowLoginUI; else null. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, Collections.<String>emptyList(), callback);
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        return session;
    }

    public static final Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle) {
        // The caching strategy is ignored in this stub, while the SDK's restored session uses it
        // to cache its token.
        Bundle saved = bundle.getBundle(SAVED_STATE);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved.getString(SAVED_STATE));
        session.accessToken = saved.getString(EXTRA_TOKEN);
        session.permissions = saved.getStringArrayList(EXTRA_PERMISSIONS);
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public static final void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            Bundle saved = new Bundle();
            saved.putString(SAVED_STATE, session.state.name());
            saved.putString(EXTRA_TOKEN, session.accessToken);
            saved.putStringArrayList(EXTRA_PERMISSIONS, new ArrayList<String>(session.permissions));
            bundle.putBundle(SAVED_STATE, saved);
        }
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void openForRead(OpenRequest openRequest) {
        if (openRequest.callback != null) {
            addCallback(openRequest.callback);
        }
        // The SDK throws UnsupportedOperationException when openForRead is called on a session
        // that is already opening, open or closed. This stub has no such check, so in those states
        // it starts a fresh login.
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.OPENING, null);
            startLogin(openRequest.activity, openRequest.permissions);
        }
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        List<String> asked = new ArrayList<String>(permissions);
        asked.addAll(newPermissionsRequest.permissions);
        startLogin(newPermissionsRequest.activity, asked);
    }

    private void startLogin(final Activity activity, List<String> asked) {
        final Intent intent = new Intent(activity, LoginActivity.class).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(asked));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_CODE);
            }
        });
    }

    /** Takes the login screen's result: its token and permissions open the session (or update it when open). */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            accessToken = data.getStringExtra(EXTRA_TOKEN);
            permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            cache.edit().putString(EXTRA_TOKEN, accessToken).putStringSet(EXTRA_PERMISSIONS, new HashSet<String>(permissions)).apply();
            setState(isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        } else if (state == SessionState.OPENING) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt failed."));
        }
        return true;
    }

    public final void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public final void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public final void close() {
        if (state == SessionState.OPENING || state == SessionState.CREATED) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        } else if (!isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    public final void closeAndClearTokenInformation() {
        // Only the token cache is cleared here, whereas the SDK also clears the Facebook cookies
        // its login web view left behind.
        cache.edit().clear().apply();
        accessToken = null;
        close();
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> toCall;
        synchronized (callbacks) {
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        Request.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : toCall) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
