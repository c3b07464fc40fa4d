/*
 * Producer-consumer pair: send may be called from any thread and only appends to an unbounded
 * blocking queue, while the thread started by execute takes paths one at a time and requests them.
 * The volatile cancelled flag and the interrupt end the loop together, since the interrupt wakes a
 * take that is blocked on an empty queue.
 */
package jp.co.galterix.android.track;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends each queued path as a GET to the base URL, in order, on one background thread. cancel stops
 * the thread; paths still queued are dropped.
 */
final class SendTask implements Runnable {

	private final String baseUrl;

	private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	private Thread thread;

	private volatile boolean cancelled = false;

	SendTask(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	void execute() {
		this.thread = new Thread(this, "SendTask");
		this.thread.start();
	}

	void send(String url) {
		this.queue.add(url);
	}

	void cancel() {
		this.cancelled = true;
		if (this.thread != null) {
			this.thread.interrupt();
		}
	}

	@Override
	public void run() {
		try {
			while (!this.cancelled) {
				get(this.queue.take());
			}
		} catch (InterruptedException e) {
		}
	}

	private void get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(this.baseUrl + url).openConnection();
			// Reading the response code is what sends the request; the body is never read, and IO
			// errors skip to the next path.
			connection.getResponseCode();
		} catch (IOException e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
