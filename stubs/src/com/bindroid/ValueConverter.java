/*
 * Stand-in for Bindroid's com.bindroid.ValueConverter (not served here): converts a bound value on
 * its way to the target and back. This base passes values on, as text where text is wanted.
 */
package com.bindroid;

public class ValueConverter {
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        return convert(sourceValue, targetType);
    }

    public Object convertToSource(Object targetValue, Class<?> sourceType) {
        return convert(targetValue, sourceType);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value != null && (type == String.class || type == CharSequence.class && !(value instanceof CharSequence))) {
            return value.toString();
        }
        return value;
    }
}
