/*
 * Refits the text size whenever the text or the width changes, measuring with a copy of the view's
 * own paint. The size shrinks one pixel at a time, from the layout size down to half of it.
 */
package nl.jalnedex.core.ui.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits on one line of its width. The text size from the
 * layout is the largest size used; it shrinks to half of that at most.
 */
public class FontFitTextView extends TextView {

	private float maxTextSize;
	private final Paint testPaint = new Paint();

	public FontFitTextView(Context context) {
		super(context);
		// Read only in the constructor, so the setTextSize calls made by refitText never lower
		// this upper bound.
		maxTextSize = getTextSize();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	private void refitText(String text, int viewWidth) {
		// Before the first layout the width is unknown; onSizeChanged fits the text then.
		if (viewWidth <= 0 || maxTextSize <= 0) {
			return;
		}
		int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		// Example: with a maximum of 40 px and text too wide at every size, the loop stops at 20
		// px even though the text still overflows.
		while (size > maxTextSize / 2 && testPaint.measureText(text) > availableWidth) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		// Set in pixels because maxTextSize comes from getTextSize, which is in pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change in height only leaves the fit as it was.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
