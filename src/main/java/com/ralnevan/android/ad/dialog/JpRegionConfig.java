/*
 * An immutable holder of a region; create is the only way to build one, and it always sets JP.
 */
package com.ralnevan.android.ad.dialog;

import com.ralnevan.android.ad.base.Ralnevan;

/**
 * The JP region's settings.
 */
public final class JpRegionConfig {
    private final Ralnevan.Region region;

    private JpRegionConfig(Ralnevan.Region region) {
        this.region = region;
    }

    public static JpRegionConfig create() {
        return new JpRegionConfig(Ralnevan.Region.JP);
    }
}
