/*
 * Runs one HttpURLConnection per send on AsyncTask's thread pool and reports back through
 * ResponseHandler in onPostExecute, on the main thread. doInBackground fills the task's status,
 * reason, body or failure fields and onPostExecute reads them, so the two steps share state
 * through the task object. setBaseUrl must be called before send, since the URL is read when the
 * task runs.
 */
package com.ralnevan.android.ad.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

/**
 * Sends requests to one base URL off the main thread and answers on it.
 */
public class BaseHttpClient {
  private String userAgent;
  private String baseUrl;

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  /**
   * Requests can run in parallel, because the thread pool executor does not queue them one after
   * another.
   */
  public void send(final HttpRequest request, final ResponseHandler handler) {
    new AsyncTask<Void, Void, Void>() {
      private int status;
      private String reason;
      private String body;
      private IOException failure;

      @Override
      protected Void doInBackground(Void... params) {
        try {
          // Every request goes to baseUrl itself, since HttpRequest carries no path. A null or
          // malformed URL throws MalformedURLException, an IOException, and so ends in onFailure.
          HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();
          try {
            connection.setRequestMethod(request.getMethod());
            if (userAgent != null) {
              connection.setRequestProperty("User-Agent", userAgent);
            }
            // The Content-Type comes from the body, so a request without a body sends none.
            if (request.getBody() != null) {
              connection.setDoOutput(true);
              connection.setRequestProperty("Content-Type", request.getBody().getContentType());
              OutputStream out = connection.getOutputStream();
              out.write(request.getBody().getBytes());
              out.close();
            }
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            status = connection.getResponseCode();
            reason = connection.getResponseMessage();
            // Error statuses are read from the error stream, which can be null; read then returns
            // a null body.
            body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
          } finally {
            // Disconnect runs even when writing or reading fails, releasing the connection.
            connection.disconnect();
          }
        } catch (IOException e) {
          // Only IOException is caught, and it is kept for the main thread rather than reported
          // here.
          failure = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        if (failure != null) {
          handler.onFailure(failure, null);
        } else if (status / 100 == 2) {
          handler.onResponse(body);
        } else {
          // For any other status the handler gets the status and reason inside an
          // HttpResponseException, plus whatever body was read.
          handler.onFailure(new HttpResponseException(status, reason), body);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Reads a stream to its end and decodes it as UTF-8; a null stream gives null.
   */
  private static String read(InputStream in) throws IOException {
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // read returns -1 at the end of the stream, which ends the loop.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toString("UTF-8");
  }
}
