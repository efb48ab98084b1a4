/*
 * Stand-in for Bindroid's com.bindroid.ui.EditTextTextProperty (not served here): an EditText's text
 * as a binding end; typing notifies the binding.
 */
package com.bindroid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bindroid.trackable.Trackable;
import com.bindroid.utils.Action;
import com.bindroid.utils.Function;
import com.bindroid.utils.Property;

public class EditTextTextProperty extends Property<String> {
    private final Trackable notifier = new Trackable();

    public EditTextTextProperty(final EditText target) {
        propertyType = String.class;
        target.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifier.updateTrackers();
            }
        });
        getter = new Function<String>() {
            @Override
            public String evaluate() {
                notifier.track();
                return target.getText().toString();
            }
        };
        setter = new Action<String>() {
            @Override
            public void invoke(String value) {
                // the same text is not set again, which would move the cursor
                if (!(value == null ? "" : value).equals(target.getText().toString())) {
                    target.setText(value);
                }
            }
        };
    }
}
