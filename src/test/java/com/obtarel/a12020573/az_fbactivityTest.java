/*
 * Each test starts the StandIn server with a Graph user and friend list in its store, makes a new
 * ad SDK and builds the game activity. It then calls the facebook_ and line_ methods as the engine
 * does and checks the results they later report. Login and publish requests start the SDK's
 * LoginActivity for a result; answerLoginScreen plays the user by building that activity from the
 * captured intent and handing its result back to the host. Work runs on background threads and the
 * main looper, so waitFor keeps idling the looper until a condition holds or ten seconds pass. The
 * tests read error 0 as success, 1 as a failed Graph fetch, and 2 as a refused or missing login.
 */
package com.obtarel.a12020573;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.ralnevan.android.ad.AdStandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIn;
import standin.StandInServer;

/**
 * The Facebook and LINE services as the native game calls them on the game activity, against the stand-in
 * server's Graph service; the user's part on the login screen is played here.
 */
@RunWith(RobolectricTestRunner.class)
public class az_fbactivityTest {

	/** The activity the services run on. */
	private static final Class<? extends az_fbactivity> HOST = cmc006_004.class;

	/**
	 * Made fresh in setUp and stopped in tearDown, so store contents never carry over between
	 * tests.
	 */
	private StandInServer server;
	private az_fbactivity activity;

	@Before
	public void setUp() throws Exception {
		// The game activity sends its launch event too: the ad SDK goes to the same stand-in server.
		server = StandIn.start();
		AdStandIn.newSdk();
		// Store keys are Graph paths; these bodies answer the user and friends fetches that follow
		// a login.
		server.store().put("/me", "{\"id\":\"100\",\"name\":\"Taro\"}");
		server.store().put("/me/friends", "{\"data\":[{\"id\":\"200\",\"name\":\"Hanako\"},{\"id\":\"300\",\"name\":\"Jiro\"}]}");
		// setup brings the activity to resumed before any test calls it.
		activity = Robolectric.buildActivity(HOST).setup().get();
	}

