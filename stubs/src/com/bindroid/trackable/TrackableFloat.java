/*
 * Stand-in for Bindroid's com.bindroid.trackable.TrackableFloat (not served here): a tracked Float, 0f at first.
 */
package com.bindroid.trackable;

public class TrackableFloat extends TrackableField<Float> {
    public TrackableFloat() {
        super(0f);
    }
}
