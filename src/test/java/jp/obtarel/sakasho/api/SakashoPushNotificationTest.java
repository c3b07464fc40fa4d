/*
 * Exercises the push notification facade against the test server. Each test initializes, creates a
 * player and waits for its registration id, then makes accept, block, status and send calls
 * through Answer objects that serve as both callbacks. Results are checked against the JSON
 * answers and the server's stored keys. Accept posts the registration id as the device token under
 * a path keyed by that id, block deletes it, and the status call reports is_accepted after each.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import standin.Answer;
import standin.FacadeTestBase;
import standin.StandIn;
import standin.StandInServer;
import unnamed.PushRegistration;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SakashoPushNotificationTest extends FacadeTestBase {
    @Test
    public void acceptPostsTheRegisteredTokenAndBlockDeletesIt() throws Exception {
        String registered = registeredPlayer();

        Answer accepted = new Answer();
        // The device token posted is the id registeredPlayer returned, so the token path below is
        // built from it.
        SakashoPushNotification.acceptPushNotifications(accepted, accepted);
        assertEquals(registered, accepted.data().getString("device_token"));
        String tokenPath = "/v1/push_notification/device_token/" + registered;
        assertTrue(server.store().containsKey(tokenPath));
        assertEquals(1, status().getInt("is_accepted"));

        Answer blocked = new Answer();
        SakashoPushNotification.blockPushNotifications(blocked, blocked);
        // The value is read only so that the block call has answered before the store and the
        // status are checked.
        blocked.data();
        assertFalse(server.store().containsKey(tokenPath));
        assertEquals(0, status().getInt("is_accepted"));
    }

    @Test
    public void acceptAfterAFailedBlockTurnsPushOnAgain() throws Exception {
        registeredPlayer();
        Answer accepted = new Answer();
        SakashoPushNotification.acceptPushNotifications(accepted, accepted);
        accepted.data();
        // Every DELETE on a token path now replies 500, so the block below fails and leaves the
        // earlier accept's state for the second accept to act on.
        server.route("DELETE", "/v1/push_notification/device_token/.*", request -> StandInServer.Reply.json(500, "{}"));
        Answer blocked = new Answer();
        SakashoPushNotification.blockPushNotifications(blocked, blocked);
        blocked.error();

        Answer again = new Answer();
        SakashoPushNotification.acceptPushNotifications(again, again);
        // Waits for either callback, since only the status that follows is asserted, not whether
        // this accept succeeded.
        StandIn.await(again.value::get);
        assertEquals(1, status().getInt("is_accepted"));
    }

    @Test
    public void aFailedRegistrationLetsLaterLookupsThrough() throws Exception {
        // Stored before initialize so that the settings answer that drives registration carries
        // this sender id.
        server.store().put("game:settings", "{\"android_gms_sender_id\":\"\"}");
        initialize();
        createPlayer();
        // Run on another thread with a five-second limit, so a lookup that waits on the failed
        // registration fails the test by timeout instead of hanging it.
        String id = CompletableFuture.supplyAsync(PushRegistration::getStoredRegistrationId).get(5, TimeUnit.SECONDS);
        assertEquals("", id);
    }

    /** Makes a player, whom the settings answer has registered with the GCM stand-in. */
    private String registeredPlayer() throws Exception {
        initialize();
        createPlayer();
        // The supplier gives null while no id is stored, so await keeps polling until registration
        // has stored one.
        return StandIn.await(() -> PushRegistration.getStoredRegistrationId().isEmpty() ? null : PushRegistration.getStoredRegistrationId());
    }

    private JSONObject status() throws Exception {
        Answer status = new Answer();
        SakashoPushNotification.getPushNotificationStatus(status, status);
        return status.data();
    }

    @Test
    public void sendPostsTheMessageToPlayersFriendsOrAll() throws Exception {
        registeredPlayer();
        SakashoPushNotificationPayload payload = new SakashoPushNotificationPayload();
        payload.message = "stage cleared";
        payload.timeToLive = 3600;
        payload.androidMessageTitle = "news";
        payload.extras = "{\"stage\":3}";

        Answer toPlayers = new Answer();
        // Player ids {2, 5} are sent joined by a comma as the recipient_id "2,5". The payload
        // fields go out as message, time_to_live, message_title and a parsed extras object.
        SakashoPushNotification.sendPushNotification(new int[] {2, 5}, payload, toPlayers, toPlayers);
        JSONObject sent = toPlayers.data();
        assertEquals("2,5", sent.getString("recipient_id"));
        assertEquals("stage cleared", sent.getString("message"));
        assertEquals(3600, sent.getInt("time_to_live"));
        assertEquals("news", sent.getString("message_title"));
        assertEquals(3, sent.getJSONObject("extras").getInt("stage"));

        Answer toFriends = new Answer();
        SakashoPushNotification.sendPushNotificationToFriends(payload, toFriends, toFriends);
        // Friends and all users get the fixed recipient ids "@friends" and "@all" with the same
        // payload.
        assertEquals("@friends", toFriends.data().getString("recipient_id"));
        Answer toAll = new Answer();
        SakashoPushNotification.sendPushNotificationToAllUsers(payload, toAll, toAll);
        assertEquals("@all", toAll.data().getString("recipient_id"));

        Answer refused = new Answer();
        // A null payload is refused with ILLEGAL_ARGUMENT through the error callback.
        SakashoPushNotification.sendPushNotificationToAllUsers(null, refused, refused);
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, refused.error().getErrorId());
    }
}
