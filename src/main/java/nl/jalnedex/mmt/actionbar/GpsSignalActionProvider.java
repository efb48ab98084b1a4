/*
 * Shows GPS signal strength as an action-bar item whose view switcher flips between a searching
 * progress view and a row of five bars, lit up to the current strength. The provider subscribes
 * itself to the ActivitySubscriptionManager when it is constructed, and updateGpsSignal drives
 * every visual change; the other listener callbacks do nothing. onCreateActionView has to run
 * first, because it inflates and caches the views that updateGpsSignal writes to. Tapping the item
 * opens the system settings screen.
 */
package nl.jalnedex.mmt.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.LocationManagerWrapper;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivitySubscriptionManager;
import nl.jalnedex.mmt.interfaces.ActivityActivityListener;

public class GpsSignalActionProvider extends ActionProvider implements ActivityActivityListener {
    private String TAG = "GPS";
    private final Context mContext;
    /**
     * Child indices inside the inflated ViewSwitcher: 0 is the searching progress view and 1 is
     * the bar indicator, matching the order of the children in the layout.
     */
    private static final int PROGRESS_VIEW = 0;
    private static final int INDICATOR_VIEW = 1;
    private ViewSwitcher viewSwitcher;
    protected View imgGpsBar1;
    protected View imgGpsBar2;
    protected View imgGpsBar3;
    protected View imgGpsBar4;
    protected View imgGpsBar5;
    private ProgressBar barGpsIndicator;
    // The switcher starts on child 0, the progress view.
    private boolean currentlyDisplayingLoading = true;

    /**
     * A single static intent, shared by every instance, that opens the general system settings
     * screen; onPerformDefaultAction starts it.
     */
    private static final Intent sSettingsIntent = new Intent(
            "android.settings.SETTINGS");

    public GpsSignalActionProvider(Context context) {
        super(context);
        mContext = context;
        // Every new instance registers itself with the shared hub, so the owner has to unsubscribe
        // instances it replaces, or stale providers go on receiving callbacks.
        ActivitySubscriptionManager.getInstance().subscribe(this);
    }

    @Override
    public View onCreateActionView() {
        // Inflated with no parent and cast straight to ViewSwitcher, so the layout's root must be
        // a ViewSwitcher or the cast throws.
        viewSwitcher = (ViewSwitcher) LayoutInflater.from(mContext).inflate(
                R.layout.activity_gps_signal, null);

        imgGpsBar1 = viewSwitcher.findViewById(R.id.imgGpsBar1);
        imgGpsBar2 = viewSwitcher.findViewById(R.id.imgGpsBar2);
        imgGpsBar3 = viewSwitcher.findViewById(R.id.imgGpsBar3);
        imgGpsBar4 = viewSwitcher.findViewById(R.id.imgGpsBar4);
        imgGpsBar5 = viewSwitcher.findViewById(R.id.imgGpsBar5);
        barGpsIndicator = (ProgressBar) viewSwitcher.findViewById(R.id.shared_gps_progress);


        return viewSwitcher;
    }

    @Override
    public boolean onPerformDefaultAction() {
        // Launch system settings
        mContext.startActivity(sSettingsIntent);
        // Returning true tells the framework the tap is handled, so no further default handling
        // runs.
        return true;
    }

    @Override
    public void updateGpsSignal(BaseApplication app) {

        // Without a location manager, or before the action bar has asked for the view, nothing is
        // touched, and the item keeps whatever it showed last.
        if (app.getLocationManager() != null && viewSwitcher != null) {

            // The strength is read once per update, so the view switch and the bar colours below
            // always agree on the same value.
            final int strength = app.getLocationManager().getGpsStrength();
            // switch between the searching indicator and the signal bars only when the state changes
            if ((currentlyDisplayingLoading && strength != LocationManagerWrapper.GPS_NONE) ||
                    (!currentlyDisplayingLoading && strength == LocationManagerWrapper.GPS_NONE)
                    ) {
                viewSwitcher.setDisplayedChild(strength == LocationManagerWrapper.GPS_NONE ? PROGRESS_VIEW : INDICATOR_VIEW);

            }

            // Recorded after the switch so the next call compares against what is actually on
            // screen.
            currentlyDisplayingLoading = (strength == LocationManagerWrapper.GPS_NONE);

            // Both drawables are fetched again on every update and shared among all bars that take
            // them.
            Drawable shape_gps_on = app.getResources().getDrawable(R.drawable.shape_gps_on);
            Drawable shape_gps_off = app.getResources().getDrawable(R.drawable.shape_gps_off);

            // All five bars are reset to off first, so a drop in strength clears bars lit earlier;
            // for example, going from 4 to 2 turns bars 3 and 4 back off.
            imgGpsBar1.setBackgroundDrawable(shape_gps_off);

            imgGpsBar2.setBackgroundDrawable(shape_gps_off);

            imgGpsBar3.setBackgroundDrawable(shape_gps_off);

            imgGpsBar4.setBackgroundDrawable(shape_gps_off);

            imgGpsBar5.setBackgroundDrawable(shape_gps_off);

            // The thresholds are cumulative: strength 3 lights bars 1 to 3, anything from 5
            // upwards lights all five, and anything below 1 leaves every bar off.
            if (strength >= 1) {
                imgGpsBar1.setBackgroundDrawable(shape_gps_on);
            }
            if (strength >= 2) {
                imgGpsBar2.setBackgroundDrawable(shape_gps_on);
            }
            if (strength >= 3) {
                imgGpsBar3.setBackgroundDrawable(shape_gps_on);
            }
            if (strength >= 4) {
                imgGpsBar4.setBackgroundDrawable(shape_gps_on);
            }
            if (strength >= 5) {
                imgGpsBar5.setBackgroundDrawable(shape_gps_on);
            }
        }

    }

    /**
     * The remaining listener callbacks are empty, because this provider reacts only to GPS
     * strength updates.
     */
    @Override
    public void updateDisplay() {

    }

    @Override
    public void onStatusMessageChanged() {

    }

    @Override
    public void onSignalReceived(Location l) {

    }

    @Override
    public void locationChanged(Location l) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void updateLiveTab() {

    }

    @Override
    public void pushTestData(Activity activity, String data) {

    }

    @Override
    public void clearAndRemoveAllSessionData() {

    }

    @Override
    public void prepareTraining() {

    }

    @Override
    public void createMapPin(IntervalBucket bucket) {

    }
}
