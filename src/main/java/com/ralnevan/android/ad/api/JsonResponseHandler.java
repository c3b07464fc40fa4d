package com.ralnevan.android.ad.api;

import com.ralnevan.android.ad.base.AdError2;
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

    public abstract void onError(AdError2 error, JSONObject response);

    public void onFailure(Throwable error, String content) {
        AdError2 error2 = new AdError2(ErrorCode.NETWORK_UNAVAILABLE);
        if (error instanceof HttpResponseException) {
            error2.setCode(((HttpResponseException) error).getStatusCode());
        }
        error2.setMessage(error.getMessage());
        onError(error2, null);
    }

    final void onResponse(String body) {
        JSONObject response;
        try {
            response = new JSONObject(body);
        } catch (JSONException e) {
            onError(new AdError2(ErrorCode.SERVER_UNEXPECTED_RESPONSE), null);
            return;
        }
        JSONObject error = response.optJSONObject("error");
        JSONObject result = response.optJSONObject("result");
        if (error != null) {
            AdError2 error2 = new AdError2();
            error2.setCode(error.optInt("code", ErrorCode.SERVER_ERROR.getCode()));
            error2.setMessage(error.optString("message"));
            onError(error2, response);
        } else if (result == null) {
            onError(new AdError2(ErrorCode.SERVER_UNEXPECTED_RESPONSE), response);
        } else {
            onSuccess(result);
        }
    }
}
