/*
 * Static entry points for push notifications. They cover registration state in PushRegistration,
 * device-token sync through DeviceTokenApi, and sending pushes to users, friends or everyone. The
 * calls that check dependsOnRalnevan either report UNSUPPORTED_API_CALLED or do nothing on that
 * platform. The enable, disable, status and send calls report GCM_NOT_SUPPORTED when the Play
 * services check fails. enablePush, disablePush and checkPushStatus keep a local enabled flag in
 * step with a server registration version: registering marks the version and unregistering clears
 * it. The three send methods differ only in the recipient string they pass to sendPush.
 */
package unnamed;

import android.content.Intent;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications {
	@SuppressWarnings("unused")
	private static final String logTag = PushNotifications.class
			.getSimpleName();

	// use static methods only
	private PushNotifications() {
	}

	/**
	 * Always true, whatever the platform or Play services state.
	 */
	public static boolean isAvailable() {
		return true;
	}

	/**
	 * Returns null under Ralnevan. The sender id is saved before registration starts, and a missing
	 * id leaves both untouched.
	 */
	public static SettingsApi.SettingsCallback createSenderIdCallback() {
		if (SakashoSystem.dependsOnRalnevan()) {
			return null;
		}

		return new SettingsApi.SettingsCallback() {
			@Override
			public void handle(JSONObject data) throws JSONException {
				final String senderId = JsonUtil.getStringOrNull(data,
						"android_gms_sender_id");
				SakashoSystem.getLogger();
				if (senderId != null) {
					PushRegistration.saveSenderId(senderId);
					PushRegistration.initializeRegistration();
				}
			}
		};
	}

	public static String filterCollapseKey(String collapseKey) {
		// Only the marker "do_not_collapse" maps to null; any other value, null included, is
		// returned unchanged.
		if ("do_not_collapse".equals(collapseKey)) {
			return null;
		} else {
			return collapseKey;
		}
	}

	public static void setNotificationListener(
			SakashoPushNotificationReceiver.Listener listener) {
		// Under Ralnevan the given listener is not stored.
		if (SakashoSystem.dependsOnRalnevan()) {
			SakashoSystem.getLogger();
			return;
		}
		SakashoPushNotificationReceiver.setListener(listener);
	}

	public static void handleIntent(Intent intent) {
		if (SakashoSystem.dependsOnRalnevan()) {
			return;
		}
		SakashoPushNotificationReceiver.onNewIntent(intent);
	}

	public static void disablePush(final ResponseCallback listener) {
		if (SakashoSystem.dependsOnRalnevan()) {
			ErrorSender.sendError(listener,
					ErrorCode.UNSUPPORTED_API_CALLED, null);
			return;
		}

		if (!PushRegistration.checkPlayServices()) {
			ErrorSender.sendError(listener, ErrorCode.GCM_NOT_SUPPORTED, null);
			return;
		}

		// The local flag is cleared before the server call, so it stays off even if unregistering
		// fails.
		PushRegistration.disablePlayerPush();
		DeviceTokenApi.unregisterDeviceToken(PushRegistration
				.getStoredRegistrationId(), new ResponseCallback() {
			@Override
			public void onSuccess(byte[] data) {
				// The version is cleared only on server success. A failed unregister therefore
				// leaves the flag off with the version still current, and checkPushStatus will
				// unregister again.
				PushRegistration.clearServerRegistrationVersion();
				listener.onSuccess(data);
			}

			@Override
			public void onError(int errorCode, String message, byte[] data) {
				listener.onError(errorCode, message, data);
			}

			@Override
			public int getCallId() {
				return listener.getCallId();
			}
		});
	}

	public static void enablePush(final ResponseCallback listener) {
		if (SakashoSystem.dependsOnRalnevan()) {
			ErrorSender.sendError(listener,
					ErrorCode.UNSUPPORTED_API_CALLED, null);
			return;
		}

		if (!PushRegistration.checkPlayServices()) {
			ErrorSender.sendError(listener, ErrorCode.GCM_NOT_SUPPORTED, null);
			return;
		}

		// The server already holds the current registration: only the local flag is set, and
		// success is reported with an empty payload and no request.
		if (PushRegistration.isServerVersionCurrent()) {
			PushRegistration.enablePlayerPush();
			listener.onSuccess(ByteUtil.EMPTY);
			return;
		}

		// The flag is set before registering. If the request fails, the flag is on while the
		// version is not current, and checkPushStatus will register again.
		PushRegistration.enablePlayerPush();
		DeviceTokenApi.registerDeviceToken(PushRegistration
				.getStoredRegistrationId(), new ResponseCallback() {
			@Override
			public void onSuccess(byte[] data) {
				PushRegistration.markServerRegistrationVersion();
				listener.onSuccess(data);
			}

			@Override
			public void onError(int errorCode, String message, byte[] data) {
				listener.onError(errorCode, message, data);
			}

			@Override
			public int getCallId() {
				return listener.getCallId();
			}
		});
	}

	public static void checkPushStatus(final ResponseCallback listener) {
		if (SakashoSystem.dependsOnRalnevan()) {
			ErrorSender.sendError(listener,
					ErrorCode.UNSUPPORTED_API_CALLED, null);
			return;
		}

		if (!PushRegistration.checkPlayServices()) {
			ErrorSender.sendError(listener, ErrorCode.GCM_NOT_SUPPORTED, null);
			return;
		}

		// On success the listener gets {"is_accepted":1} or {"is_accepted":0}, taken from the
		// local flag, whatever data the server returned.
		final ResponseCallback statusCallback = new ResponseCallback() {
			@Override
			public void onSuccess(byte[] data) {
				JSONObject json = new JSONObject();
				try {
					if (PushRegistration.isPlayerPushEnabled()) {
						json.put("is_accepted", 1);
					} else {
						json.put("is_accepted", 0);
					}
				} catch (JSONException e) {
					ErrorSender.sendError(listener,
							"Can't create json when check status");
					return;
				}
				listener.onSuccess(ByteUtil.stringToBytes(json.toString()));
			}

			@Override
			public void onError(int errorCode, String message, byte[] data) {
				listener.onError(errorCode, message, data);
			}

			@Override
			public int getCallId() {
				return listener.getCallId();
			}
		};
		// Reconciles the two states: enabled but not current leads to a register, disabled but
		// current leads to an unregister, and any other combination reports the status with no
		// request.
		if (PushRegistration.isPlayerPushEnabled()
				&& !PushRegistration.isServerVersionCurrent()) {
			DeviceTokenApi.registerDeviceToken(PushRegistration
					.getStoredRegistrationId(), new ResponseCallback() {
				@Override
				public void onSuccess(byte[] data) {
					PushRegistration.markServerRegistrationVersion();
					statusCallback.onSuccess(data);
				}

				@Override
				public void onError(int errorCode, String message, byte[] data) {
					statusCallback.onError(errorCode, message, data);
				}

				@Override
				public int getCallId() {
					return statusCallback.getCallId();
				}
			});
		} else if (!PushRegistration.isPlayerPushEnabled()
				&& PushRegistration.isServerVersionCurrent()) {
			DeviceTokenApi.unregisterDeviceToken(PushRegistration
					.getStoredRegistrationId(), new ResponseCallback() {
				@Override
				public void onSuccess(byte[] data) {
					PushRegistration.clearServerRegistrationVersion();
					statusCallback.onSuccess(data);
				}

				@Override
				public void onError(int errorCode, String message, byte[] data) {
					statusCallback.onError(errorCode, message, data);
				}

				@Override
				public int getCallId() {
					return statusCallback.getCallId();
				}
			});
		} else {
			statusCallback.onSuccess(ByteUtil.EMPTY);
		}
	}

	public static boolean clearRegistration(String gameId) {
		return PushRegistration.clearRegistration(gameId);
	}

	/**
	 * Lifecycle hooks that do no work here.
	 */
	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void sendPushToUsers(int[] userIdList, String message,
			Integer timeToLive, String category, Integer badge, String sound,
			String messageTitle, String collapseKey,
			String largeIconName, String largeIconUrl, String smallIconName,
			String extras, ResponseCallback listener) {
		// Validation runs before the size check, so an invalid list is reported as
		// ILLEGAL_ARGUMENT whatever its length.
		try {
			Validator.validateIntegers(userIdList);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendError(listener, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
		// For example, 1000 ids pass, while 1001 give REQUEST_PARAMETER_NOT_ALLOWED.
		if (userIdList.length > 1000) {
			ErrorSender.sendError(listener,
					ErrorCode.REQUEST_PARAMETER_NOT_ALLOWED, null);
			return;
		}

		StringBuilder recipient = new StringBuilder();
		// For example, {3, 8} gives the recipient string "3,8".
		for (int i = 0; i < userIdList.length; i++) {
			if (i > 0)
				recipient.append(',');
			recipient.append(userIdList[i]);
		}

		sendPush(recipient.toString(), message, timeToLive, category, badge, sound,
				messageTitle, collapseKey, largeIconName, largeIconUrl,
				smallIconName, extras, listener);
	}

	public static void sendPushToFriends(String message, Integer timeToLive,
			String category, Integer badge, String sound, String messageTitle,
			String collapseKey, String largeIconName, String largeIconUrl,
			String smallIconName, String extras, ResponseCallback listener) {
		// The recipient is the literal "@friends" instead of a list of ids.
		sendPush("@friends", message, timeToLive, category, badge, sound,
				messageTitle, collapseKey, largeIconName, largeIconUrl,
				smallIconName, extras, listener);
	}

	public static void sendPushToAll(String message, Integer timeToLive,
			String category, Integer badge, String sound, String messageTitle,
			String collapseKey, String largeIconName, String largeIconUrl,
			String smallIconName, String extras, ResponseCallback listener) {
		// The recipient is the literal "@all".
		sendPush("@all", message, timeToLive, category, badge, sound,
				messageTitle, collapseKey, largeIconName, largeIconUrl,
				smallIconName, extras, listener);
	}

	private static void sendPush(String recipient, String message,
			Integer timeToLive, String category, Integer badge,
			String sound, String messageTitle, String collapseKey,
			String largeIconName, String largeIconUrl, String smallIconName,
			String extras, ResponseCallback listener) {
		if (SakashoSystem.dependsOnRalnevan()) {
			ErrorSender.sendError(listener,
					ErrorCode.UNSUPPORTED_API_CALLED, null);
			return;
		}

		if (!PushRegistration.checkPlayServices()) {
			ErrorSender.sendError(listener, ErrorCode.GCM_NOT_SUPPORTED, null);
			return;
		}

		try {
			JSONObject extrasJson = null;
			// Null or empty extras add no field. Non-empty extras must parse as a JSON object, or
			// the catch below reports ILLEGAL_ARGUMENT.
			if (extras != null && extras.length() > 0) {
				extrasJson = new JSONObject(extras);
			}
			JSONObject notification = new JSONObject();
			notification.put("recipient_id", recipient);
			// A null message leaves the field out, since org.json put with a null value removes
			// the key.
			notification.put("message", message);
			if (timeToLive != null) {
				notification.put("time_to_live", timeToLive);
			}
			if (extrasJson != null) {
				notification.put("extras", extrasJson);
			}
			// category and badge are added whenever they are non-null, even when empty. The string
			// fields below are skipped when they are null or empty.
			if (category != null) {
                notification.put("category", category);
			}
			if (badge != null) {
				notification.put("badge", badge);
			}
			if (sound != null && sound.length() > 0) {
				notification.put("sound", sound);
			}
			if (messageTitle != null && messageTitle.length() > 0) {
				notification.put("message_title", messageTitle);
			}
			// The collapse key is sent as given; filterCollapseKey is not applied here.
			if (collapseKey != null && collapseKey.length() > 0) {
                notification.put("collapse_key", collapseKey);
			}
			if (largeIconUrl != null && largeIconUrl.length() > 0) {
				notification.put("large_icon_url", largeIconUrl);
			}
			if (largeIconName != null && largeIconName.length() > 0) {
                notification.put("large_icon_name", largeIconName);
			}
			if (smallIconName != null && smallIconName.length() > 0) {
				notification.put("small_icon_name", smallIconName);
			}

			String data = notification.toString();
			// Sent with method code 1 and the JSON text as a cooked body.
			SakashoHttpRequest request = new SakashoHttpRequest().withPath(
					"/v1/push_notification").withBody(
					new CookedRequestBody(data)).withMethod(1);
			request.send(new CookedResponseDelegate(listener));
		} catch (JSONException e) {
			ErrorSender.sendError(listener, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}
	}
}
