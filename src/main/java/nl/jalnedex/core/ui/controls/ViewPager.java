/*
 * Subclass of the support library ViewPager that adds nothing, so layouts can name it by this
 * package; both constructors only pass through to the parent.
 */
package nl.jalnedex.core.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager as a view of the core library, for the layouts' carousels.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
