/*
 * Checks the regular ranking facade against one category, weekly, with targets w1 and w2 set
 * before each test. Target w1 holds players 1, 2 and 3 scoring 10, 30 and 20, so by score player 2
 * ranks first, player 3 second and player 1 third. Target w2 holds player 1 alone. The tests list
 * categories and targets, read top ranks and read ranks around a player.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;

public class SakashoRegularRankingTest extends PlayerSessionTest {

    @Before
    public void setUpRegularRankings() {
        operatorSets("/v1/regular_ranking/categories", "[{\"id\":\"weekly\"}]");
        operatorSets("/v1/regular_ranking/categories/weekly/w1",
                "[{\"player_id\":1,\"score\":10},{\"player_id\":2,\"score\":30},{\"player_id\":3,\"score\":20}]");
        operatorSets("/v1/regular_ranking/categories/weekly/w2", "[{\"player_id\":1,\"score\":5}]");
    }

    @Test
    public void getRegularRankingCategoriesListsTheCategories() throws Exception {
        Answer categories = new Answer();
        SakashoRegularRanking.getRegularRankingCategories(1, 10, categories, categories);
        assertEquals("weekly", list(categories).getJSONObject(0).getString("id"));
    }

    @Test
    public void getRegularRankingsListsACategorysTargetsInTheOrderAsked() throws Exception {
        Answer rankings = new Answer();
        // TARGET_ID_DESC puts w2 before w1, and w1 reports its three entries as player_count.
        SakashoRegularRanking.getRegularRankings("weekly", SakashoRegularRanking.RankingOrder.TARGET_ID_DESC, 1, 10, rankings, rankings);
        JSONArray targets = list(rankings);
        assertEquals("w2", targets.getJSONObject(0).getString("target_id"));
        assertEquals(3, targets.getJSONObject(1).getInt("player_count"));
    }

    @Test
    public void getRegularRankingTopRanksOrdersATargetsEntriesByScore() throws Exception {
        Answer top = new Answer();
        // Page 1 with two per page gives players 2 and 3, with scores 30 and 20.
        SakashoRegularRanking.getRegularRankingTopRanks("weekly", "w1", 1, 2, top, top);
        JSONArray ranks = list(top);
        assertEquals(2, ranks.length());
        assertEquals(2, ranks.getJSONObject(0).getInt("player_id"));
        assertEquals(2, ranks.getJSONObject(1).getInt("rank"));
    }

    @Test
    public void getRegularRankingRanksAroundTargetCentresOnTheGivenPlayerOrThisOne() throws Exception {
        Answer around = new Answer();
        // Around player 2, offsets 0 to 1 give player 2 and then player 3.
        SakashoRegularRanking.getRegularRankingRanksAroundTarget("weekly", "w1", 0, 1, 2, around, around);
        assertEquals(3, list(around).getJSONObject(1).getInt("player_id"));

        Answer aroundMe = new Answer();
        // A null player id centres on this player. Offsets -1 to 0 give player 3 and then this
        // player, whom the assertions take as player 1 at rank 3.
        SakashoRegularRanking.getRegularRankingRanksAroundTarget("weekly", "w1", -1, 0, null, aroundMe, aroundMe);
        JSONArray ranks = list(aroundMe);
        assertEquals(playerId, ranks.getJSONObject(1).getInt("player_id"));
        assertEquals(3, ranks.getJSONObject(1).getInt("rank"));
    }

    @Test
    public void aMissingCategoryIdOrAnUnknownCategoryIsAnError() {
        Answer missing = new Answer();
        // This overload takes no order; a null category id is refused with ILLEGAL_ARGUMENT.
        SakashoRegularRanking.getRegularRankings(null, 1, 10, missing, missing);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(missing));

        Answer unknown = new Answer();
        SakashoRegularRanking.getRegularRankings("daily", 1, 10, unknown, unknown);
        assertEquals(SakashoErrorId.CATEGORY_NOT_FOUND, errorOf(unknown));
    }
}
