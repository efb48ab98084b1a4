/*
 * Declares the asynchronous live-event calls, and Gson converts each result before it is passed to
 * the given callback. None of these calls sets a Cache-Control header, so CacheHttpClient sends
 * them without caching.
 */
package nl.jalnedex.core.api.retrofit;

import java.util.List;

import nl.jalnedex.core.api.models.Event.EventConfigurationModel;
import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.core.api.models.live.ParticipantsModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Endpoints for service
 */
public interface LiveService {

    @GET("/event/configuration/{id}")
    void GetEventConfig(@Path("id") int eventId, Callback<EventConfigurationModel> callback);

    /**
     * The chip code is sent as a query parameter, and no request body is declared.
     */
    @POST("/event/live/EstimateCurrentPosition/{id}")
    void GetParticipantPosition(@Path("id") int eventId,
                                @Query("chipcode") String chipCode,
                                Callback<ParticipantPositionModel> callback);

    /**
     * Retrofit repeats the parameter for each list element, so codes A and B give
     * chipcodes=A&chipcodes=B.
     */
    @POST("/event/live/EstimateCurrentPositions/{id}")
    void GetParticipantPositions(@Path("id") int eventId,
                                 @Query("chipcodes") List<String> chipCodes,
                                 Callback<ParticipantsModel> callback);


    @GET("/event/live/FindParticipants/{id}")
    void FindParticipants(@Path("id") int eventId,
                          @Query("query") String query,
                          Callback<EventParticipantModel> callback);
}
