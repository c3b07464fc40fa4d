/*
 * Checks SakashoSystem's lifecycle: initialize against native settings and debug flags, the active
 * game id used by the next player, push routing under pause and resume, call cancelling and
 * finish. Push messages are fed straight to SakashoPushNotificationReceiver.onReceive with a
 * RECEIVE intent. A listener records which path each message took.
 */
package jp.obtarel.sakasho.api;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import standin.Answer;
import standin.FacadeTestBase;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SakashoSystemTest extends FacadeTestBase {
    @After
    public void dropListener() {
        // The receiver's listener is static, so it is cleared after each test to keep one test's
        // listener out of the next.
        SakashoPushNotificationReceiver.setListener(null);
    }

    @Test
    public void initializeTakesTheBuildFromTheNativeSettings() {
        // Cleared in the finally block so that a failing assertion does not leave the build id set
        // for later tests.
        System.setProperty("sakasho.buildId", "build-7");
        try {
            initialize();
            assertEquals("build-7", SakashoSystem.getBuildId());
        } finally {
            System.clearProperty("sakasho.buildId");
        }
    }

    @Test
    public void aDebugBuildRefusesProduction() {
        System.setProperty("sakasho.debugBuild", "true");
        // With the debug build flag set, initializing in PRODUCTION answers false.
        assertFalse(SakashoSystem.initialize(activity, SakashoSystem.ServerMode.PRODUCTION, "game1", "common"));
    }

    @Test
    public void setActiveGameIdConnectsTheNextPlayerToThatGame() throws Exception {
        initialize();
        // Set between initialize and createPlayer, so the player is made in game2 and the
        // connection reports game2.
        SakashoSystem.setActiveGameId("game2");
        Answer created = new Answer();
        SakashoUserToken.createPlayer(created, created);
        assertEquals("game2", created.data().getString("active_game_id"));
        assertEquals("game2", SakashoSystem.getConnectingGameId());
    }

    @Test
    public void pauseAndResumeDecideWhereAPushMessageGoes() {
        initialize();
        List<String> heard = new ArrayList<>();
        SakashoPushNotificationReceiver.setListener(new SakashoPushNotificationReceiver.Listener() {
            public void onForegroundReceived(Context context, Intent intent) {
                heard.add("foreground " + intent.getStringExtra("message"));
            }

            public void onBackgroundReceived(Context context, Intent intent) {
                heard.add("background " + intent.getStringExtra("message"));
            }

            public void onNewIntent(Intent intent) {
            }
        });
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi");
        // The same message arrives once after resume and once after pause, so the list must read
        // foreground first and background second.
        SakashoSystem.resume();
        new SakashoPushNotificationReceiver().onReceive(activity, message);
        SakashoSystem.pause();
        new SakashoPushNotificationReceiver().onReceive(activity, message);
        assertEquals(List.of("foreground hi", "background hi"), heard);
    }

    @Test
    public void aCancelledCallReportsToNeitherCallback() throws Exception {
        initialize();
        createPlayer();

        Answer cancelled = new Answer();
        // cancelAPICall takes the handle's call id and answers true for a call that is still in
        // flight.
        assertTrue(SakashoSystem.cancelAPICall(SakashoPassphrase.getPassphrase(cancelled, cancelled).getCallId()));
        // The request still reaches the server, and the test waits until the server has served it.
        StandIn.await(() -> server.served().contains("POST /v2/passphrase") ? true : null);
        Answer next = new Answer();
        // A second call is finished first, giving any answer of the cancelled call time to arrive.
        SakashoPassphrase.getPassphrase(next, next);
        next.data();
        // Neither callback of the cancelled call has set a value.
        assertNull(cancelled.value.get());
    }

    @Test
    public void finishEndsTheConnection() throws Exception {
        initialize();
        createPlayer();
        SakashoSystem.finish();
        // After finish, no game id is connecting.
        assertNull(SakashoSystem.getConnectingGameId());
    }
}
