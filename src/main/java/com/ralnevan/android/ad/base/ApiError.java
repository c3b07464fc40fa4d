/*
 * A mutable pair of code and message; the ErrorCode constructor copies the constant's number and
 * name.
 */
package com.ralnevan.android.ad.base;

import com.ralnevan.android.ad.util.ErrorCode;

/**
 * A server, RPC or web view error: a numeric code and a message.
 */
public class ApiError {
	private int code;
	private String message;

	/**
	 * Starts with code 0 and a null message until they are set.
	 */
	public ApiError() {
	}

	public ApiError(ErrorCode errorCode) {
		this.code = errorCode.getCode();
		// The message is the constant's name, e.g. "SERVER_ERROR".
		this.message = errorCode.name();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
