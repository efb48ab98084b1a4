/*
 * Builds three Android NumberPicker wheels, hours 0 to 23 and minutes and seconds 0 to 59,
 * separated by colon labels. setCalender copies the given calendar and loads its three fields into
 * the wheels. getCalendar copies the stored calendar again and writes the wheel values into the
 * copy, so neither the caller's calendar nor the stored one is ever changed.
 */
package nl.jalnedex.core.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Picks a time of day with hours, minutes and seconds. Only those three fields of the calendar
 * change; its date stays as it was set.
 */
public class TimeWithSecondsPicker extends LinearLayout {

    private final NumberPicker mUren;
    private final NumberPicker mMinuten;
    private final NumberPicker mSecondes;
    /**
     * Starts at the current time, so getCalendar before any setCalender returns today's date and
     * the current milliseconds with the picked time.
     */
    private Calendar mCalendar = Calendar.getInstance();

    public TimeWithSecondsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mUren = createPicker(context, 23);
        mMinuten = createPicker(context, 59);
        mSecondes = createPicker(context, 59);

        addView(mUren);
        addView(createSeparator(context));
        addView(mMinuten);
        addView(createSeparator(context));
        addView(mSecondes);
    }

    /**
     * The imported NumberPicker is Android's widget, not the NumberPicker control in this package.
     */
    private static NumberPicker createPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 7 shows as 07.
                return String.format("%02d", value);
            }
        });
        return picker;
    }

    private static TextView createSeparator(Context context) {
        TextView separator = new TextView(context);
        separator.setText(":");
        return separator;
    }

    public void setCalender(Calendar calendar) {
        // Cloned so later changes to the caller's calendar do not reach this picker.
        mCalendar = (Calendar) calendar.clone();
        // HOUR_OF_DAY is the 24-hour field, which matches the 0..23 range of mUren.
        mUren.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        mMinuten.setValue(mCalendar.get(Calendar.MINUTE));
        mSecondes.setValue(mCalendar.get(Calendar.SECOND));
    }

    public Calendar getCalendar() {
        // A fresh clone on each call, so the caller may change the returned calendar freely.
        Calendar calendar = (Calendar) mCalendar.clone();
        calendar.set(Calendar.HOUR_OF_DAY, mUren.getValue());
        calendar.set(Calendar.MINUTE, mMinuten.getValue());
        calendar.set(Calendar.SECOND, mSecondes.getValue());
        return calendar;
    }
}
