/*
 * Immutable result wrapper; success is exactly code 0, so any other value, positive or negative,
 * is a failure, e.g. -1005 or 7.
 */
package unnamed;

/**
 * The outcome of one store call: the store's response code (0 is OK) or one of BillingHelper's own
 * negative codes.
 */
public class BillingResult {
	public final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isSuccess() {
		return responseCode == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult(responseCode=" + responseCode + ")";
	}
}
