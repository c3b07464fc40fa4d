package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {
    private StandInServer server;
    private Application app;
    private AdEventReporter reporter;

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        app = RuntimeEnvironment.getApplication();
        reporter = new AdEventReporter(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchEventReturnsTrackingUrlAndClearsFirstLaunch() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        reporter.sendLaunchEvent(new LaunchEvent(), new AdEventReporter.OnSendLaunchEventComplete() {
            public void onSuccess(boolean isLaunchBrowser, String url) {
                answer.set(isLaunchBrowser + " " + url);
            }

            public void onError(AdError error) {
                answer.set("error " + error);
            }
        });
        assertTrue(AdStandIn.await(answer), AdStandIn.await(answer).startsWith("true " + server.httpBase() + "/ad/track/12020573?androidId="));
        assertFalse(AdEventReporter.readFirstLaunch(app));
    }
}
