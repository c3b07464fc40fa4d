/*
 * Exercises the PlatformBridge entries for player data, friends, rankings, regular rankings,
 * achievements, inventory, message queues, login bonuses, campaigns, masters and item sets, each
 * test starting from signIn. Tests that need a second player go through otherPlayer, so calls
 * inside its step act for a new player and everything after it acts for the first player again.
 * Fixed data is seeded into the server store under API paths before the entries read it. Results
 * are taken as the raw delivered text with call, as a JSONObject with success, or as a JSONArray
 * with list.
 */
package jp.obtarel.sakasho.core;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlatformBridgePlayerTest extends BridgeTestBase {
    /**
     * JSON fragment naming the single save slot "base". It has no braces, so it can be spliced
     * into any request body.
     */
    private static final String BASE = "\"names\":[\"base\"]";
    /**
     * Paging fragment for list entries: the first page with up to 10 items.
     */
    private static final String PAGE = "\"page\":1,\"ipp\":10";

    /**
     * Lets otherPlayer take a lambda that throws checked exceptions, which Runnable would not
     * allow.
     */
    interface Step {
        void run() throws Exception;
    }

    /** A new player takes this device through the bridge, makes its calls and hands the device back; gives its id. */
    private int otherPlayer(Step step) throws Exception {
        // The passphrase must be read before the device login is cleared, because it is the only
        // way back to this player once the step is done.
        String phrase = success(PlatformBridge::sakashoPassphraseGetPassphrase, "{}").getString("passphrase");
        PlatformBridge.sakashoUserTokenClearDeviceLoginData(0, "{}");
        // The new player's id is taken here, before the step runs, so the step's calls act as this
        // player.
        int other = success(PlatformBridge::sakashoUserTokenCreatePlayer, "{}").getInt("player_id");
        step.run();
        // Clearing again drops the other player's login, so restoring from the passphrase binds
        // the device back to the first player.
        PlatformBridge.sakashoUserTokenClearDeviceLoginData(0, "{}");
        success(PlatformBridge::sakashoUserTokenCreatePlayerFromPassphrase, "{\"passphrase\":\"" + phrase + "\"}");
        return other;
    }

    /** The list delivered for the call; fails on an error. */
    private JSONArray list(Entry entry, String json) throws Exception {
        String delivered = call(entry, json);
        // Anything without the "success " prefix, such as "error 409 {...}", fails the test with
        // the whole delivered text as its message.
        if (!delivered.startsWith("success ")) {
            throw new AssertionError(delivered);
        }
        // 8 is the length of "success ", so the remainder is the JSON array payload.
        return new JSONArray(delivered.substring(8));
    }

    /**
     * Builds a save body for slot base. JSONObject.quote turns the data into a JSON string
     * literal, so playerData reaches the bridge as text rather than as a nested object.
     */
    private static String save(String data, boolean replace) {
        return "{" + BASE + ",\"playerData\":" + JSONObject.quote(data) + ",\"replace\":" + replace + "}";
    }

    @Test
    public void playerDataEntriesSaveLoadSearchReadAndDelete() throws Exception {
        signIn();
        call(PlatformBridge::sakashoPlayerDataSavePlayerData, save("{\"base\":{\"level\":3,\"name\":\"alice\"}}", true));
        // Loading with withToken true returns a cdrf_token, which the next save passes back.
        String token = success(PlatformBridge::sakashoPlayerDataLoadPlayerData, "{" + BASE + ",\"withToken\":true}").getString("cdrf_token");
        // With replace false the save merges into the slot: level becomes 4, while the name saved
        // earlier is kept, as the following assertions check.
        success(PlatformBridge::sakashoPlayerDataSavePlayerData, "{" + BASE + ",\"playerData\":\"{\\\"base\\\":{\\\"level\\\":4}}\",\"replace\":false,\"token\":\"" + token + "\"}");
        JSONObject base = success(PlatformBridge::sakashoPlayerDataLoadPlayerData, "{" + BASE + ",\"withToken\":false}").getJSONObject("base");
        assertEquals(4, base.getInt("level"));
        assertEquals("alice", base.getString("name"));

        // The other player saves level 7, so the search for levels 5 to 10 has exactly one hit;
        // player 1 at level 4 falls outside that range.
        int bob = otherPlayer(() -> call(PlatformBridge::sakashoPlayerDataSavePlayerData, save("{\"base\":{\"level\":7}}", true)));
        JSONArray found = list(PlatformBridge::sakashoPlayerDataSearchForPlayer, "{\"key\":\"level\",\"numberFrom\":5,\"numberTo\":10,"
                + "\"onlyFriends\":false," + BASE + ",\"order\":0," + PAGE + "}");
        assertEquals(1, found.length());
        assertEquals(bob, found.getJSONObject(0).getInt("player_id"));
        assertEquals(7, list(PlatformBridge::sakashoPlayerDataGetPlayerData, "{\"ids\":[" + bob + "]," + BASE + "}").getJSONObject(0).getJSONObject("base").getInt("level"));

        // Delete returns the removed slot contents (level 4), and a later load no longer has a
        // base key.
        assertEquals(4, success(PlatformBridge::sakashoPlayerDataDeletePlayerData, "{" + BASE + "}").getJSONObject("base").getInt("level"));
        assertFalse(success(PlatformBridge::sakashoPlayerDataLoadPlayerData, "{" + BASE + ",\"withToken\":false}").has("base"));
    }

    @Test
    public void friendEntriesRequestAcceptBlockRefuseAndEndFriendships() throws Exception {
        signIn();
        // A request to player 1, the signed-in player, without auto-acceptance, so each one stays
        // pending until answered.
        String toMe = "{\"id\":1,\"autoAcception\":false}";
        int ann = otherPlayer(() -> call(PlatformBridge::sakashoFriendSendFriendRequest, toMe));
        int bob = otherPlayer(() -> call(PlatformBridge::sakashoFriendSendFriendRequest, toMe));
        int cid = otherPlayer(() -> call(PlatformBridge::sakashoFriendSendFriendRequest, toMe));
        // Three requests are pending, one each from ann, bob and cid.
        assertEquals(3, list(PlatformBridge::sakashoFriendGetReceivedRequests, "{" + PAGE + "}").length());
        call(PlatformBridge::sakashoFriendAcceptFriendRequest, "{\"id\":" + ann + "}");
        // Blocking moves bob's request to the blocked list. Unblocking and then refusing it,
        // together with the bulk refusal for cid and the acceptance of ann, leaves no received
        // requests.
        call(PlatformBridge::sakashoFriendBlockFriendRequest, "{\"id\":" + bob + "}");
        assertEquals(bob, list(PlatformBridge::sakashoFriendGetBlockedRequests, "{" + PAGE + "}").getJSONObject(0).getInt("player_id"));
        call(PlatformBridge::sakashoFriendUnblockFriendRequest, "{\"id\":" + bob + "}");
        call(PlatformBridge::sakashoFriendRefuseFriendRequest, "{\"id\":" + bob + "}");
        call(PlatformBridge::sakashoFriendRefuseFriendsRequest, "{\"player_ids\":[" + cid + "]}");
        assertEquals(0, list(PlatformBridge::sakashoFriendGetReceivedRequests, "{" + PAGE + "}").length());

        // Player 1 now sends a request to bob, and deleting it empties the sent list again.
        call(PlatformBridge::sakashoFriendSendFriendRequest, "{\"id\":" + bob + ",\"autoAcception\":false}");
        assertEquals(bob, list(PlatformBridge::sakashoFriendGetSentRequests, "{" + PAGE + "}").getJSONObject(0).getInt("player_id"));
        call(PlatformBridge::sakashoFriendDeleteFriendRequest, "{\"id\":" + bob + "}");
        assertEquals(0, list(PlatformBridge::sakashoFriendGetSentRequests, "{" + PAGE + "}").length());

        // Ann is the only friend after the acceptance. list is used only to require a successful
        // delivery, and the favorite value 1 then shows in the friends list.
        list(PlatformBridge::sakashoFriendSetFriendsFavoriteValue, "{\"player_ids\":[" + ann + "],\"favorite\":1}");
        JSONObject friend = list(PlatformBridge::sakashoFriendGetFriends, "{" + PAGE + "}").getJSONObject(0);
        assertEquals(ann, friend.getInt("player_id"));
        assertEquals(1, friend.getInt("favorite"));
        call(PlatformBridge::sakashoFriendDeleteFriend, "{\"id\":" + ann + "}");
        assertEquals(0, list(PlatformBridge::sakashoFriendGetFriends, "{" + PAGE + "}").length());

        call(PlatformBridge::sakashoFriendSetFriendsLimit, "{\"friendLimit\":40}");
        assertEquals(40, success(PlatformBridge::sakashoFriendGetFriendsLimit, "{}").getInt("friend_limit"));
        // Sets the limit and saves player data in one call; the new limit comes back under
        // "result" and the saved slot under "player_saved_data".
        JSONObject saved = success(PlatformBridge::sakashoFriendSetFriendsLimitAndSave, "{" + BASE + ",\"playerData\":\"{\\\"base\\\":{\\\"level\\\":2}}\",\"replace\":true,\"limit\":45}");
        assertEquals(45, saved.getJSONObject("result").getInt("friend_limit"));
        assertEquals(2, saved.getJSONObject("player_saved_data").getJSONObject("base").getInt("level"));
    }

    @Test
    public void rankingEntriesScoreRankAndReward() throws Exception {
        signIn();
        server.store().put("/v1/rankings", "[{\"id\":1,\"name\":\"stage 1\"},{\"id\":2,\"name\":\"stage 2\"}]");
        assertEquals(2, list(PlatformBridge::sakashoRankingGetRankings, "{}").length());
        assertEquals("stage 2", success(PlatformBridge::sakashoRankingGetRankingRecord, "{\"id\":2}").getString("name"));
        assertEquals("first try", success(PlatformBridge::sakashoRankingUpdateRankingScore, "{\"id\":1,\"score\":100,\"extra\":\"first try\"}").getString("extra"));
        // The other player scores 300, above player 1's 100, so that player tops the list and
        // player 1 ranks 2 both around self and when claiming rewards.
        int other = otherPlayer(() -> call(PlatformBridge::sakashoRankingUpdateRankingScore, "{\"id\":1,\"score\":300}"));
        assertEquals(other, list(PlatformBridge::sakashoRankingGetTopRanks, "{\"id\":1,\"type\":0," + PAGE + "}").getJSONObject(0).getInt("player_id"));
        // The window from 0 to 5 starts at player 1's own entry, so its first element carries
        // player 1's rank.
        JSONArray around = list(PlatformBridge::sakashoRankingGetRanksAroundSelf, "{\"id\":1,\"type\":0,\"from\":0,\"to\":5}");
        assertEquals(2, around.getJSONObject(0).getInt("rank"));
        assertEquals(2, success(PlatformBridge::sakashoRankingClaimRankingRewards, "{\"id\":1}").getInt("rank"));
    }

    @Test
    public void regularRankingEntriesListCategoriesTargetsAndRanks() throws Exception {
        signIn();
        server.store().put("/v1/regular_ranking/categories", "[{\"id\":\"weekly\"}]");
        // Scores 10, 30 and 20 for players 1, 2 and 3 put player 2 first (30), player 3 second
        // (20) and player 1 third (10).
        server.store().put("/v1/regular_ranking/categories/weekly/w1", "[{\"player_id\":1,\"score\":10},{\"player_id\":2,\"score\":30},{\"player_id\":3,\"score\":20}]");
        assertEquals("weekly", list(PlatformBridge::sakashoRegularRankingGetRegularRankingCategories, "{" + PAGE + "}").getJSONObject(0).getString("id"));
        // player_count is 3 because three entries are seeded for target w1.
        assertEquals(3, list(PlatformBridge::sakashoRegularRankingGetRegularRankings, "{\"categoryId\":\"weekly\",\"sortOrderByTargetId\":2," + PAGE + "}")
                .getJSONObject(0).getInt("player_count"));
        assertEquals(2, list(PlatformBridge::sakashoRegularRankingGetRegularRankingTopRanks, "{\"categoryId\":\"weekly\",\"targetId\":\"w1\"," + PAGE + "}")
                .getJSONObject(0).getInt("player_id"));
        // From -1 to 0 around player 1 means one rank above plus the player, so index 1 is player
        // 1 at rank 3.
        JSONArray around = list(PlatformBridge::sakashoRegularRankingGetRegularRankingRanksAroundTarget, "{\"categoryId\":\"weekly\",\"targetId\":\"w1\",\"from\":-1,\"to\":0}");
        assertEquals(1, around.getJSONObject(1).getInt("player_id"));
        assertEquals(3, around.getJSONObject(1).getInt("rank"));
    }

    @Test
    public void achievementAndInventoryEntriesClaimPrizesAndReceiveThem() throws Exception {
        signIn();
        server.store().put("/v1/achievements", "[{\"key\":\"first_win\",\"virtual_currency\":100},{\"key\":\"ten_wins\",\"virtual_currency\":500}]");
        assertEquals(2, list(PlatformBridge::sakashoAchievementGetAchievements, "{}").length());
        assertEquals(500, list(PlatformBridge::sakashoAchievementGetAchievementRecords, "{\"keys\":[\"ten_wins\"]}").getJSONObject(0).getInt("virtual_currency"));
        // Claiming first_win creates an inventory whose id is kept for the inventory checks.
        int item = list(PlatformBridge::sakashoAchievementClaimAchievementPrizes, "{\"keys\":[\"first_win\"]}").getJSONObject(0).getJSONObject("inventory").getInt("id");
        // asReceived true keeps the ten_wins prize out of the unreceived listing below, which then
        // holds only the first_win item.
        JSONObject saved = success(PlatformBridge::sakashoAchievementClaimAchievementPrizesAndSave,
                "{\"keys\":[\"ten_wins\"]," + BASE + ",\"playerData\":\"{\\\"base\\\":{\\\"wins\\\":10}}\",\"asReceived\":true}");
        assertEquals(10, saved.getJSONObject("player_saved_data").getJSONObject("base").getInt("wins"));

        // The same filter is reused before and after receiving, so the two listings compare like
        // with like.
        String unreceived = "{" + PAGE + ",\"onlyUnreceived\":true,\"type\":-1}";
        assertEquals(item, list(PlatformBridge::sakashoInventoryGetInventories, unreceived).getJSONObject(0).getInt("id"));
        assertEquals(100, list(PlatformBridge::sakashoInventoryGetInventoryRecords, "{\"ids\":[" + item + "]}").getJSONObject(0).getJSONObject("item").getInt("virtual_currency"));
        // Receiving the 100 currency marks the item received, so the repeated listing is empty.
        assertTrue(list(PlatformBridge::sakashoInventoryReceiveVirtualCurrencyFromInventory, "{\"ids\":[" + item + "]}").getJSONObject(0).getBoolean("received"));
        assertEquals(0, list(PlatformBridge::sakashoInventoryGetInventories, unreceived).length());
    }

    @Test
    public void messageQueueEntriesSendListAndDelete() throws Exception {
        signIn();
        // The message is a JSON string embedded in JSON; the bridge later returns it parsed under
        // "value".
        String hello = "\"message\":\"{\\\"text\\\":\\\"hello\\\"}\",\"serverDeleteFlag\":false";
        // An array lets the lambda record the ids, since locals captured by a lambda must be
        // effectively final.
        int[] ids = new int[2];
        int other = otherPlayer(() -> {
            // The other player sends player 1 two messages, labelled 2 and 3.
            ids[0] = list(PlatformBridge::sakashoMessageQueueSendMessageQueues, "{\"playerIds\":[1],\"label\":2," + hello + "}").getJSONObject(0).getInt("id");
            ids[1] = list(PlatformBridge::sakashoMessageQueueSendMessageQueues, "{\"playerIds\":[1],\"label\":3," + hello + "}").getJSONObject(0).getInt("id");
        });
        // Filtering by label 2 returns only the first message.
        JSONArray labelled = list(PlatformBridge::sakashoMessageQueueGetMessageQueues, "{\"label\":2,\"ipp\":10}");
        assertEquals(1, labelled.length());
        assertEquals("hello", labelled.getJSONObject(0).getJSONObject("value").getString("text"));
        assertEquals(ids[0], list(PlatformBridge::sakashoMessageQueueDeleteMessageQueues, "{\"ids\":[" + ids[0] + "]}").getJSONObject(0).getInt("id"));
        // This entry takes the save as playerSaveData, not the playerData key the other save
        // entries use.
        JSONObject read = success(PlatformBridge::sakashoMessageQueueDeleteMessageQueuesAndSave,
                "{\"ids\":[" + ids[1] + "]," + BASE + ",\"playerSaveData\":\"{\\\"base\\\":{\\\"read\\\":1}}\"}");
        assertEquals(1, read.getJSONObject("player_saved_data").getJSONObject("base").getInt("read"));
        // Without a label every message is listed, and both have been deleted by now.
        assertEquals(0, list(PlatformBridge::sakashoMessageQueueGetMessageQueues, "{\"ipp\":10}").length());

        // Player 1 sends back to the other player and saves in the same call; each recipient
        // appears under "result".
        JSONObject sent = success(PlatformBridge::sakashoMessageQueueSendMessageQueuesAndSave,
                "{\"playerIds\":[" + other + "]," + hello + "," + BASE + ",\"playerSaveData\":\"{\\\"base\\\":{\\\"gifts\\\":1}}\"}");
        assertEquals(other, sent.getJSONArray("result").getJSONObject(0).getInt("player_id"));
        assertEquals(1, sent.getJSONObject("player_saved_data").getJSONObject("base").getInt("gifts"));
    }

    @Test
    public void loginBonusEntriesCountLoginsOnceADay() throws Exception {
        signIn();
        server.store().put("/v1/login_bonuses", "[{\"id\":1,\"name\":\"daily\"},{\"id\":2,\"name\":\"event\"}]");
        assertEquals(2, list(PlatformBridge::sakashoLoginBonusGetLoginBonuses, "{" + PAGE + "}").length());
        // Incrementing returns one status per seeded bonus, hence two.
        assertEquals(2, list(PlatformBridge::sakashoLoginBonusIncrementLoginCount, "{}").length());
        assertEquals(1, success(PlatformBridge::sakashoLoginBonusGetLoginBonusRecord, "{\"id\":2,\"allPrizes\":false," + PAGE + "}").getInt("login_count"));
        assertEquals(1, list(PlatformBridge::sakashoLoginBonusGetLoginBonusStatuses, "{\"ids\":[1,2]}").getJSONObject(1).getInt("login_count"));
        // A second increment in the same day is refused with 409 PLAYER_ALREADY_LOGINED;
        // startsWith is used because an error detail follows the code.
        assertTrue(call(PlatformBridge::sakashoLoginBonusIncrementLoginCountIntArray, "{\"ids\":[2]}").startsWith("error 409 {\"error_code\":\"PLAYER_ALREADY_LOGINED\""));
    }

    @Test
    public void campaignEntriesListAndTakeASerialCodeOnce() throws Exception {
        signIn();
        server.store().put("/v1/campaign", "[{\"id\":3,\"name\":\"spring\",\"serial_codes\":[\"ABC123\"]}]");
        assertEquals(3, list(PlatformBridge::sakashoCampaignGetCampaigns, "{" + PAGE + "}").getJSONObject(0).getInt("id"));
        assertEquals("spring", success(PlatformBridge::sakashoCampaignGetCampaignRecord, "{\"id\":3}").getString("name"));
        String code = "{\"id\":3,\"serialCode\":\"ABC123\",\"serialCodeGroupId\":-1}";
        // The first use returns the redeemed code, and a repeat with the same body is refused with
        // 409 SERIAL_CODE_ALREADY_USED.
        assertEquals("ABC123", success(PlatformBridge::sakashoCampaignUseCampaignSerialCode, code).getString("serial_code"));
        assertTrue(call(PlatformBridge::sakashoCampaignUseCampaignSerialCode, code).startsWith("error 409 {\"error_code\":\"SERIAL_CODE_ALREADY_USED\""));
    }

    @Test
    public void masterAndItemSetEntriesReadWhatTheOperatorSetUp() throws Exception {
        signIn();
        server.store().put("/v2/master/items", "[{\"id\":1,\"name\":\"sword\"},{\"id\":2,\"name\":\"shield\"}]");
        server.store().put("/v2/master/enemies", "[{\"id\":1,\"name\":\"slime\"}]");
        // Schedules map labels to master names; label 2 points to enemies, which the schedule
        // lookup returns.
        server.store().put("/v1/schedules", "[{\"label\":1,\"master\":\"items\"},{\"label\":2,\"master\":\"enemies\"}]");
        server.store().put("/v1/item_set/starter/items", "[{\"master\":\"items\",\"id\":1,\"quantity\":1}]");
        JSONObject masters = success(PlatformBridge::sakashoMasterGetMasters, "{\"names\":[\"items\",\"enemies\"]}");
        assertEquals("slime", masters.getJSONArray("enemies").getJSONObject(0).getString("name"));
        assertEquals("shield", success(PlatformBridge::sakashoMasterGetMasterRecord, "{\"name\":\"items\",\"id\":2}").getString("name"));
        // Records come back in the requested order, so ids [2,1] put sword at index 1.
        assertEquals("sword", list(PlatformBridge::sakashoMasterGetMasterRecords, "{\"name\":\"items\",\"ids\":[2,1]}").getJSONObject(1).getString("name"));
        assertEquals("enemies", list(PlatformBridge::sakashoMasterGetDistributionSchedulesInternal, "{\"label\":2}").getJSONObject(0).getString("master"));
        // The item set comes back exactly as seeded, which is why the whole delivered text is
        // compared.
        assertEquals("success [{\"master\":\"items\",\"id\":1,\"quantity\":1}]", call(PlatformBridge::sakashoItemSetGetItemSetRecord, "{\"itemSetName\":\"starter\"}"));
    }
}
