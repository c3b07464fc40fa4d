package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x Graph user: one user object as the Graph server returned it.
 */
public class GraphUser {
    private final JSONObject json;

    /**
     * This stub builds GraphUser as a class from JSON; in the Facebook SDK, GraphUser is an
     * interface.
     */
    public GraphUser(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }
}
