/*
 * Lays out a progress bar, a text and a spinner in one row and switches which of them is visible.
 * At the start only the progress bar shows, after setText the text shows, and after
 * loadSpinnerData only the spinner shows. The text and the spinner both take the spare width, and
 * since usually only one of them is visible, it gets all of it. isLoaded reports whether
 * loadSpinnerData has run; nothing sets it back.
 */
package nl.jalnedex.core.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A spinner that fills in later. Until loadSpinnerData it shows a progress wheel, or the text given
 * to setText (a status or error) in its place; once loaded only the spinner shows.
 */
public class SpinnerWithLoadingIndicator extends LinearLayout {

    private final Spinner mSpinner;
    private final ProgressBar mProgress;
    private final TextView mText;
    private boolean mLoaded;

    public SpinnerWithLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // progressBarStyleSmall is passed as the style attribute, which gives the small
        // indeterminate wheel.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setIndeterminate(true);
        mText = new TextView(context);
        mText.setVisibility(View.GONE);
        mSpinner = new Spinner(context);
        // Kept hidden until loadSpinnerData, so no empty spinner can be opened.
        mSpinner.setVisibility(View.GONE);

        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }

    public void setText(String text) {
        mText.setText(text);
        mText.setVisibility(View.VISIBLE);
        // Calling setText after loading shows the text beside the spinner, because the spinner is
        // not hidden here.
        mProgress.setVisibility(View.GONE);
    }

    public void loadSpinnerData(SpinnerAdapter adapter, int selection) {
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(selection);
        mProgress.setVisibility(View.GONE);
        mText.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);
        // Set last, after the views are switched, and it stays true for the life of the view.
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }
}
