/*
 * setUp registers the ad routes and page routes, stores two ads for frame 0 and a policy text, and
 * builds an activity. The tests show a screen and read the URL its WebView was given. They fetch
 * that page over HTTP with the SDK's cookies, pull the ngcore command links out of it, and hand
 * those links back to the screen's WebViewClient to drive it. webView and client reach into
 * dialogs and shadows, and fetch and commands read the pages.
 */
package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.R;
import com.ralnevan.android.ad.dialog.WebDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AdPageRoutes;
import standin.StandInServer;

/**
 * The web-view screens against the stand-in server's pages: the WebView shadow records what was
 * loaded, the page is fetched from the server as the WebView would, and its command links are
 * driven through the screen's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewScreensTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        AdPageRoutes.register(server);
        // The two ads give a count of 2. The first ad (id 7, campaign 3) is the target of the
        // page's first command link, which leads to /ad/click/3/7.
        server.store().put("/ad/frames/0", "[{\"id\":\"7\",\"campaignId\":\"3\",\"title\":\"Puzzle\",\"iconUrl\":\"http://i/7.png\"},"
                + "{\"id\":\"8\",\"campaignId\":\"3\",\"title\":\"Racing\",\"iconUrl\":\"http://i/8.png\"}]");
        // The privacy policy page and the dashboard must both include this text.
        server.store().put("/ad/policy", "Ads are chosen without personal data.");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void offerwallShowsWallRefreshesCountsAndLeavesThroughAnAd() throws Exception {
        AdOfferwall wall = new AdOfferwall(activity, AdUi.FrameId.A);
        final AtomicReference<AdUi> left = new AtomicReference<>();
        wall.setOnLeaveApplicationListener(ad -> left.set(ad));
        wall.setTrackingId("user 1");
        wall.show();
        WebView webView = webView(wall);
        String url = shadowOf(webView).getLastLoadedUrl();
        // FrameId.A appears as frame_id=0, and the tracking id "user 1" is percent-encoded as
        // user%201.
        assertEquals(server.httpBase() + "/_xpromo_show_wall?frame_id=0&tracking_id=user%201", url);
        // The SDK puts its game-id cookie on the page URL, so fetch sends it just as the WebView
        // would.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SP_AD_SDK_GAME_ID=12020573"));

        wall.refreshAd();
        // The refresh is posted to the main thread, so the looper must idle before the reload
        // count reaches 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        final AtomicReference<String> count = new AtomicReference<>();
        wall.getNumberOfAds(new AdOfferwall.OnGetNumberOfAdsComplete() {
            public void onSuccess(int numberOfAds) {
                count.set("" + numberOfAds);
            }

            public void onError(AdError error) {
                count.set(error.toString());
            }
        });
        // The count is answered asynchronously and must match the two ads stored in setUp.
        assertEquals("2", AdStandIn.await(count));

        List<String> commands = commands(url);
        // A true result means the screen handled the link itself. Taking the first ad's link
        // closes the wall, calls the leave listener with the wall and opens the click URL with the
        // tracking id added.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, commands.get(0)));
        assertFalse(wall.isShowing());
        assertSame(wall, left.get());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.httpBase() + "/ad/click/3/7?trackingId=user%201", browser.getDataString());
    }

    @Test
    public void commandLinksWithoutArgumentsAreTakenAndIgnored() throws Exception {
        AdOfferwall wall = new AdOfferwall(activity, AdUi.FrameId.A);
        wall.show();
        WebView webView = webView(wall);
        // Each of these commands without arguments is consumed (the call returns true) and leaves
        // the wall open.
        for (String command : new String[] {"webview_api", "open_with_new_view", "promotion_did_finish_loading", "open_dashboard"}) {
            assertTrue(command, client(webView).shouldOverrideUrlLoading(webView, "ngcore:///" + command));
        }
        assertTrue(wall.isShowing());
    }

    @Test
    public void iconListReportsTheLoadedListAndShowsNetworkErrorDialogOnceShown() throws Exception {
        AdIconListView view = new AdIconListView(activity);
        AtomicReference<String> received = loadIconList(view);
        WebView webView = (WebView) view.getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.httpBase() + "/_xpromo_show_iconlist?frame_id=0", url);

        String refresh = commands(url).get(0);
        // The first command on the icon list page is the finish-loading signal with
        // should_open_dialog=1. Handling it makes the view report the ad as received and become
        // ready.
        assertEquals("ngcore:///promotion_did_finish_loading#should_open_dialog=1", refresh);
        client(webView).shouldOverrideUrlLoading(webView, refresh);
        assertEquals("received", received.get());
        assertTrue(view.isReady());

        // After that finish-loading signal has been handled, a load error makes the view show the
        // network alert through the main looper, which is why the looper is idled next.
        client(webView).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", url);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error.", shadowOf(alert).getTitle());
        assertEquals("Please check your internet connection.", shadowOf(alert).getMessage());
    }

    @Test
    public void iconListLoadErrorShowsErrorPageAndReportsNetworkError() throws Exception {
        AdIconListView view = new AdIconListView(activity);
        AtomicReference<String> received = loadIconList(view);
        WebView webView = (WebView) view.getChildAt(0);
        // Here the error arrives before any finish-loading command. The receive listener gets a
        // NETWORK_ERROR and the WebView is given a local error page through loadData.
        client(webView).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", webView.getUrl());
        assertTrue(received.get(), received.get().startsWith("Type=NETWORK_ERROR"));
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Could not display the advertisement."));
    }

    @Test
    public void privacyPolicyDialogShowsThePolicyPage() throws Exception {
        AdPrivacyPolicyDialog dialog = new AdPrivacyPolicyDialog(activity);
        dialog.show();
        String url = shadowOf(webView(dialog)).getLastLoadedUrl();
        assertEquals(server.httpBase() + "/kiyaku/ad_policy.html?no_javascript_dialog=1", url);
        // The server wraps the stored policy text in a paragraph element.
        assertTrue(fetch(url).contains("<p>Ads are chosen without personal data.</p>"));
    }

    @Test
    public void openDashboardCommandOpensDashboardWithWorkingFooter() throws Exception {
        AdOfferwall wall = new AdOfferwall(activity, AdUi.FrameId.A);
        wall.show();
        WebView wallView = webView(wall);
        String command = commands(shadowOf(wallView).getLastLoadedUrl()).get(2);
        assertEquals("ngcore:///open_dashboard#url=" + server.httpBase().replace(":", "%3A").replace("/", "%2F")
                + "%2Fkiyaku%2Fad_policy.html", command);
        client(wallView).shouldOverrideUrlLoading(wallView, command);

        // Handling the command opens a WebDialog, which is the newest dialog.
        Dialog dashboard = ShadowDialog.getLatestDialog();
        assertTrue(dashboard instanceof WebDialog && dashboard.isShowing());
        WebView webView = webView(dashboard);
        assertTrue(fetch(shadowOf(webView).getLastLoadedUrl()).contains("Ads are chosen without personal data."));
        dashboard.findViewById(R.id.ralnevan_ad_footer_reload).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // canGoBack is set to true first, so the back button has history to go back through.
        shadowOf(webView).setCanGoBack(true);
        dashboard.findViewById(R.id.ralnevan_ad_footer_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The back-to-game button closes the dashboard.
        dashboard.findViewById(R.id.ralnevan_ad_footer_back_to_game).performClick();
        assertFalse(dashboard.isShowing());
    }

    /** Loads the icon list and waits for its page to be loaded; the answer hears the receive listener. */
    private static AtomicReference<String> loadIconList(AdIconListView view) throws InterruptedException {
        final AtomicReference<String> received = new AtomicReference<>();
        view.setOnReceiveAdListener(new AdUi.OnReceiveAdListener() {
            public void onReceiveAd(AdUi ad) {
                received.set("received");
            }

            public void onFailedToReceiveAd(AdUi ad, AdError error) {
                received.set(error.toString());
            }
        });
        view.loadAd();
        // The loop waits until loadAd's page load has reached the WebView, meaning a last loaded
        // URL is recorded. The body idles the main looper, the update step sleeps 5 ms, and the
        // loop gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl() == null
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The reference stays empty until the finish-loading command is handled or a load error is
        // reported.
        return received;
    }

    private static WebView webView(Dialog dialog) {
        // Each of these dialogs keeps its WebView as the first child of the holder view with this
        // id.
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.ralnevan_ad_dashboard_webview_holder)).getChildAt(0);
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /** The page as the WebView gets it, with the cookies the SDK set. */
    private static String fetch(String url) throws Exception {
        // The page is fetched directly from the test process. It carries the CookieManager cookies
        // for the URL, so the server sees what the WebView would send.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body as UTF-8. An HTTP or connection failure throws out of
            // getInputStream and fails the test.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's command URLs (links and refresh), in page order. */
    private static List<String> commands(String url) throws Exception {
        List<String> commands = new ArrayList<>();
        Matcher m = Pattern.compile("(ngcore:///[^\"]*)\"").matcher(fetch(url));
        while (m.find()) {
            commands.add(m.group(1).replace("&amp;", "&"));
        }
        return commands;
    }
}
