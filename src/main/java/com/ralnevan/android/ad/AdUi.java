package com.ralnevan.android.ad;

/**
 * An ad view shown in a frame of the app.
 */
public interface AdUi {
    /**
     * The frame an ad is shown in; its ordinal is sent to the server.
     */
    enum FrameId {
        A, INVALID
    }
}
