/*
 * Immutable holder for the app id, unique id, base URL and tracking flag passed to the
 * constructor; the getters return them as given.
 */
package jp.co.galterix.android;

import java.util.UUID;

/**
 * The settings a tracker reads; the caller hands them in. Each start gets a fresh random track id.
 */
public class AppConfig {

	private final String appId;
	private final String uniqueId;
	private final String baseUrl;
	private final boolean trackingEnabled;

	public AppConfig(String appId, String uniqueId, String baseUrl, boolean trackingEnabled) {
		this.appId = appId;
		this.uniqueId = uniqueId;
		this.baseUrl = baseUrl;
		this.trackingEnabled = trackingEnabled;
	}

	public String getAppId() {
		return appId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * Not stored: each call yields a new random UUID, so a caller that needs one id twice must
	 * keep the first result.
	 */
	public String generateTrackId() {
		return UUID.randomUUID().toString();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public boolean isTrackingEnabled() {
		return trackingEnabled;
	}
}
