package jp.obtarel.sakasho.api;

import android.app.Activity;

import org.robolectric.Robolectric;

import java.io.IOException;

import standin.StandIn;
import standin.StandInServer;
import unnamed.SakashoHttpRequest;

import static org.junit.Assert.assertTrue;

/** The SDK in platform-SDK mode against the stand-ins, set up as the native game does it. */
final class PlatformMode {
    private PlatformMode() {
    }

    static StandInServer start() throws IOException {
        System.setProperty("sakasho.dependsOnRalnevan", "true");
        StandInServer server = StandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SakashoSystem.initialize(activity, SakashoSystem.ServerMode.SANDBOX, "game1", "common"));
        jp.obtarel.sakasho.core.SakashoSystem.initializeRalnevan(0, "key", "secret", "1", activity);
        return server;
    }

    /** The platform listener the game sets shows the login dialog; waits for the session it opens. */
    static String logIn() {
        SakashoLogin.setRalnevanPlatformListener();
        return StandIn.await(SakashoHttpRequest::getPlayerSessionId);
    }

    static void stop(StandInServer server) {
        SakashoSystem.finish();
        StandIn.stop(server);
    }
}
