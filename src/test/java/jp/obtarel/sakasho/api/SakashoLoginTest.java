/*
 * Tests SakashoLogin on top of the Ralnevan platform login prepared by PlatformTestBase. Logging
 * in through makeSureLogin or setLoginHandlers ends in a server session whose id
 * SakashoHttpRequest holds. A cancelled platform login reaches the cancel callback without asking
 * the server for credentials, and logout clears both the session id and Ralnevan's user id. A 401
 * on an ordinary call opens a new session and resends the call once. Callbacks are captured in
 * AtomicReference or Answer objects and awaited, because the answers arrive asynchronously.
 */
package jp.obtarel.sakasho.api;

import android.os.Looper;

import com.ralnevan.android.Ralnevan;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import standin.Answer;
import standin.StandIn;
import unnamed.SakashoHttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SakashoLoginTest extends PlatformTestBase {
    /** Waits until the server has answered the call that many times (it counts an answer once sent). */
    private void awaitServed(long times, String call) {
        // The lambda yields null while the count differs and true once it equals times, so the
        // wait ends only on an exact match; a count that overshoots never matches.
        StandIn.await(() -> server.served().stream().filter(s -> s.startsWith(call)).count() == times ? true : null);
    }

    @Test
    public void makeSureLoginInBothFormsLogsInThroughThePlatformAndOpensASession() throws Exception {
        // The player is already logged in, so the first makeSureLogin only has to report success
        // through its no-argument callback.
        logIn();
        AtomicReference<Object> old = new AtomicReference<>();
        SakashoLogin.makeSureLogin(() -> old.set("logged in"), () -> old.set("cancelled"), old::set);
        assertEquals("logged in", StandIn.await(old::get));
        Answer answer = new Answer();
        // The same Answer serves as success and error handler, and the cancel callback writes a
        // marker string into it, so any outcome ends the wait in data().
        SakashoLogin.makeSureLogin(answer, () -> answer.value.set("cancelled"), answer);
        JSONObject player = answer.data();
        // The session POST is counted only once its answer is sent, so this wait keeps the store
        // lookup below from running before the session is recorded.
        awaitServed(3, "POST /v1/session/session");
        assertEquals(1, player.getInt("player_id"));
        // The server keeps sessions under game:session: plus the id, so this proves the client's
        // session id is one the server knows.
        assertNotNull(server.store().get("game:session:" + SakashoHttpRequest.getPlayerSessionId()));
    }

    @Test
    public void aCancelledPlatformLoginReachesOnCancel() {
        // Makes the platform cancel every login, so makeSureLogin's flow must end in the cancel
        // callback.
        Ralnevan.cancelLogins(true);
        AtomicReference<Object> heard = new AtomicReference<>();
        SakashoLogin.makeSureLogin(heard::set, () -> heard.set("cancelled"), heard::set);
        // The listener is set only after makeSureLogin was called, and the cancellation still
        // arrives.
        SakashoLogin.setRalnevanPlatformListener();
        assertEquals("cancelled", StandIn.await(heard::get));
        // A cancelled platform login never goes on to fetch a temporary credential.
        assertFalse(server.served().contains("GET /v1/session/temporary_credential"));
    }

    @Test
    public void setLoginHandlersHearTheLoginTheListenersDialogMakes() throws Exception {
        Answer answer = new Answer();
        SakashoLogin.setLoginHandlers(answer, () -> answer.value.set("cancelled"), answer);
        // Running the main looper's queued tasks shows that the handlers alone start no login; the
        // answer stays empty until the listener is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer.value.get());
        SakashoLogin.setRalnevanPlatformListener();
        assertEquals(1, answer.data().getInt("player_id"));
        awaitServed(1, "POST /v1/session/session");
    }

    @Test
    public void tryToLogoutLogsOutThroughThePlatformsDialog() {
        logIn();
        AtomicReference<Object> heard = new AtomicReference<>();
        SakashoLogin.tryToLogout(heard::set, () -> heard.set("cancelled"), heard::set);
        // A successful logout reports an empty string.
        assertEquals("", StandIn.await(heard::get));
        assertNull(SakashoHttpRequest.getPlayerSessionId());
        assertNull(Ralnevan.getUserId());
    }

    @Test
    public void a401LogsInAgainAndSendsTheCallOnceMore() throws Exception {
        logIn();
        // Drops every server-side session, so the client's stored session id is no longer known
        // and the next call is answered with 401.
        server.store().keySet().removeIf(key -> key.startsWith("game:session:"));
        server.store().put("/v2/payment/product/1", "{\"id\":1,\"currency_id\":1,\"type\":0}");
        Answer answer = new Answer();
        SakashoPayment.getProducts(1, 10, answer, answer);
        assertEquals(1, answer.data().getJSONArray("products").getJSONObject(0).getInt("id"));
        // Two session POSTs (logIn's and the re-login) and two product GETs (the refused one and
        // the resend) show the call was sent exactly once more.
        awaitServed(2, "POST /v1/session/session");
        awaitServed(2, "GET /v1/payment/products");
    }
}
