/*
 * Keeps a BasicCookieStore in memory as the working set and mirrors it as one JSON array string in
 * a private preferences file. The constructor reads that string back once. Each of addCookie,
 * clearExpired and clear rewrites the whole array, while getCookies reads memory only.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store kept in the preferences, so cookies outlive the process. Adding a cookie replaces
 * the one with the same name, domain and path; an expired one is dropped.
 */
public class PersistentCookieStore implements CookieStore {
    /**
     * The one preference holding the whole cookie array.
     */
    private static final String KEY = "cookies";
    private final BasicCookieStore cookies = new BasicCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("sakasho_cookies", Context.MODE_PRIVATE);
        try {
            // A missing key reads as an empty array, so the first run loads no cookies.
            JSONArray stored = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject json = stored.getJSONObject(i);
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.getString("value"));
                // save leaves out a null domain or path, and optString with a null fallback turns
                // that absence back into null.
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                // save writes expiry only for cookies that have one, so its absence restores a
                // cookie with no expiry date, which clearExpired never removes.
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                // The inner store's addCookie, not this class's, so loading does not rewrite the
                // preference; an entry that has expired since it was saved is dropped here, but
                // stays stored until the next save.
                cookies.addCookie(cookie);
            }
        } catch (JSONException e) {
            // Unparsable text, or an entry without name or value, removes the whole stored array;
            // cookies already loaded from earlier entries stay in memory and are written again on
            // the next save.
            prefs.edit().remove(KEY).commit();
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // Synchronized, so each change and the save that records it happen together.
        cookies.addCookie(cookie);
        save();
    }

    @Override
    public List<Cookie> getCookies() {
        return cookies.getCookies();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        // Saved even when nothing was cleared.
        boolean cleared = cookies.clearExpired(date);
        save();
        return cleared;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        save();
    }

    /**
     * Rebuilds the full array from memory each time rather than patching the stored one.
     */
    private void save() {
        JSONArray stored = new JSONArray();
        try {
            for (Cookie cookie : cookies.getCookies()) {
                JSONObject json = new JSONObject();
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                // org.json's put with a null value leaves the key out, which the loader reads back
                // as null.
                json.put("domain", cookie.getDomain());
                json.put("path", cookie.getPath());
                if (cookie.getExpiryDate() != null) {
                    // Epoch milliseconds, read back with new Date(long).
                    json.put("expiry", cookie.getExpiryDate().getTime());
                }
                stored.put(json);
            }
        } catch (JSONException e) {
            throw new RuntimeException("Can't happen!", e);
        }
        // commit writes synchronously on the calling thread before returning.
        prefs.edit().putString(KEY, stored.toString()).commit();
    }
}
