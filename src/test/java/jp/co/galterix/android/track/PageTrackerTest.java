package jp.co.galterix.android.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.galterix.android.AppConfig;
import standin.StandInServer;

public class PageTrackerTest {

	/**
	 * A blocking queue, because the server's handler adds to it while the test thread polls it.
	 */
	private final BlockingQueue<Map<String, String>> seen = new LinkedBlockingQueue<Map<String, String>>();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		server.route("GET", "/p/track", request -> {
			// The queued map holds the decoded parameters. That is why "shop & gacha=1" arrives
			// whole, proving the tracker encoded the & and the = in it.
			seen.add(request.query);
			return StandInServer.Reply.json(200, "{}");
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void trackSendsEachPageWithThePreviousOne() throws Exception {
		PageTracker tracker = new PageTracker(new AppConfig("app1", "device9", server.httpBase(), true));
		tracker.start();
		tracker.track("top page");
		tracker.track("shop & gacha=1");

		// poll gives null after 5 s without a request, and the get calls below would then throw.
		Map<String, String> first = seen.poll(5, TimeUnit.SECONDS);
		Map<String, String> second = seen.poll(5, TimeUnit.SECONDS);
		tracker.stop();
		assertEquals("app1", first.get("_app"));
		assertEquals("device9", first.get("_xuniq"));
		assertEquals("top page", first.get("_xtrack"));
		// The first page has an empty previous page. The second carries the first page's name, and
		// both share one non-empty _xtid.
		assertEquals("", first.get("_pre_xtrack"));
		assertEquals("shop & gacha=1", second.get("_xtrack"));
		assertEquals("top page", second.get("_pre_xtrack"));
		assertEquals(first.get("_xtid"), second.get("_xtid"));
		assertFalse(first.get("_xtid").isEmpty());
	}

	@Test
	public void trackBeforeStartOrAfterStopThrows() {
		PageTracker tracker = new PageTracker(new AppConfig("app1", "device9", server.httpBase(), true));
		assertThrows(IllegalStateException.class, () -> tracker.track("top"));
		tracker.start();
		tracker.stop();
		assertThrows(IllegalStateException.class, () -> tracker.track("top"));
	}

	@Test
	public void trackingDisabledSendsNothing() throws Exception {
		// The last constructor argument is false here, in contrast to the other tests.
		PageTracker tracker = new PageTracker(new AppConfig("app1", "device9", server.httpBase(), false));
		tracker.start();
		tracker.track("top");
		// No request within 1 s counts as nothing sent.
		assertNull(seen.poll(1, TimeUnit.SECONDS));
		tracker.stop();
	}
}
