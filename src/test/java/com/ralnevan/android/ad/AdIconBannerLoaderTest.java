/*
 * Tests AdIconBannerLoader end to end. It fetches frame 0 from the AdStandIn server, downloads
 * icons through AdImageRoutes, and draws each icon into an AdIconBannerView with its markup. It
 * refreshes on a timer, and a click reports the ad and opens the returned URL. The listener
 * records each load outcome, and AdWait.until polls view state that changes on other threads. The
 * first test also runs the pause, resume and stop order. The second test shows that null listeners
 * and an icon URL that can't be parsed still give a view that can be clicked.
 */
package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdImageRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdIconBannerLoaderTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        // Without these routes the icon URLs would not be served.
        AdImageRoutes.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsDrawsRefreshesAndOpensTheClickedAd() throws Exception {
        JSONArray stored = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            // The size=120 query makes the route serve a 120-px icon, which the loader then
            // resizes.
            stored.put(entry(i, server.httpBase() + "/ad/icons/ad" + i + ".png?size=120"));
        }
        server.store().put("/ad/frames/0", stored.toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdIconBannerLoader loader = new AdIconBannerLoader(activity);
        AdIconBannerView first = new AdIconBannerView(activity);
        // There are two views, so each load fills entries two at a time: 1 and 2 first, then 3 and
        // 4 after the refresh.
        loader.add(first);
        loader.add(new AdIconBannerView(activity));
        // The interval is in seconds, so refreshes come 5 s apart; with a fade duration of 0, new
        // icons appear without a delay.
        loader.setRefreshInterval(5);
        loader.setFadeDuration(0);
        AtomicReference<String> answer = new AtomicReference<>();
        loader.setOnReceiveAdsListener(new AdIconBannerLoader.OnReceiveAdsListener() {
            public void onReceiveAds(AdIconBannerLoader l) {
                answer.set("received");
            }

            public void onFailToReceiveAds(AdIconBannerLoader l, AdError error) {
                answer.set(String.valueOf(error.getErrorType()));
            }
        });
        loader.start();
        assertEquals("received", AdStandIn.await(answer));
        AdWait.until(() -> first.getDrawable() != null);
        // Layer 1 of the TransitionDrawable holds the newly drawn icon.
        Bitmap icon = ((BitmapDrawable) ((TransitionDrawable) first.getDrawable()).getDrawable(1)).getBitmap();
        // The downloaded 120 px icon is resized to 96 px and the entry's first markup is drawn at its top right.
        assertEquals(96, icon.getWidth());
        // The markup sits at x = 96 − 54 = 42, which puts it against the right edge of the 96-px
        // icon.
        assertTrue(shadowOf(icon).getDescription(), shadowOf(icon).getDescription().contains("Bitmap scaled to 96 x 96")
                && shadowOf(icon).getDescription().contains("drawable/ralnevan_ad_markup_new at (42,0) with height=32 and width=54"));

        // The refresh 5 s later shows the next entries; a click reports that ad and opens the URL the server returns.
        answer.set(null);
        // The current drawable is kept so that the test can tell when the refresh has replaced it.
        Drawable shown = first.getDrawable();
        assertEquals("received", AdStandIn.await(answer));
        // The test also waits until clicks are no longer blocked before calling performClick.
        AdWait.until(() -> first.getDrawable() != shown && !first.getClickBlocked());
        first.performClick();
        AdWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // After the refresh the first view shows entry 3, so the URL holds campaign 20 + 3 = 23
        // and ad 10 + 3 = 13.
        assertEquals(server.httpBase() + "/ad/click/23/13", opened.getDataString());
        // The server counts one click for ad 13.
        assertEquals("1", server.store().get("/ad/clicks/13"));

        // Paused, it refreshes no more; resumed, it fetches at once (the frame has no fifth entry).
        loader.pause();
        answer.set(null);
        loader.resume();
        // The next fetch would start at entry 5, which doesn't exist, so the answer is NO_FILL.
        assertEquals("NO_FILL", AdStandIn.await(answer));
        loader.stop();
    }

    @Test
    public void withoutListenersAMalformedIconUrlShowsABlankIconWhoseClickOpensTheAd() throws Exception {
        // An icon URL that can't be parsed still lets the ad load; the view gets a blank drawable
        // instead of an icon.
        server.store().put("/ad/frames/0", new JSONArray().put(entry(1, "not a url")).toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdIconBannerLoader loader = new AdIconBannerLoader(activity);
        AdIconBannerView view = new AdIconBannerView(activity);
        loader.add(view);
        loader.setFadeDuration(0);
        // Null listeners are accepted, so loading and clicking must work without any callbacks.
        loader.setOnReceiveAdsListener(null);
        loader.setOnLeaveApplicationListener(null);
        loader.start();
        AdWait.until(() -> view.getDrawable() != null && !view.getClickBlocked());
        assertNotNull(view.getDrawable());
        view.performClick();
        AdWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Entry 1 gives campaign 21 and ad 11 in the opened URL.
        assertEquals(server.httpBase() + "/ad/click/21/11", shadowOf(activity).getNextStartedActivity().getDataString());
        loader.stop();
    }

    private static JSONObject entry(int i, String iconUrl) throws Exception {
        // For entry i the ad id is 10 + i and the campaign id is 20 + i. Odd entries carry the
        // "new" markup and even entries the "featured" markup, and every icon is declared as 120 ×
        // 120.
        return new JSONObject().put("adType", "iconBanner").put("id", 10 + i).put("campaignId", 20 + i).put("appId", 7)
                .put("title", "Title " + i).put("description", "Text " + i).put("priority", 1).put("status", "open")
                .put("start", "2014-01-01").put("finish", "2030-01-01").put("published", "2014-01-01").put("updated", "2014-01-02")
                .put("supportedDevices", new JSONArray().put("android")).put("markups", new JSONArray().put(i % 2 == 1 ? "new" : "featured"))
                .put("iconUrl", iconUrl).put("iconSize", new JSONObject().put("width", 120).put("height", 120));
    }
}
