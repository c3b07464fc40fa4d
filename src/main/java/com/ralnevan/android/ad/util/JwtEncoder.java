/*
 * Builds a signed token from three base64url parts joined by dots: a header naming the algorithm,
 * the claims, and an HMAC-SHA256 over the first two. Only HS256 is accepted, and any JSON or
 * crypto failure is rethrown as an IllegalStateException.
 */
package com.ralnevan.android.ad.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compact JWT (RFC 7519) signed with HMAC; "HS256" is HMAC-SHA256.
 */
public final class JwtEncoder {
    /**
     * URL-safe alphabet, no '=' padding and no line breaks, as the compact form needs.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String encode(JSONObject claims, String secret, String alg) {
        // Any other alg, null included, throws before anything is signed.
        if (!"HS256".equals(alg)) {
            throw new IllegalArgumentException("unsupported alg: " + alg);
        }
        try {
            String header = new JSONObject().put("alg", alg).put("typ", "JWT").toString();
            String signingInput = encodePart(header.getBytes(StandardCharsets.UTF_8)) + "."
                    + encodePart(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null secret throws NullPointerException here, which the catch below does not
            // cover.
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The MAC covers the exact text of the first two parts, so a change in either JSON
            // text, such as key order, changes the signature.
            return signingInput + "." + encodePart(mac.doFinal(signingInput.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encodePart(byte[] bytes) {
        return Base64.encodeToString(bytes, FLAGS);
    }
}
