package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x request error: what the Graph server (or the connection) answered when a
 * request failed, with the HTTP status (-1 when no answer came) and the body or the failure.
 */
public final class FacebookRequestError {
    private final int requestStatusCode;
    private final String errorMessage;

    FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // The SDK's string also shows the error code and the error type, which this stub does not
        // have.
        return "{HttpStatus: " + requestStatusCode + ", errorMessage: " + errorMessage + "}";
    }
}
