/*
 * Builds page-tracking request paths and hands them to a SendTask. start must come first: it takes
 * a fresh track id from the config and replaces any running task. Each track call then sends one
 * path carrying both the new track and the one before it, and stop cancels the task and clears the
 * id.
 */
package jp.co.galterix.android.track;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.galterix.android.AppConfig;
import jp.co.galterix.android.StringFormatter;
import jp.co.galterix.android.Tracker;

public final class PageTracker implements Tracker {

	private String trackId = null;
	private String appId = null;
	private String uniqueId = null;

	private AppConfig config;

	/**
	 * The previous track, sent as _pre_xtrack. It starts as "" and is kept across stop and start.
	 */
	private String lastTrack;

	private SendTask sendTask;

	public PageTracker(AppConfig config) {
		this.config = config;

		this.lastTrack = "";

		this.appId = config.getAppId();
		this.uniqueId = config.getUniqueId();

	}

	private String buildUrl(String trackId, String track, String preTrack) {

		String xtid = trackId;
		String xuniq = this.uniqueId;
		String xtrack;
		String preXtrack;
		try {
			xtrack = URLEncoder.encode(String.valueOf(track), "UTF-8");
			preXtrack = URLEncoder.encode(String.valueOf(preTrack), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}

		String url = StringFormatter.format("/p/track?_app={0}&_xtid={1}&_xuniq={2}&_xtrack={3}&_pre_xtrack={4}",
				new String[] { appId, xtid, xuniq, xtrack, preXtrack });

		return url;
	}

	private String getTrackId() {
		return trackId;
	}

	@Override
	public final void start() {
		this.trackId = this.config.generateTrackId();

		if (this.sendTask != null) {
			this.sendTask.cancel();
		}

		String baseUrl = this.config.getBaseUrl();
		this.sendTask = new SendTask(baseUrl);

		this.sendTask.execute();
	}

	@Override
	public final void track(String track) {

		if (this.trackId == null) {
			throw new IllegalStateException("tracking task is not started.");
		}

		String preTrack = this.lastTrack;
		String url = buildUrl(this.trackId, track, preTrack);

		// Updated even when tracking is disabled, so the previous-track chain stays intact:
		// track("home") then track("list") sends _pre_xtrack=home.
		this.lastTrack = track;

		if (this.config.isTrackingEnabled()) {

			this.sendTask.send(url);
		}

	}

	@Override
	public final void stop() {

		if (this.sendTask != null) {
			this.sendTask.cancel();
		}
		this.sendTask = null;

		this.trackId = null;

	}
}
