/*
 * Turns an ErrorCode and message into an error JSON string built by ErrorJsonBuilder, then into
 * bytes. The bytes are delivered through the callback's onError with the code's HTTP status and
 * null headers. A null callback is silently ignored.
 */
package unnamed;

import org.json.JSONObject;

/**
 * エラーレスポンスをdelegateに送る処理の共通化クラス
 */
public final class ErrorSender {
    /**
     * Shorthand that reports the message as ErrorCode.INTERNAL_CLIENT_ERROR.
     */
    public static void sendError(ResponseCallback delegate, String message) {
        sendError(delegate, ErrorCode.INTERNAL_CLIENT_ERROR, message);
    }

    public static void sendError(ResponseCallback delegate, ErrorCode code, String message) {
        if (delegate == null) {
            // 何もしない
            return;
        }

        int httpStatus = code.getHttpStatus();
        String json = ErrorJsonBuilder.build(code.getCode(), message);
        byte[] data = ByteUtil.stringToBytes(json);
        delegate.onError(httpStatus, null, data);
    }

    /**
     * Variant that passes a JSON object, instead of a message, to ErrorJsonBuilder.
     */
    public static void sendErrorWithJson(ResponseCallback delegate, ErrorCode code, JSONObject json) {
        if (delegate == null) {
            // 何もしない
            return;
        }

        int httpStatus = code.getHttpStatus();
        code.getHttpStatus();
        String errorCode = code.getCode();
        String stringData = ErrorJsonBuilder.build(errorCode, json, null);
        byte[] data = ByteUtil.stringToBytes(stringData);
        delegate.onError(httpStatus, null, data);
    }
}
