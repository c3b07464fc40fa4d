/*
 * Event type that only passes its event id to AdEvent and adds nothing.
 */
package com.ralnevan.android.ad;

public class CustomEvent extends AdEvent {
  public CustomEvent(String eventId) {
    super(eventId);
  }
}
