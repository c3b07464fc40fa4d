/*
 * Drives the app under Robolectric from a script. Start.launch brings up the game activity, and
 * each line names a method that is looked up by reflection, first on PlatformBridge and then on
 * the activity's class, and invoked with arguments built from the line. The log under tag
 * SakashoPlatform serves as the delivery record: its size before a call marks where that call's
 * output begins. The wait loop idles the main looper so posted callbacks can run. The StandIn
 * server is started first and stopped in finally whatever happens.
 */
package com.obtarel.a12020573;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandIn;
import standin.StandInServer;

/**
 * The example (README), not a test: plays the native game's part on the started app. It reads one call
 * a line from the file the property "calls" names (default examples/calls.txt): a name, then the
 * arguments. A name of core.PlatformBridge that takes (int callbackId, String json) gets the next
 * callback id and the rest of the line as its JSON; any other PlatformBridge entry or cmc006_004
 * method gets its declared parameters from the words of the line (a "quoted" word may hold spaces,
 * the last parameter takes the rest of the line, an Activity, Context or AssetManager parameter is
 * the running activity or its assets). It prints what each call returns and each sendToPlatform
 * delivery.
 * mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Skips leading whitespace, then takes either a double-quoted run that may hold backslash
	 * escapes or a run of non-space characters; group 1 is the word alone, e.g. "a b" from "a b"
	 * c.
	 */
	private static final Pattern WORD = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|\\S+)");

	/**
	 * Counts up from 1 across the whole script, one id per callback-taking call, so each such call
	 * waits on an id of its own.
	 */
	private int callbackId = 0;

	@Test
	public void run() throws Exception {
		StandInServer server = StandIn.start();
		try {
			Start start = new Start();
			Activity game = start.launch();
			Class<?> bridge = Class.forName("jp.obtarel.sakasho.core.PlatformBridge");
			for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
				// The test is on the untrimmed line, so a # after leading spaces does not start a
				// comment.
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				// At most two parts: the method name, and the untouched rest as argument text.
				String[] call = line.trim().split("\\s+", 2);
				System.out.println("> " + line);
				// Log size before the call, so only entries this call adds are searched and
				// printed.
				int deliveries = ShadowLog.getLogsForTag("SakashoPlatform").size();
				Method method = find(bridge, call[0]);
				Object result;
				int id = 0;
				// Not found on the bridge, so the activity's class is searched; an unknown name
				// there leaves method null and ends the run with a NullPointerException.
				if (method == null) {
					method = find(game.getClass(), call[0]);
					result = method.invoke(game, arguments(method, call.length > 1 ? call[1] : "", game));
				} else if (Arrays.equals(method.getParameterTypes(), new Class<?>[] { int.class, String.class })) {
					// Exactly (int, String) is the callback form: e.g. the second such call gets
					// id 2 and, with no text after the name, the JSON {}.
					id = ++callbackId;
					result = method.invoke(null, id, call.length > 1 ? call[1] : "{}");
				} else {
					// Invoked with a null receiver, so only static bridge methods can be called
					// this way.
					result = method.invoke(null, arguments(method, call.length > 1 ? call[1] : "", game));
				}
				// A void method's null result prints as (void) rather than null.
				System.out.println("returned: " + (method.getReturnType() == void.class ? "(void)" : result));
				// A call with a callback id waits for its delivery; any other for what comes within half a second.
				for (long end = System.currentTimeMillis() + (id > 0 ? 10000 : 500); System.currentTimeMillis() < end
						&& (id == 0 || !delivered(id, deliveries)); ) {
					// The sleep gives background threads time to post, and idle then runs whatever
					// has reached the main looper.
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
				List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SakashoPlatform");
				// Prints every delivery since the call, including ones for other ids that arrived
				// in the meantime.
				for (ShadowLog.LogItem item : logs.subList(deliveries, logs.size())) {
					System.out.println("sendToPlatform: " + item.msg);
				}
			}
		} finally {
			StandIn.stop(server);
		}
	}

	/**
	 * Only entries from index from on count; a message's second space-separated word is taken as
	 * its id, e.g. "x 3 …" matches id 3.
	 */
	private static boolean delivered(int id, int from) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SakashoPlatform");
		return logs.subList(from, logs.size()).stream().anyMatch(item -> item.msg.split(" ")[1].equals(String.valueOf(id)));
	}

	/** The public method of that name, callable as the engine calls it over JNI whatever its class's access. */
	private static Method find(Class<?> type, String name) {
		// With overloads, which one is found depends on getMethods' order, which is unspecified.
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method;
			}
		}
		return null;
	}

	private static Object[] arguments(Method method, String line, Activity game) throws Exception {
		Class<?>[] types = method.getParameterTypes();
		List<Object> values = new ArrayList<>();
		String rest = line.trim();
		for (int i = 0; i < types.length; i++) {
			// A Context or Context-subtype parameter gets the activity, and an AssetManager its
			// assets; neither consumes a word.
			if (Context.class.isAssignableFrom(types[i])) {
				values.add(game);
				continue;
			}
			if (types[i] == AssetManager.class) {
				values.add(game.getAssets());
				continue;
			}
			String word = rest;
			// Only parameters before the last take a single word; the last takes all the text
			// left, e.g. (int, String) with 5 hello world gives 5 and "hello world".
			if (i < types.length - 1) {
				Matcher m = WORD.matcher(rest);
				// With no word left the parameter gets an empty string and rest stays as it is.
				word = m.lookingAt() ? m.group(1) : "";
				rest = rest.substring(m.lookingAt() ? m.end() : 0).trim();
			}
			// A quoted word is read as a JSON string, so its escapes are decoded, e.g. "a\tb"
			// gives a, a tab and b; a lone quote mark stays as it is.
			if (word.startsWith("\"") && word.endsWith("\"") && word.length() > 1) {
				word = new JSONArray("[" + word + "]").getString(0);
			}
			// int, boolean, float and int[] are converted, the last from JSON such as [1,2];
			// Boolean.valueOf gives false for anything but true in any case, and any other type
			// gets the String.
			values.add(types[i] == int.class ? Integer.valueOf(word)
					: types[i] == boolean.class ? Boolean.valueOf(word)
					: types[i] == float.class ? Float.valueOf(word)
					: types[i] == int[].class ? ints(new JSONArray(word))
					: word);
		}
		return values.toArray();
	}

	private static int[] ints(JSONArray array) throws Exception {
		// An element that getInt cannot read as an int throws JSONException.
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.getInt(i);
		}
		return values;
	}
}
