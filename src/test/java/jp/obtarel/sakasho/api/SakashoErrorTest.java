/*
 * Checks how failures reach the error callback: a server error with its response code, error id
 * and detail JSON, an unreachable host, and TLS connections accepted or refused by the trust
 * store's contents and by an ECDHE key exchange. Each test sets system properties first;
 * playerStatus then calls initialize and getPlayerStatus, so the call runs after the properties
 * are in place. Trust stores are BKS files opened with the Bouncy Castle provider and the
 * StandInServer password.
 */
package jp.obtarel.sakasho.api;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import standin.Answer;
import standin.FacadeTestBase;
import standin.GameRoutes;
import standin.StandIn;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class SakashoErrorTest extends FacadeTestBase {
    private SakashoError playerStatusError() {
        return playerStatus().error();
    }

    /**
     * Calls initialize before getPlayerStatus, after the test has set its properties, and returns
     * the Answer for the caller to read.
     */
    private Answer playerStatus() {
        initialize();
        Answer status = new Answer();
        SakashoUserToken.getPlayerStatus(status, status);
        return status;
    }

    /**
     * Loads a BKS store with the Bouncy Castle provider; try-with-resources closes the stream even
     * if load throws.
     */
    private static KeyStore trustStore(Path file) throws Exception {
        KeyStore store = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, StandInServer.TRUST_STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    @Test
    public void aServerErrorReachesOnErrorWithItsCode() {
        initialize();
        Answer moved = new Answer();
        // An unknown passphrase is answered with 400 and INVALID_PASSPHRASE, and the detail JSON
        // is the empty object.
        SakashoUserToken.createPlayerFromPassphrase("NO-SUCH-PASSPHRASE", moved, moved);
        SakashoError error = moved.error();
        assertEquals(400, error.getResponseCode());
        assertEquals(SakashoErrorId.INVALID_PASSPHRASE, error.getErrorId());
        assertEquals("{}", error.getErrorDetailJSON());
    }

    @Test
    public void anUnreachableServerGivesNetworkError() throws Exception {
        // Binds a free port and closes the socket at once, so the base URL points at a port with
        // no listener; the call must then report response code 603 with NETWORK_ERROR.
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
            // Only the second server's certificate is trusted, so the connection to the main
            // server fails as NETWORK_ERROR.
            System.setProperty("sakasho.trustStore", other.trustStore().toString());
            assertEquals(SakashoErrorId.NETWORK_ERROR, playerStatusError().getErrorId());
        } finally {
            other.stop();
        }
    }

    @Test
    public void aServerWhoseCertificateIsOneOfSeveralInTheTrustStoreIsAccepted() throws Exception {
        StandInServer other = new StandInServer().start();
        try {
            // Copies the main server's store, adds the second server's "server" certificate under
            // the alias "other" and writes the result to a temporary file; with both certificates
            // present the call to the main server still succeeds.
            KeyStore both = trustStore(server.trustStore());
            both.setCertificateEntry("other", trustStore(other.trustStore()).getCertificate("server"));
            Path file = Files.createTempFile("standin-trust", ".bks");
            try (OutputStream out = Files.newOutputStream(file)) {
                both.store(out, StandInServer.TRUST_STORE_PASSWORD.toCharArray());
            }
            System.setProperty("sakasho.trustStore", file.toString());
            playerStatus().data();
            Files.delete(file);
        } finally {
            other.stop();
        }
    }

    @Test
    public void aServerWithAnEphemeralKeyExchangeIsAccepted() throws Exception {
        // The second server offers only an ECDHE cipher suite and gets the game routes; with the
        // base URL and trust store both pointed at it, the call succeeds only if the client
        // negotiates that suite.
        StandInServer other = new StandInServer().suites("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256").start();
        GameRoutes.register(other);
        try {
            System.setProperty("sakasho.apiBaseUrl", other.httpsBase());
            System.setProperty("sakasho.trustStore", other.trustStore().toString());
            playerStatus().data();
            StandIn.settle(other);
        } finally {
            other.stop();
        }
    }
}
