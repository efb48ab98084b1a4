/*
 * Binder that hands a bound client the service through a weak reference, along with the intent
 * supplied at creation.
 */
package nl.jalnedex.core.util;

import android.content.Intent;
import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {

    private String TAG = "LocalBinder";
    public Intent intent;

    private WeakReference<S> mService;
    public LocalBinder(S service, Intent intent) {
        mService = new WeakReference<S>(service);
        this.intent = intent;
    }

    public S getService() {
        return mService.get();
    }
}
