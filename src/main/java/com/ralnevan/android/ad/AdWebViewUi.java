/*
 * Adds to AdUi a call that reloads the ad in its web page.
 */
package com.ralnevan.android.ad;

/**
 * An ad view drawn by a web page.
 */
public interface AdWebViewUi extends AdUi {
    void refreshAd();
}
