/*
 * Recolours a drawable's opaque pixels with one colour using SRC_IN, after mutate so other
 * drawables from the same resource are not tinted.
 */
package nl.jalnedex.mmt.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableThemer {

    public static Drawable ThemedDrawable(Drawable input, int color){

        input.mutate().setColorFilter(
                color,
                PorterDuff.Mode.SRC_IN);

        return input;
    }

}
