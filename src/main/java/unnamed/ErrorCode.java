/*
 * Defines a fixed set of error constants, each pairing a name string with a numeric status. The
 * API classes pass them to ErrorSender, and ResultCallbackAdapter uses them to rewrite failures.
 * The constructor is private, so the constants declared here are the only instances and can be
 * compared by reference. The status is not unique: many constants share 400, 403, 404 or 409, so
 * only getCode tells them apart.
 */
package unnamed;

public final class ErrorCode {
    public static final ErrorCode ANOTHER_PROCESS_IN_PROGRESS = new ErrorCode("ANOTHER_PROCESS_IN_PROGRESS", 607);
    /**
     * ResultCallbackAdapter treats any error whose final status equals this constant's 608 as a
     * cancellation and does not forward it. Another constant given 608 would therefore be silenced
     * too.
     */
    public static final ErrorCode API_CALL_CANCELLED = new ErrorCode("API_CALL_CANCELLED", 608);
    public static final ErrorCode APPLICATION_UNDER_MAINTENANCE = new ErrorCode("APPLICATION_UNDER_MAINTENANCE", 503);
    public static final ErrorCode CURRENCY_ID_NOT_FOUND = new ErrorCode("CURRENCY_ID_NOT_FOUND", 404);
    public static final ErrorCode DEVICE_TOKEN_NOT_READY = new ErrorCode("DEVICE_TOKEN_NOT_READY", 403);
    /**
     * HadoopLogApi sends this when more than 10 log entries are passed in one call.
     */
    public static final ErrorCode EXCEEDED_MAX_LOGS = new ErrorCode("EXCEEDED_MAX_LOGS", 400);
    public static final ErrorCode EXCEEDED_PRODUCT_QUANTITY_LIMIT = new ErrorCode("EXCEEDED_PRODUCT_QUANTITY_LIMIT", 409);
    public static final ErrorCode GCM_NOT_SUPPORTED = new ErrorCode("GCM_NOT_SUPPORTED", 1202);
    public static final ErrorCode IAB_APP_PUBLIC_KEY_NOT_FOUND = new ErrorCode("IAB_APP_PUBLIC_KEY_NOT_FOUND", 404);
    /**
     * The API classes report this when Validator rejects an argument array. AchievementApi also
     * reports it when saved data fails to parse as JSON.
     */
    public static final ErrorCode ILLEGAL_ARGUMENT = new ErrorCode("ILLEGAL_ARGUMENT", 602);
    public static final ErrorCode INTERNAL_CLIENT_ERROR = new ErrorCode("INTERNAL_CLIENT_ERROR", 600);
    public static final ErrorCode INTERNAL_SERVER_ERROR = new ErrorCode("INTERNAL_SERVER_ERROR", 500);
    public static final ErrorCode INVALID_EVENT_ID = new ErrorCode("INVALID_EVENT_ID", 400);
    /**
     * FriendApi reports this when playerSavedData fails to parse. HadoopLogApi reports it when a
     * log body is null or is not a JSON object.
     */
    public static final ErrorCode INVALID_JSON_DATA = new ErrorCode("INVALID_JSON_DATA", 400);
    public static final ErrorCode INVALID_PLAYER_TOKEN = new ErrorCode("INVALID_PLAYER_TOKEN", 400);
    public static final ErrorCode LABEL_NOT_FOUND = new ErrorCode("LABEL_NOT_FOUND", 400);
    public static final ErrorCode LOGIN_CANCELLED = new ErrorCode("LOGIN_CANCELLED", 1101);
    public static final ErrorCode LOGIN_IN_PROGRESS = new ErrorCode("LOGIN_IN_PROGRESS", 1102);
    public static final ErrorCode LOGOUT_CANCELLED = new ErrorCode("LOGOUT_CANCELLED", 606);
    public static final ErrorCode LOG_JSON_PARSE_ERROR = new ErrorCode("LOG_JSON_PARSE_ERROR", 400);
    public static final ErrorCode MESSAGE_JSON_PARSE_ERROR = new ErrorCode("MESSAGE_JSON_PARSE_ERROR", 400);
    public static final ErrorCode MONTHLY_TOTAL_AMOUNT_OVER = new ErrorCode("MONTHLY_TOTAL_AMOUNT_OVER", 409);
    public static final ErrorCode NETWORK_ERROR = new ErrorCode("NETWORK_ERROR", 603);
    public static final ErrorCode OLDER_REQUIREMENT_CLIENT_VERSION = new ErrorCode("OLDER_REQUIREMENT_CLIENT_VERSION", 400);
    public static final ErrorCode PLATFORM_PRODUCT_ID_NOT_REGISTERED = new ErrorCode("PLATFORM_PRODUCT_ID_NOT_REGISTERED", 404);
    public static final ErrorCode PLATFORM_RECEIPT_INVALID = new ErrorCode("PLATFORM_RECEIPT_INVALID", 400);
    public static final ErrorCode PLAYER_ACCOUNT_STATUS_IS_BBS_SERVER_ACCESS_DENY = new ErrorCode("PLAYER_ACCOUNT_STATUS_IS_BBS_SERVER_ACCESS_DENY", 403);
    public static final ErrorCode PLAYER_ACCOUNT_STATUS_IS_SERVER_ACCESS_DENY = new ErrorCode("PLAYER_ACCOUNT_STATUS_IS_SERVER_ACCESS_DENY", 403);
    public static final ErrorCode PLAYER_ALREADY_CREATED = new ErrorCode("PLAYER_ALREADY_CREATED", 409);
    public static final ErrorCode PLAYER_AGE_UNKNOWN = new ErrorCode("PLAYER_AGE_UNKNOWN", 403);
    public static final ErrorCode PLAYER_DATA_JSON_PARSE_ERROR = new ErrorCode("PLAYER_DATA_JSON_PARSE_ERROR", 400);
    public static final ErrorCode PLAYER_NOT_FOUND = new ErrorCode("PLAYER_NOT_FOUND", 404);
    public static final ErrorCode PLAYER_SESSION_CLOSED = new ErrorCode("PLAYER_SESSION_CLOSED", 605);
    public static final ErrorCode PRODUCT_TRANSACTION_EXISTS = new ErrorCode("PRODUCT_TRANSACTION_EXISTS", 409);
    public static final ErrorCode PURCHASING_CANCELLED = new ErrorCode("PURCHASING_CANCELLED", 1002);
    public static final ErrorCode PURCHASING_FAILED = new ErrorCode("PURCHASING_FAILED", 1001);
    public static final ErrorCode RECOVERY_ERROR = new ErrorCode("RECOVERY_ERROR", 406);
    public static final ErrorCode REQUEST_BODY_NOT_ALLOWED = new ErrorCode("REQUEST_BODY_NOT_ALLOWED", 400);
    public static final ErrorCode REQUEST_PARAMETER_NOT_ALLOWED = new ErrorCode("REQUEST_PARAMETER_NOT_ALLOWED", 400);
    public static final ErrorCode SESSION_NOT_FOUND = new ErrorCode("SESSION_NOT_FOUND", 401);
    public static final ErrorCode STORE_SERVER_ERROR = new ErrorCode("STORE_SERVER_ERROR", 511);
    public static final ErrorCode TRANSACTION_INVALID = new ErrorCode("TRANSACTION_INVALID", 409);
    public static final ErrorCode TRANSACTION_NOT_FOUND = new ErrorCode("TRANSACTION_NOT_FOUND", 404);
    /**
     * InventoryApi sends this from receiveInventories when SakashoSystem.dependsOnRalnevan() is
     * true.
     */
    public static final ErrorCode UNSUPPORTED_API_CALLED = new ErrorCode("UNSUPPORTED_API_CALLED", 604);
    /**
     * The name string, which in every constant here equals the constant's own field name. Neither
     * field is reassigned after construction.
     */
    private String code;
    /**
     * The numeric status returned by getHttpStatus. ResultCallbackAdapter copies it over the
     * transport status when a server error maps to a constant.
     */
    private int httpStatus;

    private ErrorCode(String code, int httpStatus) {
        this.code = code;
        this.httpStatus = httpStatus;
    }

    public final String getCode() {
        return this.code;
    }

    public final int getHttpStatus() {
        return this.httpStatus;
    }
}
