/*
 * Counts down to the event start time read from a string resource and reports each second to a
 * listener as nine digits: three for days, then two each for hours, minutes and seconds. init
 * reads the target time and starts a CountDownTimer for the remaining milliseconds. cancel stops
 * that timer, and the listener's finished callback fires when the timer ends.
 */
package nl.jalnedex.mmt.ui.controls.flipClock;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import nl.jalnedex.mmt.R;

public class CountdownHelper {

    private CountDownTimer mCountDownTimer;

    private final Context mContext;
    private final onCountdownChangedListener mListener;

    public CountdownHelper(Context context, onCountdownChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Nullable
    public Date parseDate() {
        // The resource must match the pattern below, a date and time with a numeric zone offset; a
        // mismatch is logged and null is returned.
        String dtStart = mContext.getString(R.string.config_event_time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = null;
        try {
            date = format.parse(dtStart);
            System.out.println(date);
        } catch (ParseException e) {
            Log.e("CountdownHelper", "Could not parse time", e);
            e.printStackTrace();
        }
        return date;
    }

    public void init() {
        Date cdate = new Date(System.currentTimeMillis());
        Date tdate = this.parseDate();
        // A start time already past gives a zero or negative duration, which CountDownTimer
        // reports as finished right away.
        long initialTime = tdate.getTime() - cdate.getTime();

        // Ticks every 1000 ms; the builder and the digit array are reused across ticks, so the
        // listener gets the same array object each time.
        mCountDownTimer = new CountDownTimer(initialTime, 1000) {
            StringBuilder time = new StringBuilder();
            int[] ints = new int[9];

            public void onFinish() {
                mListener.handleCountdownFinished();
            }

            public void onTick(long millisUntilFinished) {
                time.setLength(0);

                // The divisions are on longs, so floor changes nothing. Example: 90061000 ms gives
                // 1 day, 1 hour, 1 minute and 1 second, so ints becomes 0,0,1,0,1,0,1,0,1.
                int days = (int) Math.floor(millisUntilFinished / (1000 * 60 * 60 * 24));
                int hours = (int) Math.floor(millisUntilFinished / (1000 * 60 * 60)) % 24;
                int minutes = (int) Math.floor(millisUntilFinished / (1000 * 60)) % 60;
                int seconds = (int) Math.floor(millisUntilFinished / 1000) % 60;

                // Days are shown with three digits, padded with leading zeros
                List<Integer> splitDays = digits(days);
                // digits(0) returns an empty list, so zero days pads to 0,0,0.
                while (splitDays.size() < 3)
                    splitDays.add(0, 0);

                ints[0] = splitDays.get(0);
                ints[1] = splitDays.get(1);
                ints[2] = splitDays.get(2);
                ints[3] = hours / 10;
                ints[4] = hours % 10;
                ints[5] = minutes / 10;
                ints[6] = minutes % 10;
                ints[7] = seconds / 10;
                ints[8] = seconds % 10;

                mListener.handleCountdownChanged(ints);
            }
        }.start();
    }

    /**
     * Stops the ticking started by init, if any.
     */
    public void cancel() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    // Splits a number into its decimal digits, most significant first
    private List<Integer> digits(int i) {
        if (i < 0) i = -i;
        List<Integer> digits = new LinkedList<>();
        while (i > 0) {
            digits.add(0, i % 10);
            i /= 10;
        }
        return digits;
    }

    public interface onCountdownChangedListener {
        void handleCountdownChanged(int[] ints);

        void handleCountdownFinished();
    }
}
