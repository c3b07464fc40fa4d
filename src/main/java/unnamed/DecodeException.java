/*
 * Checked wrapper whose package-private constructor keeps the original cause.
 */
package unnamed;

/**
 * Thrown by Base64Decoder for text that is not Base64.
 */
public class DecodeException extends Exception {
	DecodeException(Throwable cause) {
		super(cause);
	}
}
