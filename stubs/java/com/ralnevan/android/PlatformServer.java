package com.ralnevan.android;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
    public static void post(final String path, final JSONObject body, final Answer answer) {
        new Thread(new Runnable() {
            public void run() {
                JSONObject result = null;
                Error error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("ralnevan.platform.url") + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    error = status < 400 ? null : new Error(status, text);
                    result = status < 400 ? new JSONObject(text) : null;
                } catch (Exception e) {
                    error = new Error(-1, e.toString());
                }
                final JSONObject success = result;
                final Error failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            answer.onSuccess(success);
                        } else {
                            answer.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
