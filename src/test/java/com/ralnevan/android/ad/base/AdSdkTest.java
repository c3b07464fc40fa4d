/*
 * Tests how AdSdk.getInstance reads the app's asset config and the development hosts that
 * AdStandIn.start puts in the system property. setUp goes through AdStandIn.start, so each test
 * begins with a fresh instance. The failure test builds contexts whose resources hold only a
 * temporary config file. It checks that a missing appId or an unknown serverType gives null and a
 * toast naming the reason.
 */
package com.ralnevan.android.ad.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ralnevan.android.ad.AdStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readsTheAssetConfigAndTheDevelopmentHosts() {
        AdSdk sdk = AdSdk.getInstance(app);
        assertEquals("12020573", sdk.getAppId());
        assertEquals(server.httpBase(), sdk.getHostConfig().getWebBaseUrl());
        assertEquals(server.httpBase() + "/events", sdk.getHostConfig().getEventApiUrl());
    }

    @Test
    public void configWithoutAppIdOrWithUnknownServerTypeGivesNull() throws Exception {
        // The first config has no appId, and the second names an unknown serverType. Each failure
        // is checked through the exact text of the latest toast.
        assertNull(AdSdk.getInstance(withConfig("<string name=\"serverType\">dev_service</string><string name=\"verifier\">v</string>")));
        assertEquals("Failed to initialize AdSDK: appId is not found", ShadowToast.getTextOfLatestToast());
        assertNull(AdSdk.getInstance(withConfig("<string name=\"appId\">1</string><string name=\"serverType\">nowhere</string><string name=\"verifier\">v</string>")));
        assertEquals("Failed to initialize AdSDK: Unable to parse severType: nowhere", ShadowToast.getTextOfLatestToast());
    }

    /** A context whose assets hold only the given asset config entries. */
    private Context withConfig(String entries) throws Exception {
        // A zip with one entry under assets/ is enough for an AssetManager to serve it as an
        // asset.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/dena_app_config.xml"));
            zip.write(("<resources>" + entries + "</resources>").getBytes(StandardCharsets.UTF_8));
        }
        // The empty AssetManager and its asset path are set up through reflection, so the
        // temporary file is its only source of assets.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        final Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // Only getResources is overridden; everything else comes from the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
