package com.ralnevan.android;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Part of the platform SDK stand-in (outside code that can't be had): the calls its sign-in and payment
 * services make to the platform's server, which is the stand-in server at the base URL in the Java system
 * property "ralnevan.platform.url". Each call runs off the main thread and answers on it.
 */
public final class PlatformServer {
    public interface Answer {
        void onSuccess(JSONObject body);

        void onError(Error error);
    }

    private PlatformServer() {
    }

    /** POSTs the JSON body to the path and hands the JSON answer, or the failure, to the main thread. */
    public static void post(String path, JSONObject body, final Answer answer) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("ralnevan.platform.url") + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, failure) ->
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        if (failure != null || response.statusCode() >= 400) {
                            answer.onError(failure != null ? new Error(-1, failure.toString()) : new Error(response.statusCode(), response.body()));
                        } else {
                            answer.onSuccess(new JSONObject(response.body()));
                        }
                    } catch (Exception e) {
                        answer.onError(new Error(-1, e.toString()));
                    }
                }));
    }
}
