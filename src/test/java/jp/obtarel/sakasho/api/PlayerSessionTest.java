/*
 * Helpers for game-server job tests, built on SignedInTest. otherPlayer swaps a new player onto
 * the device and then restores the original through a passphrase. operatorSets writes server data,
 * and list and errorOf read a call's Answer.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;

import standin.Answer;
import standin.StandIn;

import static org.junit.Assert.assertEquals;

/**
 * The set-up the game-server job tests share: the SDK initialized against the stand-in server and a player
 * ({@link #playerId}) with an open session; other players take this device for a while through a passphrase.
 */
public abstract class PlayerSessionTest extends SignedInTest {
    /** A new player takes this device, does what it is given to do, and hands the device back; gives its id. */
    int otherPlayer(Step asOther) throws Exception {
        Answer passphrase = new Answer();
        // The passphrase is taken while the original player is still signed in, because it is
        // later used to get the device back.
        SakashoPassphrase.getPassphrase(passphrase, passphrase);
        String phrase = passphrase.data().getString("passphrase");
        // Clearing the device login data makes createPlayer create a new player instead of reusing
        // the signed-in one. It is cleared again before the restore.
        SakashoUserToken.clearDeviceLoginData();
        int other = createPlayer().getInt("player_id");
        asOther.run(other);
        SakashoUserToken.clearDeviceLoginData();
        Answer back = new Answer();
        SakashoUserToken.createPlayerFromPassphrase(phrase, back, back);
        // Checks that the passphrase brought back exactly the original player.
        assertEquals(playerId, back.data().getInt("player_id"));
        return other;
    }

    interface Step {
        void run(int player) throws Exception;
    }

    /** What the game's operator set up on the server. */
    void operatorSets(String path, String json) {
        server.store().put(path, json);
    }

    /** The list a call answered. */
    static JSONArray list(Answer answer) throws Exception {
        // Waits until the answer holds a value. An error value becomes an assertion failure with
        // its text; any other value is the JSON text of an array.
        Object value = StandIn.await(answer.value::get);
        if (value instanceof SakashoError) {
            throw new AssertionError(value.toString());
        }
        return new JSONArray((String) value);
    }

    /** The error code a failed call answered. */
    static SakashoErrorId errorOf(Answer answer) {
        return answer.error().getErrorId();
    }
}
