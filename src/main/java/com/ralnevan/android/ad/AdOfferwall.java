/*
 * Extends AdWall with a tracking id setter and a query for the number of ads. getNumberOfAds
 * builds a promotion.get request from the AdSdk singleton's app id and user agent and the frame's
 * ordinal. It sends the request through a new AdApiClient and reports the length of the result's
 * entry array. Every failure, whether it comes while building the request or in the server's
 * answer, reaches the listener as onError.
 */
package com.ralnevan.android.ad;

import android.app.Activity;

import com.ralnevan.android.ad.api.AdApiClient;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.AdApiClientFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offer wall as the app knows it: the AdWall dialog, with the user's tracking id and the
 * number of ads the wall's frame holds.
 */
public class AdOfferwall extends AdWall {

  public interface OnGetNumberOfAdsComplete {
    void onSuccess(int numberOfAds);

    void onError(AdError error);
  }

  public AdOfferwall(Activity activity, FrameId frameId) {
    super(activity, frameId);
  }

  public void setTrackingId(String trackingId) {
    // trackingId is a field of AdWall; setting it sends nothing.
    this.trackingId = trackingId;
  }

  /**
   * Asks the server (promotion.get, adType "offerwall") for the wall's entries and reports how many
   * there are.
   */
  public void getNumberOfAds(final OnGetNumberOfAdsComplete listener) {
    try {
      // Throws AdException when the SDK is not initialized; the catch below turns that into an
      // INTERNAL_ERROR.
      AdApiClient client = AdApiClientFactory.createClient(getContext(), false);
      AdSdk sdk = AdSdk.getInstance(getContext());
      // The frame goes as its ordinal in string form, e.g. FrameId.A is sent as "0", and duid
      // carries the SDK's user agent.
      JSONObject params = new JSONObject().put("appId", sdk.getAppId()).put("duid", sdk.getUserAgent())
          .put("deviceType", "androidNative").put("frameId", String.valueOf(getFrameId().ordinal()))
          .put("adType", "offerwall");
      client.sendRequest("promotion.get", params, new JsonResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
          // A result without an entry array counts as a server error, while an empty array reports
          // 0.
          JSONArray entry = response.optJSONArray("entry");
          if (entry == null) {
            listener.onError(new AdError(AdError.ErrorType.SERVER_ERROR));
          } else {
            listener.onSuccess(entry.length());
          }
        }

        @Override
        public void onError(ApiError error, JSONObject response) {
          // Network, HTTP and server-side errors all arrive here, already mapped by
          // JsonResponseHandler.
          listener.onError(new AdError(error));
        }
      });
    } catch (JSONException e) {
      // Raised only while building params, before any request is sent.
      listener.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, e));
    } catch (AdException e) {
      listener.onError(new AdError(AdError.ErrorType.INTERNAL_ERROR, e));
    }
  }
}
