/*
 * Exercises SakashoLoginBonus for a signed-in player against two bonuses the operator defines,
 * with ids 1 and 2. Each call reports through an Answer passed as both success and error handler,
 * and the test reads back its data, a list or its error. Counting happens once per day: a second
 * incrementLoginCount on the same day fails with 409. Counting by ids touches only the listed
 * bonuses, and getLoginBonusStatuses then shows this.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;

public class SakashoLoginBonusTest extends PlayerSessionTest {

    @Before
    public void setUpLoginBonuses() {
        // Both bonuses exist before every test, so the record and status tests can rely on ids 1
        // and 2 and on a fresh player's count of 0.
        operatorSets("/v1/login_bonuses", "[{\"id\":1,\"name\":\"daily\"},{\"id\":2,\"name\":\"event\"}]");
    }

    @Test
    public void getLoginBonusesListsThem() throws Exception {
        Answer bonuses = new Answer();
        SakashoLoginBonus.getLoginBonuses(1, 10, bonuses, bonuses);
        assertEquals(2, list(bonuses).length());
    }

    @Test
    public void getLoginBonusRecordGivesOneWithThePlayersCount() throws Exception {
        Answer record = new Answer();
        // Bonus 2 is asked for, so its name is event; the player has not logged in for it yet, so
        // login_count is 0.
        SakashoLoginBonus.getLoginBonusRecord(2, 1, 10, record, record);
        assertEquals("event", record.data().getString("name"));
        assertEquals(0, record.data().getInt("login_count"));
    }

    @Test
    public void incrementLoginCountCountsEveryBonusOnceADay() throws Exception {
        Answer counted = new Answer();
        SakashoLoginBonus.incrementLoginCount(counted, counted);
        JSONArray statuses = list(counted);
        assertEquals(2, statuses.length());
        // After this first count of the day, the second status is expected to have moved from 0 to
        // 1.
        assertEquals(1, statuses.getJSONObject(1).getInt("login_count"));

        Answer again = new Answer();
        // Same player and same day: the server refuses with 409 and PLAYER_ALREADY_LOGINED instead
        // of counting again.
        SakashoLoginBonus.incrementLoginCount(again, again);
        SakashoError error = again.error();
        assertEquals(409, error.getResponseCode());
        assertEquals(SakashoErrorId.PLAYER_ALREADY_LOGINED, error.getErrorId());
    }

    @Test
    public void incrementLoginCountByIdsCountsThoseAndGetLoginBonusStatusesReadsThem() throws Exception {
        Answer counted = new Answer();
        // Only bonus 2 is counted, so one status comes back; the statuses read afterwards show 0
        // for bonus 1 and 1 for bonus 2.
        SakashoLoginBonus.incrementLoginCount(new int[] {2}, counted, counted);
        assertEquals(1, list(counted).length());
        Answer statuses = new Answer();
        SakashoLoginBonus.getLoginBonusStatuses(new int[] {1, 2}, statuses, statuses);
        assertEquals(0, list(statuses).getJSONObject(0).getInt("login_count"));
        assertEquals(1, list(statuses).getJSONObject(1).getInt("login_count"));
    }

    @Test
    public void noIdsIsABadArgument() {
        Answer statuses = new Answer();
        // An empty id array never counts as asking for all bonuses; it is reported as
        // ILLEGAL_ARGUMENT through the error handler.
        SakashoLoginBonus.getLoginBonusStatuses(new int[0], statuses, statuses);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(statuses));
    }
}
