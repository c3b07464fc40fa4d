/*
 * Reads an optional JSON development setting and keeps one config object in a static field; apply
 * sets it and getConfig reads it. load returns what it reads without storing it, so a caller must
 * pass the result to apply.
 */
package com.ralnevan.android.ad.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The development config: JSON from the system property "ralnevan.ad.devConfig" or else the
 * environment variable RALNEVAN_AD_DEV_CONFIG, e.g.
 * {"regions":{"JP":{"hostConfig":{"spWebDomain":"127.0.0.1:8080"}}},"basicAuth":[...]}.
 */
public final class DevConfig {
	private static JSONObject config;

	/**
	 * @return the config, or null when the setting is absent or not JSON.
	 */
	public static JSONObject load() {
		// The property wins; the environment variable is used only when the property is unset.
		String json = System.getProperty("ralnevan.ad.devConfig", System.getenv("RALNEVAN_AD_DEV_CONFIG"));
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static void apply(JSONObject developmentConfig) {
		// Replaces the shared config for all callers, and null clears it.
		config = developmentConfig;
	}

	public static JSONObject getConfig() {
		return config;
	}
}
