/*
 * Checks the PlatformBridge login entries in two setups. Without the platform dependency, the
 * ensure-login entry is refused with error 604. With the "sakasho.dependsOnRalnevan" property set,
 * a second initialisation starts Ralnevan, hands the player to the registered login handler, opens
 * a server session and logs out. The property is set only after the first bridge is finished, so
 * only the second initialisation can see it.
 */
package jp.obtarel.sakasho.core;

import com.ralnevan.android.Ralnevan;

import org.junit.Test;

import standin.StandIn;
import unnamed.SakashoHttpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class PlatformBridgeLoginTest extends BridgeTestBase {
    @Test
    public void loginEntriesLogInThroughThePlatformOpenSessionsAndLogOut() throws Exception {
        initializeBridge();
        assertEquals("error 604 {\"error_code\":\"UNSUPPORTED_API_CALLED\"}", call(PlatformBridge::sakashoLoginMakeSureLogin, "{}"));
        PlatformBridge.sakashoSystemFinish();

        System.setProperty("sakasho.dependsOnRalnevan", "true");
        initializeBridge();
        PlatformBridge.sakashoSystemInitializeRalnevan(0, "key", "secret", "1", activity);
        // Callback id 21 becomes the login handler, and its result arrives asynchronously, so the
        // test waits for it with StandIn.await instead of reading it at once.
        assertEquals(0, PlatformBridge.sakashoLoginSetLoginHandlers(21, "{}"));
        assertEquals(0, PlatformBridge.sakashoLoginSetRalnevanPlatformListener(0, "{}"));
        assertEquals("success {\"player_id\":1}", StandIn.await(() -> delivered(21)));
        assertEquals("success {\"player_id\":1}", call(PlatformBridge::sakashoLoginMakeSureLogin, "{}"));
        // The ensure-login call delivered the player yet handed back request id 0, not one of the
        // numbered ids that positive callback ids otherwise get.
        assertEquals(0, requestId);
        assertEquals("success {\"player_id\":1}", call(PlatformBridge::sakashoLoginCreateSession, "{}"));
        // The session id held by SakashoHttpRequest keys the server record "game:session:<id>", so
        // a non-null entry shows the session exists on the server side.
        assertNotNull(server.store().get("game:session:" + SakashoHttpRequest.getPlayerSessionId()));

        // Logout clears both the platform user id and the stored session id, and invalidating
        // afterwards still succeeds with an empty payload.
        assertEquals("success ", call(PlatformBridge::sakashoLoginTryToLogout, "{}"));
        assertNull(Ralnevan.getUserId());
        assertNull(SakashoHttpRequest.getPlayerSessionId());
        assertEquals("success ", call(PlatformBridge::sakashoLoginInvalidateSession, "{}"));
    }
}
