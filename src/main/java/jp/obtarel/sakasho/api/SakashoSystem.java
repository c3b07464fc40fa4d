/*
 * Static facade over the core SakashoSystem class: each method forwards to the core method of
 * matching purpose, after converting a ServerMode to its integer code or wrapping a SakashoLogger
 * in a LoggerAdapter. Callbacks for API calls are expressed through the OnSuccess and OnError
 * interfaces declared here.
 */
package jp.obtarel.sakasho.api;

import android.app.Activity;

import unnamed.LoggerAdapter;

public class SakashoSystem {
	private SakashoSystem() { }
	
	public enum ServerMode {
		SANDBOX(0),
		PRODUCTION(1),
		_RESERVED0(1000),
		_RESERVED1(1001)	
		;
		
		private ServerMode(int value) {
			this.value = value;
		}
		
		public final int asInt()
		{
			return this.value;
		}
		
		private int value;
		
		/**
		 * Linear scan over all constants by integer code, e.g. 1 gives PRODUCTION and 1000 gives
		 * _RESERVED0; any unmatched code such as 2 returns null rather than throwing.
		 */
		public static ServerMode enumOf(int value) {
			for (ServerMode mode : values()) {
				if (mode.asInt() == value) {
					return mode;
				}
			}
			
			return null;
		}
	}
	
	public static interface OnSuccess {
		void onSuccess(String data);
	}

	public static interface OnError {
		void onError(SakashoError error);
	}
	
	public static boolean initialize(Activity activity, ServerMode serverMode, String gameId, String commonKey) {
		// Besides the caller's arguments, the core receives the fixed strings "Java" and "1.0.1"
		// and the mode's code, e.g. SANDBOX is passed as 0.
		return jp.obtarel.sakasho.core.SakashoSystem.initialize(activity, "Java", "1.0.1", serverMode.asInt(), gameId, commonKey);
	}
	
	public static void finish() {
		jp.obtarel.sakasho.core.SakashoSystem.reset();
	}
	
	public static void setLogger(SakashoLogger logger) {
		jp.obtarel.sakasho.core.SakashoSystem.setLogger(new LoggerAdapter(logger));
	}
	
	public static void pause() {
		jp.obtarel.sakasho.core.SakashoSystem.disablePushNotifications();
	}
	
	public static void resume() {
		jp.obtarel.sakasho.core.SakashoSystem.enablePushNotifications();
	}
	
	public static String getBuildId() {
		return jp.obtarel.sakasho.core.SakashoSystem.getBuildId();
	}
	
	public static boolean cancelAPICall(int callId) {
		// Ids of zero or below are refused without touching the core; a positive id is only added
		// to the pending set, so true means it was recorded, not that the call stopped.
		if (callId <= 0) {
			return false;
		}
		
		jp.obtarel.sakasho.core.SakashoSystem.addPendingId(callId);
		
		return true;
	}
	
	public static void setActiveGameId(String activeGameId) {
		jp.obtarel.sakasho.core.SakashoSystem.setGameIdOverride(activeGameId);
	}
	
	public static String getConnectingGameId() {
		return jp.obtarel.sakasho.core.SakashoSystem.getGameId();
	}

}
