/*
 * Encodes text as UTF-8 percent escapes for URLs; the array form encodes each item separately and
 * then joins them.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes path segments and query values (a space becomes %20).
 */
public final class UrlEncoder {
    private UrlEncoder() {
    }

    /**
     * A null value (a JSON null token) gives an empty string.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // A literal plus in the input is already %2B, so the replace touches only spaces: "a+b
            // c" becomes "a%2Bb+c" and then "a%2Bb%20c".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }

    /**
     * Encodes each value and joins them with the separator left as it is, e.g. {"a b","c"} and ","
     * give "a%20b,c".
     */
    public static String encode(String[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        // An empty array gives an empty string, and a null item adds nothing between its
        // separators, e.g. {"a", null} with "," gives "a,".
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(encode(values[i]));
        }
        return builder.toString();
    }
}
