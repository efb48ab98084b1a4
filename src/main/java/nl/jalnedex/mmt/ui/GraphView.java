/*
 * Custom view that draws a fixed row of ten translucent bars along its bottom edge. update()
 * rescales the first ten input values linearly between their minimum and maximum onto the view
 * height, then requests a redraw. clear() sets every bar back to zero. Every bar is drawn
 * defaultHeight pixels taller than its value, so zero values still show as a stub.
 */
package nl.jalnedex.mmt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import nl.jalnedex.mmt.R;

public class GraphView extends View
{
	private final Context mContext;

	private int offset = 0;
	private int numBars = 10;
	private int defaultHeight = 10;
	private int padding = 3;

	private Paint paint = new Paint();

	private int[] barValues;

	public GraphView(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	public GraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init()
	{
		barValues = new int[numBars];
		for (int i = 0; i < barValues.length; ++i)
		{
			barValues[i] = 0;
		}
	}

	private void drawAxes(Canvas canvas, Paint paint)
	{
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3f);
		canvas.drawLine(0, 0, 0, getHeight() - 1 - offset, paint);
		canvas.drawLine(0, getHeight() - 1 - offset, getWidth() - 1, getHeight() - 1 - offset, paint);
	}

	private void drawBars(Canvas canvas, Paint paint)
	{
		// Width left after the nine gaps, shared evenly with integer division; for example, width
		// 300 with padding 3 gives (300 - 27) / 10 = 27 pixels per bar.
		int barWidth = (int) Math.floor((getWidth() - (numBars - 1) * padding) / numBars);

		paint.setColor(mContext.getResources().getColor(R.color.brand_background_dark));
		paint.setAlpha(144);
		paint.setStrokeWidth(0);
		
		// Draw a bar for each barValue.
		for (int i = 0; i < barValues.length; ++i)
		{
			// Bar i starts at i * (barWidth + padding) and rises barValues[i] + defaultHeight
			// pixels above the bottom row.
			canvas.drawRect(i * (barWidth + padding), getHeight() - 1 - barValues[i] - defaultHeight - offset,
				(i + 1) * barWidth + i * padding, getHeight() - 1 - offset, paint);
		}

	}

	public void update(double[] dataIn)
	{
		// Input shorter than numBars is ignored and the old bars stay; values past the tenth are
		// never read.
		if (dataIn.length >= numBars)
		{
			// Extreme seeds, so the first element replaces both bounds.
			double dataMax = -Integer.MAX_VALUE;
			double dataMin = Integer.MAX_VALUE;
			for (int i = 0; i < numBars; ++i)
			{
				if (dataIn[i] > dataMax)
				{
					dataMax = dataIn[i];
				}
				if (dataIn[i] < dataMin)
				{
					dataMin = dataIn[i];
				}
			}
			for (int i = 0; i < numBars; ++i)
			{
				// An exact zero always becomes a zero-height bar, even when zero is not the
				// minimum.
				if (dataIn[i] == 0.0)
				{
					barValues[i] = 0;
				} else
				{
					// The minimum maps to 0 and the maximum to the full height; for example,
					// values 2 to 10 in a 200-pixel view put 6 at 4 / 8 * 200 = 100. When all ten
					// values are equal the result is 0 / 0, NaN, which the int cast turns into 0.
					barValues[i] = (int) Math.floor((dataIn[i] - dataMin) / (dataMax - dataMin) * getHeight());
				}
			}
			invalidate();
		}
	}

	public void clear()
	{
		// A new Java int array is filled with zeros, so every bar drops to its defaultHeight stub.
		barValues = new int[numBars];
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		drawBars(canvas, paint);
	}
}
