/*
 * Stand-in for Bindroid's com.bindroid.trackable.TrackableInt (not served here): a tracked Integer, 0 at first.
 */
package com.bindroid.trackable;

public class TrackableInt extends TrackableField<Integer> {
    public TrackableInt() {
        super(0);
    }
}
