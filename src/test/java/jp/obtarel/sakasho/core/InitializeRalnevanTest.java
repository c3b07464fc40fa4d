/*
 * Checks PlatformBridge's initialization with Ralnevan. The dependsOnRalnevan property is set, the
 * SDK is initialized, and then sakashoSystemInitializeRalnevan is called with the mode under test.
 * Mode 1 leaves Ralnevan in PRODUCTION, and with mode 2 a login call is expected to come back to
 * the game as an error.
 */
package jp.obtarel.sakasho.core;

import com.ralnevan.android.Ralnevan;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.FacadeTestBase;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InitializeRalnevanTest extends FacadeTestBase {
    private void initialize(int ralnevanMode) {
        System.setProperty("sakasho.dependsOnRalnevan", "true");
        assertTrue(PlatformBridge.sakashoSystemInitialize(activity, "Unity", "1.0.1", 1, "game1", "common"));
        PlatformBridge.sakashoSystemInitializeRalnevan(ralnevanMode, "key", "secret", "1", activity);
    }

    @Test
    public void initializeRalnevanStartsThePlatformSdkInTheServerMode() {
        initialize(1);
        assertEquals(Ralnevan.ServerMode.PRODUCTION, Ralnevan.getServerMode());
    }

    @Test
    public void aPlatformLoginErrorReachesTheGameAsAnError() {
        initialize(2);
        PlatformBridge.sakashoLoginMakeSureLogin(5, "{}");
        PlatformBridge.sakashoLoginSetRalnevanPlatformListener(0, "{}");
        // The delivery is picked out of the SakashoPlatform log by its prefix with callback id 5.
        String delivery = StandIn.await(() -> ShadowLog.getLogsForTag("SakashoPlatform").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("error 5 ")).findFirst().orElse(null));
        // The delivery must carry the code after the id, the INTERNAL_CLIENT_ERROR id and the
        // message that the platform SDK is not initialized.
        assertTrue(delivery, delivery.startsWith("error 5 600 ") && delivery.contains("INTERNAL_CLIENT_ERROR")
                && delivery.contains("The platform SDK is not initialized"));
    }
}
