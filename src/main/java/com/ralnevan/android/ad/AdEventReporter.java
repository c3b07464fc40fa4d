package com.ralnevan.android.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.android.ad.AdError.ErrorType;
import com.ralnevan.android.ad.analytics.AnalyticsHttpClient;
import com.ralnevan.android.ad.api.AdApiClient;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.icon.AdIdHelper;
import com.ralnevan.android.ad.util.AdApiClientFactory;
import com.ralnevan.android.ad.util.AdLog;

import java.lang.ref.WeakReference;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Reports ad events to the Ad.Ralnevan servers.
 * </p>
 * 
 */
public class AdEventReporter {

	/**
	 * The reporter never keeps the context alive by itself. Callers must keep it reachable until
	 * every pending callback has run, because each method and callback reads it again through this
	 * reference.
	 */
	private WeakReference<Context> contextRef;

	/**
	 * <p>
	 * Instantiate the reporter with a context. The context is only held
	 * through a weak reference.
	 * </p>
	 * 
	 * @param c
	 *            The context
	 * 
	 */
	public AdEventReporter(Context c) {
		contextRef = new WeakReference<Context>(c);
	}

	/**
	 * Creation failures surface as AdException, which every caller maps to INTERNAL_ERROR.
	 */
	private AdApiClient getClient() throws AdException {
		return AdApiClientFactory.createClient(contextRef.get(), true);
	}

	/**
	 * Callback for sendCustomEvent. Exactly one method is invoked per request.
	 */
	public static interface OnSendCustomEventComplete {
		public void onError(AdError error);

		public void onSuccess();
	}

	/**
	 * <p>
	 * Sends a custom event that will bind with the specified eventId to the
	 * Ad.Ralnevan server.
	 * </p>
	 * 
	 * <p>
	 * This function takes in a callback, which will contain information
	 * concerning the success of the server call. If the server call failed, an
	 * {@link AdError} object is passed to it, with details about the failure.
	 * </p>
	 * 
	 * @param customEvent
	 *            the custom event to send to the server
	 * @param callback
	 *            callback that takes in success/error information about the
	 *            request made to the server
	 */
	public void sendCustomEvent(CustomEvent customEvent, OnSendCustomEventComplete callback) {
		// With no SDK instance, the callback fails synchronously and no request is sent.
		AdSdk adSdk = AdSdk.getInstance(contextRef.get());
		if (adSdk == null) {
			callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
			return;
		}

		String eventId = customEvent.getEventId();
		String dUid = adSdk.getUserAgent();

		try {
			getClient().sendRequest("app.fireCustomEvent", new JSONObject().put("appId", "@app").put("duid", dUid)
					.put("eventId", eventId), new CustomEventHandler(contextRef.get(), eventId, callback));
		} catch (JSONException ex) {
			callback.onError(new AdError(ErrorType.INVALID_REQUEST, ex));
		} catch (AdException ex) {
			callback.onError(new AdError(ErrorType.INTERNAL_ERROR, ex));
		}
	}

	/**
	 * <p>
	 * Checks if the given {@link CustomEvent} has already been sent
	 * successfully to the Ad.Ralnevan server.
	 * </p>
	 * 
	 * @param customEvent
	 *            the custom event of interest
	 * @return True if the event has been sent, False otherwise.
	 */
	public boolean isCustomEventSent(CustomEvent customEvent) {
		// The file name and key scheme (one boolean per event id) must match the ones
		// CustomEventHandler writes. An id that was never reported, or failed, reads as false.
		SharedPreferences sentCustomEvents = contextRef.get().getSharedPreferences(
				"com.ralnevan.android.ad.AdEventReporter.sentCustomEvents", Context.MODE_PRIVATE);
		boolean sent = sentCustomEvents.getBoolean(customEvent.getEventId(), false);
		return sent;
	}

