/*
 * Single process-wide publish/subscribe point: listeners register on the static instance. Each
 * notify method calls the matching callback on every registered listener, in subscription order,
 * on the caller's thread.
 */
package nl.jalnedex.core.activity;

import java.util.ArrayList;

public class ActivityNotificationHub {

	/**
	 * Duplicates are kept, so a listener subscribed twice is called twice and needs two
	 * unsubscribe calls. Callbacks must not subscribe or unsubscribe, because the for-each loops
	 * would throw ConcurrentModificationException.
	 */
	private final ArrayList<ActivityNotificationListener> listeners = new ArrayList<ActivityNotificationListener>();
	
	private static final ActivityNotificationHub instance = new ActivityNotificationHub();
	public static ActivityNotificationHub getInstance(){
		return instance;
	}
	
	public void subscribe(ActivityNotificationListener listener){
		listeners.add(listener);
	}
	
	public void unsubscribe(ActivityNotificationListener listener) {
		listeners.remove(listener);
	}
	
	public void notifyGoalChanged() {
		for (ActivityNotificationListener listener : listeners){
			listener.onGoalChanged();
		}
	}
	
	public void notifyIntervalBucketCreated(IntervalBucket lastBucket) {
		for (ActivityNotificationListener listener : listeners){
			listener.onIntervalBucketCreated(lastBucket);
		}		
	}
	
	public void notifyStatusChanged() {
		for (ActivityNotificationListener listener : listeners){
			listener.onStatusChanged();
		}		
	}
	
	public void notifyLiveStatusUpdate() {
		for (ActivityNotificationListener listener : listeners){
			listener.onLiveStatusUpdated();
		}		
	}
	
	public void notifyActivityStateChanged() {
		for (ActivityNotificationListener listener : listeners){
			listener.onActivityStateChanged();
		}		
	}
	
	public interface ActivityNotificationListener {
		public void onGoalChanged();
	
		public void onLiveStatusUpdated();

		public void onStatusChanged();
	
		public void onIntervalBucketCreated(IntervalBucket lastBucket);
		
		public void onActivityStateChanged();
	}
}
