/*
 * A static tile that only inflates tile_overview_about into itself; every constructor path runs
 * the same setup().
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.jalnedex.mmt.R;

public class OverviewAboutEventTile extends FrameLayout {
    public OverviewAboutEventTile(Context context) {
        super(context);
        setup();
    }

    public OverviewAboutEventTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewAboutEventTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // The layout is attached directly to this FrameLayout as its child.
        inflate(getContext(), R.layout.tile_overview_about, this);
    }
}
