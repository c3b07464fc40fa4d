/*
 * Tests SakashoPlayerData against a signed-in player's saved JSON, keyed by data name with base as
 * the default. save and load call the API and wait for its answer. Saving with replace swaps the
 * whole entry, and saving without it merges keys. A save carrying the cdrf_token from a load
 * succeeds once and returns a new token, so reusing the old token fails with 409. Other players'
 * data is read by id, searches match a value, a range or a prefix, and delete returns the data it
 * removed.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.Answer;

import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SakashoPlayerDataTest extends PlayerSessionTest {
    private static final String[] BASE = SakashoPlayerData.DEFAULT_PLAYER_DATA_NAMES;

    /**
     * With replace true the stored data is overwritten, and with false the given keys are merged
     * in; returns the server's answer data.
     */
    private JSONObject save(String data, boolean replace) throws Exception {
        Answer saved = new Answer();
        SakashoPlayerData.savePlayerData(data, replace, saved, saved);
        return saved.data();
    }

    private JSONObject load() throws Exception {
        Answer loaded = new Answer();
        SakashoPlayerData.loadPlayerData(loaded, loaded);
        return loaded.data();
    }

    @Test
    public void saveReplacesTheDataThatLoadReadsBack() throws Exception {
        save("{\"base\":{\"level\":3,\"name\":\"alice\"}}", true);
        save("{\"base\":{\"level\":4}}", true);
        // The second replace drops name, leaving only level 4.
        assertEquals("{\"level\":4}", load().getJSONObject("base").toString());
    }

    @Test
    public void saveWithoutReplaceMergesIntoWhatIsThere() throws Exception {
        save("{\"base\":{\"level\":3,\"name\":\"alice\"}}", true);
        save("{\"base\":{\"level\":4}}", false);
        JSONObject base = load().getJSONObject("base");
        assertEquals(4, base.getInt("level"));
        // The merge kept name from the first save while level took the new value of 4.
        assertEquals("alice", base.getString("name"));
    }

    @Test
    public void aSaveWithTheLoadedTokenSucceedsOnceAndThenTheTokenIsStale() throws Exception {
        save("{\"base\":{\"level\":1}}", true);
        Answer loaded = new Answer();
        // Loaded with true, the answer carries the cdrf_token used by the saves below.
        SakashoPlayerData.loadPlayerData(BASE, true, loaded, loaded);
        String token = loaded.data().getString("cdrf_token");

        Answer first = new Answer();
        // The first save with the token is accepted and answers with a different token.
        SakashoPlayerData.savePlayerData(BASE, "{\"base\":{\"level\":2}}", true, null, token, first, first);
        assertFalse(token.equals(first.data().getString("cdrf_token")));
        Answer second = new Answer();
        // Reusing the now stale token is refused with 409 PLAYER_TOKEN_CHECK_FAILED, and level
        // stays at 2.
        SakashoPlayerData.savePlayerData(BASE, "{\"base\":{\"level\":3}}", true, null, token, second, second);
        SakashoError stale = second.error();
        assertEquals(409, stale.getResponseCode());
        assertEquals(SakashoErrorId.PLAYER_TOKEN_CHECK_FAILED, stale.getErrorId());
        assertEquals(2, load().getJSONObject("base").getInt("level"));
    }

    @Test
    public void getPlayerDataReadsThePlayersGiven() throws Exception {
        save("{\"base\":{\"level\":5}}", true);
        // Another player saves level 9, and only its id is kept for the read below.
        int other = otherPlayer(player -> save("{\"base\":{\"level\":9}}", true));
        Answer players = new Answer();
        // Players come back in the order asked: the other player first, then this one.
        SakashoPlayerData.getPlayerData(new int[] {other, playerId}, BASE, players, players);
        JSONArray list = list(players);
        assertEquals(9, list.getJSONObject(0).getJSONObject("base").getInt("level"));
        assertEquals(playerId, list.getJSONObject(1).getInt("player_id"));
        assertEquals(5, list.getJSONObject(1).getJSONObject("base").getInt("level"));
    }

    @Test
    public void searchFindsPlayersByValueRangeAndPrefix() throws Exception {
        save("{\"base\":{\"level\":3,\"name\":\"alice\"}}", true);
        int bob = otherPlayer(player -> save("{\"base\":{\"level\":7,\"name\":\"bob\"}}", true));
        // KEY_DESC puts the higher level first, so bob at 7 comes before this player at 3 in the
        // range search.
        EnumSet<SakashoPlayerData.SearchOrder> byKey = EnumSet.of(SakashoPlayerData.SearchOrder.KEY_DESC);

        Answer equal = new Answer();
        // Level equal to 7 matches only bob.
        SakashoPlayerData.searchForPlayer("level", 7, BASE, byKey, 1, 10, equal, equal);
        assertEquals(bob, list(equal).getJSONObject(0).getInt("player_id"));
        assertEquals(1, list(equal).length());

        Answer range = new Answer();
        // Levels 1 to 10 include both players, ordered by level descending.
        SakashoPlayerData.searchForPlayerFromTo("level", 1, 10, null, byKey, 1, 10, range, range);
        assertEquals(bob, list(range).getJSONObject(0).getInt("player_id"));
        assertEquals(playerId, list(range).getJSONObject(1).getInt("player_id"));

        Answer prefix = new Answer();
        // The prefix al matches only alice, this player's name, whose level is 3; no order is
        // given.
        SakashoPlayerData.searchForPlayerStartsWith("name", "al", BASE, null, 1, 10, prefix, prefix);
        assertEquals(1, list(prefix).length());
        assertEquals(3, list(prefix).getJSONObject(0).getJSONObject("base").getInt("level"));
    }

    @Test
    public void searchRefusesANullCriteria() {
        Answer found = new Answer();
        // A null criteria is ILLEGAL_ARGUMENT.
        SakashoPlayerData.searchForPlayer(null, BASE, null, 1, 10, found, found);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(found));
    }

    @Test
    public void deleteRemovesTheData() throws Exception {
        save("{\"base\":{\"level\":3}}", true);
        Answer deleted = new Answer();
        SakashoPlayerData.deletePlayerData(BASE, deleted, deleted);
        // The delete answers with the data it removed, after which a load has no base key.
        assertEquals(3, deleted.data().getJSONObject("base").getInt("level"));
        assertFalse(load().has("base"));
    }
}
