/*
 * Checks the ranking facade against two operator-defined rankings, ids 1 and 2, which are set
 * before each test. The signed-in player and, through otherPlayer, a second player post scores to
 * ranking 1. The tests then read back top ranks, ranks around the player, single records and
 * reward claims. Listing results come out through list and error ids through errorOf, both from
 * PlayerSessionTest.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;

public class SakashoRankingTest extends PlayerSessionTest {
    private static final int ALL = SakashoRanking.RankType.ALL;

    @Before
    public void setUpRankings() {
        operatorSets("/v1/rankings", "[{\"id\":1,\"name\":\"stage 1\"},{\"id\":2,\"name\":\"stage 2\"}]");
    }

    /**
     * Posts a score to ranking 1 without an extra and returns the entry that the success callback
     * gave.
     */
    private static JSONObject score(double score) throws Exception {
        Answer posted = new Answer();
        SakashoRanking.updateRankingScore(1, score, posted, posted);
        return posted.data();
    }

    /** This player scores 100, a new one 300; gives the new one's id. */
    private int twoScores() throws Exception {
        score(100);
        // This player posts the lower score first, so the other player, at 300, ranks first and
        // this one second.
        return otherPlayer(other -> score(300));
    }

    @Test
    public void getRankingsListsTheRankings() throws Exception {
        Answer rankings = new Answer();
        SakashoRanking.getRankings(rankings, rankings);
        assertEquals(2, list(rankings).length());
    }

    @Test
    public void getRankingRecordGivesOneRanking() throws Exception {
        Answer ranking = new Answer();
        SakashoRanking.getRankingRecord(2, ranking, ranking);
        assertEquals("stage 2", ranking.data().getString("name"));
    }

    @Test
    public void updateRankingScoreKeepsTheBestScore() throws Exception {
        Answer posted = new Answer();
        // The first score on ranking 1 gives rank 1 and echoes the extra string.
        SakashoRanking.updateRankingScore(1, 120.5, "first try", posted, posted);
        JSONObject entry = posted.data();
        assertEquals(1, entry.getInt("rank"));
        assertEquals("first try", entry.getString("extra"));
        // A later, lower score of 80 still answers with the kept 120.5.
        assertEquals(120.5, score(80).getDouble("score"), 0);
    }

    @Test
    public void getTopRanksOrdersByScore() throws Exception {
        int other = twoScores();
        Answer top = new Answer();
        SakashoRanking.getTopRanks(1, ALL, 1, 10, top, top);
        JSONArray ranks = list(top);
        // With scores 300 and 100 the other player is at index 0 and this one at index 1, rank 2.
        assertEquals(other, ranks.getJSONObject(0).getInt("player_id"));
        assertEquals(playerId, ranks.getJSONObject(1).getInt("player_id"));
        assertEquals(2, ranks.getJSONObject(1).getInt("rank"));
    }

    @Test
    public void getRanksAroundSelfGivesTheRanksNearThePlayers() throws Exception {
        int other = twoScores();
        Answer around = new Answer();
        // With the other player at rank 1 and this one at rank 2, the offsets -1 to 0 cover both
        // entries, the one above first.
        SakashoRanking.getRanksAroundSelf(1, ALL, -1, 0, around, around);
        JSONArray ranks = list(around);
        assertEquals(2, ranks.length());
        assertEquals(other, ranks.getJSONObject(0).getInt("player_id"));
        Answer alone = new Answer();
        // From offset 0 to 5 only this player remains, since no entry ranks below it.
        SakashoRanking.getRanksAroundSelf(1, ALL, 0, 5, alone, alone);
        assertEquals(playerId, list(alone).getJSONObject(0).getInt("player_id"));
        assertEquals(1, list(alone).length());
    }

    @Test
    public void claimRankingRewardsGivesTheRewardOnce() throws Exception {
        score(50);
        Answer reward = new Answer();
        SakashoRanking.claimRankingRewards(1, reward, reward);
        JSONObject given = reward.data();
        assertEquals(1, given.getInt("rank"));
        assertEquals(SakashoInventory.InventoryType.GIVEN_AS_RANKING_REWARD, given.getJSONObject("inventory").getInt("type"));

        Answer again = new Answer();
        // A second claim on the same ranking answers 409 with RANKING_REWARD_TAKEN.
        SakashoRanking.claimRankingRewards(1, again, again);
        SakashoError taken = again.error();
        assertEquals(409, taken.getResponseCode());
        assertEquals(SakashoErrorId.RANKING_REWARD_TAKEN, taken.getErrorId());
    }

    @Test
    public void aBadRankTypeOrAnUnknownRankingIsAnError() {
        Answer top = new Answer();
        // A rank type of 5 fails on the client side with INTERNAL_CLIENT_ERROR.
        SakashoRanking.getTopRanks(1, 5, 1, 10, top, top);
        assertEquals(SakashoErrorId.INTERNAL_CLIENT_ERROR, errorOf(top));

        Answer ranking = new Answer();
        // Ranking 9 is not among those set up, so the answer is RANKING_NOT_FOUND.
        SakashoRanking.getRankingRecord(9, ranking, ranking);
        assertEquals(SakashoErrorId.RANKING_NOT_FOUND, errorOf(ranking));
    }
}
