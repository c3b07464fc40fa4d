package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x response of a Graph request: the JSON object the server returned, or the
 * error when the request failed.
 */
public class Response {
    /**
     * Unlike the SDK, this stub has no public getGraphObject getter.
     */
    final JSONObject graphObject;
    private final FacebookRequestError error;

    Response(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }
}
