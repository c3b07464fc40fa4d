/*
 * Drives the game activity under Robolectric by calling the methods the native game uses and
 * checking what each one leaves behind in Android: started intents, dialogs, alarms,
 * notifications, preferences, files and logs. setUp gives every test a fresh StandIn server and a
 * fresh ad SDK state, and tearDown stops that server, so tests share no network state. Most tests
 * build the activity with game(), call one group of methods, then read the shadows directly. Where
 * the work ends on another thread, they poll with StandIn.await instead. find walks the view tree
 * to reach views that the activity adds while running.
 */
package com.obtarel.a12020573;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.ralnevan.android.ad.AdStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.StandInServer;

/**
 * The services the native game calls on the running game activity, against the stand-in server and the
 * native stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class cmc006_004Test {
	/**
	 * failedTutorialEventIsResentOnNextCreate replaces this server, so tearDown always stops
	 * whichever one is current.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		AdStandIn.newSdk();
		// The field is read through the class, so it is static and carries over between tests. The
		// splash test expects its first splash to wait on the timer and its later splash to open
		// the game at once.
		splash.StartIntent = false;
	}

	@After
	public void tearDown() {
		StandIn.stop(server);
	}

	/**
	 * setup() runs the activity through create, start and resume. Its creation work, such as the
	 * native init the splash test looks for, has therefore already run when a test starts calling
	 * methods.
	 */
	private static cmc006_004 game() {
		return Robolectric.buildActivity(cmc006_004.class).setup().get();
	}

	/**
	 * ShadowLog keeps every line for the whole test, so a matching line logged earlier in the test
	 * also counts; the message must match exactly.
	 */
	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}

	/**
	 * Sends a down event and then an up event, so the activity sees a whole key press whichever of
	 * the two its handler acts on.
	 */
	private static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}


	/** The first view of the type in the tree. */
	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first and pre-order: the node is checked before its children, and children are
		// checked in index order.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The loop condition tests instanceof before the cast, so a leaf view skips the loop and
		// falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void splashOpensGameAfterOneSecondWhichSendsLaunchConversion() throws Exception {
		// This is read before the splash is built, because building the splash and pressing back
		// both move the clock forward.
		long created = SystemClock.uptimeMillis();
		Activity first = Robolectric.buildActivity(splash.class).setup().get();
		press(first, KeyEvent.KEYCODE_BACK);
		// Back is ignored during the splash, so the splash does not finish.
		assertFalse(first.isFinishing());
		// the set-up moves the clock on a little: idle up to 1 ms before the second after the splash was created
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
		// At 999 ms after creation nothing has started yet; the following 1 ms reaches the full
		// second and starts the game.
		assertNull(shadowOf(first).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// await keeps polling while the supplier returns null and gives back the first non-null
		// value.
		Intent opened = StandIn.await(() -> shadowOf(first).getNextStartedActivity());
		assertEquals(cmc006_004.class.getName(), opened.getComponent().getClassName());
		assertTrue(first.isFinishing());

		// The game is built from the very intent the splash sent.
		Robolectric.buildActivity(cmc006_004.class, opened).setup();
		assertTrue(logged("Engine", "native_init"));
		// The boolean is mapped to true or null because await treats null as "not yet".
		StandIn.await(() -> logged("AdManager", "sendConversion " + server.httpBase() + "/ad/track/12020573?androidId=") ? true : null);

		Activity second = Robolectric.buildActivity(splash.class).setup().get();
		assertEquals(cmc006_004.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	@Test
	public void errorCodesByName() {
		cmc006_004 game = game();
		// A name maps to a number only after it is registered. An unregistered name such as
		// UNKNOWN gives 1000, and setError stores a number directly.
		game.registErrorCode("NETWORK_ERROR", 3);
		game.setErrorCode("NETWORK_ERROR");
		assertEquals(3, game.getError());
		game.setErrorCode("UNKNOWN");
		assertEquals(1000, game.getError());
		game.setError(7);
		assertEquals(7, game.getError());
	}

	@Test
	public void openUpdateOpensStorePage() {
		cmc006_004 game = game();
		// The argument takes the place of the numeric part of the package name in the store
		// address, so "12020574" gives package com.obtarel.a12020574.
		game.OpenUpdate("12020574");
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/details?id=com.obtarel.a12020574", store.getDataString());
	}

	@Test
	public void reviewDialogGivesResult() {
		cmc006_004 game = game();
		game.OpenReview();
		// Idling lets the dialog, which is posted to the main looper, show; until the user
		// answers, IsReview stays false.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.IsReview());
		// Pressing the rate button sets IsReview, gives the result 1 and opens this app's market
		// page.
		ShadowDialog.getLatestDialog().findViewById(R.id.lr_rate_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.IsReview());
		assertEquals(1, game.GetReviewResult());
		assertEquals("market://details?id=com.obtarel.a12020573", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void postSnsWaitsForShareResultAndKeepsFacebookSession() {
		cmc006_004 game = game();
		// The text and the URL are joined with one space into EXTRA_TEXT, and the share intent is
		// wrapped in a chooser started for result with request code 1000.
		game.PostSNS("Title", "Cleared stage 3", "http://example.invalid/s3");
		assertFalse(game.IsPostSNS());
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		Intent chooser = started.intent;
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Cleared stage 3 http://example.invalid/s3", share.getStringExtra(Intent.EXTRA_TEXT));

		// Even a cancelled result marks the post as done; the active Session stays open and
		// facebook_get_error stays 0.
		shadowOf(game).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(game.IsPostSNS());
		assertFalse(Session.getActiveSession().isClosed());
		assertEquals(0, game.facebook_get_error());
	}

	@Test
	public void browserInviterEncodesItsParameters() {
		cmc006_004 game = game();
		game.BrowserInviter("http://example.invalid/invite?id=1", "Play with me!", "http://i/a b.png", "app://back?x=1");
		assertEquals("http://example.invalid/invite?id=1&content=Play+with+me%21&image_url=http%3A%2F%2Fi%2Fa+b.png"
				+ "&callback_url=app%3A%2F%2Fback%3Fx%3D1", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedTutorialEventIsResentOnNextCreate() throws Exception {
		cmc006_004 game = game();
		// With the server down the send fails, so the activity stores the resend flag in the
		// default preferences.
		server.stop();
		game.SendTutorialComp();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		assertTrue(prefs.getBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", false));

		// A new server and ad SDK are started and a second activity is built; its creation sends
		// the event again.
		StandIn.stop(server);
		server = StandIn.start();
		AdStandIn.newSdk();
		game();
		// The supplier returns null while the flag is still stored, so the wait ends once the
		// successful resend removes it.
		StandIn.await(() -> prefs.contains("TUTORIAL_COMPLETE_RESEND_REQUIRED") ? null : true);
		assertTrue(server.store().keySet().stream().anyMatch(key -> key.endsWith("/TUTORIAL_COMPLETE")));
	}

	@Test
	public void resumeEventCarriesUserId() throws Exception {
		cmc006_004 game = game();
		// The send runs in the background, and IsSendResume turns true when it ends; an error of 0
		// afterwards means it succeeded.
		game.SendResume("player-7");
		StandIn.await(() -> game.IsSendResume() ? true : null);
		assertEquals(0, game.getError());
		// Only the resume event has been sent, so the first key under /events/ is that event.
		String event = server.store().keySet().stream().filter(key -> key.startsWith("/events/")).findFirst().get();
		assertEquals("player-7", new JSONObject(server.store().get(event)).getString("uid"));
	}

	@Test
	public void kpiEventFailureSetsNetworkErrorCode() {
		cmc006_004 game = game();
		// Registering 9 rather than relying on a default shows that a failure uses the number
		// registered for NETWORK_ERROR.
		game.registErrorCode("NETWORK_ERROR", 9);
		server.stop();
		game.SendKPI("STAGE_CLEAR");
		// IsSendKPI is still false right after the call because the send has not finished yet.
		assertFalse(game.IsSendKPI());
		StandIn.await(() -> game.IsSendKPI() ? true : null);
		assertEquals(9, game.getError());
	}

	@Test
	public void offerwallShowsWithTrackingIdAndCountsAds() {
		// The two entries for frame 0 are stored before the activity is built, so every ad request
		// from this test finds them.
		server.store().put("/ad/frames/0", "[{\"id\":\"7\",\"campaignId\":\"3\",\"title\":\"Puzzle\"},"
				+ "{\"id\":\"8\",\"campaignId\":\"3\",\"title\":\"Racing\"}]");
		cmc006_004 game = game();
		game.ShowAdOfferwallC("user 1");
		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall.isShowing());
		WebView page = find(wall.getWindow().getDecorView(), WebView.class);
		// The tracking id is URL-encoded with the space as %20, unlike the + used by the form
		// encoding in BrowserInviter.
		assertEquals(server.httpBase() + "/_xpromo_show_wall?frame_id=0&tracking_id=user%201", shadowOf(page).getLastLoadedUrl());

		// IsOfferwall stays false until a call to RefreshAdOfferwallC has completed.
		assertFalse(game.IsOfferwall());
		game.RefreshAdOfferwallC();
		StandIn.await(() -> game.IsOfferwall() ? true : null);
	}

	@Test
	public void localNotificationAlarmPostsAndCancels() throws Exception {
		cmc006_004 game = game();
		// This is read before scheduling, so the trigger should be near now + 600 s × 1000 =
		// 600000 ms; the 5000 ms tolerance covers the time the call takes.
		long now = System.currentTimeMillis();
		game.RegistLocalNotification(3, 600, "Stamina is full");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 600000) < 5000);

		// Firing the alarm's PendingIntent by hand stands for the alarm going off; idling delivers
		// the broadcast, which posts notification 3.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(3);
		assertEquals("a12020573", shadowOf(posted).getContentTitle());
		assertEquals("Stamina is full", shadowOf(posted).getContentText());

		// Cancelling id 3 removes both the pending alarm and the notification that was already
		// posted.
		game.CancelLocalNotification(3);
		assertNull(alarms.getNextScheduledAlarm());
		assertNull(shadowOf(notifications).getNotification(3));
	}

	@Test
	public void downloadGoesIntoDowndata() throws Exception {
		cmc006_004 game = game();
		// The download code finds its data folder through this property; it is cleared in finally
		// so that later tests do not see it.
		System.setProperty("app.data.dir", game.getApplicationInfo().dataDir);
		File downdata = new File(game.getFilesDir(), "downdata");
		// mkdirs returns false when the folder already exists, so the assertion also shows that
		// the folder was absent.
		assertTrue(downdata.mkdirs());
		server.store().put("/res/stage2.dat", "stage two");
		try {
			// The calls go in order: initialize, set, poll download_isMoveEnd, read the error
			// code, then finalize.
			game.download_initialize();
			game.download_set(server.httpBase() + "/res/stage2.dat", "stage2.dat");
			StandIn.await(() -> game.download_isMoveEnd() ? true : null);
			assertEquals(0, game.download_getErrorCode());
			assertEquals("stage two", new String(Files.readAllBytes(new File(downdata, "stage2.dat").toPath()), "UTF-8"));
			game.download_finalize();
		} finally {
			System.clearProperty("app.data.dir");
		}
	}

	@Test
	public void clipboardAndBrowser() {
		cmc006_004 game = game();
		game.copyClipBoard("friend code 1234");
		// The text is placed on the system clipboard unchanged.
		assertEquals("friend code 1234", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		game.openBrowser(server.httpBase() + "/news");
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.httpBase() + "/news", browser.getDataString());
	}

	@Test
	public void textFieldEditsUntilEnter() {
		cmc006_004 game = game();
		// The first argument is cut to 5 characters, so "abcdefg" shows as "abcde".
		game.SetUpTextField("abcdefg", 1, 5);
		assertTrue(game.IsEditTextField());
		EditText field = find(game.findViewById(android.R.id.content), EditText.class);
		assertEquals("abcde", game.GetTextFieldStr());
		field.setText("Taro");
		// GetTextFieldStr reads the field's current text, so edits made to the EditText show up at
		// once.
		assertEquals("Taro", game.GetTextFieldStr());
		// Enter down alone ends editing; no up event is needed.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(game.IsEditTextField());

		game.HideTextField();
		// Hiding sets INVISIBLE rather than GONE, and showing again also returns the field to
		// editing.
		assertEquals(View.INVISIBLE, field.getVisibility());
		game.SwowTextField();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(game.IsEditTextField());
	}

	@Test
	public void webViewShowsPageInItsRect() {
		cmc006_004 game = game();
		game.InitWebView();
		// The order is init, rect, colour, show. The rect's 300 becomes the layout width and its
		// 20 the top margin.
		game.SetRect(10, 20, 300, 400);
		game.SetColor(255, 0, 0, 128);
		game.Show();
		WebView web = find(game.findViewById(android.R.id.content), WebView.class);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(300, web.getLayoutParams().width);
		assertEquals(20, ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);

		game.SetURL(server.httpBase() + "/notice");
		assertEquals(server.httpBase() + "/notice", shadowOf(web).getLastLoadedUrl());
		// IsLoading is true from SetURL until the client's onPageFinished runs.
		assertTrue(game.IsLoading());
		shadowOf(web).getWebViewClient().onPageStarted(web, server.httpBase() + "/notice", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, server.httpBase() + "/notice");
		assertFalse(game.IsLoading());

		game.Clear();
		game.Hide();
		// Clear followed by Hide takes the WebView out of the content tree, and FinalWebView is
		// still called after that.
		assertNull(find(game.findViewById(android.R.id.content), WebView.class));
		game.FinalWebView();
	}

	@Test
	public void finalWebViewWhileLoadingDismissesTheSpinner() {
		cmc006_004 game = game();
		game.InitWebView();
		game.Show();
		WebView web = find(game.findViewById(android.R.id.content), WebView.class);
		// onPageStarted shows a spinner dialog, and FinalWebView dismisses it even while the page
		// is still loading.
		shadowOf(web).getWebViewClient().onPageStarted(web, server.httpBase() + "/notice", null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		game.FinalWebView();
		assertFalse(spinner.isShowing());
	}

	@Test
	public void pushBecomesNotificationInBackgroundAndToastInForeground() {
		cmc006_004 game = game();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your stamina is full")
				.putExtra("message_title", "Stamina").putExtra("collapse_key", "stamina");
		// With push notifications disabled, the receiver posts a notification with collapse_key as
		// the tag, id 1, and message_title and message as the texts.
		SakashoSystem.disablePushNotifications();
		new SakashoPushNotificationReceiver().onReceive(game, push);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification("stamina", 1);
		assertEquals("Stamina", shadowOf(posted).getContentTitle());
		assertEquals("Your stamina is full", shadowOf(posted).getContentText());

		// When enabled, the same push shows the message as a toast instead. The setting is
		// disabled again straight away so that it does not carry into later tests.
		SakashoSystem.enablePushNotifications();
		new SakashoPushNotificationReceiver().onReceive(game, push.putExtra("message", "A friend sent a gift"));
		SakashoSystem.disablePushNotifications();
		assertEquals("A friend sent a gift", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backCallsEngineExit() {
		cmc006_004 game = game();
		// Back only makes the engine log exit_appli; the activity itself keeps running.
		press(game, KeyEvent.KEYCODE_BACK);
		assertTrue(logged("Engine", "exit_appli"));
		assertFalse(game.isFinishing());
	}
}
