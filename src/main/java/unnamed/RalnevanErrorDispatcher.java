/*
 * Same as ErrorNotifier except that the caller picks the ErrorCode; only the platform error's
 * description is forwarded to ErrorSender.
 */
package unnamed;

/**
 * Reports a platform SDK error to a callback under the given code, carrying the platform's
 * description.
 */
public final class RalnevanErrorDispatcher {
    private RalnevanErrorDispatcher() {
    }

    public static void notifyError(ResponseCallback callback, ErrorCode code, com.ralnevan.android.Error error) {
        ErrorSender.sendError(callback, code, error.getDescription());
    }
}
