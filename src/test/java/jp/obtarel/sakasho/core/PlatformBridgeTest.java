package jp.obtarel.sakasho.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import standin.StandIn;
import unnamed.PushRegistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatformBridgeTest extends BridgeTestBase {
    @After
    public void dropListener() {
        SakashoPushNotificationReceiver.setListener(null);
    }

    @Test
    public void systemEntriesConnectToTheActiveGameKeepTheSessionCookieAndFinish() throws Exception {
        initializeBridge();
        // The active game id set before the first request is echoed back by the server and
        // reported as the connecting game.
        PlatformBridge.sakashoSystemSetActiveGameId("game2");
        assertEquals("game2", success(PlatformBridge::sakashoUserTokenCreatePlayer, "{}").getString("active_game_id"));
        assertEquals("game2", PlatformBridge.sakashoSystemGetConnectingGameId());
        List<String> cookies = new ArrayList<>();
        // getCookieStore is cast to the Apache CookieStore to read the cookie names, and the
        // session cookie must be among them.
        for (Cookie cookie : ((CookieStore) PlatformBridge.getCookieStore()).getCookies()) {
            cookies.add(cookie.getName());
        }
        assertTrue(cookies.contains("player_session_id"));

        // Settling first means no request is still running when the bridge finishes, and after
        // finishing no connecting game is reported.
        StandIn.settle(server);
        PlatformBridge.sakashoSystemFinish();
        assertNull(PlatformBridge.sakashoSystemGetConnectingGameId());
    }

    @Test
    public void requestIdsFollowTheSequenceForPositiveCallbackIdsOnly() throws Exception {
        signIn();
        // signIn used request id 1. Callback ids 0 and -1 get 0, and the next positive callback id
        // gets 2, so only positive callbacks advance the numbering.
        assertEquals(1, requestId);
        assertEquals(0, PlatformBridge.sakashoPassphraseGetPassphrase(0, "{}"));
        assertEquals(0, PlatformBridge.sakashoPassphraseGetPassphrase(-1, "{}"));
        assertEquals(2, PlatformBridge.sakashoPassphraseGetPassphrase(1, "{}"));
    }

    @Test
    public void aCancelledCallDeliversNothing() throws Exception {
        signIn();
        // Cancelling by the returned request id still lets the request reach the server, since two
        // passphrase POSTs are served, but nothing is delivered for callback 7.
        PlatformBridge.sakashoSystemCancelAPICall(PlatformBridge.sakashoPassphraseGetPassphrase(7, "{}"));
        success(PlatformBridge::sakashoPassphraseGetPassphrase, "{}");
        StandIn.settle(server);
        assertEquals(2, server.served().stream().filter("POST /v2/passphrase"::equals).count());
        assertNull(delivered(7));
    }

    @Test
    public void pauseAndResumeDecideWhetherAPushMessageShowsInTheGameOrAsANotification() {
        initializeBridge();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi");
        // While resumed, a push message appears as an in-game toast; after pause it becomes a
        // notification, and the toast count stays at 1.
        PlatformBridge.sakashoSystemResume();
        new SakashoPushNotificationReceiver().onReceive(activity, message);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        PlatformBridge.sakashoSystemPause();
        new SakashoPushNotificationReceiver().onReceive(activity, message);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The supplier returns null until exactly one notification has been posted.
        StandIn.await(() -> shadowOf(notifications).size() == 1 ? true : null);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void userTokenAndPassphraseEntriesMoveThePlayerToAnotherDevice() throws Exception {
        initializeBridge();
        // substring(8) strips the "success " prefix; a fresh device reports is_created 0.
        assertEquals("{\"is_created\":0}", call(PlatformBridge::sakashoUserTokenGetPlayerStatus, "{}").substring(8));
        assertEquals(1, success(PlatformBridge::sakashoUserTokenCreatePlayer, "{}").getInt("player_id"));
        assertEquals(1, success(PlatformBridge::sakashoUserTokenCreatePlayerSession, "{}").getInt("player_id"));
        String passphrase = success(PlatformBridge::sakashoPassphraseGetPassphrase, "{}").getString("passphrase");

        // Clearing returns 0 for callback 8, and nothing is ever delivered under it, as the final
        // assertion checks.
        assertEquals(0, PlatformBridge.sakashoUserTokenClearDeviceLoginData(8, "{}"));
        assertEquals(0, success(PlatformBridge::sakashoUserTokenGetPlayerStatus, "{}").getInt("is_created"));
        JSONObject moved = success(PlatformBridge::sakashoUserTokenCreatePlayerFromPassphrase, "{\"passphrase\":\"" + passphrase + "\"}");
        assertEquals(1, moved.getInt("player_id"));
        JSONObject status = success(PlatformBridge::sakashoUserTokenGetPlayerStatus, "{}");
        assertEquals(1, status.getInt("is_created"));
        assertEquals(1, status.getInt("player_id"));
        assertNull(delivered(8));
    }

    @Test
    public void deviceNameAndUserTokenEntriesWorkInADebugBuildOnly() throws Exception {
        signIn();
        // Without the debug-build property, the set returns 0 and the get returns a request id,
        // yet nothing arrives for callback 10.
        assertEquals(0, PlatformBridge.sakashoUserTokenSetDeviceName(9, "{\"deviceName\":\"tablet\",\"gameId\":\"game1\"}"));
        assertTrue(PlatformBridge.sakashoUserTokenGetDeviceName(10, "{\"gameId\":\"game1\"}") > 0);
        StandIn.settle(server);
        assertNull(delivered(10));

        System.setProperty("sakasho.debugBuild", "true");
        // The earlier set had no effect, because the name read back once the property is set is
        // still not "tablet".
        assertFalse("tablet".equals(success(PlatformBridge::sakashoUserTokenGetDeviceName, "{\"gameId\":\"game1\"}").getString("device_name")));
        PlatformBridge.sakashoUserTokenSetDeviceName(11, "{\"deviceName\":\"tablet\",\"gameId\":\"game1\"}");
        PlatformBridge.sakashoUserTokenSetUserToken(12, "{\"userToken\":\"token-1\",\"gameId\":\"game1\"}");
        assertEquals("tablet", success(PlatformBridge::sakashoUserTokenGetDeviceName, "{\"gameId\":\"game1\"}").getString("device_name"));
        assertEquals("token-1", success(PlatformBridge::sakashoUserTokenGetUserToken, "{\"gameId\":\"game1\"}").getString("user_token"));
    }

    @Test
    public void pushEntriesAcceptReportBlockAndSend() throws Exception {
        signIn();
        // the settings name the sender, and the GCM stand-in registers this device with it
        StandIn.await(() -> SakashoSystem.getSharedValue("sakasho_android_registration_id_app_version"));
        String registered = PushRegistration.getStoredRegistrationId();
        assertEquals(0, PlatformBridge.sakashoPushNotificationAcceptPushNotifications(13, "{}"));
        // Accepting delivers the registered id as the device token.
        assertEquals("success {\"device_token\":\"" + registered + "\"}", StandIn.await(() -> delivered(13)));
        assertEquals("success {\"is_accepted\":1}", call(PlatformBridge::sakashoPushNotificationGetPushNotificationStatus, "{}"));
        // Blocking removes the device-token record from the server store and turns is_accepted to
        // 0.
        call(PlatformBridge::sakashoPushNotificationBlockPushNotifications, "{}");
        assertFalse(server.store().containsKey("/v1/push_notification/device_token/" + registered));
        assertEquals("success {\"is_accepted\":0}", call(PlatformBridge::sakashoPushNotificationGetPushNotificationStatus, "{}"));

        String push = "\"message\":\"stage cleared\",\"timeToLive\":3600,\"androidMessageTitle\":\"news\",\"extras\":\"{\\\"stage\\\":3}\"";
        // Recipients [2,5] are sent as "2,5", and the extras string arrives parsed; the friends
        // and all-users entries use "@friends" and "@all" instead.
        JSONObject sent = success(PlatformBridge::sakashoPushNotificationSendPushNotification, "{\"recipientIds\":[2,5]," + push + "}");
        assertEquals("2,5", sent.getString("recipient_id"));
        assertEquals(3600, sent.getInt("time_to_live"));
        assertEquals("news", sent.getString("message_title"));
        assertEquals(3, sent.getJSONObject("extras").getInt("stage"));
        assertEquals("@friends", success(PlatformBridge::sakashoPushNotificationSendPushNotificationToFriends, "{" + push + "}").getString("recipient_id"));
        assertEquals("@all", success(PlatformBridge::sakashoPushNotificationSendPushNotificationToAllUsers, "{" + push + "}").getString("recipient_id"));
    }

    @Test
    public void badInputAndServerErrorsAreDeliveredUnderTheCallbackId() throws Exception {
        signIn();
        // Input that is not JSON is still delivered under the callback as error 600, while the
        // call returns a positive request id.
        assertEquals("error 600 {\"error_code\":\"INTERNAL_CLIENT_ERROR\",\"error_detail\":{\"message\":\"System error: Invalid JSON\"}}",
                call(PlatformBridge::sakashoUserTokenCreatePlayerFromPassphrase, "not json"));
        assertTrue(requestId > 0);
        // A server rejection passes through with its own status and error body.
        assertEquals("error 400 {\"error_code\":\"INVALID_PASSPHRASE\",\"error_detail\":{}}",
                call(PlatformBridge::sakashoUserTokenCreatePlayerFromPassphrase, "{\"passphrase\":\"WRONG\"}"));
    }
}
