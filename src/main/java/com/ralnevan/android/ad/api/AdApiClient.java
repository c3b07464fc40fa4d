/*
 * Wraps BaseHttpClient for the ad server's JSON RPC. sendRequest puts the method and params into
 * one JSON object, POSTs it, and hands the raw answer to the JsonResponseHandler, which parses it
 * and picks the callback. Failures before the request is sent reach the same handler's onFailure,
 * so a caller has one path for every error.
 */
package com.ralnevan.android.ad.api;

import com.ralnevan.android.ad.http.BaseHttpClient;
import com.ralnevan.android.ad.http.HttpRequest;
import com.ralnevan.android.ad.http.ResponseHandler;
import com.ralnevan.android.ad.http.body.JsonBody;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's RPC: each call POSTs {"method":"app.fireInstall","params":{...}} as JSON to the
 * client's URL and gets {"result":{...}} or {"error":{"code":461,"message":"..."}} back.
 */
public final class AdApiClient extends BaseHttpClient {

    /**
     * The URL is the whole endpoint, and every request of this client posts to it.
     */
    public AdApiClient(String url, String userAgent) {
        setBaseUrl(url);
        setUserAgent(userAgent);
    }

    public void sendRequest(String method, JSONObject params, final JsonResponseHandler handler) {
        try {
            HttpRequest request = new HttpRequest();
            request.setMethod("POST");
            // params is nested as given; org.json drops a key put with null, so null params sends
            // no "params" member.
            request.setBody(new JsonBody(new JSONObject().put("method", method).put("params", params).toString()));
            send(request, new ResponseHandler() {
                @Override
                public void onResponse(String body) {
                    // onResponse is final and package-private in JsonResponseHandler, so only code
                    // in this package can feed raw bodies to it.
                    handler.onResponse(body);
                }

                @Override
                public void onFailure(Throwable error, String body) {
                    handler.onFailure(error, body);
                }
            });
        } catch (JSONException e) {
            // Building the envelope failed; unless onFailure is overridden, this becomes a
            // NETWORK_UNAVAILABLE error with the exception's message.
            handler.onFailure(e, null);
        } catch (UnsupportedEncodingException e) {
            // Same path as above.
            handler.onFailure(e, null);
        }
    }
}
