/*
 * Draws white text onto small marker bitmaps. writeOnDrawable scales a bitmap drawable to 40x50
 * dp, then draws a bold value with a smaller unit beneath it. createDistanceBitmap turns any
 * drawable into a bitmap through drawableToBitmap, scales it to 20x20 dp and centres one bold
 * string on it. Text sizes are in pixels, worked out from the display density.
 */
package nl.jalnedex.mmt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import nl.jalnedex.core.util.dpConverter;

public class MarkerUtil {

    public static Bitmap writeOnDrawable(Context context, Drawable drawable, String text, String unit){
        float scale = context.getResources().getDisplayMetrics().density;

        // Only a BitmapDrawable is accepted; any other drawable fails this cast.
        Bitmap bm = ((BitmapDrawable)drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Bitmap rbm = Bitmap.createScaledBitmap(bm, dpConverter.dpToPx (40), dpConverter.dpToPx (50), false);

        Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);
        // At density 2 this gives 24.5 px text; the unit paint below gives 12.5 px.
        paintText.setTextSize(12 * scale + 0.5f);
        paintText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        Paint paintUnit = new Paint();
        paintUnit.setAntiAlias(true);
        paintUnit.setStyle(Paint.Style.FILL);
        paintUnit.setColor(Color.WHITE);
        paintUnit.setTextSize(6 * scale + 0.5f);
        paintUnit.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        float widthText = paintText.measureText(text);
        float widthUnit = paintUnit.measureText(unit);

        Canvas canvas = new Canvas(rbm);
        // x centres each string horizontally: a 30 px string on an 80 px bitmap starts at 40 - 15
        // = 25. Baselines use integer division first: for a height of 100, 100/3 = 33, so the
        // value sits at 39.6 and the unit at 56.1.
        canvas.drawText(text, rbm.getWidth()/2 - widthText/2, rbm.getHeight()/3 * 1.2f, paintText);
        canvas.drawText(unit, rbm.getWidth()/2 - widthUnit/2, rbm.getHeight()/3 * 1.7f, paintUnit);
        return rbm;
    }

    /**
     * drawableId is a drawable resource id; the result is 20x20 dp with text centred.
     */
    public static Bitmap createDistanceBitmap(Context context, int drawableId, String text){
        float scale = context.getResources().getDisplayMetrics().density;

        // A mutable copy, as for writeOnDrawable: scaling may hand back the resource's own bitmap.
        Bitmap bm = drawableToBitmap(context.getResources().getDrawable(drawableId)).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap rbm = Bitmap.createScaledBitmap(bm, dpConverter.dpToPx (20), dpConverter.dpToPx (20), false);

        Paint paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(12 * scale + 0.5f);
        paintText.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        Rect bounds = new Rect();
        // The measured bounds height is used to centre the text vertically, since drawText places
        // the baseline rather than the top.
        paintText.getTextBounds(text, 0, text.length(), bounds);

        Canvas canvas = new Canvas(rbm);
        float widthText = paintText.measureText(text);
        // Example: on a 40 px bitmap with 17 px tall text, the baseline is 40/2 + 17/2 = 20 + 8 =
        // 28, using integer division.
        canvas.drawText(text, rbm.getWidth()/2 - widthText/2, rbm.getHeight()/2 + bounds.height()/2, paintText);
        return rbm;
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
     * size into a new ARGB_8888 bitmap. A drawable without an intrinsic size reports -1, and
     * createBitmap rejects that.
     */
    public static Bitmap drawableToBitmap (Drawable d)
    {
        Bitmap bitmap;

        if (d instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            return bitmapDrawable.getBitmap();
        }

        bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (bitmap);
        // Without these bounds the drawable may draw into an empty rectangle and leave the bitmap
        // blank.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        return bitmap;
    }
}
