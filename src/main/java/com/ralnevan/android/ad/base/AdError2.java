package com.ralnevan.android.ad.base;

import com.ralnevan.android.ad.util.ErrorCode;

/**
 * A server, RPC or web view error: a numeric code and a message.
 */
public class AdError2 {
	private int code;
	private String message;

	public AdError2() {
	}

	public AdError2(ErrorCode errorCode) {
		this(errorCode, (byte) 0);
	}

	/**
	 * The byte is not used.
	 */
	public AdError2(ErrorCode errorCode, byte unused) {
		this.code = errorCode.getCode();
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
