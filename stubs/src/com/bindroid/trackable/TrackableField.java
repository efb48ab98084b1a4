/*
 * Stand-in for Bindroid's com.bindroid.trackable.TrackableField (not served here): a value whose
 * reads are tracked and whose changes notify the bindings that read it.
 */
package com.bindroid.trackable;

import com.bindroid.utils.ObjectUtilities;

public class TrackableField<T> extends Trackable {
    private T value;

    public TrackableField() {
    }

    public TrackableField(T value) {
        this.value = value;
    }

    public T get() {
        track();
        return value;
    }

    public void set(T value) {
        if (!ObjectUtilities.equals(this.value, value)) {
            this.value = value;
            updateTrackers();
        }
    }
}
