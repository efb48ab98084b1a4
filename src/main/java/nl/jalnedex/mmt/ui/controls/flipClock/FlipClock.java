/*
 * Shows the countdown as nine flipping digit images. The base class feeds it nine-digit ticks, and
 * each digit is mapped to a frame-animation resource, set as that image's background and started.
 * The constructor inflates the layout and finds the images before the base class's posted
 * countdown start runs, so the first tick finds them set. When the countdown ends, the
 * countdown_timer view is hidden.
 */
package nl.jalnedex.mmt.ui.controls.flipClock;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import nl.jalnedex.mmt.R;

public class FlipClock extends BaseLinearLayoutClock {
    /**
     * Keyed by digit 0–9; each value is a frame animation whose resource name pairs the digit with
     * the one before it, wrapping from 9 back to 0.
     */
    public static final Map<Integer, Integer> mod10DigitToDrawable;

    static {
        mod10DigitToDrawable = new HashMap<>();
        mod10DigitToDrawable.put(0, R.anim.flip_9_0);
        mod10DigitToDrawable.put(1, R.anim.flip_0_1);
        mod10DigitToDrawable.put(2, R.anim.flip_1_2);
        mod10DigitToDrawable.put(3, R.anim.flip_2_3);
        mod10DigitToDrawable.put(4, R.anim.flip_3_4);
        mod10DigitToDrawable.put(5, R.anim.flip_4_5);
        mod10DigitToDrawable.put(6, R.anim.flip_5_6);
        mod10DigitToDrawable.put(7, R.anim.flip_6_7);
        mod10DigitToDrawable.put(8, R.anim.flip_7_8);
        mod10DigitToDrawable.put(9, R.anim.flip_8_9);
    }

    /**
     * Picks an animation for each position, with special cases for the tens of hours, minutes and
     * seconds. Example: ints 0,0,1,0,1,0,1,0,1 gives flip_9_0, flip_9_0, flip_0_1, flip_1_0,
     * flip_2_1, flip_5_0, flip_0_1, flip_5_0, flip_0_1.
     */
    public static int[] getCountdownDrawables(int[] ints) {
        int[] drawables = new int[9];
        drawables[0] = getDayDrawable(ints[0]);
        drawables[1] = getDayDrawable(ints[1]);
        drawables[2] = getDayDrawable(ints[2]);
        // Hours are passed with twentyFourHrMode false, so a zero tens digit takes flip_1_0 and
        // hour 01 takes flip_2_1.
        drawables[3] = getHour0Drawable(false, ints[3]);
        drawables[4] = getHour1Drawable(false, ints[3], ints[4]);
        drawables[5] = getMinute0Drawable(ints[5]);
        drawables[6] = mod10DigitToDrawable.get(ints[6]);
        // Seconds tens, like minutes tens, range over 0–5, so the minute-tens rule serves both.
        drawables[7] = getMinute0Drawable(ints[7]);
        drawables[8] = mod10DigitToDrawable.get(ints[8]);

        return drawables;
    }

    public static int getDayDrawable(int day) {
        return mod10DigitToDrawable.get(day);
    }

    /**
     * In 24-hour mode a zero tens digit uses flip_2_0, otherwise it uses flip_1_0; any other digit
     * uses the plain table.
     */
    public static int getHour0Drawable(boolean twentyFourHrMode, int hour0) {
        int drawable;
        if (twentyFourHrMode && hour0 == 0) {
            drawable = R.anim.flip_2_0;
        } else if (!twentyFourHrMode && hour0 == 0) {
            drawable = R.anim.flip_1_0;
        } else {
            drawable = mod10DigitToDrawable.get(hour0);
        }
        return drawable;
    }

    /**
     * In 24-hour mode any zero units digit goes to flip_3_0; in 12-hour mode only hour 01 goes to
     * flip_2_1; all other cases use the table.
     */
    public static int getHour1Drawable(boolean twentyFourHrMode, int hour0, int hour1) {
        int drawable;
        if (twentyFourHrMode && hour1 == 0) {
            drawable = R.anim.flip_3_0;
        } else if (!twentyFourHrMode && hour0 == 0 && hour1 == 1) {
            drawable = R.anim.flip_2_1;
        } else {
            drawable = mod10DigitToDrawable.get(hour1);
        }
        return drawable;
    }

    public static int getMinute0Drawable(int minute0) {
        return minute0 == 0 ? R.anim.flip_5_0 : mod10DigitToDrawable.get(minute0);
    }

    private ImageView day0;
    private ImageView day1;
    private ImageView day2;
    private ImageView hour0;
    private ImageView hour1;
    private ImageView minute0;
    private ImageView minute1;
    private ImageView second0;
    private ImageView second1;

    public FlipClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs right after the base constructor, in the same call, so the views exist before the
        // posted countdown start runs.
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.control_flipclock, this);

        day0 = (ImageView) v.findViewById(R.id.dcDay0);
        day1 = (ImageView) v.findViewById(R.id.dcDay1);
        day2 = (ImageView) v.findViewById(R.id.dcDay2);
        hour0 = (ImageView) v.findViewById(R.id.dcHour0);
        hour1 = (ImageView) v.findViewById(R.id.dcHour1);
        minute0 =  (ImageView) v.findViewById(R.id.dcMinute0);
        minute1 = (ImageView) v.findViewById(R.id.dcMinute1);
        second0 = (ImageView) v.findViewById(R.id.dcSecond0);
        second1 = (ImageView) v.findViewById(R.id.dcSecond1);
    }

    @Override
    public void handleCountdownChanged(int[] ints) {
        int[] drawables = FlipClock.getCountdownDrawables(ints);

        // Every tick resets all nine backgrounds and restarts all nine animations, not just the
        // digits that changed.
        day0.setBackgroundResource(drawables[0]);
        day1.setBackgroundResource(drawables[1]);
        day2.setBackgroundResource(drawables[2]);
        hour0.setBackgroundResource(drawables[3]);
        hour1.setBackgroundResource(drawables[4]);
        minute0.setBackgroundResource(drawables[5]);
        minute1.setBackgroundResource(drawables[6]);
        second0.setBackgroundResource(drawables[7]);
        second1.setBackgroundResource(drawables[8]);

        startAnimation(day0);
        startAnimation(day1);
        startAnimation(day2);
        startAnimation(hour0);
        startAnimation(hour1);
        startAnimation(minute0);
        startAnimation(minute1);
        startAnimation(second0);
        startAnimation(second1);
    }

    @Override
    public void handleCountdownFinished() {
        // Looked up in this view's tree, which holds the inflated layout.
        findViewById(R.id.countdown_timer).setVisibility(GONE);
    }

    private void startAnimation(final ImageView iv) {
        // The start is posted to the image's queue, so it runs after this tick's calls return; an
        // image without a background skips the start.
        iv.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation = (AnimationDrawable) iv.getBackground();
                if (frameAnimation != null)
                    frameAnimation.start();
            }
        });
    }
}
