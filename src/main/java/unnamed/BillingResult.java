package unnamed;

/**
 * The store's answer to one billing request: a response code (0 is success) and a message.
 */
public class BillingResult {
    public int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + responseCode + ")";
    }
}
