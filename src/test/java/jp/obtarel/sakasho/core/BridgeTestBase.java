/*
 * Drives PlatformBridge entries as the native game would and reads their answers from the
 * SakashoPlatform log. call hands each entry a new callback id, keeps the entry's return value in
 * requestId and polls the log until a line for that id appears. success strips the prefix and
 * parses the JSON. signIn chains initializeBridge, a player creation and a wait for the server to
 * settle.
 */
package jp.obtarel.sakasho.core;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import standin.FacadeTestBase;
import standin.StandIn;

import static org.junit.Assert.assertTrue;

/**
 * Test-side helper, not the product's: plays the native game against PlatformBridge. {@link #call} calls an
 * entry with a fresh callback id and returns what the libsakasho stand-in's sendToPlatform printed under that
 * id: "success JSON" or "error CODE JSON". {@link #requestId} is what the entry returned.
 */
public abstract class BridgeTestBase extends FacadeTestBase {
    /** A PlatformBridge entry as the native game calls it. */
    interface Entry {
        int call(int callbackId, String json);
    }

    /**
     * Static and pre-incremented, so the first id is 101 and ids keep rising across tests in one
     * run.
     */
    private static int callbackIds = 100;
    protected int requestId;

    protected String call(Entry entry, String json) {
        int callbackId = ++callbackIds;
        requestId = entry.call(callbackId, json);
        // delivered gives null until the line exists, so await polls until then.
        return StandIn.await(() -> delivered(callbackId));
    }

    /** The success JSON delivered for the call; fails on an error. */
    protected JSONObject success(Entry entry, String json) throws Exception {
        String delivered = call(entry, json);
        if (!delivered.startsWith("success ")) {
            throw new AssertionError(delivered);
        }
        // Skips the 8 characters of "success ".
        return new JSONObject(delivered.substring(8));
    }

    /** The delivery under the callback id so far, or null. */
    protected static String delivered(int callbackId) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SakashoPlatform")) {
            // A line "error 5 600 {...}" splits into "error", "5" and "600 {...}". For id 5 it
            // yields "error 600 {...}", with the id removed.
            String[] parts = item.msg.split(" ", 3);
            if (parts[1].equals(String.valueOf(callbackId))) {
                return parts[0] + " " + parts[2];
            }
        }
        return null;
    }

    /** Initializes the SDK as the native game does (SANDBOX, game "game1"). */
    protected void initializeBridge() {
        assertTrue(PlatformBridge.sakashoSystemInitialize(activity, "Native", "1.0", 0, "game1", "common"));
    }

    /** Initializes the SDK and makes a player with its session; returns the session's answer once the settings it loads are in. */
    protected JSONObject signIn() throws Exception {
        initializeBridge();
        JSONObject session = success(PlatformBridge::sakashoUserTokenCreatePlayer, "{}");
        StandIn.settle(server);
        return session;
    }
}
