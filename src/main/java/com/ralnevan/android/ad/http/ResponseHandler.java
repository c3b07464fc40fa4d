/*
 * The callback pair BaseHttpClient calls once per send, with either the body or the error.
 */
package com.ralnevan.android.ad.http;

/**
 * Hears the outcome of one request on the main thread: the body of a 2xx answer, or the failure.
 * An answer with another status fails with an HttpResponseException and its body.
 */
public interface ResponseHandler {
  void onResponse(String body);

  void onFailure(Throwable error, String body);
}
