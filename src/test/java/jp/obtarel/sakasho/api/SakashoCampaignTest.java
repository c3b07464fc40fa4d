/*
 * Tests the campaign facade against one campaign, id 3 named spring with serial codes ABC123 and
 * XYZ789, which setUpCampaigns installs before each test. One Answer object serves as both the
 * success and the error callback, and data() or error() then reads whichever one fired.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;

public class SakashoCampaignTest extends PlayerSessionTest {

    @Before
    public void setUpCampaigns() {
        // Runs before every test, so each test sees the same single campaign.
        operatorSets("/v1/campaign", "[{\"id\":3,\"name\":\"spring\",\"serial_codes\":[\"ABC123\",\"XYZ789\"]}]");
    }

    @Test
    public void getCampaignsListsThem() throws Exception {
        Answer campaigns = new Answer();
        SakashoCampaign.getCampaigns(1, 10, campaigns, campaigns);
        // Page 1 with up to ten entries; the only campaign listed has id 3.
        assertEquals(3, list(campaigns).getJSONObject(0).getInt("id"));
    }

    @Test
    public void getCampaignRecordGivesOne() throws Exception {
        Answer campaign = new Answer();
        SakashoCampaign.getCampaignRecord(3, campaign, campaign);
        assertEquals("spring", campaign.data().getString("name"));
    }

    @Test
    public void aSerialCodeGivesAnItemOnce() throws Exception {
        Answer used = new Answer();
        SakashoCampaign.useCampaignSerialCode(3, "ABC123", used, used);
        JSONObject answer = used.data();
        assertEquals("ABC123", answer.getString("serial_code"));
        // The redeemed item lands in the inventory with type GIVEN_IN_CAMPAIGN.
        assertEquals(SakashoInventory.InventoryType.GIVEN_IN_CAMPAIGN, answer.getJSONObject("inventory").getInt("type"));

        Answer again = new Answer();
        // The second use goes through the overload that takes SERIAL_CODE_GROUP_ID_AUTO_DETECT; a
        // code already redeemed is answered with 409 and SERIAL_CODE_ALREADY_USED, so each code
        // gives its item only once.
        SakashoCampaign.useCampaignSerialCode(3, "ABC123", SakashoCampaign.SERIAL_CODE_GROUP_ID_AUTO_DETECT, again, again);
        SakashoError error = again.error();
        assertEquals(409, error.getResponseCode());
        assertEquals(SakashoErrorId.SERIAL_CODE_ALREADY_USED, error.getErrorId());
    }

    @Test
    public void anUnknownSerialCodeIsAnError() {
        Answer used = new Answer();
        // NOPE is not among the campaign's codes, so the answer is SERIAL_CODE_NOT_FOUND.
        SakashoCampaign.useCampaignSerialCode(3, "NOPE", used, used);
        assertEquals(SakashoErrorId.SERIAL_CODE_NOT_FOUND, errorOf(used));
    }
}
