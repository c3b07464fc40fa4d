package jp.obtarel.sakasho.api;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.StandIn;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SakashoErrorTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SakashoSystem.finish();
        StandIn.stop(server);
    }

    private SakashoError playerStatusError() {
        assertTrue(SakashoSystem.initialize(activity, SakashoSystem.ServerMode.SANDBOX, "game1", "common"));
        Answer status = new Answer();
        SakashoUserToken.getPlayerStatus(status, status);
        return status.error();
    }

    @Test
    public void aServerErrorReachesOnErrorWithItsCode() {
        assertTrue(SakashoSystem.initialize(activity, SakashoSystem.ServerMode.SANDBOX, "game1", "common"));
        Answer moved = new Answer();
        SakashoUserToken.createPlayerFromPassphrase("NO-SUCH-PASSPHRASE", moved, moved);
        SakashoError error = moved.error();
        assertEquals(400, error.getResponseCode());
        assertEquals(SakashoErrorId.INVALID_PASSPHRASE, error.getErrorId());
        assertEquals("{}", error.getErrorDetailJSON());
    }

    @Test
    public void anUnreachableServerGivesNetworkError() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("sakasho.apiBaseUrl", "https://127.0.0.1:" + closed.getLocalPort());
        }
        SakashoError error = playerStatusError();
        assertEquals(603, error.getResponseCode());
        assertEquals(SakashoErrorId.NETWORK_ERROR, error.getErrorId());
    }

    @Test
    public void aServerWhoseCertificateIsNotInTheTrustStoreIsRefused() throws Exception {
        StandInServer other = new StandInServer().start();
        try {
            System.setProperty("sakasho.trustStore", other.trustStore().toString());
            assertEquals(SakashoErrorId.NETWORK_ERROR, playerStatusError().getErrorId());
        } finally {
            other.stop();
        }
    }
}
