/*
 * Tests the friend facade between this session's player and new players made with otherPlayer,
 * whose block runs as that player and which returns its id. Requests are checked from both sides:
 * the sender's sent list, and this player's received, blocked and friend lists. The helpers read
 * the first page of up to ten entries. requestFromOther sets up a pending request and friend sets
 * up an immediate friendship, which the tests then accept, refuse, block, delete or mark as
 * favourite. The last test checks that an empty id array is refused and that accepting a request
 * that does not exist gives 404.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;

public class SakashoFriendTest extends PlayerSessionTest {

    /** A new player sends this one a friend request; gives its id. */
    private int requestFromOther() throws Exception {
        return otherPlayer(other -> {
            Answer sent = new Answer();
            SakashoFriend.sendFriendRequest(playerId, sent, sent);
            // Status sent means the request waits for this player to answer it.
            assertEquals("sent", sent.data().getString("status"));
        });
    }

    /**
     * First page of up to ten requests this player has received.
     */
    private static JSONArray received() throws Exception {
        Answer received = new Answer();
        SakashoFriend.getReceivedRequests(1, 10, received, received);
        return list(received);
    }

    /**
     * First page of up to ten of this player's friends.
     */
    private static JSONArray friends() throws Exception {
        Answer friends = new Answer();
        SakashoFriend.getFriends(1, 10, friends, friends);
        return list(friends);
    }

    /** This player and a new one become friends at once; gives its id. */
    private int friend() throws Exception {
        int other = otherPlayer(player -> { });
        Answer sent = new Answer();
        // With the extra true argument the answer's status is friend rather than sent, so no
        // accept step is needed.
        SakashoFriend.sendFriendRequest(other, true, sent, sent);
        assertEquals("friend", sent.data().getString("status"));
        return other;
    }

    @Test
    public void aSentRequestIsInTheSendersSentListAndTheReceiversReceivedList() throws Exception {
        // The sent list is read inside the other player's block; a one-element array carries it
        // out, because locals captured by the lambda must be effectively final.
        JSONArray[] sentList = new JSONArray[1];
        int other = otherPlayer(player -> {
            Answer sent = new Answer();
            SakashoFriend.sendFriendRequest(playerId, sent, sent);
            sent.data();
            Answer list = new Answer();
            SakashoFriend.getSentRequests(1, 10, list, list);
            sentList[0] = list(list);
        });
        // The sender's sent list names this player, and this player's received list names the
        // sender.
        assertEquals(playerId, sentList[0].getJSONObject(0).getInt("player_id"));
        assertEquals(other, received().getJSONObject(0).getInt("player_id"));
    }

    @Test
    public void acceptingMakesBothFriends() throws Exception {
        int other = requestFromOther();
        Answer accepted = new Answer();
        SakashoFriend.acceptFriendRequest(other, accepted, accepted);
        // Accepting answers with the sender's id, adds the sender as a friend with favorite 0 and
        // removes the request from received.
        assertEquals(other, accepted.data().getInt("player_id"));
        JSONObject friend = friends().getJSONObject(0);
        assertEquals(other, friend.getInt("player_id"));
        assertEquals(0, friend.getInt("favorite"));
        assertEquals(0, received().length());
    }

    @Test
    public void refusingOneRequestRemovesIt() throws Exception {
        int other = requestFromOther();
        Answer refused = new Answer();
        SakashoFriend.refuseFriendRequest(other, refused, refused);
        refused.data();
        // Refusing removes the request without making a friend.
        assertEquals(0, received().length());
        assertEquals(0, friends().length());
    }

    @Test
    public void refusingSeveralRequestsRemovesThemAll() throws Exception {
        int first = requestFromOther();
        int second = requestFromOther();
        assertEquals(2, received().length());
        Answer refused = new Answer();
        // Refusing both requests in one call answers with two entries and leaves received empty.
        SakashoFriend.refuseFriendsRequest(new int[] {first, second}, refused, refused);
        assertEquals(2, list(refused).length());
        assertEquals(0, received().length());
    }

    @Test
    public void aBlockedRequestMovesToTheBlockedListUntilUnblocked() throws Exception {
        int other = requestFromOther();
        Answer blocked = new Answer();
        // Blocking moves the request from received to the blocked list; unblocking later leaves
        // the blocked list empty.
        SakashoFriend.blockFriendRequest(other, blocked, blocked);
        blocked.data();
        Answer blockedList = new Answer();
        SakashoFriend.getBlockedRequests(1, 10, blockedList, blockedList);
        assertEquals(other, list(blockedList).getJSONObject(0).getInt("player_id"));
        assertEquals(0, received().length());

        Answer unblocked = new Answer();
        SakashoFriend.unblockFriendRequest(other, unblocked, unblocked);
        unblocked.data();
        Answer after = new Answer();
        SakashoFriend.getBlockedRequests(1, 10, after, after);
        assertEquals(0, list(after).length());
    }

    @Test
    public void deleteFriendRequestTakesBackASentRequest() throws Exception {
        int other = otherPlayer(player -> { });
        Answer sent = new Answer();
        // This player sends a request to a new player and takes it back, leaving its own sent list
        // empty.
        SakashoFriend.sendFriendRequest(other, sent, sent);
        sent.data();
        Answer deleted = new Answer();
        SakashoFriend.deleteFriendRequest(other, deleted, deleted);
        deleted.data();
        Answer sentList = new Answer();
        SakashoFriend.getSentRequests(1, 10, sentList, sentList);
        assertEquals(0, list(sentList).length());
    }

    @Test
    public void deleteFriendEndsAFriendship() throws Exception {
        int other = friend();
        assertEquals(1, friends().length());
        Answer deleted = new Answer();
        // deleteFriend answers with the removed player's id, and the friend list is then empty.
        SakashoFriend.deleteFriend(other, deleted, deleted);
        assertEquals(other, deleted.data().getInt("player_id"));
        assertEquals(0, friends().length());
    }

    @Test
    public void favouritesAreSetOnFriends() throws Exception {
        int other = friend();
        Answer favorite = new Answer();
        // Sets favorite to 1 for every id in the array; the answer lists each friend changed, and
        // the friend list then shows favorite 1.
        SakashoFriend.setFriendsFavoriteValue(new int[] {other}, 1, favorite, favorite);
        assertEquals(other, list(favorite).getJSONObject(0).getInt("player_id"));
        assertEquals(1, friends().getJSONObject(0).getInt("favorite"));
    }

    @Test
    public void theFriendLimitSetIsTheOneRead() throws Exception {
        Answer set = new Answer();
        // The limit set to 40 is the value getFriendsLimit reads back.
        SakashoFriend.setFriendsLimit(40, set, set);
        set.data();
        Answer read = new Answer();
        SakashoFriend.getFriendsLimit(read, read);
        assertEquals(40, read.data().getInt("friend_limit"));
    }

    @Test
    public void setFriendsLimitAndSaveAlsoSavesThePlayerData() throws Exception {
        Answer set = new Answer();
        // One call saves player data under the default names with base level 2 and sets the limit
        // to 45; the answer holds both parts, under result and player_saved_data.
        SakashoFriend.setFriendsLimitAndSave(SakashoPlayerData.DEFAULT_PLAYER_DATA_NAMES, "{\"base\":{\"level\":2}}", true, 45, set, set);
        JSONObject answer = set.data();
        assertEquals(45, answer.getJSONObject("result").getInt("friend_limit"));
        assertEquals(2, answer.getJSONObject("player_saved_data").getJSONObject("base").getInt("level"));
        Answer read = new Answer();
        SakashoFriend.getFriendsLimit(read, read);
        assertEquals(45, read.data().getInt("friend_limit"));
    }

    @Test
    public void aBadArgumentOrARequestThatIsNotThereIsAnError() throws Exception {
        Answer refused = new Answer();
        // An empty id array is refused with ILLEGAL_ARGUMENT.
        SakashoFriend.refuseFriendsRequest(new int[0], refused, refused);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(refused));

        Answer accepted = new Answer();
        // No request from playerId + 1 has been made in this test, so accepting it gives 404 with
        // FRIEND_REQUEST_NOT_FOUND.
        SakashoFriend.acceptFriendRequest(playerId + 1, accepted, accepted);
        SakashoError error = accepted.error();
        assertEquals(404, error.getResponseCode());
        assertEquals(SakashoErrorId.FRIEND_REQUEST_NOT_FOUND, error.getErrorId());
    }
}
