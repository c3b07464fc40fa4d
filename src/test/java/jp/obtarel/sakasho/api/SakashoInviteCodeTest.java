/*
 * Checks that an invite code is refused to its owner, works once for another player, and is
 * refused after that.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SakashoInviteCodeTest extends SignedInTest {
    @Test
    public void anotherPlayersCodeIsUsedOnce() throws Exception {
        String code = call(SakashoInviteCode::getInviteCode).data().getString("invite_code");
        // The owner's own code gives INVITE_CODE_SELF_USED.
        assertEquals(SakashoErrorId.INVITE_CODE_SELF_USED, call((ok, err) -> SakashoInviteCode.useInviteCode(code, ok, err)).error().getErrorId());

        createPlayer();
        // After createPlayer a new player uses the code, and inviter_id equals playerId, so
        // playerId still names the code's owner; a second use gives INVITE_CODE_ALREADY_USED.
        JSONObject used = call((ok, err) -> SakashoInviteCode.useInviteCode(code, ok, err)).data();
        assertEquals(playerId, used.getInt("inviter_id"));
        assertEquals(SakashoErrorId.INVITE_CODE_ALREADY_USED, call((ok, err) -> SakashoInviteCode.useInviteCode(code, ok, err)).error().getErrorId());
    }
}
