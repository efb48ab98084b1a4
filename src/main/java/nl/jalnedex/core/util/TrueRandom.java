/*
 * Picks random integers in a closed range from one static java.util.Random that every caller
 * shares.
 */
package nl.jalnedex.core.util;

import java.util.Random;

/**
 * One shared generator, so calls in quick succession do not repeat the same value.
 */
public class TrueRandom {
    private static final Random random = new Random();

    /**
     * A random int from min to max, both included; e.g. 3..7 gives one of 3, 4, 5, 6, 7.
     */
    public static int randInt(int min, int max) {
        // nextInt(max - min + 1) yields 0..max-min, and adding min shifts that range, e.g. 3..7
        // gives nextInt(5) plus 3; if max is below min the bound is not positive and nextInt
        // throws.
        return random.nextInt((max - min) + 1) + min;
    }
}
