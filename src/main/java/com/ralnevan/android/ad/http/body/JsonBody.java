/*
 * Encodes a JSON string to UTF-8 bytes once, when constructed, and labels them with the JSON
 * content type.
 */
package com.ralnevan.android.ad.http.body;

import java.io.UnsupportedEncodingException;

/**
 * A JSON request body in UTF-8.
 */
public final class JsonBody {
  private final byte[] bytes;

  public JsonBody(String json) throws UnsupportedEncodingException {
    this.bytes = json.getBytes("UTF-8");
  }

  public String getContentType() {
    return "application/json; charset=utf-8";
  }

  public byte[] getBytes() {
    // The array itself is returned, not a copy.
    return bytes;
  }
}
