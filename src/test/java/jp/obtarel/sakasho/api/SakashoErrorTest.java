package jp.obtarel.sakasho.api;

import org.junit.Test;

import java.net.ServerSocket;

import standin.Answer;
import standin.FacadeTestBase;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class SakashoErrorTest extends FacadeTestBase {
    private SakashoError playerStatusError() {
        initialize();
        Answer status = new Answer();
        SakashoUserToken.getPlayerStatus(status, status);
        return status.error();
    }

    @Test
    public void aServerErrorReachesOnErrorWithItsCode() {
        initialize();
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
