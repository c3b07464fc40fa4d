/*
 * Tests the SakashoAchievement calls against two achievements the operator stores before each
 * test. It covers listing them, reading records by key, claiming a prize only once, claiming and
 * saving player data in one call, and rejecting an empty key list.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SakashoAchievementTest extends PlayerSessionTest {

    @Before
    public void setUpAchievements() {
        // Two achievements, with currency 100 for first_win and 500 for ten_wins. The record test
        // reads the 500.
        operatorSets("/v1/achievements", "[{\"key\":\"first_win\",\"virtual_currency\":100},{\"key\":\"ten_wins\",\"virtual_currency\":500}]");
    }

    @Test
    public void getAchievementsListsThem() throws Exception {
        Answer achievements = new Answer();
        SakashoAchievement.getAchievements(achievements, achievements);
        assertEquals(2, list(achievements).length());
    }

    @Test
    public void getAchievementRecordsGivesTheOnesAsked() throws Exception {
        Answer records = new Answer();
        SakashoAchievement.getAchievementRecords(new String[] {"ten_wins"}, records, records);
        assertEquals(500, list(records).getJSONObject(0).getInt("virtual_currency"));
    }

    @Test
    public void claimAchievementPrizesGivesAnInventoryItemOnce() throws Exception {
        Answer claimed = new Answer();
        SakashoAchievement.claimAchievementPrizes(new String[] {"first_win"}, claimed, claimed);
        // The claim answers a list whose first item holds the granted inventory item. That item
        // has the achievement type and is not yet received.
        JSONObject item = list(claimed).getJSONObject(0).getJSONObject("inventory");
        assertEquals(SakashoInventory.InventoryType.GIVEN_AS_ACHIEVEMENT, item.getInt("type"));
        assertFalse(item.getBoolean("received"));

        Answer again = new Answer();
        // A second claim for the same key fails with status 409 and
        // ACHIEVEMENT_PRIZE_ALREADY_RECEIVED.
        SakashoAchievement.claimAchievementPrizes(new String[] {"first_win"}, again, again);
        SakashoError error = again.error();
        assertEquals(409, error.getResponseCode());
        assertEquals(SakashoErrorId.ACHIEVEMENT_PRIZE_ALREADY_RECEIVED, error.getErrorId());
    }

    @Test
    public void claimAchievementPrizesAndSaveAlsoSavesThePlayerData() throws Exception {
        Answer claimed = new Answer();
        SakashoAchievement.claimAchievementPrizesAndSave(new String[] {"ten_wins"}, SakashoPlayerData.DEFAULT_PLAYER_DATA_NAMES,
                "{\"base\":{\"wins\":10}}", true, claimed, claimed);
        JSONObject answer = claimed.data();
        // Unlike the plain claim, this call's inventory item comes back already received. The
        // saved JSON comes back under player_saved_data.
        assertTrue(answer.getJSONArray("result").getJSONObject(0).getJSONObject("inventory").getBoolean("received"));
        assertEquals(10, answer.getJSONObject("player_saved_data").getJSONObject("base").getInt("wins"));
    }

    @Test
    public void noKeysIsABadArgument() {
        Answer records = new Answer();
        // An empty key array fails with ILLEGAL_ARGUMENT.
        SakashoAchievement.getAchievementRecords(new String[0], records, records);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(records));
    }
}
