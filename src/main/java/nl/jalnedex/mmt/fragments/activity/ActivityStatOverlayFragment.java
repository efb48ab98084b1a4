/*
 * Shows an overlay of running time, distance and speed, bound one-way to the hosting activity's
 * view model, which slides in from the right. The view starts translated by the full screen width,
 * and setTranslationX moves it left by the pixel offset it is given. The width is read again after
 * a configuration change, so later offsets are measured against the new screen width.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bindroid.BindingMode;
import com.bindroid.converters.ToStringConverter;
import com.bindroid.ui.UiBinder;

import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivityActivity;
import nl.jalnedex.mmt.ui.converters.TimeConverter;
import nl.jalnedex.mmt.util.ScreenDimensions;
import nl.jalnedex.mmt.viewmodels.ActivityViewModel;

public class ActivityStatOverlayFragment extends Fragment {

    private ActivityViewModel mViewModel;
    private Context mContext;
    private MmtApplication mApp;

    private View mOverlayView;
    private int mScreenWidth;

    @Override
    public void onAttach(Activity activity) {
        // The host must be an ActivityActivity, or this cast throws; its view model is needed by
        // the bindings made in onCreateView.
        mViewModel = ((ActivityActivity) activity).getViewModel();
        mContext = activity;
        mApp = (MmtApplication) activity.getApplication();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mOverlayView = inflater.inflate(R.layout.activity_display_overlay_stats, container, false);
        mScreenWidth = ScreenDimensions.getScreenSize(mContext).x;

        // Start fully off-screen to the right
        mOverlayView.setTranslationX(mScreenWidth);

        // One-way bindings push view-model changes into the labels only. The unit converters
        // format the unit into the localized label, so a unit of km shows as the distance label
        // followed by " (km)".
        UiBinder.bind(mOverlayView, R.id.lblOverlayTime, "Text", mViewModel.mDataViewModel, "RunningTime",
                BindingMode.ONE_WAY, new TimeConverter(mApp));
        UiBinder.bind(mOverlayView, R.id.lblOverlayDistance, "Text", mViewModel.mDataViewModel, "Distance",
                BindingMode.ONE_WAY);
        UiBinder.bind(mOverlayView, R.id.lblOverlayDistanceUnit, "Text", mViewModel.mDataViewModel, "DistanceUnit",
                BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.activity_shared_distance_label) + " (%s)"));
        UiBinder.bind(mOverlayView, R.id.lblOverlaySpeed, "Text", mViewModel.mDataViewModel, "Speed",
                BindingMode.ONE_WAY);
        UiBinder.bind(mOverlayView, R.id.lblOverlaySpeedUnit, "Text", mViewModel.mDataViewModel, "SpeedUnit",
                BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.activity_shared_speed_label) + " (%s)"));

        return mOverlayView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mScreenWidth = ScreenDimensions.getScreenSize(mContext).x;
    }

    /**
     * An offset of 0 keeps the overlay just off-screen and an offset equal to the screen width
     * places it fully in view: with width 1080 and offset 540 it sits at 540, half visible. Calls
     * before onCreateView do nothing.
     */
    public void setTranslationX(int positionOffsetPixels) {
        if (mOverlayView != null)
            mOverlayView.setTranslationX(mScreenWidth - positionOffsetPixels);
    }
}
