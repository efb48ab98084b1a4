/*
 * Turns a numeric value into display text for data binding by parsing its string form as a long
 * and passing it to RunDataFormatter.secondesToDisplay.
 */
package nl.jalnedex.mmt.ui.converters;

import com.bindroid.ValueConverter;

import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.mmt.MmtApplication;

public class TimeConverter extends ValueConverter {
    private final MmtApplication mApp;

    public TimeConverter(MmtApplication app) {
        mApp = app;
    }

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        // If toString() is not a plain whole number, as with "12.5", this throws
        // NumberFormatException; a null source throws NullPointerException.
        long value = Long.parseLong(sourceValue.toString());
        mApp.getRunData().getFormatter();
        return RunDataFormatter.secondesToDisplay(value, true);
    }
}