	/**
	 * Callback for sendLaunchEvent. On success it receives the server's isLaunchBrowser flag and
	 * trackingUrl.
	 */
	public static interface OnSendLaunchEventComplete {
		public void onError(AdError error);

		public void onSuccess(boolean isLaunchBrowser, String url);
	}

	/**
	 * <p>
	 * Checks if the application is being run for the first time, i.e. no
	 * launch event has been sent successfully yet.
	 * </p>
	 * 
	 * @param context
	 *            The context for accessing {@link SharedPreferences}
	 * @return True if it is the first run of the application, False otherwise.
	 */
	static boolean readFirstLaunch(Context context) {
		SharedPreferences sentLaunchEvents = context.getSharedPreferences(
				"com.ralnevan.android.ad.AdEventReporter.sentLaunchEvents", Context.MODE_PRIVATE);
		// The flag defaults to true when nothing is stored. Only LaunchEventHandler.onSuccess
		// clears it. So every failed or unparseable launch request leaves the next launch still
		// reported as the first.
		boolean isFirstLaunch = sentLaunchEvents.getBoolean("isFirstLaunch", true);
		return isFirstLaunch;
	}

	/**
	 * <p>
	 * Checks if the application is being run for the first time, i.e. no
	 * launch event has been sent successfully yet.
	 * </p>
	 * 
	 * <p>
	 * This method will call the static {@link #readFirstLaunch(Context)} on this
	 * class.
	 * </p>
	 * 
	 * @return The return value from {@link #readFirstLaunch(Context)}
	 */
	protected boolean isFirstLaunch() {
		return readFirstLaunch(contextRef.get());
	}

	/**
	 * <p>
	 * Sends a request to the Ad.Ralnevan server to mark an installation of the ad
	 * bound to {@code launchEvent}.
	 * </p>
	 * 
	 * <p>
	 * This function will alert the callback function with the success of the
	 * call. The callback function can then process the data received from the
	 * server, indicating whether there should be a launch application, and the
	 * URL of the launch page.
	 * </p>
	 * 
	 * @param launchEvent
	 *            The LaunchEvent event object
	 * @param callback
	 *            callback that, on success, takes in a boolean field
	 *            indicating whether a browser should be launched and a String
	 *            to the URL of the resource to launch
	 */
	public void sendLaunchEvent(final LaunchEvent launchEvent, final OnSendLaunchEventComplete callback) {

		if (AdSdk.getInstance(contextRef.get()) == null) {
			callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
			return;
		}

		// The advertising id is cached before any request is built. Everything after this point
		// runs in the callback, not within this call.
		AdIdHelper.cacheAdvertisingId(contextRef.get(), new AdIdHelper.AdIdCallback() {
			@Override
			public void onComplete() {

				// This check runs again because it fires only after advertising-id caching
				// completes, so the SDK instance is read at a later time. sendInstallEvent
				// dereferences AdSdk.getInstance without its own null check and relies on this
				// guard.
				if (AdSdk.getInstance(contextRef.get()) == null) {
					callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
					return;
				}

				try {
					sendInstallEvent(isFirstLaunch(), launchEvent.buildLaunchAnalytics(contextRef.get()),
							new LaunchEventHandler(contextRef.get(), callback));
				} catch (JSONException ex) {
					callback.onError(new AdError(ErrorType.INVALID_REQUEST, ex));
				} catch (AdException ex) {
					callback.onError(new AdError(ErrorType.INTERNAL_ERROR, ex));
				}

			}

		});
	}

	/**
	 * Shared by both sendAnalyticsEvent overloads, for resume events and analytics events alike.
	 */
	public static interface OnSendAnalyticsEventComplete {
		public void onError(AdError error);

		public void onSuccess();
	}

