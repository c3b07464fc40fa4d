/*
 * Keeps the given region config in a static field; each call replaces the previous one, and null
 * is stored as given.
 */
package com.ralnevan.android.ad.util;

import com.ralnevan.android.ad.dialog.JpRegionConfig;

/**
 * Sets the region the SDK runs in. Only JP is known to this tree, and nothing reads it back.
 */
public final class RegionInitializer {
    private static JpRegionConfig current;

    public static void initialize(JpRegionConfig config) {
        current = config;
    }
}
