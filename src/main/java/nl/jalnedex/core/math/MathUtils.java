/*
 * Rounding helpers around Math.round. The double overload narrows the long result to int, and
 * roundWithDecimals scales by a power of ten, rounds, and scales back.
 */
package nl.jalnedex.core.math;

public class MathUtils {

    /**
     * Half up, e.g. 2.5 gives 3 and -2.5 gives -2.
     */
    public static int round(float value) {
        return Math.round(value);
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }

    /**
     * e.g. 52.1234567 with 5 decimals gives 52.12346.
     */
    public static double roundWithDecimals(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }
}