	/**
	 * <p>
	 * Sends a resume event to the Ad.Ralnevan server.
	 * </p>
	 * 
	 * <p>
	 * This function takes in a callback, which will contain information
	 * concerning the success of the server call. If the server call failed, an
	 * {@link AdError} object is passed to it, with details about the failure.
	 * </p>
	 * 
	 * @param resumeEvent
	 *            The ResumeEvent event object
	 * @param callback
	 *            callback that takes in success/error information
	 */
	public void sendAnalyticsEvent(final ResumeEvent resumeEvent, final OnSendAnalyticsEventComplete callback) {

		if (AdSdk.getInstance(contextRef.get()) == null) {
			callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
			return;
		}

		AdIdHelper.cacheAdvertisingId(contextRef.get(), new AdIdHelper.AdIdCallback() {
			@Override
			public void onComplete() {

				if (AdSdk.getInstance(contextRef.get()) == null) {
					callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
					return;
				}

				try {
					// Resume events always send isFirstLaunch as false, whatever is stored, and
					// they never change the stored first-launch flag.
					sendInstallEvent(false, resumeEvent.buildResumeAnalytics(contextRef.get()),
							new ResumeEventHandler(callback));
				} catch (JSONException e) {
					callback.onError(new AdError(ErrorType.INVALID_REQUEST, e));
				} catch (AdException e) {
					callback.onError(new AdError(ErrorType.INTERNAL_ERROR, e));
				}
			}
		});
	}

	/**
	 * Shared by launch and resume. Both go to app.fireInstall and differ only in isFirstLaunch and
	 * the analytics payload. Callers must first confirm that AdSdk.getInstance returns non-null.
	 */
	private void sendInstallEvent(boolean isFirstLaunch, JSONObject analytics, JsonResponseHandler handler)
			throws AdException, JSONException {
		String appId = AdSdk.getInstance(contextRef.get()).getAppId();
		String duid = AdSdk.getInstance(contextRef.get()).getUserAgent();
		String androidId = AdSdk.getInstance(contextRef.get()).getDeviceId();

		getClient().sendRequest(
				"app.fireInstall",
				new JSONObject().put("appId", appId).put("duid", duid).put("deviceType", "androidNative")
						.put("androidId", androidId).put("isFirstLaunch", isFirstLaunch).put("analytics", analytics),
				handler);
	}

	/**
	 * <p>
	 * Sends an analytics event to the Ad.Ralnevan analytics server.
	 * </p>
	 * 
	 * <p>
	 * This function takes in a callback, which will contain information
	 * concerning the success of the server call. If the server call failed, an
	 * {@link AdError} object is passed to it, with details about the failure.
	 * </p>
	 * 
	 * @param analyticsEvent
	 *            The AnalyticsEvent event object
	 * @param callback
	 *            callback that takes in success/error information
	 */
	public void sendAnalyticsEvent(final AnalyticsEvent analyticsEvent, final OnSendAnalyticsEventComplete callback) {

		if (AdSdk.getInstance(contextRef.get()) == null) {
			callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
			return;
		}

		AdIdHelper.cacheAdvertisingId(contextRef.get(), new AdIdHelper.AdIdCallback() {
			@Override
			public void onComplete() {

				if (AdSdk.getInstance(contextRef.get()) == null) {
					callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
					return;
				}

				Context c = contextRef.get();
				AnalyticsHttpClient analyticsClient = new AnalyticsHttpClient();
				// A slash is appended, so the configured analytics URL is expected without a
				// trailing one. For example, a host URL of x becomes base x/.
				analyticsClient.setBaseUrl(AdSdk.getInstance(c).getHostConfig().getEventApiUrl() + "/");

				try {
					analyticsClient.sendEvent(analyticsEvent.buildEventParams(contextRef.get()),
							new AnalyticsHttpClient.AnalyticsListener() {

								@Override
								public void onSuccess() {
									callback.onSuccess();
								}

								@Override
								public void onError(ApiError error) {
									callback.onError(new AdError(ErrorType.SERVER_ERROR, error));
								}

								@Override
								public void onFailure(Throwable throwable) {
									// An HTTP status failure becomes SERVER_ERROR carrying the
									// status code. Any other throwable is treated as a
									// connectivity problem.
									if (throwable instanceof HttpResponseException) {
										HttpResponseException responseException = (HttpResponseException) throwable;
										callback.onError(new AdError(ErrorType.SERVER_ERROR, responseException
												.getStatusCode(), throwable.getMessage()));
									} else {
										callback.onError(new AdError(ErrorType.NETWORK_ERROR, throwable));
									}
								}
							});
				} catch (JSONException e) {
					callback.onError(new AdError(ErrorType.INVALID_REQUEST, e));
				}

			}
		});
	}

