/*
 * Stand-in for Bindroid's com.bindroid.ui.CompoundButtonCheckedProperty (not served here): a
 * CompoundButton's checked state as a binding end; checking notifies the binding.
 */
package com.bindroid.ui;

import android.widget.CompoundButton;

import com.bindroid.trackable.Trackable;
import com.bindroid.utils.Action;
import com.bindroid.utils.Function;
import com.bindroid.utils.Property;

public class CompoundButtonCheckedProperty extends Property<Boolean> {
    private final Trackable notifier = new Trackable();

    public CompoundButtonCheckedProperty(final CompoundButton target) {
        propertyType = Boolean.class;
        target.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifier.updateTrackers();
            }
        });
        getter = new Function<Boolean>() {
            @Override
            public Boolean evaluate() {
                notifier.track();
                return target.isChecked();
            }
        };
        setter = new Action<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                if (value != null && value != target.isChecked()) {
                    target.setChecked(value);
                }
            }
        };
    }
}
