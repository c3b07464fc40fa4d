/*
 * A plain WebView subclass built from a Context, with no behaviour of its own.
 */
package com.ralnevan.android.ad.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view an embedded ad page is drawn in.
 */
public class AdWebView extends WebView {
    public AdWebView(Context context) {
        super(context);
    }
}