	/**
	 * <p>
	 * Sends a request to the Ad.Ralnevan server to mark a click of the ad bound
	 * to {@code adClickEvent}
	 * </p>
	 * 
	 * <p>
	 * This function will alert the callback function with the success of the
	 * call. On success, the callback function receives the click-URL, which the
	 * application can navigate to.
	 * </p>
	 * 
	 * @param adClickEvent
	 *            the ad click event to log to the server
	 * @param callback
	 *            callback that, on success, takes in a String that contains the
	 *            click-URL.
	 */
	public void sendClickEvent(final AdClickEvent adClickEvent, final OnSendClickEventComplete callback) {

		if (AdSdk.getInstance(contextRef.get()) == null) {
			callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
			return;
		}

		AdIdHelper.cacheAdvertisingId(contextRef.get(), new AdIdHelper.AdIdCallback() {
			@Override
			public void onComplete() {
				try {
					JSONObject params = adClickEvent.getParams(contextRef.get());
					getClient().sendRequest("promotion.fireClick", params, new JsonResponseHandler() {

						@Override
						public void onSuccess(JSONObject response) {
							try {
								// A successful response without a url string is reported as
								// SERVER_ERROR after logging the raw response.
								String url = response.getString("url");
								callback.onSuccess(url);
							} catch (JSONException e) {
								AdLog.error(TAG, "Error parsing data from server: " + response);
								callback.onError(new AdError(ErrorType.SERVER_ERROR));
							}

						}

						@Override
						public void onError(ApiError error, JSONObject response) {
							callback.onError(new AdError(error));
						}
					});
				} catch (JSONException e) {
					// On this path both exceptions map to INTERNAL_ERROR, and the cause is not
					// attached to the AdError.
					callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
				} catch (AdException e) {
					callback.onError(new AdError(ErrorType.INTERNAL_ERROR));
				}

			}
		});
	}

	/**
	 * Callback for sendClickEvent. On success it receives the url field from the server response.
	 */
	public interface OnSendClickEventComplete {
		public void onError(AdError error);

		public void onSuccess(String clickUrl);
	}

	/**
	 * Persists the event id as sent, but only on a successful server response. Network and server
	 * failures leave it unrecorded, so the event can be sent again.
	 */
	private static final class CustomEventHandler extends JsonResponseHandler {

		protected OnSendCustomEventComplete callback;
		protected Context context;
		protected String eventId;

		CustomEventHandler(Context c, String eventId, OnSendCustomEventComplete callback) {
			super(callback);
			this.callback = callback;
			this.context = c;
			this.eventId = eventId;
		}

		@Override
		public void onSuccess(JSONObject response) {
			AdLog.debug(TAG, "sendCustomEvent - response from server:" + response);

			SharedPreferences sentCustomEvents = context.getSharedPreferences(
					"com.ralnevan.android.ad.AdEventReporter.sentCustomEvents", Context.MODE_PRIVATE);
			// commit writes synchronously. A failed write is only logged and the caller still
			// receives onSuccess, so isCustomEventSent can keep returning false for an event the
			// server accepted.
			if (!sentCustomEvents.edit().putBoolean(eventId, true).commit()) {
				AdLog.error(TAG, "sendCustomEvent - couldn't write result to SharedPreferences");
			}

			callback.onSuccess();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AdLog.error(TAG,
					"sendCustomEvent - request failure due to not connecting to the server: " + error.getMessage());
			callback.onError(new AdError(ErrorType.NETWORK_ERROR, error));
		}

