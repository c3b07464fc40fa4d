/*
 * Each constant is a name with a number. ApiError copies both, and JsonResponseHandler uses
 * SERVER_ERROR as the fallback code and SERVER_UNEXPECTED_RESPONSE for answers it cannot use.
 */
package com.ralnevan.android.ad.util;

/**
 * Error codes of the ad server and of the SDK's own requests. A code in the HTTP range is the
 * status it stands for; NETWORK_UNAVAILABLE is a transport failure with no status.
 */
public enum ErrorCode {
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    PERMISSION_DENIED(403),
    MISSING_DATA(404),
    INVALID_DATA(422),
    COMMON_APIINVALID_SESSION(440),
    COMMON_APIMETHOD_MISSING_ARGUMENT(460),
    COMMON_APIMETHOD_INVALID_ARGUMENT(461),
    COMMON_APIMETHOD_NOT_IMPLEMENTED(501),
    COMMON_APIMETHOD_NOT_SUPPORTED(405),
    /**
     * Negative, so it cannot clash with an HTTP status; JsonResponseHandler replaces it when an
     * HTTP failure supplies its own status.
     */
    NETWORK_UNAVAILABLE(-1),
    SERVER_DOWN(503),
    SERVER_ERROR(500),
    SERVER_UNEXPECTED_RESPONSE(502);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
