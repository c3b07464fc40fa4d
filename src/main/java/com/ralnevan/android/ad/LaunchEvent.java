/*
 * Builds the launch event's analytics params: the reserved event id is set after construction,
 * then AnalyticsEvent's params builder is reused.
 */
package com.ralnevan.android.ad;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's launch, reported through app.fireInstall with the analytics params of event "_LAUNCH".
 */
public class LaunchEvent extends AnalyticsEvent {
  public LaunchEvent() {
    // Reserved id, written straight to the field as AdClickEvent does.
    super("dummy");
    // Set after super, so the placeholder passed to the constructor is replaced before any params
    // are built.
    eventId = "_LAUNCH";
  }

  public JSONObject buildLaunchAnalytics(Context context) throws JSONException {
    return buildEventParams(context);
  }
}
