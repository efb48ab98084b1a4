/*
 * Stand-in for Google Play Services' com.google.android.gms.analytics.GoogleAnalytics (not served
 * here): hands out trackers; nothing is reported anywhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker's settings (an XML resource) are not read: the tracker sends nothing. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /**
     * Does nothing here, while the library records the activity's start and stop for its automatic
     * screen reports.
     */
    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
