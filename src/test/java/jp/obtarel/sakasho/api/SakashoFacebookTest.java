/*
 * Checks that a Facebook link is held until it is unlinked, counting POST /v1/facebook_linkage
 * lines in the server log to tell requests sent from answers served by the cache.
 */
package jp.obtarel.sakasho.api;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SakashoFacebookTest extends SignedInTest {
    private long links() {
        // Counts served lines equal to exactly this request line.
        return server.served().stream().filter("POST /v1/facebook_linkage"::equals).count();
    }

    @Test
    public void linkIsKeptUntilUnlinked() throws Exception {
        call((ok, err) -> SakashoFacebook.linkWithFacebook("fb-token", ok, err)).data();
        assertEquals("fb-token", call(SakashoFacebook::getFacebookLinkageStatus).data().getString("access_token"));
        // The same link again is answered from the cache.
        call((ok, err) -> SakashoFacebook.linkWithFacebook("fb-token", ok, err)).data();
        // Two link calls with the same token produced one request.
        assertEquals(1, links());

        call(SakashoFacebook::unlinkFacebook).data();
        assertEquals(SakashoErrorId.PLAYER_FACEBOOK_DATA_NOT_FOUND, call(SakashoFacebook::getFacebookLinkageStatus).error().getErrorId());
        // After unlinking, the same token sends a new request and the count reaches 2, so
        // unlinking drops the cached link.
        call((ok, err) -> SakashoFacebook.linkWithFacebook("fb-token", ok, err)).data();
        assertEquals(2, links());
    }

    @Test
    public void aMissingTokenIsRefused() {
        // A null token is refused with ILLEGAL_ARGUMENT and no request is sent.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoFacebook.linkWithFacebook(null, ok, err)).error().getErrorId());
        assertEquals(0, links());
    }
}
