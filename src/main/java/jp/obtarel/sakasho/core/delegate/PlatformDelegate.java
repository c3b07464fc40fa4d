/*
 * Delivers results to the native sendToPlatform under a fixed callbackId, turning each error into
 * an error JSON first. onError maps the message or body to a known ErrorCode where it can, and
 * drops cancelled calls.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ByteUtil;
import unnamed.ErrorCode;
import unnamed.ErrorJsonBuilder;
import unnamed.ResponseCallback;

/**
 * Forwards results to the native platform layer, keyed by callbackId. callId is what getCallId
 * returns.
 */
public class PlatformDelegate implements ResponseCallback {

    private static final String logTag = PlatformDelegate.class.getSimpleName();

    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.getLogger();
        }
    }

    /**
     * Identifies the receiver on the native side, and both sendToPlatform overloads receive it.
     */
    private int callbackId;
    private int callId;

    public PlatformDelegate(int callbackId, int callId) {
        this.callbackId = callbackId;
        this.callId = callId;
    }

    @Override
    public final void onSuccess(byte[] body) {
        SakashoSystem.getLogger();
        sendToPlatform(callbackId, ByteUtil.bytesToString(body));
    }

    @Override
    public final void onError(int errorCode, String message, byte[] body) {
        SakashoSystem.getLogger();
        new StringBuilder("onError(").append(errorCode).append(", ").append(message).append(", ")
                .append(ByteUtil.bytesToString(body)).append(") called");
        // When the message or body names a known error, its HTTP status and code string replace
        // the given errorCode and message. Otherwise the originals are kept.
        ErrorCode errorInfo = ErrorJsonBuilder.findErrorCode(
                ErrorJsonBuilder.extractErrorCode(message, body));
        if (errorInfo != null) {
            errorCode = errorInfo.getHttpStatus();
            message = errorInfo.getCode();
        }
        // The check uses the status after any replacement. Cancelled calls are only logged and
        // never reach the platform.
        if (errorCode == ErrorCode.API_CALL_CANCELLED.getHttpStatus()) {
            SakashoSystem.getLogger();
        } else {
            sendToPlatform(
                    callbackId,
                    errorCode,
                    ErrorJsonBuilder.buildErrorJson(errorCode, message, null, body));
        }
    }

    @Override
    public final int getCallId() {
        return callId;
    }

    private static native void sendToPlatform(int callbackId, String resultJson);

    private static native void sendToPlatform(int callbackId, int errorCode, String errorJson);

}
