/*
 * Draws a distance value and its unit as white text, centred horizontally, onto a scaled copy of a
 * marker bitmap. The larger bold distance is drawn above the smaller unit, and the result serves
 * as a marker icon.
 */
package nl.jalnedex.core.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import nl.jalnedex.core.util.dpConverter;

public class MarkerUtil {

  /**
   * drawable must be a BitmapDrawable, otherwise the cast throws.
   */
  public static Bitmap writeOnDrawable(Context context, Drawable drawable, String distance, String unit) {

    final float scale = context.getResources().getDisplayMetrics().density;
    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

    // A canvas can only draw on a mutable bitmap, and createScaledBitmap may return its input when
    // the size already matches. The mutable copy therefore keeps the drawable's own bitmap
    // untouched.
    bm = bm.copy(Bitmap.Config.ARGB_8888, true);
    Bitmap marker = Bitmap.createScaledBitmap(bm, dpConverter.dpToPx(40), dpConverter.dpToPx(50), false);

    Paint distancePaint = new Paint();
    distancePaint.setAntiAlias(true);
    distancePaint.setStyle(Paint.Style.FILL);
    distancePaint.setColor(Color.WHITE);
    // This converts 12 dp to pixels through the display density, with +0.5 for rounding.
    distancePaint.setTextSize(12 * scale + 0.5f);
    distancePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

    Paint unitPaint = new Paint();
    unitPaint.setAntiAlias(true);
    unitPaint.setStyle(Paint.Style.FILL);
    unitPaint.setColor(Color.WHITE);
    unitPaint.setTextSize(6 * scale + 0.5f);
    unitPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

    float distanceWidth = distancePaint.measureText(distance);
    float unitWidth = unitPaint.measureText(unit);

    Canvas canvas = new Canvas(marker);
    // The getWidth and getHeight divisions are integer divisions before the float factor. For a
    // 150 px tall marker, the baselines land at 50 * 1.2 = 60 and 50 * 1.7 = 85.
    canvas.drawText(distance, marker.getWidth()/2 - distanceWidth / 2, marker.getHeight() / 3 * 1.2f, distancePaint);
    canvas.drawText(unit, marker.getWidth()/2 - unitWidth / 2, marker.getHeight() / 3 * 1.7f, unitPaint);
    return marker;
  }
}
