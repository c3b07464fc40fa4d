/*
 * Receives the result of a request that ApiLoginGate resent after logging in, and reports it to
 * the gate's delegate without trying to log in again. A repeated 401 becomes SESSION_NOT_FOUND
 * unless its code is one of the four pass-through codes. Other errors and all successes go
 * straight through.
 */
package unnamed;

final class ApiLoginGateFallback implements ResponseCallback {
	final ApiLoginGate gate;

	ApiLoginGateFallback(ApiLoginGate gate) {
		this.gate = gate;
	}

	public void onSuccess(byte[] response) {
		gate.delegate.onSuccess(response);
	}

	public void onError(int status, String response, byte[] postBody) {
		if (ApiLoginGate.isUnauthorized(status)) {
			final String errCode = ErrorJsonBuilder.extractErrorCode(response, postBody);
			if (ErrorCode.APPLICATION_UNDER_MAINTENANCE.getCode().equals(errCode)
					|| ErrorCode.OLDER_REQUIREMENT_CLIENT_VERSION.getCode().equals(errCode)
					|| ErrorCode.PLAYER_ACCOUNT_STATUS_IS_SERVER_ACCESS_DENY.getCode().equals(errCode)
					|| ErrorCode.PLAYER_ACCOUNT_STATUS_IS_BBS_SERVER_ACCESS_DENY.getCode().equals(errCode)) {
				gate.delegate.onError(status, response, postBody);
			} else {
				ErrorSender.sendError(gate.delegate, ErrorCode.SESSION_NOT_FOUND, errCode);
			}
		} else {
			gate.delegate.onError(status, response, postBody);
		}
	}

	public int getCallId() {
		return gate.delegate.getCallId();
	}
}
