/*
 * Static helpers over android.net.Uri that check a URL's scheme and collect its query and fragment
 * parameters into a Bundle.
 */
package com.ralnevan.android.ad.util;

import android.net.Uri;
import android.os.Bundle;

/**
 * URL checks and the parameters of the pages' command URLs.
 */
public final class UrlUtils {
    /**
     * Web views load http(s) pages and the data/about pages they make themselves.
     */
    public static boolean isAllowedUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "data".equals(scheme) || "about".equals(scheme);
    }

    public static boolean isValidUrl(String url) {
        // Checks only that a scheme exists, e.g. "mailto:x" passes and "/path" does not.
        return url != null && Uri.parse(url).getScheme() != null;
    }

    /**
     * The query and fragment parameters, decoded: "ngcore:///out#url=http%3A%2F%2Fa&packages=p" gives
     * url and packages.
     */
    public static Bundle parseUrl(String url) {
        Uri uri = Uri.parse(url);
        Bundle bundle = new Bundle();
        // Fragment parameters are read after the query ones, so a name found in both keeps the
        // fragment's value.
        for (String part : new String[] {uri.getEncodedQuery(), uri.getEncodedFragment()}) {
            if (part != null) {
                // Prefixing "?" lets Uri parse the fragment as if it were a query string.
                Uri params = Uri.parse("?" + part);
                for (String name : params.getQueryParameterNames()) {
                    // For a repeated name only its first value is kept, already decoded.
                    bundle.putString(name, params.getQueryParameter(name));
                }
            }
        }
        return bundle;
    }
}
