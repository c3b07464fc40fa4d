package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;

/**
 * Stand-in for the platform SDK's token authorization (outside code that can't be had): the verifier
 * is computed from the token.
 */
public class Auth {
    public interface OnAuthorizeTokenComplete {
        void onSuccess(String verifier);

        void onError(Error error);
    }

    public static void authorizeToken(String token, OnAuthorizeTokenComplete listener) {
        if (token == null || token.length() == 0) {
            listener.onError(new Error(400, "No token to authorize"));
        } else {
            listener.onSuccess("verifier-" + Integer.toHexString(token.hashCode()));
        }
    }
}
