package com.ralnevan.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.api.AdApiClient;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.util.AdApiClientFactory;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.AdResources;
import com.ralnevan.android.ad.icon.AdIdHelper;
import com.ralnevan.android.ad.icon.IconBannerBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * AdIconBannerLoader is a class which loads and periodically refreshes Icon and Banner ads to
 * a set of {@link AdIconBannerView}s.
 * </p>
 * <p>
 * Set up options include refresh interval and fade duration, which are time periods of ad refresh and icon fade in, respectively.
 * You can set up preferred values by using <b>setRefreshInterval</b> and <b>setFadeDuration</b> methods.
 * Minimum value of refresh interval is 5 seconds and maximum is 300 seconds. Minimum value of fade duration is 0 milliseconds and
 * maximum is 10 seconds.
 * </p>
 * <p>
 * Instances of {@link AdIconBannerView} are added to the loader by using <b>add</b> method.
 * Number of views and sequence are important information to the loader.
 * </p>
 * <p>
 * {@link OnReceiveAdsListener} is notified after each ad fetch and {@link OnLeaveApplicationListener}
 * is notified before a clicked ad is opened.  {@link AdIconBannerView#startBlockingClicks(long)} can be
 * used to block clicks on the views for a while.
 * </p>
 */
public class AdIconBannerLoader {
    public interface OnReceiveAdsListener {
        public void onReceiveAds(AdIconBannerLoader loader);
        public void onFailToReceiveAds(AdIconBannerLoader loader, AdError error);
    }
    
    public interface OnLeaveApplicationListener {
        public void onLeaveApplication(AdIconBannerLoader loader);
    }
    
    private Activity activity;
    private boolean started;
    private boolean paused;
    private Timer refreshTimer;
    private int refreshInterval;
    private List<AdIconBannerView> views;
    private int startIndex;
    private OnReceiveAdsListener receiveAdsListener;
    private OnLeaveApplicationListener leaveApplicationListener;
    private int fadeDuration;
    private Map<String, Bitmap> bitmaps;
    
    /**
     * Constructor.  This method loads markup images of Icon/Banner ad.
     * @param activity Activity used to load resources and to open clicked ads
     */
    public AdIconBannerLoader(Activity activity) {
        this.activity = activity;
        // Requests start at index 1, and each successful response moves this past the last index
        // received, so the next fetch continues the sequence.
        startIndex = 1;
        views = new ArrayList<AdIconBannerView>();
        // Refresh interval in seconds and fade duration in milliseconds; both are inside the
        // ranges the setters clamp to.
        refreshInterval = 30;
        fadeDuration = 700;
        loadMarkupBitmaps();
    }
    
    /**
     * Starts the loader.  If the loader is not in pause mode, it fetches ads right away
     * and then refreshes them periodically.
     * 
     */
    public void start() {
        // Calling start() again while started does nothing. When paused, the loader is only marked
        // started, and resume() later does the first fetch.
        if (started) {
            return;
        }        

        if (!paused) {
            fetchAds();
        }
        
        started = true;
    }
    
    /**
     * Stops the loader and cancels the timer to refresh ads.
     * 
     */
    public void stop() {
        if (!started) {
            return;
        }

        // While paused the timer was already cancelled by pause(), so only a running loader has a
        // refresh to cancel.
        if (!paused) {
            cancelRefresh();
        }
        
        started = false;
    }

    /**
     * When you need to pause the loader temporarily, use this method.  It cancels the scheduled refresh
     * of ad views.
     * 
     */
    public void pause() {
        if (paused) {
            return;
        }
        
        if (started) {
            cancelRefresh();
        }
        
        paused = true;
    }

    /**
     * When you need to resume the loader which is paused, use this method.  If the loader is
     * started, it fetches ads right away.
     * 
     */
    public void resume() {
        if (!paused) {
            return;
        }

        // A paused loader that was never started stays idle on resume and waits for start().
        if (started) {
            fetchAds();
        }
        
        paused = false;
    }    
    
    /**
     * Returns whether the loader is paused or not.
     * @return true when the loader is paused, otherwise false.
     * 
     */
    public boolean isPaused() {
        return paused;
    }
    
    /**
     * Returns whether the loader is started or not.
     * @return true when the loader is started, otherwise false.
     * 
     */
    public boolean isStarted() {
        return started;
    }
    
    /**
     * Adds an instance of {@link AdIconBannerView}.  Number of views and sequence are
     * important information to the loader.
     * @param view An instance of {@link AdIconBannerView}.
     */
    public void add(AdIconBannerView view) {
        views.add(view);
    }
    
    /**
     * Returns full list of added {@link AdIconBannerView}s.
     * @return List of {@link AdIconBannerView}.
     */
    public final List<AdIconBannerView> getViews() {
        return views;
    }
    
    /**
     * Returns the seconds between ad refresh
     * @return number of seconds between ad refresh
     */
    public int getRefreshInterval() {
        return refreshInterval;
    }
    
    /**
     * Sets number of seconds between ad refresh.
     * The value can be from 5 to 300.
     * @param interval number of seconds between ad refresh
     */
    public void setRefreshInterval(int interval) {
        // Out-of-range values are clamped rather than rejected, e.g. 2 becomes 5 and 600 becomes
        // 300. The value is in seconds and is multiplied by 1000 when the timer is scheduled, so
        // 30 gives 30000 ms.
        if (interval < 5) {
            interval = 5;
        }
        if (interval > 300) {
            interval = 300;
        }
        refreshInterval = interval;
    }    
    
    /**
     * Returns the duration of fade animation in milliseconds
     * @return duration of fade animation
     */
    public int getFadeDuration() {
        return fadeDuration;
    }
    
    /**
     * Sets the duration of fade animation in milliseconds.
     * The value can be from 0 to 10000; 0 means no animation.
     * @param duration fade animation duration
     */
    public void setFadeDuration(int duration) {
        // Clamped to 0..10000 ms, e.g. -50 becomes 0 and 15000 becomes 10000.
        if (duration > 10000) {
            duration = 10000;
        } else if (duration < 0) {
            duration = 0;
        }
        fadeDuration = duration;
    }    
    
    /**
     * Sets {@link OnReceiveAdsListener} to the loader.  After each ad fetch, listener would be called.
     * @param receiveAdsListener {@link OnReceiveAdsListener} instance
     */
    public void setOnReceiveAdsListener(OnReceiveAdsListener receiveAdsListener) {
        // The stored listener is a forwarding wrapper around the one passed in, and both callbacks
        // go straight to it. A null listener clears it.
        this.receiveAdsListener = receiveAdsListener == null ? null : new OnReceiveAdsListener() {
            OnReceiveAdsListener delegate;

            public OnReceiveAdsListener init(OnReceiveAdsListener delegate) {
                this.delegate = delegate;
                return this;
            }

            @Override
            public final void onReceiveAds(AdIconBannerLoader loader) {
                delegate.onReceiveAds(loader);
            }

            @Override
            public final void onFailToReceiveAds(AdIconBannerLoader loader, AdError error) {
                delegate.onFailToReceiveAds(loader, error);
            }
        }.init(receiveAdsListener);
    }
    
    /**
     * Sets {@link OnLeaveApplicationListener} to the loader.  The listener is called
     * before a clicked ad is opened outside the application.
     * @param leaveApplicationListener {@link OnLeaveApplicationListener}.
     */
    public void setOnLeaveApplicationListener(OnLeaveApplicationListener leaveApplicationListener) {
        // Stored as a forwarding wrapper, the same way as the receive listener.
        this.leaveApplicationListener = leaveApplicationListener == null ? null : new OnLeaveApplicationListener() {
            OnLeaveApplicationListener delegate;
            
            public OnLeaveApplicationListener init(OnLeaveApplicationListener listener) {
                this.delegate = listener;
                return this;
            }
            
            @Override
            public final void onLeaveApplication(AdIconBannerLoader loader) {
                delegate.onLeaveApplication(loader);
            }
        }.init(leaveApplicationListener);
    }
    
    private void loadMarkupBitmaps()
    {
        // Builds the markup bitmap map that is handed to every IconBannerBuilder. Keys other than
        // the first are looked up as drawables named "ralnevan_ad_markup_" plus the key, e.g. "new"
        // looks up ralnevan_ad_markup_new.
        String[] keys = {"", "new", "featured"};
        bitmaps = new HashMap<String, Bitmap>();
        for (String key : keys) {
            Bitmap bmp;
            if (key.isEmpty()) {
                 // This key gets a 1x1 bitmap created in memory instead of a resource lookup.
                 bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                int resId = this.activity.getResources().getIdentifier("ralnevan_ad_markup_" + key,
                        "drawable", this.activity.getPackageName());
                bmp = BitmapFactory.decodeResource(this.activity.getResources(), resId, null);
            }
            bitmaps.put(key, bmp);
        }
    }
    
    /**
     * The timer is one-shot, not periodic. Every fetch result, success or failure, calls this
     * again, which is what keeps the refresh cycle running. A result that arrives after stop() or
     * during pause() schedules nothing.
     */
    private synchronized void scheduleRefresh() {
        if (!started || paused) {
            return;
        }
        
        // Only one pending refresh may exist, so any earlier timer is cancelled before a new one
        // is made.
        if (refreshTimer != null) {
            cancelRefresh();
        }
        
        // fetchAds() will run on this timer's thread, not on the UI thread.
        refreshTimer = new Timer(false);
        refreshTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                fetchAds();
            }
        }, refreshInterval * 1000);
    }
    
    private synchronized void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            // A cancelled Timer cannot schedule again, so it is dropped and scheduleRefresh()
            // builds a fresh one.
            refreshTimer = null;
        }
    }
    
    private void fetchAds() {
        AdIdHelper.cacheAdvertisingId(activity, new AdIdHelper.AdIdCallback() {
            @Override
            public final void onComplete() {
                try {
                    AdSdk adSdk = AdSdk.getInstance(activity);
                    JSONObject params = new JSONObject();
                    JSONArray frameIds = new JSONArray();
                    
                    // Frame ids are the ordinals of each view's FrameId, in the order the views
                    // were added, and count is the number of views. The response entries are later
                    // matched to views by that same position.
                    for(AdIconBannerView view : views) {
                        frameIds.put(view.getFrameId().ordinal());
                    }
                    
                    AdApiClient apiClient = AdApiClientFactory.createClient(AdIconBannerLoader.this.activity, false);
                    params.put("appId", adSdk.getAppId());
                    params.put("duid", adSdk.getUserAgent());
                    params.put("deviceType", "androidNative");
                    params.put("frameId", frameIds);
                    params.put("startIndex", startIndex);
                    params.put("adType", "iconBanner");
                    params.put("count", views.size());
                    
                    JSONObject analytics = AnalyticsEvent.buildDefaultParams(activity);
                    params.put("analytics", analytics);
                    
                    apiClient.sendRequest("promotion.get", params, new PromotionResponseHandler());
                } catch (JSONException e) {
                    AdLog.error("AdIconBannerLoader", "loadAds(): " + e.getMessage());
                    notifyFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                } catch (AdException e) {
                    AdLog.error("AdIconBannerLoader", "loadAds(): " + e.getMessage());
                    notifyFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR));
                }
            }
        });
    }
    
    /**
     * Reschedules even after a failure, so a network or server error delays the next attempt but
     * does not end the cycle.
     */
    private void notifyFailure(AdError error) {
        if (receiveAdsListener != null) {
            receiveAdsListener.onFailToReceiveAds(this, error);
        }
        
        scheduleRefresh();
    }
    
    private final class PromotionResponseHandler extends JsonResponseHandler {
        protected PromotionResponseHandler() { super(null); }

        @Override
        public final void onSuccess(JSONObject json) {
            try {
                JSONArray entry = json.getJSONArray("entry");
                // An empty entry list is reported as NO_FILL, startIndex is left as it was, and
                // the views keep their current content.
                if (entry.length() == 0) {
                    AdLog.error("RalnevanJsonHttpResponseHandler", "No ads received.");
                    notifyFailure(new AdError(AdError.ErrorType.NO_FILL));
                    return;
                }
                
                JSONObject lastEntry = entry.getJSONObject(entry.length() - 1);
                // For example, if the last entry has index 7, the next request sends startIndex 8.
                startIndex = lastEntry.getInt("index") + 1;
                for (int i = 0; i < entry.length(); i++) {
                    JSONObject jsonAd = entry.getJSONObject(i);
                    // Entry i is shown in the i-th added view.
                    AdIconBannerView adView = getViews().get(i);
                    
                    IconBannerBuilder.IconClickListener clickListener = new IconBannerBuilder.IconClickListener() {
                        @Override
                        public final void onIconClicked(String adId,
                                                        String adType,
                                                        String campaignId,
                                                        String description,
                                                        AdUi.FrameId frameId,
                                                        String iconUrl,
                                                        int width,
                                                        int height,
                                                        int index,
                                                        String title) {
                            AdData data = new AdData(adId,
                                    adType,
                                    campaignId,
                                    description,
                                    frameId,
                                    iconUrl,
                                    width,
                                    height,
                                    index,
                                    title,
                                    null);
                            AdClickEvent event = new AdClickEvent(data);                
                            AdEventReporter eventReporter = new AdEventReporter(activity);
                            // The click is reported before anything is opened. Only a successful
                            // report yields the URL to open; on error a dialog is shown and the
                            // app stays put.
                            eventReporter.sendClickEvent(event, new AdEventReporter.OnSendClickEventComplete() {
                                @Override
                                public final void onSuccess(String clickUrl) {
                                    // The leave listener is called before startActivity, so it
                                    // runs while the app is still in front.
                                    if (leaveApplicationListener != null) {
                                        leaveApplicationListener.onLeaveApplication(AdIconBannerLoader.this);
                                    }
                                    
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                                    activity.startActivity(intent);
                                }
        
                                @Override
                                public final void onError(AdError e) {
                                    AdResources.showErrorDialog(activity, e);
                                }
                            });
                        }
                    };
                    
                    JSONObject size = jsonAd.getJSONObject("iconSize");
                    
                    // Each JSON key is passed to the setter it is paired with here, so editing a
                    // pairing changes what the builder receives.
                    new IconBannerBuilder(activity, bitmaps)
                        .setPriority(jsonAd.getInt("priority"))
                        .setStatus(jsonAd.getString("status"))
                        .setFinish(jsonAd.getString("finish"))
                        .setIconUrl(jsonAd.getString("iconUrl"))
                        .setDescription(jsonAd.getString("description"))
                        .setPublished(jsonAd.getString("published"))
                        .setCampaignId(jsonAd.getInt("campaignId"))
                        .setSupportedDevices(jsonAd.getJSONArray("supportedDevices"))
                        .setAppId(jsonAd.getInt("appId"))
                        .setBadgeKeys(jsonAd.getJSONArray("markups"))
                        .setUpdated(jsonAd.getString("updated"))
                        .setAdType(jsonAd.getString("adType"))
                        .setTitle(jsonAd.getString("title"))
                        .setAdId(jsonAd.getInt("id"))
                        .setIndex(jsonAd.getInt("index"))
                        .setStart(jsonAd.getString("start"))
                        .setListener(clickListener)
                        .setTransitionDuration(getFadeDuration())
                        .setWidth(size.getInt("width"))
                        .setHeight(size.getInt("height"))
                        .show(adView);
                }
                
                // onReceiveAds is called only after every entry has been shown. A JSONException
                // part-way through leaves the views updated so far, and reports INTERNAL_ERROR
                // instead.
                if (receiveAdsListener != null) {
                    receiveAdsListener.onReceiveAds(AdIconBannerLoader.this);
                }
                
                scheduleRefresh();
                
            } catch (JSONException e) {
                AdLog.warn("RalnevanJsonHttpResponseHandler", "Invalid server response: " + json, e);
                notifyFailure(new AdError(AdError.ErrorType.INTERNAL_ERROR));
            }
        }

        @Override
        public final void onFailure(Throwable throwable, String msg) {
            AdLog.error("RalnevanJsonHttpResponseHandler", "Network error: " + throwable.getMessage());
            // Transport failures become NETWORK_ERROR, while server-side request failures keep
            // their own error wrapped in an AdError.
            notifyFailure(new AdError(AdError.ErrorType.NETWORK_ERROR));
        }

        @Override
        public final void onError(ApiError error, JSONObject json) {
            AdLog.error("RalnevanJsonHttpResponseHandler", "Request failure: " + error.getMessage());
            notifyFailure(new AdError(error));
        }
    }
}
