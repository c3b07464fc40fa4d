/*
 * Fetches icon-banner ads for a list of frames and reports them through a listener. A caller adds
 * frames, optionally sets a start index and sets a listener, then calls loadAd. The request is
 * sent only after the advertising ID has been cached, and the fields are read at that moment.
 * AdResponseHandler turns the response's entry array into AdData objects, pairing each entry with
 * the frame at the same position in frameIds.
 */
package com.ralnevan.android.ad;

import android.content.Context;

import com.ralnevan.android.ad.AdError.ErrorType;
import com.ralnevan.android.ad.AdUi.FrameId;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.util.AdApiClientFactory;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.icon.AdIdHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads advertisements of type iconBanner from the Ralnevan API.
 */
public class AdDataLoader {

    /**
     * The response handler calls onReceiveAds with a non-empty list, or onFailedToReceiveAds with
     * an AdError.
     */
    public interface OnReceiveAdsListener {
        void onReceiveAds(AdDataLoader loader, List<AdData> adData);
        void onFailedToReceiveAds(AdDataLoader loader, AdError error);
    }
    
    /**
     * Handles the JSON response of the promotion.get request.
     */
    private final class AdResponseHandler extends JsonResponseHandler {
        @Override
        public final void onSuccess(final JSONObject json) {
            try {
                List<AdData> adDataList = new ArrayList<AdData>();
                JSONArray entry = json.getJSONArray("entry");
                if (entry.length() > 0) {
                    for (int i = 0; i < entry.length(); i++) {
                        JSONObject adJson = entry.getJSONObject(i);
                        JSONObject iconSizeObj = adJson.getJSONObject("iconSize");
                        AdData adData = new AdData(adJson.getString("id"),
                                "iconBanner",  // adType
                                adJson.getString("campaignId"),
                                adJson.getString("description"),
                                frameIds.get(i),
                                adJson.getString("iconUrl"),
                                iconSizeObj.getInt("width"),
                                iconSizeObj.getInt("height"),
                                adJson.getInt("index"),
                                adJson.getString("title"),
                                null /* default trackingId */
                                );
                        adDataList.add(adData);
                    }
                    
                    listener.onReceiveAds(AdDataLoader.this, adDataList);
                } else {
                    // An empty entry array is reported as NO_FILL, not as an empty list.
                    listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(ErrorType.NO_FILL));
                }
            } catch (JSONException e) {
                // A missing or wrongly typed field, such as entry, iconSize or index, lands here.
                listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(ErrorType.INTERNAL_ERROR));
            } catch (NullPointerException e) {
                // Calling a null listener above throws NullPointerException, so this branch can
                // only log.
                if (listener != null) {
                    listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(ErrorType.INTERNAL_ERROR));
                } else {
                    AdLog.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdsListener is null, cannot callback!");
                }
            }
        }
        
        @Override
        public final void onError(final ApiError error, final JSONObject jsonObject) {
            if (listener != null) {
                // The AdError(ApiError) constructor maps the API error code to an ErrorType.
                listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(error));
            } else {
                AdLog.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdsListener is null, cannot callback!");
            }
        }
    }

    /**
     * Sent unchanged as startIndex and defaults to 1.
     */
    private int startIndex;
    private Context context;
    /**
     * Its order sets the frameId array sent, the requested count and how response entries are
     * paired with frames.
     */
    private List<FrameId> frameIds;
    private OnReceiveAdsListener listener;

    public AdDataLoader(Context context) {
        this.context = context;
        this.startIndex = 1;
        frameIds = new ArrayList<AdUi.FrameId>();
    }
    
    public int getStartIndex() {
        return startIndex;
    }
    
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
    
    /**
     * Duplicates are kept, so adding the same frame twice asks for two ads.
     */
    public void addFrame(FrameId frameId) {
        this.frameIds.add(frameId);
    }

    public void setOnReceiveAdListener(OnReceiveAdsListener listener) {
        this.listener = listener;
    }
    
    /**
     * The request is built inside the callback, so changes to the frames, start index or listener
     * made before the advertising ID is cached still take effect.
     */
    public void loadAd() {
        AdIdHelper.cacheAdvertisingId(this.context, new AdIdHelper.AdIdCallback() {
            public final void onComplete() {
                AdSdk adSdk = AdSdk.getInstance(context);
                JSONObject data = new JSONObject();
                JSONArray frameIdArray = new JSONArray();
                for (FrameId frameId : frameIds) {
                    frameIdArray.put(frameId.ordinal());
                }
                try {
                    data.put("appId", adSdk.getAppId());
                    data.put("duid", adSdk.getUserAgent());
                    data.put("deviceType", "androidNative");
                    data.put("frameId", frameIdArray);
                    data.put("startIndex", startIndex);
                    data.put("adType", "data");
                    // The count is the number of frames: three added frames request three ads, and
                    // none requests zero.
                    data.put("count", frameIdArray.length());
                    // deliver default params
                    JSONObject analyticsParam = AnalyticsEvent.buildDefaultParams(context);
                    data.put("analytics", analyticsParam);
                    // A new handler is created for each request and reads the listener when the
                    // response arrives.
                    AdApiClientFactory.createClient(context, false).sendRequest("promotion.get", data, new AdResponseHandler());
                } catch (JSONException e) {
                    // A JSON build failure and a client AdException are both reported as
                    // INTERNAL_ERROR.
                    if (listener != null) {
                        listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(ErrorType.INTERNAL_ERROR));
                    } else {
                        AdLog.error("AdDataLoader", "mOnReceiveAdsListener is null, cannot callback!");
                    }
                } catch (AdException e) {
                    if (listener != null) {
                        listener.onFailedToReceiveAds(AdDataLoader.this, new AdError(ErrorType.INTERNAL_ERROR));
                    } else {
                        AdLog.error("AdDataLoader", "mOnReceiveAdsListener is null, cannot callback!");
                    }
                }
            }
        });
    }

}
