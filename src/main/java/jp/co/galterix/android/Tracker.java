/*
 * Three-call tracker contract: start, track each event string, stop.
 */
package jp.co.galterix.android;

public interface Tracker {

	void start();

	void track(String track);

	void stop();
}
