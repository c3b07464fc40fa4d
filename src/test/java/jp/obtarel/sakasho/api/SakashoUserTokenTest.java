/*
 * Checks the player token facade: status on a fresh device and after creation, creating a player
 * directly or from a passphrase, forgetting the device's login data, and the debug-only device
 * name and token calls. Every test initializes first, and the first player the server makes has id
 * 1.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import standin.Answer;
import standin.FacadeTestBase;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class SakashoUserTokenTest extends FacadeTestBase {
    @Test
    public void getPlayerStatusFindsNoPlayerOnANewDeviceAndOpensTheSessionOfACreatedOne() throws Exception {
        initialize();
        Answer fresh = new Answer();
        SakashoUserToken.getPlayerStatus(fresh, fresh);
        // Before any player is made, the status answer is exactly {"is_created":0}.
        assertEquals("{\"is_created\":0}", fresh.data().toString());

        createPlayer();
        Answer status = new Answer();
        SakashoUserToken.getPlayerStatus(status, status);
        JSONObject json = status.data();
        assertEquals(1, json.getInt("player_id"));
        assertEquals(1, json.getInt("is_created"));
        // The status call of a created player also opens its session, which shows in the server
        // serving GET /v1/settings.
        StandIn.await(() -> server.served().contains("GET /v1/settings") ? true : null);
    }

    @Test
    public void createPlayerMakesAPlayerAndOpensItsSession() throws Exception {
        initialize();
        JSONObject json = createPlayer();
        assertEquals(1, json.getInt("player_id"));
        assertEquals("game1", json.getString("active_game_id"));
        assertEquals("game1", SakashoSystem.getConnectingGameId());
    }

    @Test
    public void createPlayerFromPassphraseMovesThePlayerToThisDevice() throws Exception {
        initialize();
        createPlayer();
        Answer passphrase = new Answer();
        SakashoPassphrase.getPassphrase(passphrase, passphrase);
        String phrase = passphrase.data().getString("passphrase");

        // The device forgets the player, so the passphrase is the only link left to it.
        SakashoUserToken.clearDeviceLoginData();
        Answer moved = new Answer();
        SakashoUserToken.createPlayerFromPassphrase(phrase, moved, moved);
        // The moved player keeps id 1.
        assertEquals(1, moved.data().getInt("player_id"));
        assertEquals("1", server.store().get("game:players"));
    }

    @Test
    public void clearDeviceLoginDataForgetsThePlayer() throws Exception {
        initialize();
        createPlayer();
        SakashoUserToken.clearDeviceLoginData();
        Answer status = new Answer();
        SakashoUserToken.getPlayerStatus(status, status);
        assertEquals(0, status.data().getInt("is_created"));
    }

    @Test
    public void debugOnlyCallsDoNothingInAReleaseBuild() throws Exception {
        initialize();
        createPlayer();
        // In a release build this call has no effect, which the debug-build read at the end
        // checks.
        SakashoUserToken.setDeviceName("other", "game1");
        Answer name = new Answer();
        Answer token = new Answer();
        // In a release build the call answers with call id 0 and calls neither callback.
        assertEquals(0, SakashoUserToken.getDeviceName("game1", name, name).getCallId());
        SakashoUserToken.getUserToken("game1", token, token);
        assertNull(name.value.get());
        assertNull(token.value.get());

        // Switched on only now, so the earlier setDeviceName ran as a release build and the name
        // read back is not "other".
        System.setProperty("sakasho.debugBuild", "true");
        SakashoUserToken.getDeviceName("game1", name, name);
        assertFalse("other".equals(name.data().getString("device_name")));
    }
}