	@After
	public void tearDown() {
		StandIn.stop(server);
	}

	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		// Idles before the first check and after each failed one, sleeping 20 ms between, so
		// background threads and main-looper posts both get to run; after ten seconds the test
		// fails.
		for (shadowOf(Looper.getMainLooper()).idle(); !done.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** The user on the login screen the session started: grants what it asks, or backs out. */
	private void answerLoginScreen(boolean grant) {
		ShadowActivity host = shadowOf(activity);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Polls until the host has started an activity for result, keeping it in a one-element
		// array because the lambda cannot assign a local.
		waitFor(() -> (started[0] = host.getNextStartedActivityForResult()) != null);
		// Backing out gives RESULT_CANCELED with no data, the result of an activity that finishes
		// without setting one.
		int resultCode = Activity.RESULT_CANCELED;
		Intent result = null;
		if (grant) {
			// Only create runs, and the result is whatever code and data LoginActivity has set by
			// then.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started[0].intent).create().get();
			resultCode = shadowOf(login).getResultCode();
			result = shadowOf(login).getResultIntent();
		}
		// Delivered to the host's onActivityResult for the request that started the screen.
		host.receiveResult(started[0].intent, resultCode, result);
	}

	private void login(boolean grant) {
		// The session opens only after the screen answers, so facebook_is_login is still false
		// right after the call.
		activity.facebook_login(0);
		assertFalse(activity.facebook_is_login());
		answerLoginScreen(grant);
		// Waited on for both answers, so facebook_is_login must turn true once the attempt ends,
		// granted or refused.
		waitFor(activity::facebook_is_login);
	}

	private void post(Runnable call) {
		// Logs in first; the posting call then opens a second screen for the publish permission,
		// which is granted here.
		login(true);
		call.run();
		answerLoginScreen(true);
		waitFor(activity::facebook_is_post);
		assertEquals(0, activity.facebook_get_error());
		// publish_actions must now be held besides the read permissions.
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
	}

	@Test
	public void loginOpensTheSessionWithReadPermissionsAndItsToken() {
		List<String> tokensSeen = new CopyOnWriteArrayList<String>();
		// Answers GET /me from the store as before while recording each access_token query value
		// it sees.
		server.route("GET", "/me", request -> {
			tokensSeen.add(request.query.get("access_token"));
			return server.plainStore(request);
		});
		login(true);
		assertEquals(0, activity.facebook_get_error());
		// Read permissions only, in this order; publish_actions comes with the first post.
		assertEquals(List.of("public_profile", "user_friends"), Session.getActiveSession().getPermissions());
		// Exactly one /me fetch, carrying the same token that facebook_get_accesstoken reports.
		assertEquals(List.of(activity.facebook_get_accesstoken()), tokensSeen);
	}

	@Test
	public void logoutClosesTheSession() {
		login(true);
		activity.facebook_logout();
		// Answers at once after the call, with no waiting, and the token is already gone.
		assertTrue(activity.facebook_is_logout());
		assertNull(activity.facebook_get_accesstoken());
	}

	@Test
	public void loginTheUserRefusesEndsWithError2() {
		login(false);
		// A refused screen leaves error 2 and no token.
		assertEquals(2, activity.facebook_get_error());
		assertNull(activity.facebook_get_accesstoken());
	}

	@Test
	public void loginWhoseGraphFetchFailsEndsWithError1() {
		// Without /me the Graph fetch fails even though the login is granted.
		server.store().remove("/me");
		login(true);
		assertEquals(1, activity.facebook_get_error());
		// The id getter then returns the fixed string asserted here instead of an id.
		assertEquals("????", activity.facebook_my_id());
	}

	@Test
	public void myIdAndUserNamesComeFromTheGraph() {
		login(true);
		assertEquals("100", activity.facebook_my_id());
		// The user and friends are found alike: 100 is the user, 300 a friend from /me/friends.
		assertEquals("Taro", activity.facebook_user_name("100"));
		assertEquals("Jiro", activity.facebook_user_name("300"));
	}

	@Test
	public void friendlistGivesTheFriendIdsByIndex() {
		login(true);
		// The first argument acts as the starting index and the second as a maximum count: (0, 5)
		// over two friends gives keys 0 and 1, and (1, 1) gives only key 1.
		assertEquals("{\"0\":\"200\",\"1\":\"300\"}", activity.facebook_friendlist(0, 5));
		assertEquals("{\"1\":\"300\"}", activity.facebook_friendlist(1, 1));
	}

	@Test
	public void friendlistBeforeTheFetchIsEmpty() {
		// Before any login no friends are fetched, so the map is empty rather than null.
		assertEquals("{}", activity.facebook_friendlist(0, 5));
	}

	@Test
	public void userPictureIsFetchedScaledAndDroppedByImageClear() throws Exception {
		BufferedImage image = new BufferedImage(10, 8, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// The store holds the picture as base64 text of a 10 by 8 PNG.
		server.store().put("/200/picture", Base64.getEncoder().encodeToString(png.toByteArray()));
		// The first call only starts the fetch and returns null; later calls return the bitmap
		// once it has arrived.
		assertNull(activity.facebook_user_picture("200"));
		waitFor(() -> activity.facebook_user_picture("200") != null);
		Bitmap picture = activity.facebook_user_picture("200");
		// Comes back 64 by 64 whatever the source size, here from 10 by 8.
		assertEquals(64, picture.getWidth());
		assertEquals(64, picture.getHeight());
		// Empties the cache, so the next call returns null again.
		activity.facebook_image_clear();
		assertNull(activity.facebook_user_picture("200"));
	}

	@Test
	public void userPictureThatIsNoImageStaysNull() {
		// AsyncTasks run inline and BitmapFactory rejects bytes that are not an image, so the
		// fetch has finished within the call and still yields null.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		server.store().put("/200/picture", Base64.getEncoder().encodeToString("no picture".getBytes()));
		assertNull(activity.facebook_user_picture("200"));
	}

	@Test
	public void postMessageIsStoredOnTheGraph() throws Exception {
		post(() -> activity.facebook_post_message("hello"));
		// The store keeps the posted feed entry as a JSON object with a message field.
		assertEquals("hello", new JSONObject(server.store().get("/me/feed")).getString("message"));
	}

	@Test
	public void postLinkIsStoredOnTheGraph() throws Exception {
		// Argument order is picture, name, link, caption, description, as the asserts below read
		// them back.
		post(() -> activity.facebook_post_link("http://img.test/p.png", "Game", "http://link.test/", "cap", "desc"));
		JSONObject feed = new JSONObject(server.store().get("/me/feed"));
		assertEquals("http://link.test/", feed.getString("link"));
		assertEquals("http://img.test/p.png", feed.getString("picture"));
		assertEquals("Game", feed.getString("name"));
		assertEquals("cap", feed.getString("caption"));
		assertEquals("desc", feed.getString("description"));
	}

	@Test
	public void postImageUploadsThePhotoWithItsMessage() throws Exception {
		// Width 2 and height 2 with four pixel ints, one per pixel; the upload must carry a
		// non-empty picture field.
		post(() -> activity.facebook_post_image(2, 2, new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff }, "look"));
		JSONObject photo = new JSONObject(server.store().get("/me/photos"));
		assertEquals("look", photo.getString("message"));
		assertFalse(photo.getString("picture").isEmpty());
	}

	@Test
	public void lineIsInstallAnswersFromThePackageManager() {
		// False until a PackageInfo with that package name is installed, then true.
		assertFalse(activity.line_is_install());
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(activity.getPackageManager()).installPackage(line);
		assertTrue(activity.line_is_install());
	}

	@Test
	public void linePostMessageStartsTheLineTextIntent() {
		activity.line_post_message("hello");
		// The text is used as the data path; hello has nothing to encode, so it appears unchanged.
		assertEquals("line://msg/text/hello", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void linePostImageWritesThePngThenStartsTheLineImageIntent() {
		activity.line_post_image(2, 2, new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff });
		// The PNG is written to the external storage root under a name built from the app's
		// package.
		File png = new File(Environment.getExternalStorageDirectory(), "com.obtarel.a12020573_lineup.png");
		assertTrue(png.length() > 0);
		// The intent's data path is that file's path.
		assertEquals("line://msg/image/" + png.getPath(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void postWhosePublishPermissionIsRefusedEndsWithError2() {
		login(true);
		activity.facebook_post_message("hello");
		// Login granted but publish refused: error 2, and nothing reaches /me/feed.
		answerLoginScreen(false);
		waitFor(activity::facebook_is_post);
		assertEquals(2, activity.facebook_get_error());
		assertNull(server.store().get("/me/feed"));
	}

	@Test
	public void postWhileNotLoggedInEndsWithError2() {
		// With no session, no login screen is answered here; the post ends on its own, with error
		// 2.
		activity.facebook_post_message("hello");
		waitFor(activity::facebook_is_post);
		assertEquals(2, activity.facebook_get_error());
	}
}
