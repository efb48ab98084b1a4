/*
 * Fetches news, photos and videos for the one event whose id comes from the config_event_id
 * integer resource, and publishes each result through the shared EventNotificationHub instead of
 * returning it. Callers subscribe to the hub and then trigger a get method, and each success fires
 * the matching hub method. News is kept after the first successful fetch and replayed on later
 * calls, while photos and videos are requested again on every call.
 */
package nl.jalnedex.mmt.event;

import android.util.Log;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;

public class EventManager {
    private static final String EVENTMANAGER = "EventManager";
    private final MmtApplication app;

    /**
     * Cached news. Once it is set, getNewsUpdates skips the network, and nothing here clears it,
     * so the cache lasts as long as this manager.
     */
    private EventNewsModel eventNewsModel;
    public EventManager(MmtApplication app) {
        this.app = app;
    }

    public void getNewsUpdates() {
        // With cached news, the hub notifies its listeners right away, synchronously within this
        // call.
        if(eventNewsModel != null) {
            EventNotificationHub.getInstance().NewsUpdatesChanged(eventNewsModel);
            return;
        }
        ApiClient ac = new ApiClient(app);
        ac.GetEventNewsUpdates(app.getResources().getInteger(R.integer.config_event_id), new TypedRunnable<EventNewsModel>() {
            @Override
            protected void runWithResult(EventNewsModel newsUpdates) {
                eventNewsModel = newsUpdates;
                EventNotificationHub.getInstance().NewsUpdatesChanged(eventNewsModel);
            }
        },
                new TypedRunnable<Exception>() {
                    @Override
                    protected void runWithResult(Exception arg) {
                        // Failures are only logged. No listener hears about them, so subscribers
                        // waiting for news get no callback at all.
                        if (arg != null) {
                            Log.e(EVENTMANAGER, arg.toString());
                        }
                    }
                });
    }

    public void getPhotos() {
        ApiClient ac = new ApiClient(app);
        ac.GetEventPhotos(app.getResources().getInteger(R.integer.config_event_id), new TypedRunnable<EventMediaModel>() {
            @Override
            protected void runWithResult(EventMediaModel mediaModel) {
                // Each call delivers a freshly fetched model; photos are not cached the way news
                // is.
                EventNotificationHub.getInstance().PhotosChanged(mediaModel);
            }
        }, new TypedRunnable<Exception>() {
            @Override
            protected void runWithResult(Exception arg) {
                if(arg != null) {
                    Log.e(EVENTMANAGER, arg.toString());
                }
            }
        });
    }

    public void getVideos() {
        ApiClient ac = new ApiClient(app);
        ac.GetEventVideos(app.getResources().getInteger(R.integer.config_event_id), new TypedRunnable<EventMediaModel>() {
            @Override
            protected void runWithResult(EventMediaModel mediaModel) {
                EventNotificationHub.getInstance().VideosChanged(mediaModel);
            }
        }, new TypedRunnable<Exception>() {
            @Override
            protected void runWithResult(Exception arg) {
                if(arg != null) {
                    Log.e(EVENTMANAGER, arg.toString());
                }
            }
        });
    }
}
