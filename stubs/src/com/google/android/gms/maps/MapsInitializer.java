/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.MapsInitializer (not served here):
 * the map stand-in needs no loading, so initialize has nothing to do.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Empty here; in Play Services this readies the maps classes for use.
     */
    public static void initialize(Context context) {
    }
}
