/*
 * Turns the raw body of an RPC answer into one callback. onResponse parses the body and checks
 * error before result, so an answer carrying both counts as an error. onFailure maps a transport
 * or HTTP failure to an ApiError and forwards it to onError with no response object.
 */
package com.ralnevan.android.ad.api;

import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.util.ErrorCode;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hears the answer to one AdApiClient request on the main thread: onSuccess with the call's
 * result, onError with the server's error ({"error":{"code":..,"message":..}}) or an answer that
 * is not one, onFailure when the request did not get an answer (an HTTP status failure arrives as
 * HttpResponseException). Unless overridden, onFailure is passed on to onError.
 */
public abstract class JsonResponseHandler {

    public JsonResponseHandler() {
    }

    /**
     * The caller's callback is not used by the handler.
     */
    public JsonResponseHandler(Object callback) {
    }

    public abstract void onSuccess(JSONObject response);

    public abstract void onError(ApiError error, JSONObject response);

    public void onFailure(Throwable error, String content) {
        // Starts as code -1 named NETWORK_UNAVAILABLE. An HttpResponseException(404, "Not Found")
        // ends as code 404 with message "Not Found"; the message is always replaced by the
        // throwable's own.
        ApiError apiError = new ApiError(ErrorCode.NETWORK_UNAVAILABLE);
        if (error instanceof HttpResponseException) {
            apiError.setCode(((HttpResponseException) error).getStatusCode());
        }
        apiError.setMessage(error.getMessage());
        // The body of a failed HTTP answer is dropped, and onError gets null.
        onError(apiError, null);
    }

    final void onResponse(String body) {
        JSONObject response;
        try {
            // A body that does not parse as a JSON object ends as SERVER_UNEXPECTED_RESPONSE, code
            // 502.
            response = new JSONObject(body);
        } catch (JSONException e) {
            onError(new ApiError(ErrorCode.SERVER_UNEXPECTED_RESPONSE), null);
            return;
        }
        JSONObject error = response.optJSONObject("error");
        JSONObject result = response.optJSONObject("result");
        if (error != null) {
            ApiError apiError = new ApiError();
            // A missing code falls back to 500, and a missing message becomes "".
            apiError.setCode(error.optInt("code", ErrorCode.SERVER_ERROR.getCode()));
            apiError.setMessage(error.optString("message"));
            onError(apiError, response);
        } else if (result == null) {
            onError(new ApiError(ErrorCode.SERVER_UNEXPECTED_RESPONSE), response);
        } else {
            onSuccess(result);
        }
    }
}
