/*
 * Adapts the internal ResponseCallback to a pair of SakashoSystem success and error callbacks, and
 * tags each instance with the call id it was created for.
 */
package unnamed;

import jp.obtarel.sakasho.api.SakashoError;
import jp.obtarel.sakasho.api.SakashoSystem;

public class ResultCallbackAdapter implements ResponseCallback {
    private static final String logTag = ResultCallbackAdapter.class.getSimpleName();
    private final SakashoSystem.OnSuccess successCallback;
    private final SakashoSystem.OnError errorCallback;
    private final int callId;

    public ResultCallbackAdapter(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError, int callId) {
        this.successCallback = onSuccess;
        this.errorCallback = onError;
        this.callId = callId;
    }

    /**
     * The server's code and body are first mapped to an ErrorCode. When one is found, its status
     * and name replace the values passed in; for example, a mapping to ILLEGAL_ARGUMENT yields 602
     * and "ILLEGAL_ARGUMENT". The comparison with 608 uses the status after this rewrite.
     */
    @Override
    public final void onError(int status, String code, byte[] body) {
        ErrorJsonData errorJsonData = ErrorJsonBuilder.build(code, body);
        ErrorCode errorCode = ErrorJsonBuilder.toErrorCode(errorJsonData);
        if (errorCode != null) {
            status = errorCode.getHttpStatus();
            code = errorCode.getCode();
        }
        if (status != ErrorCode.API_CALL_CANCELLED.getHttpStatus()) {
            this.errorCallback.onError(SakashoError.build(status, code, body));
            return;
        }
        // cancelled calls are not reported to the error callback
        jp.obtarel.sakasho.core.SakashoSystem.getLogger();
        String str2 = logTag;
    }

    /**
     * ByteUtil.bytesToString turns the raw bytes into a String before they reach the success
     * callback.
     */
    @Override
    public final void onSuccess(byte[] data) {
        String body = ByteUtil.bytesToString(data);
        this.successCallback.onSuccess(body);
    }

    @Override
    public final int getCallId() {
        return this.callId;
    }
}
