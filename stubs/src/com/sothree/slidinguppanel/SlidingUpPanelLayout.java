/*
 * Stand-in for the 2.x members of AndroidSlidingUpPanel's com.sothree.slidinguppanel.SlidingUpPanelLayout
 * (3.x, which is served, lacks them): the first child is the main content, the second a panel that
 * is collapsed to its top 68 dp along the bottom edge or expanded. A tap or a vertical drag on the
 * collapsed strip of the panel opens or closes it (no animation); listeners are told.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private final int panelHeight;
    private final int touchSlop;
    private boolean expanded;
    private boolean dragViewTouchEvents;
    private PanelSlideListener listener;
    private float downY = Float.NaN;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** With true, touches on the panel's strip go to its children first; with false the layout takes them. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void expandPane() {
        setExpanded(true);
    }

    public void collapsePane() {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        if (expanded == expand || getChildCount() < 2) return;
        expanded = expand;
        requestLayout();
        View panel = getChildAt(1);
        if (listener != null) {
            // One jump straight to 0 or 1; the library animates the slide and reports the offsets
            // in between.
            listener.onPanelSlide(panel, expand ? 1f : 0f);
            if (expand) listener.onPanelExpanded(panel); else listener.onPanelCollapsed(panel);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = i == 0 ? height - panelHeight : height;
            int mode = i == 0 || child.getLayoutParams().height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, mode));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0) getChildAt(0).layout(0, 0, r - l, height - panelHeight);
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int top = expanded ? height - panel.getMeasuredHeight() : height - panelHeight;
            panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
        }
    }

    private boolean onStrip(float y) {
        return getChildCount() > 1 && y >= getChildAt(1).getTop() && y < getChildAt(1).getTop() + panelHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = onStrip(event.getY()) ? event.getY() : Float.NaN;
            return !Float.isNaN(downY) && !dragViewTouchEvents;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = onStrip(event.getY()) ? event.getY() : Float.NaN;
            return !Float.isNaN(downY);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !Float.isNaN(downY)) {
            float dy = event.getY() - downY;
            // Decided only on release here: a move past the slop opens upward and closes downward,
            // and a shorter one toggles. The library moves the panel with the finger and settles
            // it by speed and position.
            setExpanded(Math.abs(dy) <= touchSlop ? !expanded : dy < 0);
            downY = Float.NaN;
        }
        return true;
    }
}
