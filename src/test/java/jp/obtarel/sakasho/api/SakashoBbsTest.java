/*
 * Exercises the bulletin board facade: threads are created, listed by group, updated and deleted;
 * comments are posted, listed, read, updated and deleted; comment marks are placed, listed and
 * removed. The helpers newThread and threadsOf set up and read threads so each test can start from
 * a known thread id. Listing filters by thread group, so threads in other groups stay out of the
 * counts. The signed-in player's playerId is checked as thread owner, comment writer and marker.
 * The last test checks that bad arguments are refused on the client, by searching the server log
 * for any /v1/bbs request.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SakashoBbsTest extends SignedInTest {
    /**
     * Creates a thread with the given title and group and a cap of 50 comments, and returns the
     * thread_id from the server's answer.
     */
    private int newThread(String title, String group) throws Exception {
        SakashoBbsThreadInfo info = new SakashoBbsThreadInfo().setTitle(title).setThreadGroup(group).setMaxComments(50);
        return call((ok, err) -> SakashoBbs.createThread(info, ok, err)).data().getInt("thread_id");
    }

    /**
     * Lists the first page of up to ten threads in one group, newest first by creation time.
     */
    private JSONArray threadsOf(String group) throws Exception {
        SakashoBbsThreadCriteria criteria = new SakashoBbsThreadCriteria().setThreadGroup(group);
        return call((ok, err) -> SakashoBbs.getThreads(criteria, SakashoBbs.ThreadOrder.KEY_THREAD_CREATED_AT,
                SakashoBbs.ThreadOrder.ORDER_DESC, 1, 10, ok, err)).data().getJSONArray("threads");
    }

    @Test
    public void threadIsCreatedListedUpdatedAndDeleted() throws Exception {
        int raid = newThread("Raid", "guild");
        // A thread in a different group, so the guild listing proves the group filter leaves it
        // out.
        newThread("Chat", "free");
        JSONArray guild = threadsOf("guild");
        assertEquals(1, guild.length());
        assertEquals("Raid", guild.getJSONObject(0).getString("title"));
        assertEquals(playerId, guild.getJSONObject(0).getInt("thread_owner_id"));

        // Only the title is set in this update; the answer still shows max_comments 50 from
        // creation, so fields left unset are kept as they were.
        JSONObject updated = call((ok, err) -> SakashoBbs.updateThread(raid, new SakashoBbsThreadInfo().setTitle("Raid night"), ok, err)).data();
        assertEquals("Raid night", updated.getString("title"));
        assertEquals(50, updated.getInt("max_comments"));

        call((ok, err) -> SakashoBbs.deleteThread(raid, ok, err)).data();
        // Once deleted, the thread no longer appears in its group's listing.
        assertEquals(0, threadsOf("guild").length());
    }

    @Test
    public void commentIsPostedListedReadUpdatedAndDeleted() throws Exception {
        int thread = newThread("Raid", "guild");
        SakashoBbsCommentInfo first = new SakashoBbsCommentInfo().setContent("who joins?").setNickname("Ann");
        // The comment_index in the answer names the comment within its thread; the reply below
        // refers to it through setReplyTo.
        int index = call((ok, err) -> SakashoBbs.createThreadComment(thread, first, ok, err)).data().getInt("comment_index");
        SakashoBbsCommentInfo reply = new SakashoBbsCommentInfo().setContent("me").setReplyTo(index).setSage(true);
        int replyIndex = call((ok, err) -> SakashoBbs.createThreadComment(thread, reply, ok, err)).data().getInt("comment_index");

        // Filtered by writer and sorted descending, so the reply posted second comes first: entry
        // 0 is "me" with reply_to equal to the first comment's index.
        JSONArray comments = call((ok, err) -> SakashoBbs.getThreadComments(thread, new SakashoBbsCommentCriteria().setWriterId(playerId),
                SakashoBbs.CommentOrder.ORDER_DESC, 1, 10, ok, err)).data().getJSONArray("comments");
        assertEquals(2, comments.length());
        assertEquals("me", comments.getJSONObject(0).getString("content"));
        assertEquals(index, comments.getJSONObject(0).getInt("reply_to"));

        // Only the content is updated; the record read next must still carry the nickname Ann
        // given when the comment was posted.
        call((ok, err) -> SakashoBbs.updateThreadComment(thread, index, new SakashoBbsCommentInfo().setContent("who joins at 9?"), ok, err)).data();
        JSONObject read = call((ok, err) -> SakashoBbs.getThreadCommentRecord(thread, index, ok, err)).data();
        assertEquals("who joins at 9?", read.getString("content"));
        assertEquals("Ann", read.getString("nickname"));

        call((ok, err) -> SakashoBbs.deleteThreadComment(thread, replyIndex, ok, err)).data();
        // After deletion, reading the reply's record fails with response code 404.
        assertEquals(404, call((ok, err) -> SakashoBbs.getThreadCommentRecord(thread, replyIndex, ok, err)).error().getResponseCode());
    }

    @Test
    public void commentIsMarkedListedAndUnmarked() throws Exception {
        int thread = newThread("Raid", "guild");
        SakashoBbsCommentInfo comment = new SakashoBbsCommentInfo().setContent("gg");
        int index = call((ok, err) -> SakashoBbs.createThreadComment(thread, comment, ok, err)).data().getInt("comment_index");
        // The same third argument, 2, is used to mark, list and unmark, so the listing reads
        // exactly the mark placed here.
        call((ok, err) -> SakashoBbs.markThreadComment(thread, index, 2, ok, err)).data();
        JSONArray marks = call((ok, err) -> SakashoBbs.getThreadCommentMarks(thread, index, 2, 1, 10, ok, err)).data().getJSONArray("marks");
        assertEquals(playerId, marks.getJSONObject(0).getInt("player_id"));
        call((ok, err) -> SakashoBbs.unmarkThreadComment(thread, index, 2, ok, err)).data();
        // After unmarking, the listing for that comment and value is empty.
        assertEquals(0, call((ok, err) -> SakashoBbs.getThreadCommentMarks(thread, index, 2, 1, 10, ok, err)).data().getJSONArray("marks").length());
    }

    @Test
    public void argumentsTheBbsRefusesNeverReachTheServer() {
        // Each call breaks one argument rule: null criteria, null comment, a thread info with
        // nothing set, criteria op 2, comment order 2, and a negative thread id.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoBbs.getThreads(null, 0, 0, 1, 10, ok, err)).error().getErrorId());
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoBbs.createThreadComment(1, null, ok, err)).error().getErrorId());
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoBbs.createThread(new SakashoBbsThreadInfo(), ok, err)).error().getErrorId());
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoBbs.getThreads(new SakashoBbsThreadCriteria().setOp(2), 0, 0, 1, 10, ok, err)).error().getErrorId());
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoBbs.getThreadComments(1, new SakashoBbsCommentCriteria(), 2, 1, 10, ok, err)).error().getErrorId());
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoBbs.markThreadComment(-1, 1, 2, ok, err)).error().getErrorId());
        // No served request contains /v1/bbs, so every refusal above happened before a request was
        // sent.
        assertFalse(server.served().stream().anyMatch(request -> request.contains("/v1/bbs")));
    }
}
