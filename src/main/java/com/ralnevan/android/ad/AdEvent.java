package com.ralnevan.android.ad;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * This class represents an event that is tracked by analytics.
 * Event IDs starting with '_' are reserved by the SDK.
 */
public class AdEvent implements Serializable {
    String eventId;

    public AdEvent(String eventId) {
        validateEventId(eventId);
        this.eventId = eventId;
    }

    public String getEventId() {
        return this.eventId;
    }

    public void setEventId(String eventId) {
        validateEventId(eventId);
        this.eventId = eventId;
    }

    /**
     * Null or empty IDs are rejected, and so are IDs starting with '_'. This keeps caller events
     * from colliding with SDK IDs such as "_CLICK", which subclasses assign to the field directly.
     */
    private static void validateEventId(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventId has no content.");
        } else if (eventId.startsWith("_")) {
            throw new IllegalArgumentException("eventId which starts with '_' is reserved by SDK");
        }
    }
}
