/*
 * Configures one process-wide HTTP client and issues API requests through it. initialize must run
 * first: it builds the pinned HTTPS client from a key store, attaches a persistent cookie store,
 * sets default headers and the base URL, resets the response cache and clears any stored session.
 * Each request object is then filled through its with* methods and dispatched by send or
 * sendDirect. Both answer from ResponseCache when they can; otherwise they pick the client call by
 * method code and wrap the callback in response handlers. The session helpers read and expire the
 * player_session_id cookie in the shared store.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builder for one API request. The client, base URL, cookie store and playerId are static,
 * shared by all requests and set by initialize.
 */
public class SakashoHttpRequest {
    private static String baseUrl;
    private static CookieStore sharedCookieStore;
    /**
     * Read into ApiLoginGate when send's Runnable runs, not when the request is built;
     * clearSession resets it to 0.
     */
    private static int playerId = 0;
    private static final char[] keystorePassword = "KEYSTORE_PASSWORD".toCharArray();
    private static final String logTag = SakashoHttpRequest.class.getSimpleName();
    private String path = null;
    /**
     * Method code, 0 by default, so a request with no withMethod call is sent as a GET.
     */
    private int method = 0;
    private Map<String, String> headers = new HashMap();
    /**
     * defaultBody is static, so it is set at class load before any instance exists, and every
     * request without withBody shares that one empty body.
     */
    private RequestBody body = defaultBody;
    private boolean cacheEnabled = false;
    private String cacheGroup = "_default";
    /**
     * Set only when initialize gets past its key store setup; send and sendDirect dispatch through
     * whatever value it holds.
     */
    private static HttpClient httpClient = null;
    private static final RequestBody defaultBody = new OctetStreamBody();

    public static void initialize(Context context, String gameId, String userAgent, String apiBaseUrl, byte[] trustedCertificates) {
        SakashoSystem.getLogger();
        new StringBuilder("initialize(").append(gameId).append(", ").append(userAgent).append(", ").append(apiBaseUrl).append(")");
        try {
            if (SakashoSystem.isDebugBuild()) {
                SakashoSystem.getLogger();
            } else {
                SakashoSystem.getLogger();
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(trustedCertificates);
            KeyStore trusted = KeyStore.getInstance("BKS");
            // The bytes must form a BKS store readable with keystorePassword; a bad stream or
            // password throws into the catch below.
            trusted.load(stream, keystorePassword);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", new CertificatePinningSocketFactory(trusted), 443));
            if (SakashoSystem.isDebugBuild()) {
                // Plain HTTP on port 80 is registered only for debug builds; in other builds the
                // client has only the https scheme.
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            }
            SakashoHttpRequest.httpClient = new HttpClient(registry);
        } catch (Exception e) {
            SakashoSystem.getLogger();
            // Returning here skips everything below, so the cookie store, default headers, base
            // URL and response cache keep their previous values.
            return;
        }
        sharedCookieStore = new PersistentCookieStore(context);
        HttpClient client = SakashoHttpRequest.httpClient;
        CookieStore cookieStore = sharedCookieStore;
        // Apache HttpClient reads the cookie store from this context attribute, so cookies set by
        // responses land in the persistent store that getPlayerSessionId and clearSession read.
        client.httpContext.setAttribute("http.cookie-store", cookieStore);
        client.setDefaultHeader("X-Sakasho-Gameid", gameId);
        // An absent uiid field yields an empty string, so the header value is empty rather than
        // null.
        String uiid = JsonUtil.optStringOr(DeviceInfo.toJson(context), "uiid", "");
        client.setDefaultHeader("X-Sakasho-UIID", uiid);
        HttpProtocolParams.setUserAgent(client.client.getParams(), userAgent);
        baseUrl = apiBaseUrl;
        ResponseCache.INSTANCE = new ResponseCache();
        // Must follow the cookie store assignment above, since clearSession reads its cookies from
        // sharedCookieStore.
        clearSession();
    }

    public static CookieStore getCookieStore() {
        return sharedCookieStore;
    }

    public final SakashoHttpRequest withPath(String path) {
        this.path = path;
        return this;
    }

    public final SakashoHttpRequest withMethod(int method) {
        this.method = method;
        return this;
    }

    public final SakashoHttpRequest withBody(RequestBody body) {
        this.body = body;
        return this;
    }

    /**
     * A null token adds nothing and leaves any token set earlier in place; a later non-null call
     * overwrites it in the map.
     */
    public final SakashoHttpRequest withCdrfToken(String token) {
        if (token != null) {
            this.headers.put("X-Sakasho-CDRFToken", token);
        }
        return this;
    }

    public final SakashoHttpRequest withCache(boolean enableCache) {
        this.cacheEnabled = enableCache;
        return this;
    }

    public final SakashoHttpRequest withCacheGroup(String cacheGroup) {
        this.cacheGroup = cacheGroup;
        return this;
    }

    public final SakashoHttpRequest withActiveGameId(String gameId) {
        if (gameId != null) {
            this.headers.put("X-Sakasho-Active-Gameid", gameId);
        }
        return this;
    }

    /**
     * Returns null rather than an empty array when no header was added; the HashMap leaves the
     * header order unspecified.
     */
    private Header[] buildHeaders() {
        if (this.headers.size() > 0) {
            List<Header> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                list.add(new BasicHeader(entry.getKey(), entry.getValue()));
            }
            return (Header[]) list.toArray(new Header[0]);
        }
        return null;
    }

