/*
 * A static tile that only inflates event_overview_card_sponsor into itself; every constructor runs
 * the same setup().
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.jalnedex.mmt.R;

public class OverviewSponsorTile extends FrameLayout {
    public OverviewSponsorTile(Context context) {
        super(context);
        setup();
    }
    public OverviewSponsorTile(Context context,  AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewSponsorTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        Context context = getContext();
        // The layout is attached to this FrameLayout as its child.
        inflate(context, R.layout.event_overview_card_sponsor, this);
    }

}
