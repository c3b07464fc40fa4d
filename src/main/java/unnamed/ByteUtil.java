/*
 * Static UTF-8 helpers plus EMPTY, a shared zero-length array.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions between bytes and text, shared by the request and response code.
 */
public final class ByteUtil {
    public static final byte[] EMPTY = new byte[0];

    private ByteUtil() {
    }

    /**
     * Error bodies may be missing, so null gives an empty string.
     */
    public static String bytesToString(byte[] bytes) {
        // Decoding uses UTF-8 in both directions, so stringToBytes then bytesToString returns the
        // original text.
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        // Unlike bytesToString there is no null check, so a null text throws NullPointerException.
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Joins the numbers with the separator, e.g. {1,2,3} and "," give "1,2,3".
     */
    public static String join(int[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        // An empty array gives an empty string and one value gives it alone, e.g. {7} gives "7"
        // with no separator.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
