/*
 * Tests SakashoMessageQueue between the signed-in player and players created by otherPlayer. A
 * message from another player lands in this player's queue with its label and JSON value, and it
 * can be filtered by label through SakashoMessageCriteria. Deleting a message empties the queue.
 * The AndSave variants also store player data under the default data names and return it as
 * player_saved_data next to the message result. A null criteria and a message to oneself are
 * refused.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.Answer;

import static org.junit.Assert.assertEquals;

public class SakashoMessageQueueTest extends PlayerSessionTest {
    /**
     * The default data names, matching the base key used in the JSON that the AndSave variants
     * save.
     */
    private static final String[] BASE = SakashoPlayerData.DEFAULT_PLAYER_DATA_NAMES;

    /** A new player sends this one a message with the given label; gives the message's id. */
    private int messageFromOther(int label) throws Exception {
        // A one-element array, because the lambda may only capture effectively final locals and
        // must still hand the new message id back.
        int[] id = new int[1];
        otherPlayer(other -> {
            Answer sent = new Answer();
            // Sent while acting as the other player, addressed to playerId, which is this test's
            // own player, under the given label.
            SakashoMessageQueue.sendMessageQueues(new int[] {playerId}, "{\"text\":\"hello\"}", label, null, false, sent, sent);
            id[0] = list(sent).getJSONObject(0).getInt("id");
        });
        return id[0];
    }

    /**
     * This player's whole queue, unfiltered, as a JSON array; used to check counts after sends and
     * deletes.
     */
    private static JSONArray messages() throws Exception {
        Answer messages = new Answer();
        SakashoMessageQueue.getMessageQueues(10, messages, messages);
        return list(messages);
    }

    @Test
    public void aSentMessageIsInTheReceiversQueueUnderItsLabel() throws Exception {
        int id = messageFromOther(2);
        // A second message under label 3 must be filtered out by the label-2 criteria but still
        // show in the unfiltered queue of two.
        messageFromOther(3);
        Answer labelled = new Answer();
        SakashoMessageQueue.getMessageQueues(new SakashoMessageCriteria().setLabel(2), 10, labelled, labelled);
        JSONArray queues = list(labelled);
        assertEquals(1, queues.length());
        assertEquals(id, queues.getJSONObject(0).getInt("id"));
        assertEquals("hello", queues.getJSONObject(0).getJSONObject("value").getString("text"));
        assertEquals(2, messages().length());
    }

    @Test
    public void sendMessageQueuesAndSaveAlsoSavesThePlayerData() throws Exception {
        // Creates another player only to get its id; the empty lambda does nothing while acting as
        // that player.
        int other = otherPlayer(player -> { });
        Answer sent = new Answer();
        // Sent by this player to the other one; the data saved alongside has to match the names in
        // BASE.
        SakashoMessageQueue.sendMessageQueuesAndSave(new int[] {other}, "{\"text\":\"gift\"}", null, false, BASE,
                "{\"base\":{\"gifts\":1}}", sent, sent);
        JSONObject answer = sent.data();
        assertEquals(other, answer.getJSONArray("result").getJSONObject(0).getInt("player_id"));
        assertEquals(1, answer.getJSONObject("player_saved_data").getJSONObject("base").getInt("gifts"));
    }

    @Test
    public void deleteMessageQueuesEmptiesTheQueue() throws Exception {
        int id = messageFromOther(1);
        Answer deleted = new Answer();
        SakashoMessageQueue.deleteMessageQueues(new int[] {id}, deleted, deleted);
        // The delete answers with the deleted messages, identified by their ids.
        assertEquals(id, list(deleted).getJSONObject(0).getInt("id"));
        assertEquals(0, messages().length());
    }

    @Test
    public void deleteMessageQueuesAndSaveAlsoSavesThePlayerData() throws Exception {
        int id = messageFromOther(1);
        Answer deleted = new Answer();
        // The message is deleted and read is saved in the same call, and the answer carries the
        // saved data.
        SakashoMessageQueue.deleteMessageQueuesAndSave(new int[] {id}, BASE, "{\"base\":{\"read\":1}}", deleted, deleted);
        assertEquals(1, deleted.data().getJSONObject("player_saved_data").getJSONObject("base").getInt("read"));
        assertEquals(0, messages().length());
    }

    @Test
    public void aNullCriteriaOrAMessageToOneselfIsAnError() {
        Answer messages = new Answer();
        // A null criteria is ILLEGAL_ARGUMENT, not a request without a filter.
        SakashoMessageQueue.getMessageQueues(null, 10, messages, messages);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, errorOf(messages));

        Answer sent = new Answer();
        // Sending to one's own id is refused with DONT_SEND_SELF_MESSAGE_QUEUE, before any message
        // is queued.
        SakashoMessageQueue.sendMessageQueues(new int[] {playerId}, "{}", null, false, sent, sent);
        assertEquals(SakashoErrorId.DONT_SEND_SELF_MESSAGE_QUEUE, errorOf(sent));
    }
}
