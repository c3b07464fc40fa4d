package standin;

import android.os.Looper;

import java.io.IOException;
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
 * ralnevan.platform.url (the platform SDK stand-in's server: the plain-HTTP listener); a test
 * may set sakasho.debugBuild, sakasho.onUnity or sakasho.dependsOnRalnevan itself ("true"); stop clears all.
 */
public final class StandIn {
    private static final String[] PROPERTIES = {"sakasho.apiBaseUrl", "sakasho.sssBaseUrl", "sakasho.trustStore",
            "sakasho.debugBuild", "sakasho.onUnity", "sakasho.dependsOnRalnevan", "ralnevan.platform.url"};

    private StandIn() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer().start();
        GameRoutes.register(server);
        PlatformRoutes.register(server);
        PaymentRoutes.register(server);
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
