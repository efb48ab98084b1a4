package nl.jalnedex.core.api.retrofit;

import android.app.Activity;
import android.app.Fragment;

import java.lang.ref.WeakReference;

import nl.jalnedex.core.interfaces.ActionBarFragmentListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Abstract callback with extra option to halt all responses after initial
 * request has been canceled.
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    private boolean                    isCanceled   = false;
    private boolean                    hasFragment  = false;
    private boolean                    showProgress = false;
    private WeakReference<Fragment>    fragment;

    /**
     * Without a fragment, only cancel() stops responses from being delivered.
     */
    public CancelableCallback() {
        // nothing
    }

    /**
     * Turns the progress indicator on at once, while the fragment is still strongly held by the
     * caller.
     */
    public CancelableCallback(Fragment fragment, boolean showProgress) {
        if ( fragment != null ) {
            this.hasFragment  = true;
            this.fragment     = new WeakReference<Fragment>(fragment);
            this.showProgress = showProgress;

            if ( showProgress ) {
                setActionBarProgress(true);
            }
        }
    }

    @Override
    public void success(T t, Response response) {
        // After cancel or fragment detach the response is dropped silently, with neither onSuccess
        // nor onFailure called; a null body is still passed on.
        if ( isOk() ) {
            onSuccess(t, response);
        }

    }

    @Override
    public void failure(RetrofitError error) {
        if ( isOk() ) {
            onFailure(error);
        }
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);

    /**
     * Check if the callback should return valid responses.
     * If the fragment that initiated the callback is gone or no longer added
     * no responses should be given.
     *
     * @return true = response is valid
     */
    private boolean isOk() {
        boolean isOk = true;

        if ( isCanceled ) {
            isOk = false;
        } else if  ( hasFragment ) {
            // Progress is switched off here, and only when the fragment is still reachable,
            // because setActionBarProgress dereferences it.
            if ( fragment != null && fragment.get() != null && fragment.get().isAdded() ) {
                if ( showProgress ) {
                    setActionBarProgress(false);
                }
            } else {
                isOk = false;
            }
        }

        return isOk;
    }

    private void setActionBarProgress(boolean show) {
        // Callers must make sure the fragment is still referenced.
        Activity activity = fragment.get().getActivity();

        if ( activity != null && activity instanceof ActionBarFragmentListener ) {
            ActionBarFragmentListener actionBarFragment = (ActionBarFragmentListener) activity;
            actionBarFragment.setProgressIndicator(show);
        }
    }

    /**
     * Cancel this callback.
     *
     * All callback methods will return nothing
     */
    public void cancel() {
        // Never reset, so a cancelled callback stays silent for good.
        isCanceled = true;

        if ( showProgress ) {
            setActionBarProgress(false);
        }
    }

}
