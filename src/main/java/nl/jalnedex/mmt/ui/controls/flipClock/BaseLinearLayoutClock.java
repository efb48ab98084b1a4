package nl.jalnedex.mmt.ui.controls.flipClock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Subclasses receive countdown ticks. The timer starts once the view is attached, after the
 * subclass constructor body has run, and stops when it is detached.
 */
public abstract class BaseLinearLayoutClock extends LinearLayout implements CountdownHelper.onCountdownChangedListener {

    private final Context mContext;
    private final CountdownHelper countdownHelper;
    private boolean mDetached;

    public BaseLinearLayoutClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Init countdown helper
        countdownHelper = new CountdownHelper(getContext(), this);
        // Posted: a countdown already past finishes inside init, and the subclass views must exist
        // by then.
        post(new Runnable() {
            @Override
            public void run() {
                countdownHelper.init();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: the countdown goes on from now. The first attach runs the
        // init posted above.
        if (mDetached) {
            mDetached = false;
            countdownHelper.init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer stops with the clock's screen, so it no longer holds the view and its activity.
        countdownHelper.cancel();
        mDetached = true;
        super.onDetachedFromWindow();
    }
}
