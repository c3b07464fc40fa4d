/*
 * An abstract source of the ad services' domains and URLs, with the region and server mode they
 * belong to; a subclass can fill them from JSON.
 */
package com.ralnevan.android.ad.base;

import org.json.JSONObject;

/**
 * Hosts and URLs of the ad services for one region and server mode.
 */
public abstract class AdHostConfig {
	public abstract Ralnevan.ServerMode getServerMode();

	public abstract String getWebDomain();

	public abstract String getWebBaseUrl();

	public abstract String getPfApiDomain();

	public abstract String getEventApiUrl();

	public abstract Ralnevan.Region getRegion();

	public abstract void loadConfigFromJson(JSONObject jsonObject);
}
