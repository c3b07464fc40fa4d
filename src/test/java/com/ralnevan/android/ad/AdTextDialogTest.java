package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.obtarel.a12020573.R;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdTextDialogTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        // A one-element array. Its id 31 and campaignId 41 come back later in the click URL
        // /ad/click/41/31 and in the counter path /ad/clicks/31.
        server.store().put("/ad/frames/0", new JSONArray().put(new JSONObject().put("adType", "textDialog").put("id", "31")
                .put("campaignId", "41").put("title", "New game").put("description", "Try it today")
                .put("proceedButtonLabel", "Go").put("cancelButtonLabel", "Later")).toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadedAdShowsAndProceedReportsTheClickAndOpensTheUrl() throws Exception {
        AdTextDialog dialog = loaded();
        AtomicReference<AdUi> left = new AtomicReference<>();
        // Records the ad that the leave callback passes, so the test can check it is this dialog.
        dialog.setOnLeaveApplicationListener(left::set);
        dialog.show();
        assertEquals("New game", shadowOf(dialog).getTitle());
        assertEquals("Try it today", shadowOf(dialog).getMessage());
        assertEquals("Go", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertTrue(dialog.isReady());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The leave callback arrives through the main looper after the click has been handled, so
        // the test waits for it before checking the closed dialog, the intent and the counter.
        assertEquals(dialog, AdStandIn.await(left));
        assertFalse(dialog.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click URL puts the campaign id before the ad id: campaign 41, then ad 31.
        assertEquals(server.httpBase() + "/ad/click/41/31", opened.getDataString());
        assertEquals("1", server.store().get("/ad/clicks/31"));
    }

    @Test
    public void cancelClosesTheDialogAndReportsNothing() throws Exception {
        AdTextDialog dialog = loaded();
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dismissal only happens once the main looper runs, so the test polls for it.
        AdWait.until(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        // No counter entry means the cancel button never reported a click to the server.
        assertEquals(null, server.store().get("/ad/clicks/31"));
    }

    @Test
    public void withoutAnAdShowShowsTheFixedMessage() throws Exception {
        // With no frame stored the server has no ad to give, so the failure callback reports the
        // error type NO_FILL.
        server.store().remove("/ad/frames/0");
        AdTextDialog dialog = new AdTextDialog(activity);
        assertEquals("NO_FILL", load(dialog));
        dialog.show();
        assertEquals(activity.getString(R.string.ralnevan_ad_could_not_get_advertising_information),
                shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.ralnevan_ad_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The fixed message has only an OK button, so the negative button is hidden.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void failedClickReportClosesTheAdAndShowsTheNetworkError() throws Exception {
        AdTextDialog dialog = loaded();
        dialog.show();
        // Stopping the server before the click makes the click report fail. The test expects the
        // ad to close, a network-error alert to appear and no browser to open.
        server.stop();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AdWait.until(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        // The error alert is the newest alert dialog, created after the ad dialog.
        assertEquals(activity.getString(R.string.ralnevan_ad_network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private AdTextDialog loaded() throws InterruptedException {
        AdTextDialog dialog = new AdTextDialog(activity);
        assertEquals("received", load(dialog));
        return dialog;
    }

    /**
     * Gives "received" on success or the error type's name on failure. It gives null if neither
     * callback came within AdStandIn.await's 20 s limit.
     */
    private static String load(AdTextDialog dialog) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        dialog.setOnReceiveAdListener(new AdUi.OnReceiveAdListener() {
            public void onReceiveAd(AdUi ad) {
                answer.set("received");
            }

            public void onFailedToReceiveAd(AdUi ad, AdError error) {
                answer.set(String.valueOf(error.getErrorType()));
            }
        });
        dialog.loadAd();
        return AdStandIn.await(answer);
    }
}
