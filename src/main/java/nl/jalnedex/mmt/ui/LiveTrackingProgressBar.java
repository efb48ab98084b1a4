/*
 * ProgressBar that shows a participant's estimated distance on a 0–1000 scale, measured against
 * the distance of the last split, which it treats as the finish. setPositionModel stores the
 * model, updates the progress and requests a redraw. onDraw then adds a vertical line for each
 * inner split and, while the participant is strictly between start and finish, a position line
 * widened in proportion to the position accuracy. The static helpers getRelativeProgress and
 * findLastPassedSplit work on any model, without an instance. Every constructor creates the paints
 * and the marker path before setup() configures them.
 */
package nl.jalnedex.mmt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.core.api.models.live.SplitSummary;
import nl.jalnedex.mmt.R;

public class LiveTrackingProgressBar extends android.widget.ProgressBar
{
	private static final float LINE_WIDTH = 2;
	private static final int MARKER_HEIGHT = 25;
	private static final int MARKER_TRIANGLE_WIDTH = 10;
	/**
	 * Null until setPositionModel is called; while it is null, onDraw draws only the plain bar and
	 * getCurrentProgress returns 0.
	 */
	private ParticipantPositionModel mParticipantPositionModel;
	private Paint mSplitPaint;
	private Paint mPositionPaint;
	private Path mPath;
	/**
	 * Four corner points of the marker shape, allocated once and reset in place on each draw.
	 */
	private PointF[] mPoints;
	/**
	 * Stroke width when the accuracy is zero; onDraw adds the accuracy width on top of it.
	 */
	private static final float POSITION_LINE_MIN_WIDTH = 4.0f;

	public LiveTrackingProgressBar(Context context)
	{
		super(context);
		mParticipantPositionModel = null;
		mSplitPaint = new Paint();
		mPositionPaint = new Paint();
		mPath = new Path();
		mPoints = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
		// setup() must run after the paints and the path exist, since it configures them.
		setup();
	}

