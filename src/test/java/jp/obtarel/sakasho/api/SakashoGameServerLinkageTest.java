/*
 * Checks that the token from getLinkagePlayerToken is stored on the server under content:token:
 * plus the token, mapped to this player's id as text.
 */
package jp.obtarel.sakasho.api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SakashoGameServerLinkageTest extends SignedInTest {
    @Test
    public void playerTokenNamesThePlayerToTheGameServer() throws Exception {
        String token = call(SakashoGameServerLinkage::getLinkagePlayerToken).data().getString("player_token");
        assertEquals(String.valueOf(playerId), server.store().get("content:token:" + token));
    }
}
