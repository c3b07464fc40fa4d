/*
 * launch finds the launcher activity through the package manager and opens it. It then advances
 * the main looper by a simulated second and polls for the activity the launcher starts, which it
 * also opens. start then waits up to ten seconds for a log line containing sendConversion, and
 * prints what the StandIn server answered and kept. printed is a cursor into ShadowLog's list,
 * shared by say, open and printLog, so each log line of a watched tag is printed once and in order
 * between the program's own lines.
 */
package com.obtarel.a12020573;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandIn;
import standin.StandInServer;

/**
 * The start command (README), not a test: launches the app as Android does from the manifest, under
 * Robolectric, with the stand-in server and the native stand-ins up, and prints what the app reaches.
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Tags the stand-ins print under: the engine, the conversion tracker, the game SDK's deliveries. */
	static final String[] TAGS = { "Engine", "AdManager", "SakashoPlatform" };

	/**
	 * Index of the next ShadowLog entry to look at; it only grows, so no entry is printed twice.
	 */
	private int printed = 0;

	@Test
	public void start() throws Exception {
		StandInServer server = StandIn.start();
		try {
			Activity game = launch();
			// Either state is printed, not asserted.
			say("cmc006_004: " + (game.isFinishing() ? "finishing" : "running") + ", " + game.getClass().getName());
			// The launch event goes to the ad server on the SDK's thread; its answer comes back on the main looper.
			for (long end = System.currentTimeMillis() + 10000; !printed("sendConversion") && System.currentTimeMillis() < end; ) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Printed after the wait, so the launch event's request is among the answers.
			for (String served : server.served()) {
				say("stand-in server answered: " + served);
			}
			for (String kept : server.store().keySet()) {
				say("stand-in server keeps: " + kept + " " + server.store().get(kept));
			}
		} finally {
			StandIn.stop(server);
		}
	}

	/** The launcher activity from the manifest, then the activity it opens; returns the game activity. */
	Activity launch() throws Exception {
		// getLaunchIntentForPackage resolves the manifest's launcher activity; with none it
		// returns null and the following line throws.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		say("launcher: " + main.getComponent().getClassName());
		Activity launcher = open(main);
		say("launcher shows: " + tree(launcher.findViewById(android.R.id.content)));
		// Advances the looper's clock by one second, so posts delayed up to 1 s run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = null;
		// Then real time, up to ten seconds, for work off the main thread; if nothing is started,
		// next stays null and the say below throws.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		say("after 1 s the launcher starts " + next.getComponent().getClassName() + (launcher.isFinishing() ? " and finishes" : ""));
		return open(next);
	}

	/** Creates, starts and resumes the intent's activity, as the system does for a started activity. */
	Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The intent is handed over, so the activity's getIntent returns it.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		printLog();
		return activity;
	}

	void say(String line) {
		// Log first, so tagged lines logged before this point are printed ahead of it.
		printLog();
		System.out.println(line);
	}

	/** Prints the stand-ins' log lines that came since the last call. */
	void printLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; printed < logs.size(); printed++) {
			ShadowLog.LogItem item = logs.get(printed);
			// Entries under other tags are skipped but still counted, so the cursor moves past
			// them.
			if (java.util.Arrays.asList(TAGS).contains(item.tag)) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}

	/**
	 * Searches every entry so far under any tag, not only those since the last print.
	 */
	private boolean printed(String text) {
		printLog();
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	private static String tree(View view) {
		// A view that is not a ViewGroup, or has no children, prints as its simple class name; a
		// group prints as Name[child, child], e.g. FrameLayout[LinearLayout[TextView, Button]].
		if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
			return view.getClass().getSimpleName();
		}
		StringBuilder children = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			children.append(i == 0 ? "" : ", ").append(tree(((ViewGroup) view).getChildAt(i)));
		}
		return view.getClass().getSimpleName() + "[" + children + "]";
	}
}
