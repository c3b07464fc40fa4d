/*
 * An abstract hook that sets up cookies for the web views from a Context.
 */
package com.ralnevan.android.ad.base;

import android.content.Context;

/**
 * Prepares the web views' session with the ad servers.
 */
public abstract class AdNetworkClient {
	public abstract void applyCookies(Context context);
}
