package jp.obtarel.sakasho.core;

import android.app.Activity;

import com.ralnevan.android.Ralnevan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void initializeRalnevanStartsThePlatformSdkInTheServerMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PlatformBridge.sakashoSystemInitialize(activity, "Unity", "1.0.1", 1, "game1", "common"));
        PlatformBridge.sakashoSystemInitializeRalnevan(1, "key", "secret", "1", activity);
        assertEquals(Ralnevan.ServerMode.PRODUCTION, Ralnevan.getServerMode());
    }
}
