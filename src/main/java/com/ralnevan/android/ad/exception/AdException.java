/*
 * A checked exception with a message and an optional cause, e.g. thrown when AdSdk is not
 * initialized.
 */
package com.ralnevan.android.ad.exception;

/**
 * The SDK's checked exception.
 */
public class AdException extends Exception {
    public AdException(String message) {
        super(message);
    }

    public AdException(String message, Throwable cause) {
        super(message, cause);
    }
}
