/*
 * Bindroid converter that picks one of two fixed texts for a numeric source. Only convertToTarget
 * is overridden, so only the source-to-view direction is handled here.
 */
package nl.jalnedex.bindroid.converters;

import com.bindroid.ValueConverter;

/**
 * One-way converter from an int to one of two texts: the first when the int equals the given
 * value, the other otherwise.
 */
public class IntToStringConverter extends ValueConverter {
    private final int mMatch;
    private final String mWhenMatch;
    private final String mOtherwise;

    public IntToStringConverter(int match, String whenMatch, String otherwise) {
        mMatch = match;
        mWhenMatch = whenMatch;
        mOtherwise = otherwise;
    }

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        // Any Number works through intValue, so a Long 5 or a Double 5.7 both match 5; a null
        // source always gives the otherwise text, and a source that is not a Number fails with a
        // ClassCastException.
        if (sourceValue != null && ((Number) sourceValue).intValue() == mMatch) {
            return mWhenMatch;
        }
        return mOtherwise;
    }
}
