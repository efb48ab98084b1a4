/*
 * Answers feature and start-screen questions from an event configuration downloaded from the live
 * API. Until a download succeeds, the answers come from app resources. getConfig requests the
 * configuration for R.integer.config_event_id. On success it stores the model and notifies the
 * listener; on failure it only logs, so the previous model or the resource defaults stay in force.
 * Each getter null-checks the model and its Configuration before reading a field. The listener is
 * read when the answer arrives, so set it before calling getConfig.
 */
package nl.jalnedex.mmt;

import android.util.Log;

import nl.jalnedex.core.api.models.Event.EventConfigurationModel;
import nl.jalnedex.core.api.retrofit.CancelableCallback;
import nl.jalnedex.core.api.retrofit.RetrofitApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventAppConfig {

    private final MmtApplication mApp;
    /**
     * Null until the first successful download, and replaced by each later one.
     */
    private EventConfigurationModel eventConfigModel;

    public EventConfigurationModel getEventConfigModel() {
        return eventConfigModel;
    }

    public EventAppConfig(MmtApplication app) {
        mApp = app;
    }

    /**
     * Returns at once. Getters called right after still see the previous model or the defaults
     * until onSuccess has run.
     */
    public void getConfig() {
        RetrofitApiClient.getLiveService(mApp)
                .GetEventConfig(mApp.getResources().getInteger(R.integer.config_event_id), new CancelableCallback<EventConfigurationModel>() {
            @Override
            public void onSuccess(EventConfigurationModel eventConfigurationModel, Response response) {
                eventConfigModel = eventConfigurationModel;
                if (mListener != null)
                    mListener.configDownloaded();
            }

            @Override
            public void onFailure(RetrofitError error) {
                // A failed refresh keeps any earlier model, so the answers do not revert to
                // defaults.
                Log.i("CONFIG", error.toString());
            }
        });
    }


    /**
     * Only one listener is held: a new one replaces the old, and null means no notification.
     */
    private appConfigListener mListener;

    /**
     * Falls back to the eventStartScreen string when the model, its Configuration or
     * AppStartScreen is null.
     */
    public String eventStartScreen() {
        if (eventConfigModel != null && eventConfigModel.Configuration != null && eventConfigModel.Configuration.AppStartScreen != null) {
            return eventConfigModel.Configuration.AppStartScreen.toString();
        }
        return mApp.getResources().getString(R.string.eventStartScreen);
    }

    /**
     * Once a Configuration exists, its flag wins even when false. The resource boolean applies
     * only while there is no model or Configuration. Every feature method below follows this same
     * rule.
     */
    public boolean eventFeatureHasTrainingPlansEnabled(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeatureTrainingPlansEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasTrainingPlansEnabled);
    }

    public boolean eventFeatureHasProfileEnabled(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeatureProfileEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasProfileEnabled);
    }
    public boolean eventFeatureHasActivityEnabled(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeatureActivityTrackingEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasActivityEnabled);
    }

    public boolean eventFeatureHasNewsFeed(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeatureNewsEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasNewsFeed);
    }

    public boolean eventFeatureHasFacebookFeed(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeatureFacebookEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasFacebookFeed);
    }

    public boolean eventFeatureHasTwitterFeed(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeatureTwitterEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasTwitterFeed);
    }

    public boolean eventFeatureHasPhotoFeed(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeaturePhotosEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasPhotoFeed);
    }

    public boolean eventFeatureHasVideoFeed(){
        if(eventConfigModel != null && eventConfigModel.Configuration != null){
            return eventConfigModel.Configuration.FeatureVideosEnabled;
        }
        return mApp.getResources().getBoolean(R.bool.eventFeatureHasVideoFeed);
    }

    public void setAppConfigListener(appConfigListener listener) {
        mListener = listener;
    }

    /**
     * Called once per successful download, after the new model is stored, so the getters already
     * return the new values.
     */
    public interface appConfigListener {
        public void configDownloaded();
    }
}
