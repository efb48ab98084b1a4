/*
 * Scales each carousel page by its distance from the centre, as ViewPager reports that distance to
 * transformPage for every visible page.
 */
package nl.jalnedex.mmt.ui.controls;

import android.support.v4.view.ViewPager;
import android.view.View;

import nl.jalnedex.mmt.R;

/**
 * Carousel pages: the centre item at full size, the items beside it smaller the further they are
 * from the centre. Only the icon is scaled, so the line through the items stays whole.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.5f;

    public ScalePageTransformer() {

    }

    @Override
    public void transformPage(View view, float position) {
        View image = view.findViewById(R.id.poiImage);
        // Pages without a poiImage child are scaled as a whole.
        if (image == null)
            image = view;

        // Position 0 is the centre page; with the carousel's negative page margin its neighbours
        // sit at +-0.2, +-0.4 and so on, which scale to 0.8, 0.6, ... down to MIN_SCALE.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // Example: position -0.3 gives scale 0.7, and any position of 0.5 or more from the centre
        // gives MIN_SCALE 0.5.
        image.setScaleX(scale);
        image.setScaleY(scale);
    }
}
