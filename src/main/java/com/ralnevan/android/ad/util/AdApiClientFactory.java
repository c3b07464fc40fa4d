/*
 * Creates a new AdApiClient on each call from the AdSdk singleton's host config and user agent.
 */
package com.ralnevan.android.ad.util;

import android.content.Context;

import com.ralnevan.android.ad.api.AdApiClient;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.exception.AdException;

/**
 * Makes the RPC client for the ad server at http://<pfApiDomain>/rpc.
 */
public final class AdApiClientFactory {
    /**
     * @param events true for the event reports and false for promotion.get; the client is the same
     *               for both, as nothing in this tree tells them apart.
     */
    public static AdApiClient createClient(Context context, boolean events) throws AdException {
        AdSdk adSdk = AdSdk.getInstance(context);
        // A null instance becomes a checked AdException, so callers such as getNumberOfAds can
        // turn it into an error callback.
        if (adSdk == null) {
            throw new AdException("AdSdk is not initialized");
        }
        // The scheme is always plain http and the path always /rpc, whatever the events flag says.
        return new AdApiClient("http://" + adSdk.getHostConfig().getPfApiDomain() + "/rpc", adSdk.getUserAgent());
    }
}
