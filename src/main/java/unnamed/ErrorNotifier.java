/*
 * Forwards only the platform error's description to ErrorSender.sendError; the private constructor
 * leaves the class with static use only.
 */
package unnamed;

/**
 * Reports a platform SDK error to a callback as INTERNAL_CLIENT_ERROR carrying the platform's
 * description.
 */
public final class ErrorNotifier {
    private ErrorNotifier() {
    }

    public static void notifyError(ResponseCallback callback, com.ralnevan.android.Error error) {
        ErrorSender.sendError(callback, error.getDescription());
    }
}
