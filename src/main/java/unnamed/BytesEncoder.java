/*
 * Static wrapper for android Base64 with NO_WRAP, so the output is one line without newlines.
 */
package unnamed;

import android.util.Base64;

/**
 * Text form of a request body. It only goes into response-cache keys, never on the wire.
 */
public final class BytesEncoder {
    private BytesEncoder() {
    }

    public static String encodeToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
