/*
 * Keeps the Auth built by setCredentials; getAuth returns null until that call.
 */
package com.ralnevan.android.ad.base;

/**
 * Holds the app's consumer credentials; the secret signs the SDK's tokens. Nothing reads the key.
 */
public final class AdConfigStore {
	private Auth auth;

	public void setCredentials(String consumerKey, String consumerSecret) {
		// Each call replaces the previous Auth, and the key argument is not kept.
		auth = new Auth(consumerSecret);
	}

	public Auth getAuth() {
		return auth;
	}

	public static final class Auth {
		private final String secret;

		Auth(String secret) {
			this.secret = secret;
		}

		public String getSecret() {
			return secret;
		}
	}
}
