/*
 * Builds a single LiveService for the configured API host, combining the caching HTTP client, a
 * Gson converter and the interceptor that adds user and device parameters. The instance is created
 * on the first getInstance call and reused after that, so the app argument of any later call is
 * ignored.
 */
package nl.jalnedex.core.api.retrofit;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.util.GsonHelper;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Client that uses Retrofit library for API requests.
 */
public class RetrofitApiClient {

    /**
     * Shared by all callers, and null until getInstance first runs.
     */
    private static RetrofitApiClient instance;
    private              BaseApplication   mApp;
    private              LiveService       mLiveService;

    /**
     * Constructor
     */
    public RetrofitApiClient(BaseApplication app) {
        mApp = app;

        // The endpoint matches the host prefix that CacheHttpClient strips from request URLs when
        // it names cache files.
        mLiveService = new RestAdapter.Builder()
                .setEndpoint("https://" + mApp.getString(R.string.api_host) + "/")
                .setClient(new CacheHttpClient(mApp))
                .setConverter(new GsonConverter(new GsonHelper().createGson()))
                .setRequestInterceptor(new MmtRequestInterceptor(mApp))
                .build()
                .create(LiveService.class);
    }

    /**
     * Single access point for API calls.
     */
    public static RetrofitApiClient getInstance(BaseApplication app) {

        if (instance == null) {
            instance = new RetrofitApiClient(app);
        }

        return instance;
    }

    /**
     * Get live service
     */
    public static LiveService getLiveService(BaseApplication app) {
        return getInstance(app).mLiveService;
    }
}
