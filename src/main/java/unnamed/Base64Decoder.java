/*
 * Wraps android Base64 decoding so malformed input surfaces as the checked DecodeException instead
 * of an unchecked IllegalArgumentException.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 for the store's public key and purchase signatures.
 */
public final class Base64Decoder {
	public static byte[] decode(String text) throws DecodeException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new DecodeException(e);
		}
	}
}
