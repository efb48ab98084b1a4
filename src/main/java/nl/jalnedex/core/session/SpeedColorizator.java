/*
 * Maps a speed to an RGB colour using one of two linear ramps, chosen by which side of the average
 * the speed lies on; fraction keeps each step within 0..255.
 */
package nl.jalnedex.core.session;

import android.graphics.Color;

/**
 * Colours a speed against the run: the average is yellow, faster turns to green (full green at
 * max), slower to red (full red at min).
 */
public class SpeedColorizator {

    public static int colorFromSpeed(double speed, double max, double min, float avg) {
        if (speed >= avg) {
            // yellow (255,255,0) to green (0,255,0)
            return Color.rgb(255 - (int) Math.round(255 * fraction(speed - avg, max - avg)), 255, 0);
        }
        // yellow (255,255,0) to red (255,0,0)
        return Color.rgb(255, 255 - (int) Math.round(255 * fraction(avg - speed, avg - min)), 0);
    }

    /**
     * part / whole, limited to 0..1; a whole of 0 or less gives 1 for any part above 0.
     */
    private static double fraction(double part, double whole) {
        if (whole <= 0) {
            return part > 0 ? 1 : 0;
        }
        return Math.max(0, Math.min(1, part / whole));
    }
}
