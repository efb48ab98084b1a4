/*
 * A bare FrameLayout with the three standard view constructors; it inflates no layout and has no
 * behaviour of its own.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OverviewTrainingTile extends FrameLayout {
    public OverviewTrainingTile(Context context) {
        super(context);
    }

    public OverviewTrainingTile(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public OverviewTrainingTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
