/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package jp.obtarel.sakasho.core.network;

/**
 * Thrown by the native cookResponse when a response body can't be decoded.
 */
public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}
