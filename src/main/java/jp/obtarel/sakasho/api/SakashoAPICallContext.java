/*
 * Immutable wrapper around an int call id, set once in the constructor and read back through
 * getCallId.
 */
package jp.obtarel.sakasho.api;

/**
 * Holds the identifier of one API call, the one SakashoSystem.cancelAPICall takes.
 */
public class SakashoAPICallContext {
	private final int callId;

	public SakashoAPICallContext(int callId) {
		this.callId = callId;
	}

	public int getCallId() {
		return callId;
	}
}
