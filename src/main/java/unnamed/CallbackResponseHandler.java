/*
 * Bridges the HTTP client's success and failure events to a ResponseCallback. Both paths first
 * check the callback's call id against the pending-id set. When removePendingId reports a hit, the
 * callback gets API_CALL_CANCELLED in place of the real result, and the response is dropped.
 * Before that check, failures with status 0 or 502 are rewritten to NETWORK_ERROR's status and
 * code with an empty body.
 */
package unnamed;

import java.util.Arrays;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes HTTP results to an ResponseCallback. The callback's getCallId() value is both checked
 * against SakashoSystem.removePendingId and sent as call_id in the API_CALL_CANCELLED detail.
 */
public class CallbackResponseHandler extends BaseResponseHandler {
    private static final String logTag = CallbackResponseHandler.class.getSimpleName();
    /**
     * May be null; in that case both handlers return without reporting anything to anyone.
     */
    private ResponseCallback callback;

    public CallbackResponseHandler(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override // unnamed.BaseResponseHandler
    public final void onSuccess(int httpStatus, Header[] headers, byte[] body) {
        SakashoSystem.getLogger();
        new StringBuilder("onSuccess called: httpStatus=").append(httpStatus).append(", headers=").append(Arrays.toString(headers));
        if (this.callback != null) {
            // A true result consumes the pending id, so within this call the callback sees one
            // outcome only: the cancellation error or the body, never both.
            if (SakashoSystem.removePendingId(this.callback.getCallId())) {
                JSONObject errorDetail = new JSONObject();
                try {
                    errorDetail.put("call_id", this.callback.getCallId());
                } catch (JSONException e) {
                    SakashoSystem.getLogger();
                }
                ErrorSender.sendErrorWithJson(this.callback, ErrorCode.API_CALL_CANCELLED, errorDetail);
                return;
            }
            this.callback.onSuccess(body);
        }
    }

    @Override // unnamed.BaseResponseHandler
    public final void onFailure(int httpStatus, Header[] headers, byte[] body, Throwable error) {
        SakashoSystem.getLogger();
        new StringBuilder("onFailure called: httpStatus=").append(httpStatus).append(", headers=").append(Arrays.toString(headers));
        // Stays null for every other status, so a 404, for example, reaches onError with its own
        // status, a null code and the server's body unchanged.
        String errorCode = null;
        if (httpStatus == 0) {
            httpStatus = ErrorCode.NETWORK_ERROR.getHttpStatus();
            errorCode = ErrorCode.NETWORK_ERROR.getCode();
            body = ByteUtil.EMPTY;
        } else if (httpStatus == 502) {
            SakashoSystem.getLogger();
            httpStatus = ErrorCode.NETWORK_ERROR.getHttpStatus();
            errorCode = ErrorCode.NETWORK_ERROR.getCode();
            body = ByteUtil.EMPTY;
        }
        if (this.callback != null) {
            if (SakashoSystem.removePendingId(this.callback.getCallId())) {
                JSONObject errorDetail = new JSONObject();
                try {
                    errorDetail.put("call_id", this.callback.getCallId());
                } catch (JSONException e) {
                    SakashoSystem.getLogger();
                }
                ErrorSender.sendErrorWithJson(this.callback, ErrorCode.API_CALL_CANCELLED, errorDetail);
                return;
            }
            this.callback.onError(httpStatus, errorCode, body);
        }
    }
}