		@Override
		public void onError(ApiError error, JSONObject response) {
			AdLog.error(TAG, "sendCustomEvent - request failure" + error.getCode() + " - "
					+ error.getMessage());
			callback.onError(new AdError(ErrorType.SERVER_ERROR, error));
		}

	}

	/**
	 * Clears the stored first-launch flag once a launch response parses successfully.
	 */
	private static final class LaunchEventHandler extends JsonResponseHandler {

		protected Context context;
		protected OnSendLaunchEventComplete callback;

		public LaunchEventHandler(Context c, OnSendLaunchEventComplete callback) {
			this.context = c;
			this.callback = callback;
		}

		@Override
		public void onSuccess(JSONObject response) {
			AdLog.debug(TAG, "sendLaunchEvent - response from server:" + response);
			try {
				// Both trackingUrl and isLaunchBrowser must be present. If either is missing, the
				// first-launch flag stays set and the caller gets INTERNAL_ERROR rather than
				// SERVER_ERROR.
				String url = response.getString("trackingUrl");
				boolean isLaunchBrowser = response.getBoolean("isLaunchBrowser");

				SharedPreferences sharedPreferences = context.getSharedPreferences(
						"com.ralnevan.android.ad.AdEventReporter.sentLaunchEvents", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();

				editor.putBoolean("isFirstLaunch", false);
				if (!editor.commit()) {
					AdLog.error(TAG, "sendCustomEvent - couldn't write result to SharedPreferences");
				}

				callback.onSuccess(isLaunchBrowser, url);
			} catch (JSONException e) {
				AdLog.error(TAG, "sendLaunchEvent - failed to parse response json: " + e.getMessage());
				callback.onError(new AdError(ErrorType.INTERNAL_ERROR, e));
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AdLog.error(TAG,
					"sendLaunchEvent - request failure due to not connecting to the server: " + error.getMessage());
			// An HTTP status failure becomes SERVER_ERROR with its code. Other failures become
			// NETWORK_ERROR.
			if (error instanceof HttpResponseException) {
				HttpResponseException responseException = (HttpResponseException) error;
				callback.onError(new AdError(ErrorType.SERVER_ERROR, responseException.getStatusCode(), error
						.getMessage()));
			} else {
				callback.onError(new AdError(ErrorType.NETWORK_ERROR, error));
			}
		}

		@Override
		public void onError(ApiError error, JSONObject response) {
			AdLog.error(TAG, "sendLaunchEvent - request failure" + error.getCode() + " - "
					+ error.getMessage());
			callback.onError(new AdError(ErrorType.SERVER_ERROR, error));
		}
	}

	/**
	 * Stores nothing and ignores the response body. Any successful response counts as success.
	 */
	private static final class ResumeEventHandler extends JsonResponseHandler {

		protected OnSendAnalyticsEventComplete callback;

		public ResumeEventHandler(OnSendAnalyticsEventComplete callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(JSONObject response) {
			AdLog.debug(TAG, "sendResumeEvent - response from server:" + response);
			callback.onSuccess();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (error instanceof HttpResponseException) {
				HttpResponseException responseException = (HttpResponseException) error;
				callback.onError(new AdError(ErrorType.SERVER_ERROR, responseException.getStatusCode(), error
						.getMessage()));
			} else {
				callback.onError(new AdError(ErrorType.NETWORK_ERROR, error));
			}
		}

		@Override
		public void onError(ApiError error, JSONObject response) {
			AdLog.error(TAG, "sendResumeEvent - request failure" + error.getCode() + " - "
					+ error.getMessage());
			callback.onError(new AdError(ErrorType.SERVER_ERROR, error));
		}

	}

	/**
	 * Shared by every log call in this class and its handlers.
	 */
	final private static String TAG = "RalnevanJsonHttpResponseHandler";

}
