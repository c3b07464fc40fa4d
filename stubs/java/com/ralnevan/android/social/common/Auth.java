package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.PlatformServer;
import com.ralnevan.android.Ralnevan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform SDK's token authorization (outside code that can't be had): the user logged
 * in authorizes the token on the platform's server, which answers the verifier it issued for it.
 */
public class Auth {
    public interface OnAuthorizeTokenComplete {
        void onSuccess(String verifier);

        void onError(Error error);
    }

    public static void authorizeToken(String token, final OnAuthorizeTokenComplete listener) {
        if (Ralnevan.getUserId() == null) {
            listener.onError(new Error(401, "Nobody is logged in"));
            return;
        }
        try {
            JSONObject body = new JSONObject().put("token", token).put("user_id", Ralnevan.getUserId());
            PlatformServer.post("/platform/auth/authorize", body, new PlatformServer.Answer() {
                public void onSuccess(JSONObject answer) {
                    listener.onSuccess(answer.optString("verifier"));
                }

                public void onError(Error error) {
                    listener.onError(error);
                }
            });
        } catch (JSONException e) {
            listener.onError(new Error(-1, e.toString()));
        }
    }
}
