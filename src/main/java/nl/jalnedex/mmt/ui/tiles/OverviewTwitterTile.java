/*
 * A static tile that only inflates tile_twitter into itself; every constructor runs the same
 * setup().
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.jalnedex.mmt.R;

public class OverviewTwitterTile extends FrameLayout {
    public OverviewTwitterTile(Context context) {
        super(context);
        setup();
    }

    public OverviewTwitterTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewTwitterTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // The layout is attached to this FrameLayout as its child.
        inflate(getContext(), R.layout.tile_twitter, this);
    }
}
