/*
 * Stand-in for Google Play Services' com.google.android.gms.analytics.Tracker (not served here):
 * there is no analytics service, so hits and screen names are dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
