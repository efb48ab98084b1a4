/*
 * Builds its three children in code: a minus button, an EditText that takes the spare width, and a
 * plus button. The field's text is the only store of the value; getValue parses it on each call
 * and setValue writes it. The TextWatcher turns every text change into a listener call, so a
 * button press runs parse, step, format and set, and the listener hears about it through the text
 * change. setAllowDecimalSeparator changes only the input type and how setValue formats; it does
 * not rewrite the text already in the field.
 */
package nl.jalnedex.core.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number field between a minus and a plus button. The value is the number in the field; the
 * buttons step it by one. Every change of the field, typed or set, reaches the value changed
 * listener, which is a rating bar listener whose rating bar argument stays null.
 */
public class NumberPicker extends LinearLayout {

    private final EditText mTextEditor;
    private boolean mAllowDecimalSeparator;
    /**
     * Null until set; the watcher checks for that before calling it.
     */
    private RatingBar.OnRatingBarChangeListener mOnValueChangedListener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button btnMin = new Button(context);
        btnMin.setText("-");
        mTextEditor = new EditText(context);
        mTextEditor.setGravity(Gravity.CENTER);
        mTextEditor.setSingleLine(true);
        Button btnPlus = new Button(context);
        btnPlus.setText("+");

        addView(btnMin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A zero width with weight 1 lets the field take all the width the buttons leave.
        addView(mTextEditor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(btnPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        btnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        });
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        });
        mTextEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mOnValueChangedListener != null) {
                    // The rating bar is always null and fromUser is always true, also when
                    // setValue is called from code, so a listener cannot tell the two apart.
                    mOnValueChangedListener.onRatingChanged(null, getValue(), true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // This runs before any listener can be set, so the initial 0 reaches no listener.
        setAllowDecimalSeparator(true);
        setValue(0);
    }

    public void setAllowDecimalSeparator(boolean allowDecimalSeparator) {
        mAllowDecimalSeparator = allowDecimalSeparator;
        // Without the decimal flag the input type is plain numbers, but text already in the field
        // is not reformatted until setValue is called.
        mTextEditor.setInputType(InputType.TYPE_CLASS_NUMBER
                | (allowDecimalSeparator ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
    }

    public EditText getTextEditor() {
        return mTextEditor;
    }

    public void setOnValueChangedListener(RatingBar.OnRatingBarChangeListener listener) {
        mOnValueChangedListener = listener;
    }

    /**
     * Both a point and a comma count as the decimal separator. An empty or unreadable field is 0.
     */
    public float getValue() {
        try {
            // Example: " 3,5 " is trimmed, its comma becomes a point, and it parses as 3.5.
            return Float.parseFloat(mTextEditor.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            // Text that is not a number, such as a lone minus sign, also ends up here.
            return 0;
        }
    }

    /**
     * Without decimals the value is rounded to a whole number, for example 5.6 shows as 6.
     */
    public void setValue(float value) {
        if (mAllowDecimalSeparator) {
            // Locale.US symbols make the separator a point whatever the device locale, and up to
            // three decimals are kept: 3.0 shows as 3 and 1.23456 as 1.235.
            mTextEditor.setText(new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
        } else {
            mTextEditor.setText(String.valueOf(Math.round(value)));
        }
    }

    public void increment() {
        // Has no upper limit, and unlike decrement it is public.
        setValue(getValue() + 1);
    }

    /**
     * The minus button stops at 0.
     */
    private void decrement() {
        // A value below 1, such as 0.4, goes to 0 rather than to −0.6.
        setValue(Math.max(0, getValue() - 1));
    }
}
