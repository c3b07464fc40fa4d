/*
 * Posts a JSON object as the body of a POST request through BaseHttpClient and turns the outcome
 * into one call on an AnalyticsListener. A reply whose "success" is true calls onSuccess, and
 * false calls onError with SERVER_ERROR. A reply that is not JSON or has no readable boolean
 * "success" calls onError with SERVER_UNEXPECTED_RESPONSE. Transport failures go to onFailure, and
 * an UnsupportedEncodingException while building or sending the request becomes onError with
 * BAD_REQUEST.
 */
package com.ralnevan.android.ad.analytics;

import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.http.BaseHttpClient;
import com.ralnevan.android.ad.http.HttpRequest;
import com.ralnevan.android.ad.http.ResponseHandler;
import com.ralnevan.android.ad.http.body.JsonBody;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.ErrorCode;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsHttpClient extends BaseHttpClient {

  public interface AnalyticsListener {
    void onSuccess();
    void onError(ApiError error);
    void onFailure(Throwable throwable);
  }

  public AnalyticsHttpClient() {
    setUserAgent("native-ad-android/0.4.1");
  }

  /**
   * Each outcome path below calls exactly one listener method, so listener must not be null.
   */
  public final void sendEvent(JSONObject params, final AnalyticsListener listener) {
    try {
      HttpRequest request = new HttpRequest();
      request.setBody(new JsonBody(params.toString()));
      request.setMethod("POST");

      send(
        request,
        new ResponseHandler() {
          @Override
          public void onResponse(String responseBody) {
            try {
              JSONObject response = new JSONObject(responseBody);
              // getBoolean throws JSONException when the key is missing or its value cannot be
              // read as a boolean, which lands in the catch below.
              if (response.getBoolean("success")) {
                listener.onSuccess();
              } else {
                listener.onError(new ApiError(ErrorCode.SERVER_ERROR));
              }
            } catch (JSONException e) {
              AdLog.e("AnalyticsHttpClient",
                      "fail to parse the response to JSON Object from the server response: " + responseBody);
              listener.onError(new ApiError(ErrorCode.SERVER_UNEXPECTED_RESPONSE));
            }
          }

          @Override
          public void onFailure(Throwable error, String responseBody) {
            AdLog.d("AnalyticsHttpClient", "onFailure called with responseBody: " + responseBody, error);

            listener.onFailure(error);
          }
        }
      );
    } catch (UnsupportedEncodingException e) {
      listener.onError(new ApiError(ErrorCode.BAD_REQUEST));
    }
  }
}
