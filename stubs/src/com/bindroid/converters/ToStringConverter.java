/*
 * Stand-in for Bindroid's com.bindroid.converters.ToStringConverter (not served here): shows a value
 * as text, through a String.format pattern when one is given.
 */
package com.bindroid.converters;

import com.bindroid.ValueConverter;

public class ToStringConverter extends ValueConverter {
    private final String format;

    public ToStringConverter() {
        this(null);
    }

    public ToStringConverter(String format) {
        this.format = format;
    }

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        return format == null ? String.valueOf(sourceValue) : String.format(format, sourceValue);
    }
}
