/*
 * Unboxes a List<Boolean> into a boolean array of the same length and order.
 */
package nl.jalnedex.mmt.util;

import java.util.List;

public class ListConverter {

    public static boolean[] toPrimitiveArray(List<Boolean> list) {
        boolean[] result = new boolean[list.size()];
        for (int i = 0; i < result.length; i++) {
            // A null element throws NullPointerException when it is unboxed.
            result[i] = list.get(i);
        }
        return result;
    }
}