	public LiveTrackingProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mParticipantPositionModel = null;
		mSplitPaint = new Paint();
		mPositionPaint = new Paint();
		mPath = new Path();
		mPoints = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
		setup();
	}

	public LiveTrackingProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mParticipantPositionModel = null;
		mSplitPaint = new Paint();
		mPositionPaint = new Paint();
		mPath = new Path();
		mPoints = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
		setup();
	}

	public void setPositionModel(ParticipantPositionModel positionModel)
	{
		mParticipantPositionModel = positionModel;
		// Progress is the distance fraction times max; for example, 2500 m of a 10000 m finish
		// gives 0.25 * 1000 = 250.
		setProgress((int) (getCurrentProgress() * getMax()));
		invalidate();

	}

	private void setup()
	{
		// A scale of 1000 steps gives the progress a resolution of a tenth of a percent.
		setMax(1000);

		// drawing of the splits
		mSplitPaint.setColor(getContext().getResources().getColor(R.color.brand_background_dark));
		mSplitPaint.setStrokeWidth(LINE_WIDTH);
		mSplitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mSplitPaint.setAntiAlias(true);

		// Drawing of the position
		mPositionPaint.setColor(getContext().getResources().getColor(R.color.brand_accent_4));
		mPositionPaint.setStrokeWidth(POSITION_LINE_MIN_WIDTH);
		mPositionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPositionPaint.setAntiAlias(true);

		// Fill rule of the marker path
		mPath.setFillType(Path.FillType.EVEN_ODD);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		// The normal bar is drawn first, so the split and position lines land on top of it.
		super.onDraw(canvas);

		// Without a model or without splits there is no finish distance, so only the plain bar is
		// drawn.
		if (mParticipantPositionModel != null && mParticipantPositionModel.Splits.size() > 0)
		{
			// draw splits
			int accuracy = mParticipantPositionModel.EstimatedPosition.AccuracyInM;
			float progress = getCurrentProgress();
			// Turns the accuracy in metres into a fraction of the finish distance, which widens
			// the position line below.
			float accuracyProgress = getRelativeProgress(accuracy, mParticipantPositionModel);
			// The first and last splits get no line, and neither does any split at distance zero,
			// which would fall on the left edge.
			for (int i = 1; i < mParticipantPositionModel.Splits.size() - 1; i++)
			{
				SplitSummary split = mParticipantPositionModel.Splits.get(i);
				if (split.DistanceFromStartInM != 0)
				{
					// x is the split's fraction of the finish distance times the view width; for
					// example, 5000 of 10000 m on a 400-pixel bar gives 200.
					float xStart = this.getWidth() * getRelativeProgress(split.DistanceFromStartInM, mParticipantPositionModel);
					float xEnd = xStart;
					float yStart = 0;
					float yEnd = getHeight();
					canvas.drawLine(xStart, yStart, xEnd, yEnd, mSplitPaint);
				}
			}

			// A position of 0, or one at or past the finish, draws no position line.
			if (progress > 0 && progress < 1)
			{
				float startMarkerX = this.getWidth() * progress; 

				//draw position, widened by the accuracy on both sides
				// For example, width 500 and accuracy 50 m on a 10000 m route give 2 * 500 * 0.005
				// = 5, so the stroke is 9.
				float width = 2 * this.getWidth() * accuracyProgress;
				// The shared paint's width is set again on every draw because the accuracy can
				// change between frames.
				mPositionPaint.setStrokeWidth(POSITION_LINE_MIN_WIDTH + width);
				canvas.drawLine(startMarkerX, 0, startMarkerX, getHeight(), mPositionPaint);
			}
		}
	}

	/**
	 * See if the participant has passed a split.
	 *
	 * @param positionModel
	 * @return the last passed split, or null when none was passed
	 */
	@SuppressWarnings("unused")
	public static SplitSummary findLastPassedSplit(ParticipantPositionModel positionModel)
	{
		SplitSummary lastPassedSplit = null;
		if (positionModel != null && positionModel.Splits.size() > 0)
		{
			// Seeds the search with the first split, so later splits must lie beyond it to replace
			// it.
			lastPassedSplit = positionModel.Splits.get(0);
			// Uses the same index range as onDraw, so the first and last splits are never
			// candidates.
			for (int i = 1; i < positionModel.Splits.size() - 1; i++)
			{
				SplitSummary split = positionModel.Splits.get(i);
				if (split.DistanceFromStartInM != 0)
				{
					// Keeps the farthest split that lies beyond the current best and not beyond
					// the estimated position, so the order of the list does not matter.
					if (split.DistanceFromStartInM > lastPassedSplit.DistanceFromStartInM &&
						positionModel.EstimatedPosition.DistanceFromStartInM >=
							split.DistanceFromStartInM)
						lastPassedSplit = split;
				}
			}
			// For example, splits at 0, 3000, 6000 and 10000 m with a position of 4000 m return
			// the 3000 m split; at 2000 m the seed at 0 stays and null is returned.
			if (lastPassedSplit.DistanceFromStartInM > 0) // we found at least one split  ...
			{
				// check is the runner was close enough to claim the first split actually passed
				if (positionModel.EstimatedPosition.DistanceFromStartInM <
					lastPassedSplit.DistanceFromStartInM)
				{
					lastPassedSplit = null; // runner hasn't passed the last checkpoint ...
				}
			} else
			{
				lastPassedSplit = null;
			}
		}
		return lastPassedSplit;
	}

	/**
	 * The participant must be non-null; an empty split list returns 0, and a finish distance of 0
	 * makes the float division give infinity or NaN.
	 */
	public static float getRelativeProgress(int remoteDistanceInM, ParticipantPositionModel participant)
	{
		// Fraction of the distance of the last split (the finish)
		int numSplits = participant.Splits.size();
		float relativeProgress = 0;
		if (numSplits > 0)
		{
			float finishDistance = participant.Splits.get(numSplits-1).DistanceFromStartInM;
			// For example, 2500 of 10000 m gives 0.25; distances past the finish give values above
			// 1.
			relativeProgress = remoteDistanceInM / finishDistance;
		}
		return relativeProgress;
	}

	public float getCurrentProgress()
	{
		float progress = 0;
		if (mParticipantPositionModel != null)
		{
			// Measures the estimated position against the same finish distance that the split
			// lines use.
			progress = getRelativeProgress(mParticipantPositionModel.EstimatedPosition.DistanceFromStartInM, mParticipantPositionModel);
		}
		return progress;
	}

	private void drawPositionMarker(Canvas canvas, float startMarkerX, float accuracy)
	{
		// Trapezoid: wide top edge, bottom edge inset by the triangle width on both sides
		float totalWidth = 2 * MARKER_TRIANGLE_WIDTH + 2 * accuracy;
		mPoints[0].set(startMarkerX, 0);
		mPoints[1].set(startMarkerX + totalWidth, 0);
		mPoints[2].set(startMarkerX + totalWidth - MARKER_TRIANGLE_WIDTH, MARKER_HEIGHT);
		mPoints[3].set(startMarkerX + MARKER_TRIANGLE_WIDTH, MARKER_HEIGHT);

		// The path object is reused, so the previous marker's outline must be cleared first.
		mPath.reset();
		mPath.moveTo(mPoints[0].x, mPoints[0].y);
		mPath.lineTo(mPoints[1].x, mPoints[1].y);
		mPath.lineTo(mPoints[2].x, mPoints[2].y);
		mPath.lineTo(mPoints[3].x, mPoints[3].y);
		mPath.close();

		// Filled with the split paint, not the position paint.
		canvas.drawPath(mPath, mSplitPaint);
	}
}
