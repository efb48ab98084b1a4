/*
 * Static wrapper around one Google Analytics tracker that sends events, sets screen names and
 * reports activity start and stop. init creates the GoogleAnalytics instance and a tracker from
 * R.xml.analytics. Every other public method dereferences those two static fields, so init must
 * run first; otherwise the call throws a NullPointerException. Events go through the two sendEvent
 * overloads, which log the category, action and label and then send one event hit. The button and
 * profile helpers only fix the category and action.
 */
package nl.jalnedex.core.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import nl.jalnedex.core.R;

public class AnalyticsWrapper {

    /**
     * Both stay null until init assigns them; no other code here sets them.
     */
    private static GoogleAnalytics _instance;
    private static Tracker _tracker;
    /**
     * Caches screen names by fragment canonical class name. getFragmentName fills it, and nothing
     * here removes entries.
     */
    private static Map<String, String> fragmentNameMap = new HashMap<String, String>();

    public static void sendButtonPressEvent(String label) {
        sendEvent("ui_action", "button_press", label);
    }

    /**
     * Same as the overload above, but the hit also carries a numeric value; the one-argument forms
     * send no value.
     */
    public static void sendButtonPressEvent(String label, Long value) {
        sendEvent("ui_action", "button_press", label, value);
    }

    public static void sendProfielEvent(String label) {
        sendEvent("profiel", "event", label);
    }

    public static void sendProfielEvent(String label, Long value) {
        sendEvent("profiel", "event", label, value);
    }

    /**
     * Must be called before any other method here. Calling it again replaces both the instance and
     * the tracker.
     */
    public static void init(Context context) {
        _instance = GoogleAnalytics.getInstance(context);
        _tracker = _instance.newTracker(R.xml.analytics);
    }

    public static void sendEvent(String category, String action, String label) {
        Log.i("analytics","Track event called. Category: "+ category + ", action: "+ action +", label: "+ label);
        // The hit goes out with whatever screen name startFragment last set on the tracker.
        _tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void sendEvent(String category, String action, String label, Long value) {
        Log.i("analytics", "Track event called. Category: "+ category + ", action: "+ action +", label: "+ label + ", value: "+value);
        _tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    public static void activityStart(Activity activity)
    {
        _instance.reportActivityStart(activity);
    }

    public static void activityStop(Activity activity)
    {
        _instance.reportActivityStop(activity);
    }

    private static void fragmentStart(Fragment baseFragment) {
        _tracker.setScreenName(getFragmentName(baseFragment));
    }

    /**
     * Only screenName is used; the fragment argument is not read. The name sticks to every later
     * hit until another call replaces it.
     */
    public static void startFragment(android.support.v4.app.Fragment baseFragment, String screenName){
        _tracker.setScreenName(screenName);
    }

    public static void startFragment(android.app.Fragment fragment, String screenName) {
        _tracker.setScreenName(screenName);
    }

    /**
     * Looks up the class name as a key in ParameterLoader and falls back to the class name itself.
     * For example, a class a.b.HomeFragment with no entry yields "a.b.HomeFragment". The resolved
     * name is cached, so the loader is consulted once per class.
     */
    private static String getFragmentName(android.support.v4.app.Fragment fragment) {
        ParameterLoader parameters = new ParameterLoader(fragment.getActivity());
        String naam;
        String key = fragment.getClass().getCanonicalName();
        if (fragmentNameMap.containsKey(key)) {
            naam = fragmentNameMap.get(key);
        }
        else {
            naam = parameters.getString(key);
            // A missing entry is cached as the raw class name too. An entry that appears later is
            // then never read.
            if (naam == null)
                naam = key;
            fragmentNameMap.put(key, naam);
            Log.i("Analytics", "Start fragment: " + naam);
        }
        return naam;
    }
}
