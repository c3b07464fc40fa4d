package com.ralnevan.android.ad;

import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.util.ErrorCode;

/**
 * This class represents the error when errors occurred in the process of sending a request
 * to the server.
 */
public class AdError {

    /**
     * Describes the type of error that occurred during a request for a new ad.
     */
    public enum ErrorType {
        /**
         * There was an internal error within the SDK. For example, we might have failed to marshal data 
         * into JSON for a request.
         */
        INTERNAL_ERROR,
        /**
         * Invalid parameters were passed into a request.
         */
        INVALID_REQUEST,
        /**
         * Network error will occur if the network is down.
         */
        NETWORK_ERROR,
        /**
         * Server failed to return an ad.
         */
        NO_FILL,
        /**
         * Server encountered an error while retrieving an ad.
         */
        SERVER_ERROR
    }
    
    private ErrorType errorType;
    private int code;
    private String description;

    
    public AdError(ErrorType errorType) {
        // Code 0 with an empty description marks an error that carries no server detail.
        this(errorType, 0, "");
    }
    
    public AdError(ErrorType errorType, Throwable t) {
        // t must be non-null. The description is t.getMessage(), which may itself be null.
        this(errorType, 0, t.getMessage());
    }
    
    public AdError(ErrorType errorType, ApiError e) {
        this(errorType, e.getCode(), e.getMessage());
    }
    
    public AdError(ApiError e) {
        this(toErrorType(e.getCode()), e.getCode(), e.getMessage());
    }

    private static ErrorType toErrorType(int code) {
        ErrorType errorType = ErrorType.INTERNAL_ERROR;
        
        // A code that matches no ErrorCode falls back to the first constant and then goes through
        // the switch like any other. It becomes INTERNAL_ERROR unless that constant appears in a
        // case list.
        ErrorCode errorCode = ErrorCode.values()[0];
        // If two constants share a code, the first one in declaration order wins.
        for (ErrorCode errCode : ErrorCode.values()) {
            if (errCode.getCode() == code) {
                errorCode = errCode;
                break;
            }
        }
        
        // Request, permission and argument codes map to INVALID_REQUEST. NETWORK_UNAVAILABLE maps
        // to NETWORK_ERROR, and server codes map to SERVER_ERROR. NO_FILL is never produced here.
        switch (errorCode) {
            case BAD_REQUEST:
            case UNAUTHORIZED:
            case PERMISSION_DENIED:
            case MISSING_DATA:
            case INVALID_DATA:
            case COMMON_APIINVALID_SESSION:
            case COMMON_APIMETHOD_MISSING_ARGUMENT:
            case COMMON_APIMETHOD_INVALID_ARGUMENT:
            case COMMON_APIMETHOD_NOT_IMPLEMENTED:
            case COMMON_APIMETHOD_NOT_SUPPORTED:
                errorType = ErrorType.INVALID_REQUEST;
                break;

            case NETWORK_UNAVAILABLE:
                errorType = ErrorType.NETWORK_ERROR;
                break;

            case SERVER_DOWN:
            case SERVER_ERROR:
            case SERVER_UNEXPECTED_RESPONSE:
                errorType = ErrorType.SERVER_ERROR;
                break;
                
            default:
                errorType = ErrorType.INTERNAL_ERROR;
                break;
        }
        
        return errorType;
    }

    public AdError(ErrorType errorType, int code, String description) {
        this.errorType = errorType;
        this.code = code;
        this.description = description;        
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
    
    @Override
    public String toString() {
        return "Type=" + this.errorType.name() + ",Code=" + this.code + ",Description=" + this.description;
    }

}
