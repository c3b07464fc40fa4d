package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x Graph request (not the SDK's code). A request goes to the Graph base URL
 * named by the Java system property {@code facebook.graph.url} (for tests and the start command the stand-in
 * server, e.g. {@code http://127.0.0.1:<port>}), followed by "/" and the Graph path, with the session's access
 * token as the {@code access_token} query parameter. A GET sends its parameters in the query; a POST sends them
 * as one JSON object body (a Bitmap as a base64 PNG). The JSON object that comes back is the response; a status
 * of 400 or more, or no answer, gives a response whose error carries what the server (or the connection) said.
 * Callbacks run on the main thread, as the SDK's do.
 */
public class Request {
    private static final String GRAPH_URL_PROPERTY = "facebook.graph.url";

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    final Callback callback;
    private Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(response.graphObject == null ? null : new GraphUser(response.graphObject), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.graphObject != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.graphObject.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        users.add(new GraphUser(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("message", message);
        return new Request(session, "me/feed", parameters, HttpMethod.POST, callback);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This returns nothing, whereas the SDK returns the RequestAsyncTask it started.
     */
    public final void executeAsync() {
        new RequestBatch(this).executeAsync();
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Sends the request and waits for the answer; called off the main thread. */
    Response executeAndWait() {
        HttpURLConnection connection = null;
        try {
            String token = session != null ? session.getAccessToken() : null;
            StringBuilder query = new StringBuilder("access_token=").append(token == null ? "" : URLEncoder.encode(token, "UTF-8"));
            JSONObject body = new JSONObject();
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof Bitmap) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, png);
                    value = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
                }
                if (httpMethod == HttpMethod.GET) {
                    query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                } else {
                    body.put(key, String.valueOf(value));
                }
            }
            // The SDK always sends to Facebook's Graph host. If the property is not set here, the
            // URL begins with "null", and every request ends in a response whose error has status
            // -1.
            URL url = new URL(System.getProperty(GRAPH_URL_PROPERTY) + "/" + graphPath + "?" + query);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (httpMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            String answer = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status >= 400) {
                // The SDK would parse the body's error object into a code, a type and a message.
                // In this stub the whole raw body becomes the message.
                return new Response(null, new FacebookRequestError(status, answer));
            }
            return new Response(new JSONObject(answer), null);
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError(-1, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
