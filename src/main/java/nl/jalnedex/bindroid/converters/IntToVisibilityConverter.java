/*
 * Bindroid converter that shows a view only while a numeric source equals one chosen value; it
 * handles only the source-to-view direction.
 */
package nl.jalnedex.bindroid.converters;

import android.view.View;

import com.bindroid.ValueConverter;

/**
 * One-way converter from an int to a view's visibility: VISIBLE when the int equals the given
 * value, GONE otherwise.
 */
public class IntToVisibilityConverter extends ValueConverter {
    private final int mVisibleWhen;

    public IntToVisibilityConverter(int visibleWhen) {
        mVisibleWhen = visibleWhen;
    }

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        // The comparison uses intValue, so 2.9 matches 2; null gives GONE, which takes the view
        // out of the layout instead of only hiding it.
        if (sourceValue != null && ((Number) sourceValue).intValue() == mVisibleWhen) {
            return View.VISIBLE;
        }
        return View.GONE;
    }
}
