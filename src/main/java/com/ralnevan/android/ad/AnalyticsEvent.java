/*
 * Builds the JSON bodies for analytics events. buildDefaultParams is static and fills only app,
 * device and locale fields, leaving event-specific keys as "" and the payload empty.
 * buildEventParams fills the same keys from this instance: event id, user id, a per-instance
 * request id and the string payload map. Both read the advertising id from a process-wide static
 * cache behind synchronized accessors, which AdIdHelper fills in the background, and send "" until
 * it is set. A subclass can override getCurrentTime, generateUUID and isPlatformSourced to change
 * client_ts, req_id and src_type.
 */
package com.ralnevan.android.ad;

import android.content.Context;
import android.os.Build;

import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.util.Platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent extends AdEvent {
  private String userId = "";
  /**
   * String-only extras sent under "payload"; a repeated key keeps only its last value.
   */
  private HashMap<String, String> payload = new HashMap<>();
  /**
   * Drawn once when the object is constructed, so every buildEventParams call on the same event
   * sends the same req_id. It runs from a field initializer, so an override of generateUUID runs
   * before a subclass's own fields are initialized.
   */
  private String requestId = generateUUID();
  /**
   * Kept apart from cachedIdfa so callers can tell a stored value from no lookup yet; both are
   * static and shared by every event in the process.
   */
  private static boolean idfaCached = false;
  private static String cachedIdfa = null;

  public AnalyticsEvent(String eventId) {
    super(eventId);
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String id) {
    this.userId = id;
  }

  public void putPayload(String key, String value) {
    if (key == null) {
      throw new NullPointerException("key is null");
    }
    if (value == null) {
      throw new NullPointerException("value is null");
    }
    this.payload.put(key, value);
  }

  /**
   * Produces the same key set as buildEventParams, with event_id, req_id, uid and src_type as ""
   * and an empty payload, so it needs no event instance.
   */
  static JSONObject buildDefaultParams(Context context) throws JSONException {
    // In case of IDFA occurred time null, then we send "" as IDFA
    String cached = AnalyticsEvent.getCachedIDFA();
    String idfa = cached == null ? "" : cached;

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("app_ver", AdSdk.getInstance(context).getAppVersionCode() + "");
    jsonObject.put("app_id", AdSdk.getInstance(context).getAppId());
    jsonObject.put("duid", AdSdk.getInstance(context).getDeviceId());
    jsonObject.put("uiid", AdSdk.getInstance(context).getDeviceId());
    jsonObject.put("idfa", idfa);
    jsonObject.put("bundle_id", context.getPackageName());
    jsonObject.put("sdk_type", Platform.getTargetWithOs());
    jsonObject.put("sdk_ver", Platform.getSdkVersion());
    jsonObject.put("carrier", AdSdk.getInstance(context).getCarrierName());
    jsonObject.put("device", AdSdk.getCpuAbi());
    jsonObject.put("model", Build.MODEL);
    jsonObject.put("locale", context.getResources().getConfiguration().locale.toString());
    jsonObject.put("tz", TimeZone.getDefault().getID());
    jsonObject.put("os", "A");
    jsonObject.put("os_ver", AdSdk.getOsVersion());
    // Lower-cased and hyphenated, e.g. locale en_US becomes "en-us".
    jsonObject.put("accept_lang", context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.ENGLISH).replace("_","-"));
    jsonObject.put("src_type", "");
    jsonObject.put("req_id", "");
    jsonObject.put("event_id", "");
    // readFirstLaunch true is sent as "0" and false as "1".
    jsonObject.put("launched", AdEventReporter.readFirstLaunch(context) ? "0" : "1");
    jsonObject.put("uid", "");
    jsonObject.put("payload", new JSONObject());
    // Reads the clock directly, since a static method cannot use the overridable getCurrentTime
    // hook.
    jsonObject.put("client_ts", System.currentTimeMillis());
    return jsonObject;
  }

  final JSONObject buildEventParams(Context context) throws JSONException {
    // In case of IDFA occurred time null, then we send "" as IDFA
    String cached = AnalyticsEvent.getCachedIDFA();
    String idfa = cached == null ? "" : cached;
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("app_ver", AdSdk.getInstance(context).getAppVersionCode() + "");
    jsonObject.put("app_id", AdSdk.getInstance(context).getAppId());
    jsonObject.put("duid", AdSdk.getInstance(context).getDeviceId());
    jsonObject.put("uiid", AdSdk.getInstance(context).getDeviceId());
    jsonObject.put("idfa", idfa);
    jsonObject.put("bundle_id", context.getPackageName());
    jsonObject.put("sdk_type", Platform.getTargetWithOs());
    jsonObject.put("sdk_ver", Platform.getSdkVersion());
    jsonObject.put("carrier", AdSdk.getInstance(context).getCarrierName());
    jsonObject.put("event_id", getEventId());
    jsonObject.put("launched", AdEventReporter.readFirstLaunch(context) ? "0" : "1"); // bool as string bool
    jsonObject.put("client_ts", getCurrentTime());
    jsonObject.put("device", AdSdk.getCpuAbi());
    jsonObject.put("model", Build.MODEL);
    jsonObject.put("locale", context.getResources().getConfiguration().locale.toString());
    jsonObject.put("tz", TimeZone.getDefault().getID());
    jsonObject.put("os", "A");
    jsonObject.put("os_ver", AdSdk.getOsVersion());
    // "GC" unless a subclass overrides isPlatformSourced to return true, which gives "PC".
    jsonObject.put("src_type", isPlatformSourced() ? "PC" : "GC");
    // setUserId(null) is sent as "".
    jsonObject.put("uid", this.userId != null ? this.userId : "");
    jsonObject.put("req_id", this.requestId);
    // Copied into a nested JSON object; an event with no payload entries sends {}.
    jsonObject.put("payload", mapToJson(this.payload));
    jsonObject.put("accept_lang", context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.ENGLISH).replace("_","-"));
    return jsonObject;
  }

  protected long getCurrentTime() {
    return System.currentTimeMillis();
  }

  protected String generateUUID() {
    return UUID.randomUUID().toString();
  }

  protected boolean isPlatformSourced() {
    return false;
  }

  private static JSONObject mapToJson(Map<String, String> map) throws JSONException {
    JSONObject json = new JSONObject();
    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> pairs = (Map.Entry<String, String>)iterator.next();
      json.put(pairs.getKey(), pairs.getValue());
    }

    return json;
  }

  public synchronized static boolean isIDFACached() {
    return idfaCached;
  }

  /**
   * Marks the cache as set even when idfa is null, so isIDFACached can be true while getCachedIDFA
   * returns null, and "" is still sent.
   */
  public synchronized static void setCachedIDFA(String idfa) {
    idfaCached = true;
    cachedIdfa = idfa;
  }

  public synchronized static String getCachedIDFA() {
    return cachedIdfa;
  }
}
