/*
 * Stand-in for de.timroes.android.listview.EnhancedListView (not served here): a ListView whose rows,
 * once swipe-to-dismiss is enabled, are dismissed by a sideways swipe over a third of the width.
 * The dismiss callback (given the adapter position, headers not counted) removes the row; the
 * Undoable it returns is offered in a popup at the bottom of the list for 5 seconds.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EnhancedListView extends android.widget.ListView {
    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        public String getTitle() {
            return null;
        }
    }

    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private final int touchSlop;
    private int swipePosition = INVALID_POSITION;
    private View swipeView;
    private float downX, downY;
    private boolean swiping;
    private PopupWindow undoPopup;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
    }

    public void enableSwipeToDismiss() {
        // The library throws when swipe-to-dismiss is enabled before a callback is set; here,
        // swipes simply stay off until one is set.
        swipeEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || dismissCallback == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                boolean row = position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
                swipePosition = row ? position : INVALID_POSITION;
                swipeView = row ? getChildAt(position - getFirstVisiblePosition()) : null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (swipeView != null && !swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    swipeView.setTranslationX(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    swipeView.setTranslationX(0);
                    // Only a third of the width here, with no fling check and no slide-out; the
                    // library dismisses past half the width or on a fast fling, once the row has
                    // slid out.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 3f) {
                        dismiss(swipePosition - getHeaderViewsCount());
                    }
                    swipeView = null;
                    return true;
                }
                swipeView = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void dismiss(int position) {
        final Undoable undoable = dismissCallback.onDismiss(this, position);
        if (undoPopup != null) undoPopup.dismiss();
        if (undoable == null) return;

        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(0xee333333);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(getContext());
        title.setTextColor(0xffffffff);
        title.setText(undoable.getTitle());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        title.setPadding(2 * pad, pad, 2 * pad, pad);
        Button undo = new Button(getContext());
        undo.setText("Undo");
        bar.addView(title);
        bar.addView(undo);
        final PopupWindow popup = new PopupWindow(bar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        undo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undoable.undo();
                popup.dismiss();
            }
        });
        undoPopup = popup;
        popup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2 * pad);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 5000);
    }
}
