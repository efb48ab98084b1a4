/*
 * Stand-in for Bindroid's com.bindroid.trackable.TrackableLong (not served here): a tracked Long, 0L at first.
 */
package com.bindroid.trackable;

public class TrackableLong extends TrackableField<Long> {
    public TrackableLong() {
        super(0L);
    }
}
