/*
 * Bindroid converter that hides a view when its source is null or has no text.
 */
package nl.jalnedex.bindroid.converters;

import android.view.View;

import com.bindroid.ValueConverter;

/**
 * One-way converter from a value to a view's visibility: GONE for null or an empty text, VISIBLE
 * otherwise.
 */
public class VisibilityConverter extends ValueConverter {

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        // The test goes through toString, so any type works: an empty StringBuilder gives GONE,
        // while 0 or false give VISIBLE because their text is not empty.
        if (sourceValue == null || sourceValue.toString().length() == 0) {
            return View.GONE;
        }
        return View.VISIBLE;
    }
}
