package nl.jalnedex.mmt.ui.controls.flipClock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Subclasses receive countdown ticks. The timer starts inside this constructor, before the
 * subclass constructor body runs.
 */
public abstract class BaseLinearLayoutClock extends LinearLayout implements CountdownHelper.onCountdownChangedListener {

    private final Context mContext;
    private final CountdownHelper countdownHelper;

    public BaseLinearLayoutClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Init countdown helper
        countdownHelper = new CountdownHelper(getContext(), this);
        // CountDownTimer delivers ticks through the looper. So subclass views only need to exist
        // by the first tick, not at this call.
        countdownHelper.init();
    }
}
