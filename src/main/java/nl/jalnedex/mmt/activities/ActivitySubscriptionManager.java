/*
 * Fans out recording-screen events to a thread-safe list of ActivityActivityListener subscribers.
 * Some events come in through the notify methods, called by the ActivityViewModel. Others come
 * from the run model through the ActivityNotificationHub callbacks, which this single instance
 * receives from the moment the class loads. Each event is a plain loop over the subscribers. A
 * goal change becomes prepareTraining, and a state change becomes updateDisplay. The instance also
 * keeps the current view model so fragments can find it.
 */
package nl.jalnedex.mmt.activities;

import android.location.Location;

import java.util.concurrent.CopyOnWriteArrayList;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.ActivityNotificationHub;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.interfaces.ActivityActivityListener;
import nl.jalnedex.mmt.viewmodels.ActivityViewModel;

/**
 * Hub of the recording screen. The ActivityViewModel (the handler) drives it every second and on
 * GPS events; the screen, its fragments and the GPS action item subscribe to it. Events of the run
 * model (ActivityNotificationHub) are passed on to the same subscribers.
 */
public class ActivitySubscriptionManager implements ActivityNotificationHub.ActivityNotificationListener {

    /**
     * Created eagerly when the class loads, so the hub subscription made in the constructor exists
     * for as long as the process does.
     */
    private static final ActivitySubscriptionManager instance = new ActivitySubscriptionManager();

    /**
     * Subscribers may (un)subscribe while being notified, and interval buckets can be reported from
     * a background thread.
     */
    private final CopyOnWriteArrayList<ActivityActivityListener> listeners = new CopyOnWriteArrayList<ActivityActivityListener>();
    /**
     * Stays set after the screen closes until setHandler is called again, so getHandler can return
     * the view model of an earlier screen or null before the first one.
     */
    private ActivityViewModel mHandler;

    private ActivitySubscriptionManager() {
        // Registers once, in the constructor; nothing here unsubscribes it, so hub events are
        // forwarded for the whole process lifetime.
        ActivityNotificationHub.getInstance().subscribe(this);
    }

    public static ActivitySubscriptionManager getInstance() {
        return instance;
    }

    public void subscribe(ActivityActivityListener listener) {
        // A listener that is already subscribed is not added again, so it is never notified twice
        // for one event.
        listeners.addIfAbsent(listener);
    }

    public void unsubscribe(Object listener) {
        // Removing an object that was never subscribed has no effect.
        listeners.remove(listener);
    }

    /**
     * The view model of the open recording screen; its fragments bind to it.
     */
    public void setHandler(ActivityViewModel handler, MmtApplication app) {
        mHandler = handler;
    }

    public ActivityViewModel getHandler() {
        return mHandler;
    }

    public void notifyResume() {
        // The loop walks a snapshot of the list. A listener that subscribes during the loop is
        // skipped this time, and one that unsubscribes still gets this call.
        for (ActivityActivityListener listener : listeners) {
            listener.resume();
        }
    }

    public void notifyPause() {
        for (ActivityActivityListener listener : listeners) {
            listener.pause();
        }
    }

    public void notifyUpdateDisplay() {
        for (ActivityActivityListener listener : listeners) {
            listener.updateDisplay();
        }
    }

    public void notifyUpdateGpsSignal(BaseApplication app) {
        for (ActivityActivityListener listener : listeners) {
            listener.updateGpsSignal(app);
        }
    }

    public void onSignalReceived(Location location) {
        for (ActivityActivityListener listener : listeners) {
            listener.onSignalReceived(location);
        }
    }

    public void notifyLocationChanged(Location location) {
        for (ActivityActivityListener listener : listeners) {
            listener.locationChanged(location);
        }
    }

    /**
     * The recorded session is gone (reset): subscribers remove its route, pins and splits.
     */
    public void notifyRemoveRoute() {
        for (ActivityActivityListener listener : listeners) {
            listener.clearAndRemoveAllSessionData();
        }
    }

    public void notifyPrepareTraining() {
        for (ActivityActivityListener listener : listeners) {
            listener.prepareTraining();
        }
    }

    @Override
    public void onGoalChanged() {
        // A changed goal makes every subscriber prepare the training again.
        notifyPrepareTraining();
    }

    @Override
    public void onLiveStatusUpdated() {
        for (ActivityActivityListener listener : listeners) {
            listener.updateLiveTab();
        }
    }

    @Override
    public void onStatusChanged() {
        for (ActivityActivityListener listener : listeners) {
            listener.onStatusMessageChanged();
        }
    }

    @Override
    public void onIntervalBucketCreated(IntervalBucket lastBucket) {
        for (ActivityActivityListener listener : listeners) {
            // Can run on the thread that reported the bucket, so createMapPin implementations must
            // not assume the main thread.
            listener.createMapPin(lastBucket);
        }
    }

    @Override
    public void onActivityStateChanged() {
        // A change of recording state is handled as a display refresh of every subscriber.
        notifyUpdateDisplay();
    }
}
