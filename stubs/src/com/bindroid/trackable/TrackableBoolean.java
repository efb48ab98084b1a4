/*
 * Stand-in for Bindroid's com.bindroid.trackable.TrackableBoolean (not served here): a tracked Boolean, false at first.
 */
package com.bindroid.trackable;

public class TrackableBoolean extends TrackableField<Boolean> {
    public TrackableBoolean() {
        super(false);
    }
}
