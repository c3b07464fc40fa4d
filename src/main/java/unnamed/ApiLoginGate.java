/*
 * Wraps a caller's ResponseCallback so that an HTTP 401 triggers a re-login or a new session, and
 * then resends the same request once. Successes and non-401 errors go straight to the delegate.
 * The resend uses sendDirect with an ApiLoginGateFallback, which never calls back into this gate,
 * so a second 401 ends the call instead of looping. Login failures with one of four maintenance,
 * version or access-deny codes reach the delegate unchanged; any other code becomes
 * SESSION_NOT_FOUND.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

public class ApiLoginGate implements ResponseCallback {
	private static final String logTag = ApiLoginGate.class.getSimpleName();
	
    /**
     * Kept so the same request can be resent after authentication succeeds.
     */
    private SakashoHttpRequest request;
    private int expectedPlayerId;
    
    /**
     * Package-private so ApiLoginGateFallback can report straight to the caller's callback.
     */
    ResponseCallback delegate;
    
    public ApiLoginGate(ResponseCallback callback, SakashoHttpRequest request, int expectedPlayerId) {
        this.delegate = callback;
        this.request = request;
        this.expectedPlayerId = expectedPlayerId;
    }

    @Override
    public final void onSuccess(byte[] response) {
        delegate.onSuccess(response);
    }

    @Override
    public final void onError(int status, String response, byte[] postBody) {
        // Only status 401 leads to re-authentication; every other status falls through to the
        // delegate unchanged.
        if(isUnauthorized(status)) {
        	SakashoSystem.getLogger();
        	// Chooses between the SakashoLogin flow, which shows a dialog first, and a plain
        	// SakashoPlayerAuth session start.
        	if (SakashoSystem.dependsOnRalnevan()) {
	        	SakashoLogin.showDialog();
	        	if (!SakashoLogin.tryLogin(
	        		new ResponseCallback() {
	                    public int getCallId() {
	                        return delegate.getCallId();
	                    }
	
	                    public void onSuccess(byte[] response) {
	                    	// An expectedPlayerId of 0 skips the comparison and always resends. A
	                    	// mismatch ends the call with PLAYER_SESSION_CLOSED without resending.
	                    	if (expectedPlayerId == 0 || SakashoHttpRequest.getPlayerId() == expectedPlayerId) {
	                    		SakashoSystem.getLogger();
	                    		request.sendDirect(new ApiLoginGateFallback(ApiLoginGate.this));
	                    	} else {
	                    		ErrorSender.sendError(delegate, ErrorCode.PLAYER_SESSION_CLOSED, null);
	                    	}
	                    }
	
	                    public void onError(int status, String response, byte[] postBody) {
	                        final String errCode = ErrorJsonBuilder.extractErrorCode(response, postBody);
	                        // These four codes keep the server's original status and body; any
	                        // other failure, including a null code, is reported as
	                        // SESSION_NOT_FOUND carrying the extracted code.
	                        if (
	                            ErrorCode.APPLICATION_UNDER_MAINTENANCE.getCode().equals(errCode) ||
	                            ErrorCode.OLDER_REQUIREMENT_CLIENT_VERSION.getCode().equals(errCode) ||
	                            ErrorCode.PLAYER_ACCOUNT_STATUS_IS_SERVER_ACCESS_DENY.getCode().equals(errCode) ||
	                            ErrorCode.PLAYER_ACCOUNT_STATUS_IS_BBS_SERVER_ACCESS_DENY.getCode().equals(errCode)
	                        ) {
	                        	delegate.onError(status, response, postBody);
	                        } else {
	                            ErrorSender.sendError(delegate, ErrorCode.SESSION_NOT_FOUND, errCode);
	                        }
	                    }
	                }, true
	        	)) {
	        			// another call is already logging in, wait for it
	        			scheduleLoginRetry(10);
	        	}
        	} else {
        		// Start a new session without Ralnevan.
        		SakashoPlayerAuth.startSession(
        			new ResponseCallback() {
		                public int getCallId() {
		                    return delegate.getCallId();
		                }
		
		                // There is no player-id check on this path; any successful session start
		                // resends the request.
		                public void onSuccess(byte[] response) {
		                    SakashoSystem.getLogger();
                        	request.sendDirect(new ApiLoginGateFallback(ApiLoginGate.this));
		                }
		
		                public void onError(int status, String response, byte[] postBody) {
		                    final String errCode = ErrorJsonBuilder.extractErrorCode(response, postBody);
		                    if (
		                        ErrorCode.APPLICATION_UNDER_MAINTENANCE.getCode().equals(errCode) ||
		                        ErrorCode.OLDER_REQUIREMENT_CLIENT_VERSION.getCode().equals(errCode) ||
		                        ErrorCode.PLAYER_ACCOUNT_STATUS_IS_SERVER_ACCESS_DENY.getCode().equals(errCode) ||
		                        ErrorCode.PLAYER_ACCOUNT_STATUS_IS_BBS_SERVER_ACCESS_DENY.getCode().equals(errCode)
		                    ) {
		                    	delegate.onError(status, response, postBody);
		                    } else {
		                        ErrorSender.sendError(delegate, ErrorCode.SESSION_NOT_FOUND, errCode);
		                    }
		                }
		       	}
        	);
        }
    	} else {
        	delegate.onError(status, response, postBody);
        }
    }

    @Override
    public final int getCallId() {
        return delegate.getCallId();
    }

    /**
     * Polls about once a second while another login is running. Starting from 10, each run that
     * still finds a login in progress calls again with one less. After ten such runs the call with
     * 0 reports NETWORK_ERROR without waiting further.
     */
    private void scheduleLoginRetry(final int retryCount) {
        SakashoSystem.getLogger();
        if (retryCount > 0) {
            // The Runnable needs a named reference to this gate to schedule the next poll.
            final ApiLoginGate self = this;
            SakashoSystem.getMainHandler().postDelayed(
                new Runnable() {
                    // runs after a 1s delay
                    public void run() {
                        if (SakashoLogin.isLoginInProgress()) {
                            self.scheduleLoginRetry(retryCount - 1);
                        } else {
                            // re-attempt after login process
                            SakashoSystem.getLogger();
                            SakashoSystem.getLogger();
                        	// Resends as soon as no login is in progress, without checking whether
                        	// that login succeeded or which player it signed in.
                        	request.sendDirect(new ApiLoginGateFallback(ApiLoginGate.this));
                        }
                    }
                }
                , 1000
            );
        } else {
            SakashoSystem.getLogger();
            ErrorSender.sendError(delegate, ErrorCode.NETWORK_ERROR, null);
        }
    }

    /**
     * Only an exact 401 counts; 403 and other 4xx codes are passed through as ordinary errors.
     */
    static boolean isUnauthorized(int httpStatus) {
        return httpStatus == 401;
    }
}
