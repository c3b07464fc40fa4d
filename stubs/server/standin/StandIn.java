package standin;

import android.os.Looper;

import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side helper, not the product's: starts the stand-in server with the areas' routes and points the
 * libsakasho stand-in (stubs/native/sakasho.c) at it through the system properties it reads.
 *
 * Usage in a Robolectric test:
 *   StandInServer server = StandIn.start();        // in @Before; then SakashoSystem.initialize(...)
 *   String data = StandIn.await(result::get);      // runs the main looper until the SDK's callback answered
 *   StandIn.stop(server);                          // in @After
 * Properties set: sakasho.apiBaseUrl (the HTTPS listener), sakasho.sssBaseUrl, sakasho.trustStore,
 * ralnevan.ad.devConfig (the ad SDK), facebook.graph.url (the Graph service) and ralnevan.platform.url (the
 * platform SDK stand-in's server) at the plain listener; a test
 * may set sakasho.debugBuild, sakasho.onUnity or sakasho.dependsOnRalnevan itself ("true"); stop clears all.
 */
public final class StandIn {
    private static final String[] PROPERTIES = {"sakasho.apiBaseUrl", "sakasho.sssBaseUrl", "sakasho.trustStore",
            "sakasho.debugBuild", "sakasho.onUnity", "sakasho.dependsOnRalnevan", "ralnevan.ad.devConfig",
            "facebook.graph.url", "ralnevan.platform.url"};

    private StandIn() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer().start();
        GameRoutes.register(server);
        ContentRoutes.register(server);
        PlatformRoutes.register(server);
        PaymentRoutes.register(server);
        PlayerRoutes.register(server);
        RewardRoutes.register(server);
        PushRoutes.register(server);
        AdRoutes.register(server);
        AdPageRoutes.register(server);
        GraphRoutes.register(server);
        System.setProperty("ralnevan.ad.devConfig", AdRoutes.devConfig(server));
        System.setProperty("facebook.graph.url", server.httpBase());
        System.setProperty("sakasho.apiBaseUrl", server.httpsBase());
        System.setProperty("sakasho.sssBaseUrl", server.httpsBase() + "/sss");
        System.setProperty("sakasho.trustStore", server.trustStore().toString());
        System.setProperty("ralnevan.platform.url", server.httpBase());
        return server;
    }

    public static void stop(StandInServer server) {
        server.stop();
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    /**
     * Runs the main looper until the server has answered every request and 100 ms passed without a new answer
     * (at most 10 s), so that no answer still on its way (such as the settings a new session loads) reaches the
     * SDK after the test finished it.
     */
    public static void settle(StandInServer server) {
        long deadline = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        int answered = server.served().size();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.open() > 0 || server.served().size() != answered) {
                answered = server.served().size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 100) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the supplier gives a value (at most 10 s), and returns that value. */
    public static <T> T await(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no answer within 10 s");
    }
}
