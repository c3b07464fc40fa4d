/*
 * Tests AdEventReporter, which sends launch, custom, analytics and click events to the server
 * started by AdStandIn and reports each result through a completion interface. A single Answer
 * object implements all four completion interfaces and records the outcome as a string. The send
 * helpers pass it in and block in AdStandIn.await until a callback has set it. Each test gets a
 * fresh server and reporter, and tests that expect failure stop the server before sending.
 */
package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {
    private StandInServer server;
    private Application app;
    private AdEventReporter reporter;

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        app = RuntimeEnvironment.getApplication();
        reporter = new AdEventReporter(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchEventReturnsTrackingUrlAndClearsFirstLaunch() throws Exception {
        Answer answer = new Answer();
        reporter.sendLaunchEvent(new LaunchEvent(), answer);
        // The launch answer is the browser flag and the tracking URL joined by a space.
        String launched = AdStandIn.await(answer);
        assertTrue(launched, launched.startsWith("true " + server.httpBase() + "/ad/track/12020573?androidId="));
        // After a launch has been sent successfully, readFirstLaunch returns false.
        assertFalse(AdEventReporter.readFirstLaunch(app));
    }

    @Test
    public void customEventIsSentOnce() throws Exception {
        CustomEvent event = new CustomEvent("TUTORIAL_COMPLETE");
        // isCustomEventSent turns true only after a successful send, and the server stores exactly
        // one key for the event.
        assertFalse(reporter.isCustomEventSent(event));
        assertEquals("sent", sendCustomEvent(event));
        assertTrue(reporter.isCustomEventSent(event));
        assertEquals(1, server.store().keySet().stream().filter(k -> k.endsWith("/TUTORIAL_COMPLETE")).count());
    }

    @Test
    public void failedCustomEventIsNotMarkedSent() throws Exception {
        server.stop();
        CustomEvent event = new CustomEvent("TUTORIAL_COMPLETE");
        // With the server down the send reports NETWORK_ERROR and the event stays unmarked, so it
        // can be sent again later.
        assertEquals("NETWORK_ERROR", sendCustomEvent(event));
        assertFalse(reporter.isCustomEventSent(event));
    }

    @Test
    public void analyticsEventSucceedsOnceForItsRequestId() throws Exception {
        AnalyticsEvent event = new AnalyticsEvent("STAGE_CLEAR");
        // The payload goes to the server with the event; the second send reuses the same event and
        // therefore the same request id.
        event.putPayload("stage", "3");
        assertEquals("sent", sendAnalyticsEvent(event));
        // The server takes a request id once, so the same event sent again is refused.
        assertEquals("SERVER_ERROR", sendAnalyticsEvent(event));
    }

    @Test
    public void resumeEventAsTheAppSendsItCarriesTheUserId() throws Exception {
        // The event is held as an AnalyticsEvent, as the game holds it, and the uid set on the
        // ResumeEvent travels with it.
        AnalyticsEvent event = new ResumeEvent();
        ((ResumeEvent) event).setUserId("player-7");
        assertEquals("sent", sendAnalyticsEvent(event));
        // This is the only stored value, since only this one event was sent.
        JSONObject stored = new JSONObject(server.store().values().iterator().next());
        assertEquals("_RESUME", stored.getString("event_id"));
        assertEquals("player-7", stored.getString("uid"));
    }

    @Test
    public void clickEventReturnsTheUrlToOpen() throws Exception {
        // The click URL is built from the AdData's campaign "5", id "77" and tracking id "t1".
        assertEquals(server.httpBase() + "/ad/click/5/77?trackingId=t1", sendClickEvent());
    }

    @Test
    public void clickEventWithoutServerReportsNetworkError() throws Exception {
        server.stop();
        assertEquals("NETWORK_ERROR", sendClickEvent());
    }

    private String sendClickEvent() throws InterruptedException {
        // The arguments that show up in the click URL are the ad id "77", the campaign id "5" and
        // the tracking id "t1".
        AdData ad = new AdData("77", "iconBanner", "5", "desc", AdUi.FrameId.A, "http://icon", 96, 96, 1, "title", "t1");
        Answer answer = new Answer();
        reporter.sendClickEvent(new AdClickEvent(ad), answer);
        return AdStandIn.await(answer);
    }

    private String sendCustomEvent(CustomEvent event) throws InterruptedException {
        Answer answer = new Answer();
        reporter.sendCustomEvent(event, answer);
        return AdStandIn.await(answer);
    }

    private String sendAnalyticsEvent(AnalyticsEvent event) throws InterruptedException {
        Answer answer = new Answer();
        reporter.sendAnalyticsEvent(event, answer);
        return AdStandIn.await(answer);
    }

    /** An event's answer: "sent", the launch's browser flag and URL, the click URL, or the error type. */
    private static final class Answer extends AtomicReference<String> implements AdEventReporter.OnSendLaunchEventComplete,
            AdEventReporter.OnSendCustomEventComplete, AdEventReporter.OnSendAnalyticsEventComplete,
            AdEventReporter.OnSendClickEventComplete {
        /**
         * Custom and analytics events complete with this overload, which takes no arguments.
         */
        public void onSuccess() {
            set("sent");
        }

        /**
         * Launch events complete here, with the browser flag and the URL joined into one string.
         */
        public void onSuccess(boolean isLaunchBrowser, String url) {
            set(isLaunchBrowser + " " + url);
        }

        /**
         * Click events complete here, with the URL to open.
         */
        public void onSuccess(String clickUrl) {
            set(clickUrl);
        }

        /**
         * Every kind of event reports failure here as the error type's name, such as
         * NETWORK_ERROR.
         */
        public void onError(AdError error) {
            set(error.getErrorType().name());
        }
    }
}
