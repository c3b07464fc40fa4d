/*
 * Wraps another response handler and, on success, may store the body in ResponseCache before
 * passing the response on unchanged. Caching happens only when a key was given and a Cache-Control
 * header carries a max-age. The entry is filed under the given group and key, with an expiry of
 * now plus max-age seconds. Failures and uncacheable successes go straight to the wrapped handler.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.apache.http.Header;

public class CacheResponseHandler extends BaseResponseHandler {
    private static final Pattern CACHE_CONTROL_PATTERN = Pattern.compile("max-age=(\\d+)");
    private static final String TAG = CacheResponseHandler.class.getSimpleName();
    /**
     * Group and key under which a successful body is stored; a null key turns caching off.
     */
    private String group;
    private String key;
    private BaseResponseHandler delegate;

    /**
     * @param group    キャッシュのグループ
     * @param key      キャッシュのキー
     * @param delegate 処理を委譲するBaseResponseHandler
     */
    public CacheResponseHandler(String group, String key, BaseResponseHandler delegate) {
        this.group = group;
        this.key = key;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] body) {
        // キーが指定されている場合のみキャッシュする
        if (key != null) {
            // The name match is an exact, case-sensitive equals, and only the first matching
            // header is examined because every path through it breaks.
            for (Header header : headers) {
                if ("Cache-Control".equals(header.getName())) {
                    Long age;
                    String value = header.getValue();
                    try {
                        // find() searches anywhere in the value, so "public, max-age=60" yields 60
                        // and an expiry 60000 ms from now.
                        Matcher m = CACHE_CONTROL_PATTERN.matcher(value);
                        if (m.find()) {
                            age = Long.valueOf(m.group(1));
                        } else {
                            age = null;
                        }
                        // A Cache-Control header without max-age stops the search and the body is
                        // not cached.
                        if (age == null) {
                            break;
                        }
                    } catch (NumberFormatException e) {
                        SakashoSystem.getLogger();
                        new StringBuilder("Invalid Cache-Control header: ").append(value);
                        // A digit run too long for a long makes Long.valueOf throw; the response
                        // is then passed on without being cached.
                        break;
                    }
                    // Seconds are converted to milliseconds and added to the current time, which
                    // is the form ResponseCache.get compares against.
                    long expiresInMillis = System.currentTimeMillis() + age * 1000;
                    ResponseCache.INSTANCE.put(group, key, body, expiresInMillis);
                    break;
                }
            }
        }

        // 委譲
        delegate.onSuccess(statusCode, headers, body);
    }

    /**
     * Failures are never cached; they go straight to the wrapped handler.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        // 委譲
        delegate.onFailure(statusCode, headers, body, error);
    }
}
