/*
 * Describes the click on one ad as a reserved analytics event, and turns that ad's IDs, the SDK's
 * app ID and user agent, and the default analytics data into the JSON request parameters.
 */
package com.ralnevan.android.ad;

import android.content.Context;

import com.ralnevan.android.ad.base.AdSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the _CLICK event of an ad.
 */
public class AdClickEvent extends AdEvent {

    private AdData adData;

    public AdClickEvent(AdData adData) {
        // The superclass rejects IDs that start with an underscore, so a placeholder passes its
        // check and the reserved ID is then written straight to the package-visible field.
        super("dummy");
        eventId = "_CLICK"; 
        this.adData = adData;
    }

    protected JSONObject getParams(Context context) throws JSONException {
        AdSdk adSdk = AdSdk.getInstance(context);
        JSONObject params = new JSONObject();
        params.put("adId", adData.getAdId());
        params.put("campaignId", adData.getCampaignId());
        params.put("appId", adSdk.getAppId());
        params.put("deviceType", "androidNative");
        params.put("duid", adSdk.getUserAgent());
        params.put("adType", adData.getAdType());
        // deliver default params
        JSONObject analyticsParam = AnalyticsEvent.buildDefaultParams(context);
        params.put("analytics", analyticsParam);
        // An empty tracking ID is left out, just like a null one.
        if (adData.getTrackingId() != null && adData.getTrackingId().length() > 0) {
            params.put("trackingId", adData.getTrackingId());
        }
        if (adData.getFrameId() != null) {
            // The frame is sent as its enum ordinal, so reordering FrameId changes the number
            // sent.
            params.put("frameId", adData.getFrameId().ordinal());
        }
        return params;
    }
}
