/*
 * Public enums naming the regions and server modes the SDK chooses between. Region lookups by name
 * or by ordinal log an error and fall back to JP instead of returning null.
 */
package com.ralnevan.android.ad.base;

import com.ralnevan.android.ad.util.AdLog;

/**
 * Common Ralnevan components which has a public interface
 *
 */
public final class Ralnevan {
	/**
	 * Regions which Ralnevan supports
	 *
	 */
	public enum Region {
		US, JP, CN, KR;

		/**
		 * The match is case-sensitive against toString, so "kr" does not match KR and yields JP.
		 */
		public static Region fromString(String regionStr) {
			for (final Region region : values()) {
				if (regionStr.equals(region.toString())) {
					return region;
				}
			}
			AdLog.error("Ralnevan", "unknown region:" + regionStr);
			return JP;
		}

		@Override
		public final String toString() {
			switch (this) {
			case US:
				return "US";
			case JP:
				return "JP";
			case CN:
				return "CN";
			case KR:
				return "KR";
			default:
				AdLog.error("Ralnevan", "unknown region:" + this);
				return "JP";
			}
		}

		/**
		 * Matches on ordinal, so 3 gives KR while -1 or 4 give JP; reordering the constants
		 * changes this mapping.
		 */
		public static Region fromInt(int regionInt) {
			for (final Region region : values()) {
				if (regionInt == region.ordinal()) {
					return region;
				}
			}
			AdLog.error("Ralnevan", "unknown region:" + regionInt);
			return JP;
		}
	}

	/**
	 * Ralnevan Servers
	 *
	 */
	public enum ServerMode {
		PRODUCTION_SERVICE, PRODUCTION_SANDBOX, PRODUCTION_SERVICE_NO_SSL, TESTING_SERVICE, TESTING_SANDBOX, STAGING_SERVICE, STAGING_SANDBOX, DEVELOPMENT_SERVICE, DEVELOPMENT_SANDBOX, INVALID
	}
}
