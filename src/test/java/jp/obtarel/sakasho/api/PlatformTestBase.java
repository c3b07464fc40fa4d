/*
 * Before each test it sets the platform-dependency property, runs FacadeTestBase's initialize and
 * then initializeRalnevan with the test activity. logIn installs the game's platform listener and
 * waits until a player session id exists.
 */
package jp.obtarel.sakasho.api;

import org.junit.Before;

import standin.FacadeTestBase;
import standin.StandIn;
import unnamed.SakashoHttpRequest;

/** A base for tests of the SDK in platform-SDK mode, set up as the native game does it. */
public abstract class PlatformTestBase extends FacadeTestBase {
    @Before
    public void startPlatform() {
        // Set before initialize, so the setting is already in place when the SDK starts.
        System.setProperty("sakasho.dependsOnRalnevan", "true");
        initialize();
        jp.obtarel.sakasho.core.SakashoSystem.initializeRalnevan(0, "key", "secret", "1", activity);
    }

    /** The platform listener the game sets shows the login dialog; waits for the session it opens. */
    protected static String logIn() {
        SakashoLogin.setRalnevanPlatformListener();
        // Gives the session id once the login has opened one.
        return StandIn.await(SakashoHttpRequest::getPlayerSessionId);
    }
}
