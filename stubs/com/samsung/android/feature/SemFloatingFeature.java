/*
 * Stand-in for the vendor framework's SemFloatingFeature: this host has no floating features, so
 * every lookup gives back the caller's default.
 */
package com.samsung.android.feature;

public class SemFloatingFeature {

    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    private SemFloatingFeature() {
    }

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String def) {
        return def;
    }
}
