package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x session states (the SDK is served only as an AAR whose dependencies do not
 * resolve): the states the stand-in Session passes through.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    /**
     * Package-private in this stub; in the Facebook SDK, isOpened and isClosed are public.
     */
    boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    boolean isClosed() {
        return this == CLOSED || this == CLOSED_LOGIN_FAILED;
    }
}
