package com.ralnevan.android.ad.webview;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the SDK's web views; the platform's behaviour serves them.
 */
public class AdWebChromeClient extends WebChromeClient {
}
