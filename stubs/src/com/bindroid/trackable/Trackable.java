/*
 * Stand-in for Bindroid's com.bindroid.trackable.Trackable (not served here): a value that bindings
 * follow. track() marks it as read by the evaluation that runs (see watch); updateTrackers() tells
 * every evaluation that read it to run again.
 */
package com.bindroid.trackable;

import com.bindroid.utils.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Trackable {
    /** Trackables read by the evaluation under way on this thread, or null when none is. */
    private static final ThreadLocal<List<Trackable>> reads = new ThreadLocal<>();

    private final List<Runnable> trackers = new CopyOnWriteArrayList<>();

    public void track() {
        List<Trackable> list = reads.get();
        if (list != null && !list.contains(this)) list.add(this);
    }

    public void updateTrackers() {
        for (Runnable tracker : trackers) tracker.run();
    }

    /** Evaluates f; onChange runs once when one of the trackables that f read changes. */
    public static <T> T watch(Function<T> f, final Runnable onChange) {
        List<Trackable> outer = reads.get();
        final List<Trackable> mine = new ArrayList<>();
        reads.set(mine);
        try {
            return f.evaluate();
        } finally {
            reads.set(outer);
            Runnable once = new Runnable() {
                private final AtomicBoolean ran = new AtomicBoolean();

                @Override
                public void run() {
                    if (ran.getAndSet(true)) return;
                    for (Trackable t : mine) t.trackers.remove(this);
                    onChange.run();
                }
            };
            for (Trackable t : mine) t.trackers.add(once);
        }
    }
}
