/*
 * Tests http_download on its own against a StandInServer. A download should land in the downdata
 * folder under the data directory named by the app.data.dir property, and each kind of failure
 * should set its own error code. setUp sets the property and creates the folder, and tearDown
 * stops the server and clears the property. fetch starts a download and polls isMoveEnd every 50
 * ms for up to 200 rounds, about ten seconds, then returns whatever state was reached.
 */
package com.obtarel.a12020573;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class http_downloadTest {
	private StandInServer server;
	private File downdata;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer().start();
		Context app = RuntimeEnvironment.getApplication();
		System.setProperty("app.data.dir", app.getApplicationInfo().dataDir);
		// The native game makes this folder before it asks for a download.
		downdata = new File(app.getFilesDir(), "downdata");
		assertTrue(downdata.mkdirs());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("app.data.dir");
	}

	/**
	 * The result is returned even if the download never ended, so callers assert isMoveEnd
	 * themselves or read the error code.
	 */
	private static http_download fetch(String url, String fname) throws InterruptedException {
		http_download d = new http_download();
		d.download(url, fname);
		for (int i = 0; i < 200 && !d.isMoveEnd(); i++) {
			Thread.sleep(50);
		}
		return d;
	}

	@Test
	public void downloadStoresFileInDowndata() throws Exception {
		server.store().put("/res/stage1.dat", "stage one");
		http_download d = fetch(server.httpBase() + "/res/stage1.dat", "stage1.dat");
		assertTrue(d.isMoveEnd());
		assertEquals(0, d.getErrorCode());
		assertEquals("stage one", new String(Files.readAllBytes(new File(downdata, "stage1.dat").toPath()), "UTF-8"));
	}

	@Test
	public void failuresGiveTheirCodes() throws Exception {
		http_download bad = new http_download();
		// A URL that can't be parsed fails inside download itself with 105, so no polling is
		// needed.
		bad.download("no url", "a.dat");
		assertEquals(105, bad.getErrorCode());
		assertTrue(bad.isMoveEnd());

		int port;
		// Binding port 0 and closing the socket again gives a free local port with nothing
		// listening, so the connection is refused and the code is 104.
		try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		http_download noServer = fetch("http://127.0.0.1:" + port + "/a.dat", "a.dat");
		assertEquals(104, noServer.getErrorCode());
		assertTrue(noServer.isMoveEnd());

		// A path the server doesn't have also gives 104.
		assertEquals(104, fetch(server.httpBase() + "/missing.dat", "a.dat").getErrorCode());

		server.store().put("/res/b.dat", "b");
		// With the downdata folder deleted, the fetched file can't be written, and the code is
		// 100.
		assertTrue(downdata.delete());
		assertEquals(100, fetch(server.httpBase() + "/res/b.dat", "b.dat").getErrorCode());
	}
}
