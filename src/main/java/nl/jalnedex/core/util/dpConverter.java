/*
 * Converts dp to pixels and back with the density of the system display metrics, rounding each
 * result to the nearest int.
 */
package nl.jalnedex.core.util;

import android.content.res.Resources;

/**
 * Converts between dp and pixels with the display metrics of the system resources, so no Context
 * is needed.
 */
public class dpConverter {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // The int is divided by a float density, then rounded; e.g. at density 2.0, 3 px gives 1.5
        // and rounds to 2 dp.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
