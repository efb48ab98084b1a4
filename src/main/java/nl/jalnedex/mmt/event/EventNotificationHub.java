/*
 * Singleton publish-subscribe hub that passes event news, photo and video updates to every
 * registered listener in the order they subscribed.
 */
package nl.jalnedex.mmt.event;

import java.util.ArrayList;

import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.api.models.Event.EventNewsModel;

/**
 * List of interested parties that subscribe to an event
 */
public class EventNotificationHub {
    /**
     * Created eagerly, so getInstance always returns the same object and all publishers and
     * listeners share one list.
     */
    private static final EventNotificationHub instance = new EventNotificationHub();

    public static EventNotificationHub getInstance() {
        return instance;
    }

    private final ArrayList<EventNotificationListener> listeners = new ArrayList<EventNotificationListener>();

    public void subscribe(EventNotificationListener eventNotificationListener) {
        // There is no duplicate check. A listener subscribed twice receives each update twice, and
        // unsubscribe removes only one of its entries.
        listeners.add(eventNotificationListener);
    }

    public void unsubscribe(EventNotificationListener eventNotificationListener) {
        listeners.remove(eventNotificationListener);
    }

    public void NewsUpdatesChanged(EventNewsModel newsModel) {
        // Listeners must not subscribe or unsubscribe from inside a callback, because changing the
        // list during this for-each loop makes its iterator throw ConcurrentModificationException.
        for (EventNotificationListener l : listeners) {
            l.NewsUpdatesChanged(newsModel);
        }
    }

    public void PhotosChanged(EventMediaModel eventMediaModel) {
        for(EventNotificationListener l : listeners) {
            l.PhotosChanged(eventMediaModel);
        }
    }

    public void VideosChanged(EventMediaModel eventMediaModel) {
        for(EventNotificationListener l : listeners) {
            l.VideosChanged(eventMediaModel);
        }
    }

    public interface EventNotificationListener {
        void NewsUpdatesChanged(EventNewsModel newsModel);
        void PhotosChanged(EventMediaModel eventMediaModel);
        void VideosChanged(EventMediaModel eventMediaModel);
    }
}