    /**
     * The key is the path, a newline, then the body text: path "/v1/items" with body text "{}"
     * gives "/v1/items", a newline and "{}". Method and headers are not part of it, so a GET and a
     * POST with the same path and body share one cache entry.
     */
    private String buildCacheKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.path);
        if (this.body != null) {
            builder.append('\n').append(this.body.getBodyText());
        }
        return builder.toString();
    }

    /**
     * Wraps the callback in ApiLoginGate with the current playerId. sendDirect skips the gate
     * and is what the token endpoints in SakashoPlayerAuth use.
     */
    public final void send(final ResponseCallback callback) {
        // The cache lookup, handler setup and client call all happen in this Runnable, which is
        // run via SakashoSystem.runOnUiThread.
        SakashoSystem.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ResponseCallback gate = new ApiLoginGate(callback, SakashoHttpRequest.this, SakashoHttpRequest.playerId);
                SakashoSystem.getLogger();
                if (cacheEnabled) {
                    // A cache hit also goes through the gate, so login gating applies to cached
                    // answers, and neither a network request nor the cancellation check happens.
                    byte[] resultFromCache = ResponseCache.INSTANCE.get(cacheGroup, buildCacheKey());
                    if (resultFromCache != null) {
                        SakashoSystem.getLogger();
                        gate.onSuccess(resultFromCache);
                        return;
                    }
                }
                String url = SakashoHttpRequest.baseUrl + path;
                BaseResponseHandler handler = new CallbackResponseHandler(gate);
                if (cacheEnabled) {
                    // CacheResponseHandler wraps the callback handler and receives the response
                    // first, with the same group and key used for the lookup above.
                    handler = new CacheResponseHandler(cacheGroup, buildCacheKey(), handler);
                }
                SakashoSystem.getLogger();
                SakashoSystem.getLogger();
                if (url.charAt(4) != 's') {
                    SakashoSystem.getLogger();
                    return;
                }
                // Codes match HttpMethod: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 PATCH. PATCH travels
                // as a POST carrying X-HTTP-Method-Override.
                switch (method) {
                    case 0:
                        httpClient.get(null, url, buildHeaders(), null, handler);
                        return;
                    case 1:
                        httpClient.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), handler);
                        return;
                    case 2:
                        httpClient.put(null, url, buildHeaders(), body.getEntity(), body.getContentType(), handler);
                        return;
                    case 3:
                        httpClient.delete(null, url, buildHeaders(), handler);
                        return;
                    case 4:
                        // Put into this request's own header map, so the override header stays on
                        // the object after the call.
                        headers.put("X-HTTP-Method-Override", HttpMethod.nameOf(method));
                        httpClient.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), handler);
                        return;
                    default:
                        // Thrown inside the Runnable rather than from send itself; the callback is
                        // not invoked.
                        throw new RuntimeException("Unsupported http method: " + method);
                }
            }
        });
    }

    /**
     * Mirrors send step for step, except that the callback is used as is; a change to caching, the
     * URL check or method dispatch has to be made in both.
     */
    public final void sendDirect(final ResponseCallback callback) {
        SakashoSystem.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ResponseCallback gate = callback;
                SakashoSystem.getLogger();
                if (cacheEnabled) {
                    byte[] resultFromCache = ResponseCache.INSTANCE.get(cacheGroup, buildCacheKey());
                    if (resultFromCache != null) {
                        SakashoSystem.getLogger();
                        gate.onSuccess(resultFromCache);
                        return;
                    }
                }
                String url = SakashoHttpRequest.baseUrl + path;
                BaseResponseHandler handler = new CallbackResponseHandler(gate);
                if (cacheEnabled) {
                    handler = new CacheResponseHandler(cacheGroup, buildCacheKey(), handler);
                }
                SakashoSystem.getLogger();
                SakashoSystem.getLogger();
                if (url.charAt(4) != 's') {
                    SakashoSystem.getLogger();
                    return;
                }
                switch (method) {
                    case 0:
                        httpClient.get(null, url, buildHeaders(), null, handler);
                        return;
                    case 1:
                        httpClient.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), handler);
                        return;
                    case 2:
                        httpClient.put(null, url, buildHeaders(), body.getEntity(), body.getContentType(), handler);
                        return;
                    case 3:
                        httpClient.delete(null, url, buildHeaders(), handler);
                        return;
                    case 4:
                        headers.put("X-HTTP-Method-Override", HttpMethod.nameOf(method));
                        httpClient.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), handler);
                        return;
                    default:
                        throw new RuntimeException("Unsupported http method: " + method);
                }
            }
        });
    }

    public static final class HttpMethod {
        /**
         * Indexed by method code, so the array order must match the switch cases in send and
         * sendDirect.
         */
        private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE", "PATCH"};

        /**
         * Out-of-range codes, such as 5 or -1, give null.
         */
        public static String nameOf(int method) {
            if (method >= 0 && method < METHOD_NAMES.length) {
                return METHOD_NAMES[method];
            }
            return null;
        }
    }

    /**
     * Returns the value of the first cookie named player_session_id, URL-decoded as UTF-8, or null
     * when there is none. For example, "a%2Bb" becomes "a+b", and a literal '+' becomes a space.
     */
    public static String getPlayerSessionId() {
        List<Cookie> cookies = getCookies();
        int size = cookies.size();
        for (int i = 0; i < size; i++) {
            Cookie cookie = cookies.get(i);
            if ("player_session_id".equals(cookie.getName())) {
                try {
                    return URLDecoder.decode(cookie.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform is required to support UTF-8, so this branch cannot run.
                    throw new RuntimeException("Can't happen!", e);
                }
            }
        }
        return null;
    }

    public static void setPlayerId(int id) {
        playerId = id;
    }

    public static int getPlayerId() {
        return playerId;
    }

    /**
     * Replaces the first player_session_id cookie with an empty one expiring at epoch 0, matching
     * its domain and path. The login session id and playerId are reset even when no such cookie
     * exists.
     */
    public static void clearSession() {
        List<Cookie> cookies = getCookies();
        int size = cookies.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            Cookie cookie = cookies.get(i);
            if (!"player_session_id".equals(cookie.getName())) {
                i++;
            } else {
                SakashoSystem.getLogger();
                // Overwrite the session cookie with an already expired one
                BasicClientCookie clearedCookie = new BasicClientCookie("player_session_id", "");
                // Copying domain and path gives the replacement the same name, domain and path as
                // the stored cookie it stands in for.
                clearedCookie.setDomain(cookie.getDomain());
                clearedCookie.setPath(cookie.getPath());
                clearedCookie.setExpiryDate(new Date(0L));
                sharedCookieStore.addCookie(clearedCookie);
                // Only the first match is replaced; any other player_session_id cookies with a
                // different domain or path remain in the store.
                break;
            }
        }
        SakashoLogin.updateSessionId("");
        playerId = 0;
    }

    private static List<Cookie> getCookies() {
        return sharedCookieStore.getCookies();
    }
}
