/*
 * Builds the resume event's analytics params: the reserved event id is set after construction,
 * then AnalyticsEvent's params builder is reused.
 */
package com.ralnevan.android.ad;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's resume, event "_RESUME": sent as an analytics event, or through app.fireInstall.
 */
public class ResumeEvent extends AnalyticsEvent {
  public ResumeEvent() {
    // Reserved id, written straight to the field as AdClickEvent does.
    super("dummy");
    // Set after super, so the placeholder passed to the constructor is replaced before any params
    // are built.
    eventId = "_RESUME";
  }

  public JSONObject buildResumeAnalytics(Context context) throws JSONException {
    return buildEventParams(context);
  }
}
