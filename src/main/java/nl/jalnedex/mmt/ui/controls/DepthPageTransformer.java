package nl.jalnedex.mmt.ui.controls;

import android.support.v4.view.ViewPager;
import android.view.View;

import nl.jalnedex.mmt.R;

/**
 * Only the map page gets a custom transform. Pages with other ids keep the default slide.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    public DepthPageTransformer() {

    }

    @Override
    public void transformPage(View view, float position) {
        int pageId = view.getId();

        switch (pageId) {
            // Swipe maps with parallax
            case R.id.ActivityMapLayoutFragment:
                View mapView = view.findViewById(R.id.activityMapView);
                int pageWidth = view.getWidth();

                // Position 0 is centred, -1 fully left, 1 fully right. For width 1080 at 0.5 the
                // map shifts -540px, cancelling the page slide so the map appears to stay put.
                if (position < -1) {
                    // This page is way off-screen to the left.

                } else if (position <= 0) { // [-1,0]
                    // Use the default slide transition when moving to the left page
                    view.setTranslationX(0f);

                } else if (position <= 1) { // (0,1]
                    // Move map from 0 till -pageWidth
                    mapView.setTranslationX(pageWidth * -position);

                } else {
                    // This page is way off-screen to the right.
                }
                break;
        }
    }
}
