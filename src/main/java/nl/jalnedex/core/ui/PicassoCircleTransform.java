/*
 * Turns a bitmap into a square bitmap holding a circular crop of its centre. transform first
 * paints a background disc, then paints the same disc again using the source as a shader, shifted
 * so the source's centre lies under the disc. key includes the colour, so Picasso keeps results
 * for different backgrounds apart in its cache.
 */
package nl.jalnedex.core.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to the largest centred circle, drawn on a filled
 * circle of the given background colour (transparent images show the colour through).
 */
public class PicassoCircleTransform implements Transformation {

    private final int mBackgroundColor;

    public PicassoCircleTransform(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    /**
     * With true the circle has no background of its own; with false it is white.
     */
    public PicassoCircleTransform(boolean transparentBackground) {
        this(transparentBackground ? Color.TRANSPARENT : Color.WHITE);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The shorter side sets the diameter; a 200×100 source gives a 100 px circle of radius 50.
        int size = Math.min(source.getWidth(), source.getHeight());
        float radius = size / 2f;

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(mBackgroundColor);
        // Drawn first so it lies under the image; with Color.TRANSPARENT it leaves the area clear.
        canvas.drawCircle(radius, radius, radius, background);

        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader by half the excess of each side: for 200×100 that is −50 on x and 0 on
        // y, which centres the crop.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        image.setShader(shader);
        canvas.drawCircle(radius, radius, radius, image);

        // The source is recycled because a new bitmap is always returned; Picasso expects a
        // transformation that returns a new bitmap to recycle its input.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle(" + mBackgroundColor + ")";
    }
}
