/*
 * Declares the frame an ad view sits in and the listener callbacks for an ad's arrival and for
 * leaving the app.
 */
package com.ralnevan.android.ad;

/**
 * An ad view shown in a frame of the app.
 */
public interface AdUi {
    /**
     * The frame an ad is shown in; its ordinal is sent to the server.
     */
    enum FrameId {
        /**
         * A is ordinal 0 and INVALID is ordinal 1; reordering them changes the frameId sent in
         * requests.
         */
        A, INVALID
    }

    /**
     * Hears whether an ad was received for the view.
     */
    interface OnReceiveAdListener {
        void onReceiveAd(AdUi ad);

        void onFailedToReceiveAd(AdUi ad, AdError error);
    }

    /**
     * Hears that the user leaves the app through an ad.
     */
    interface OnLeaveApplicationListener {
        void onLeaveApplication(AdUi ad);
    }

    void setFrameId(FrameId frameId);

    FrameId getFrameId();
}
