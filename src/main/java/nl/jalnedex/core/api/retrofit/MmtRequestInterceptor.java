/*
 * Adds the user and device identifiers as query parameters to each outgoing request while the
 * application reports a logged-in user.
 */
package nl.jalnedex.core.api.retrofit;

import java.lang.ref.WeakReference;

import nl.jalnedex.core.BaseApplication;

import retrofit.RequestInterceptor;

/**
 * Class that adds default MMT API parameters to each request.
 */
public class MmtRequestInterceptor implements RequestInterceptor {

    /** Weak reference to the application */
    private WeakReference<BaseApplication> weakReference = null;

    /**
     * Holds the application only weakly, so this interceptor does not keep it alive.
     */
    public MmtRequestInterceptor(BaseApplication app) {
        weakReference = new WeakReference<BaseApplication>(app);
    }

    @Override
    public void intercept(RequestFacade request) {
        BaseApplication app = weakReference.get();

        // If the application has been collected or nobody is logged in, the request goes out
        // unchanged.
        if ( app != null && app.isLoggedIn() ) {
            request.addQueryParam("userguid", app.getUserGuid());
            request.addQueryParam("uniqueDeviceId", app.getDeviceGuid());
        }
    }
}
