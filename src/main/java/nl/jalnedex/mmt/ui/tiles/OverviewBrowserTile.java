/*
 * A bare FrameLayout with the three standard view constructors; it inflates no layout and adds no
 * behaviour of its own.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OverviewBrowserTile extends FrameLayout {

    public OverviewBrowserTile(Context context) {
        super(context);
    }

    public OverviewBrowserTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverviewBrowserTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
