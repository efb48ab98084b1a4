/*
 * A static tile that only inflates tile_facebook into itself; every constructor runs the same
 * setup().
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.jalnedex.mmt.R;

public class OverviewFacebookTile extends FrameLayout {
    public OverviewFacebookTile(Context context) {
        super(context);
        setup();
    }

    public OverviewFacebookTile(Context context,  AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewFacebookTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // The layout is attached to this FrameLayout as its child.
        inflate(getContext(), R.layout.tile_facebook, this);
    }
}
