package jp.obtarel.sakasho.core;

import android.app.Activity;

import com.ralnevan.android.Ralnevan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandIn;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitializeRalnevanTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("sakasho.dependsOnRalnevan", "true");
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        PlatformBridge.sakashoSystemFinish();
        StandIn.stop(server);
    }

    private void initialize(int ralnevanMode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        String delivery = StandIn.await(() -> ShadowLog.getLogsForTag("SakashoPlatform").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("error 5 ")).findFirst().orElse(null));
        assertTrue(delivery, delivery.startsWith("error 5 600 ") && delivery.contains("INTERNAL_CLIENT_ERROR")
                && delivery.contains("The platform SDK is not initialized"));
    }
}
