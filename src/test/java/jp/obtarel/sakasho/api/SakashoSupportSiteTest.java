/*
 * Checks the support site facade for a signed-in player. getToken answers with a temporary token
 * that the server keeps mapped to the player id. Every page call answers with a fresh token and a
 * URL built on the sakasho.sssBaseUrl property. Each facade call goes through SignedInTest.call
 * with one Answer as both callbacks.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SakashoSupportSiteTest extends SignedInTest {
    @Test
    public void tokenNamesThePlayerToTheSupportSite() throws Exception {
        String token = call(SakashoSupportSite::getToken).data().getString("sss_temporary_token");
        // The server records the player the token names under content:token: plus the token.
        assertEquals(String.valueOf(playerId), server.store().get("content:token:" + token));
    }

    @Test
    public void eachPageUrlCarriesANewTokenOnTheSupportSiteBase() throws Exception {
        // Insertion order is kept so that the pages are checked in the order listed.
        Map<String, BiConsumer<SakashoSystem.OnSuccess, SakashoSystem.OnError>> pages = new LinkedHashMap<>();
        pages.put("/information", SakashoSupportSite::getInformationURL);
        pages.put("/customized_information", SakashoSupportSite::getCustomizedInformationURL);
        pages.put("/inquiries", SakashoSupportSite::getInquiryURL);
        pages.put("/opinions/new", SakashoSupportSite::getOpinionURL);
        pages.put("/campaigns", SakashoSupportSite::getCampaignURL);
        pages.put("/invite_codes/new", SakashoSupportSite::getInviteCodeURL);
        pages.put("/invite_codes", SakashoSupportSite::getMyInviteCodeURL);
        pages.put("/templates/help", (ok, err) -> SakashoSupportSite.getCommonTemplateURL("help", ok, err));
        // Currency ids 1 and 2 become the path segment "1,2".
        pages.put("/payment/virtual_currencies/1,2/balances", (ok, err) -> SakashoSupportSite.getRemainingForCurrencyIdsURL(new int[] {1, 2}, ok, err));
        pages.put("/player_saved_data", SakashoSupportSite::getConstrainedPlayerDataURL);
        // The label "my deck" is percent-encoded, its space becoming %20.
        pages.put("/player_saved_data/my%20deck/edit", (ok, err) -> SakashoSupportSite.getConstrainedPlayerDataEditURL("my deck", ok, err));
        for (Map.Entry<String, BiConsumer<SakashoSystem.OnSuccess, SakashoSystem.OnError>> page : pages.entrySet()) {
            JSONObject answer = call(page.getValue()).data();
            String url = answer.getString("url_with_token");
            // The expected prefix is the base URL, the page path, the token this answer gave and
            // then the app version parameter.
            String expected = System.getProperty("sakasho.sssBaseUrl") + page.getKey() + "?sss_temporary_token=" + answer.getString("sss_temporary_token") + "&_app_version=";
            assertTrue(url, url.startsWith(expected));
            assertTrue(url, url.contains("&_os=android&_os_version="));
        }
    }

    @Test
    public void aPlatformBuildOrAnEmptyPageNameGetsNoUrl() {
        // An empty template name is refused with ILLEGAL_ARGUMENT.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoSupportSite.getCommonTemplateURL("", ok, err)).error().getErrorId());
        // Set after sign-in, this property makes page URL calls answer UNSUPPORTED_API_CALLED.
        System.setProperty("sakasho.dependsOnRalnevan", "true");
        assertEquals(SakashoErrorId.UNSUPPORTED_API_CALLED, call(SakashoSupportSite::getInformationURL).error().getErrorId());
    }
}
