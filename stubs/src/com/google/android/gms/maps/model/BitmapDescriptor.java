/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.BitmapDescriptor (not served here):
 * a marker image, given as a bitmap or as a drawable resource that the map decodes when it draws.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image, decoded from its resource on first use. */
    public Bitmap getBitmap(Resources resources) {
        // Play Services' BitmapDescriptor gives no image back; this one decodes on demand.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        }
        return bitmap;
    }
}
