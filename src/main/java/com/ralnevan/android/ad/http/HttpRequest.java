/*
 * A mutable request whose method defaults to GET and whose JSON body stays null until set.
 */
package com.ralnevan.android.ad.http;

import com.ralnevan.android.ad.http.body.JsonBody;

/**
 * One request to a client's base URL: a method and an optional body.
 */
public final class HttpRequest {
  private String method = "GET";
  private JsonBody body;

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public JsonBody getBody() {
    return body;
  }

  public void setBody(JsonBody body) {
    this.body = body;
  }
}
