package nl.jalnedex.mmt.viewmodels;

import android.app.Activity;
import android.content.Context;

import nl.jalnedex.mmt.MmtApplication;

/**
 * mApp is set only by attach(). detach() clears mContext but leaves mApp in place.
 */
public abstract class BaseViewModel {

    protected MmtApplication mApp;
    protected Context mContext;

    public BaseViewModel() {
        // No context until attach() is called.
        this(null);
    }

    public BaseViewModel(Context context) {
        mContext = context;
    }

    /**
     * Attach the activity to the ViewModel
     *
     * @param context the activity to attach
     */
    public void attach(Activity context) {
        mContext = context;
        mApp = (MmtApplication) context.getApplication();
    }

    /**
     * Detaches the activity from the ViewModel
     */
    public void detach() {
        mContext = null;
    }

    public boolean isAttached() {
        return mContext != null;
    }

    /**
     * Gets a string from the resources
     *
     * @param resId the resource identifier
     * @return The string data associated with the resource, stripped of styled
     * text information, or null if the ViewModel is detached
     */
    public String getString(int resId) {

        // Returns null while detached, so callers such as setStatus can pass null through.
        if (!isAttached())
            return null;
        else
            return mContext.getString(resId);
    }
}
