/*
 * Stand-in for Bindroid's com.bindroid.utils.ObjectUtilities (not served here).
 */
package com.bindroid.utils;

public final class ObjectUtilities {
    private ObjectUtilities() {
    }

    /** Null-safe equals. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
