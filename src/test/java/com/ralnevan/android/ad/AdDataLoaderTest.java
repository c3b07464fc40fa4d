/*
 * Tests AdDataLoader against the server started by AdStandIn: frame entries become AdData passed
 * to the listener, and an empty frame becomes an AdError. load registers a listener that turns
 * either outcome into a single string, calls loadAd, and blocks in AdStandIn.await until the
 * listener has set it.
 */
package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdDataLoaderTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsTheFramesEntriesFromTheStartIndex() throws Exception {
        JSONArray stored = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            stored.put(new JSONObject().put("adType", "data").put("id", "ad" + i).put("campaignId", "c" + i)
                    .put("title", "Title " + i).put("description", "Text " + i).put("iconUrl", server.httpBase() + "/ad/icons/ad" + i + ".png")
                    .put("iconSize", new JSONObject().put("width", 57).put("height", 57)));
        }
        // Three entries, ad1 to ad3, all with 57-px icons, are stored under frame 0.
        server.store().put("/ad/frames/0", stored.toString());
        AdDataLoader loader = new AdDataLoader(RuntimeEnvironment.getApplication());
        // Frame A is added twice, and the entries still come back once each.
        loader.addFrame(AdUi.FrameId.A);
        loader.addFrame(AdUi.FrameId.A);
        // With 3 entries and a start index of 2, the loader returns ad2 and ad3, and each entry's
        // index matches its 1-based position: 2 and 3.
        loader.setStartIndex(2);
        assertEquals("[ad2 Title 2 Text 2 2 A 57, ad3 Title 3 Text 3 3 A 57]", load(loader));
    }

    @Test
    public void noEntriesIsNoFill() throws Exception {
        AdDataLoader loader = new AdDataLoader(RuntimeEnvironment.getApplication());
        loader.addFrame(AdUi.FrameId.A);
        // Nothing is stored for frame 0, so the loader reports NO_FILL instead of an empty list.
        assertEquals("NO_FILL", load(loader));
    }

    /** The entries as "id title description index frame width", or the error type. */
    private static String load(AdDataLoader loader) throws InterruptedException {
        // The listener runs on another thread, so the answer is passed through an AtomicReference
        // that await reads.
        AtomicReference<String> answer = new AtomicReference<>();
        loader.setOnReceiveAdListener(new AdDataLoader.OnReceiveAdsListener() {
            public void onReceiveAds(AdDataLoader l, List<AdData> ads) {
                StringBuilder s = new StringBuilder();
                for (AdData ad : ads) {
                    // The first entry opens with "[" and every later one with ", ", which gives
                    // the bracketed list compared in the test.
                    s.append(s.length() == 0 ? "[" : ", ").append(ad.getAdId() + " " + ad.getTitle() + " " + ad.getDescription()
                            + " " + ad.getIndex() + " " + ad.getFrameId() + " " + ad.getIconSize().getWidth());
                }
                answer.set(s.append("]").toString());
            }

            public void onFailedToReceiveAds(AdDataLoader l, AdError error) {
                answer.set(String.valueOf(error.getErrorType()));
            }
        });
        loader.loadAd();
        return AdStandIn.await(answer);
    }
}
