/*
 * Lets the user edit the duration and distance of a finished activity. It uses the
 * ActivitySaveViewModel handed over through setViewModel, which must happen before the view is
 * created. The duration button is bound to EditTime, the distance picker to EditDistanceInMeters
 * through DistanceConverter, and the done button to the edit-save command. A listener on that
 * command returns to the previous screen after it runs. Each view's listener is registered in
 * onCreateView and removed in onDestroyView.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bindroid.BindingMode;
import com.bindroid.ui.UiBinder;

import nl.jalnedex.bindroid.commands.CommandBinder;
import nl.jalnedex.bindroid.commands.CommandListener;
import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.ui.controls.NumberPicker;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.ui.converters.DistanceConverter;
import nl.jalnedex.mmt.ui.propertyBinders.NumberPickerValueProperty;
import nl.jalnedex.mmt.viewmodels.ActivitySaveViewModel;

// To be opened when the user wants to edit the time or distance of the activity
public class ActivitySaveTimeEditFragment extends BaseFragment {

    private MmtApplication mApp;
    private ActivitySaveViewModel mViewModel;
    private NumberPicker mNumberPickerAfstand;
    /**
     * The listener is kept so the same instance can be removed in onDestroyView.
     */
    private CommandListener mSaveChangesListener;

    public ActivitySaveTimeEditFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApp = (MmtApplication) activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking part in the options menu lets onCreateOptionsMenu run, where the menu is cleared.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Made anew by the system (after a rotation) it has no view model: back to the save screen.
        if (mViewModel == null) {
            getFragmentManager().popBackStack();
            return null;
        }
        View v = inflater.inflate(R.layout.activity_save_activity_dialog_time, container, false);

        TextView lblEenheid = (TextView)v.findViewById(R.id.lblEenheid);
        // Metric cycling shows kilometres, other metric activities show meters, and imperial
        // always shows miles.
        if (mApp.getSettings().speedUnitIsMetric()) {
            lblEenheid.setText((mApp.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) ? getString(R.string.kilometers_short) : getString(R.string.meters_short));
        }else {
            lblEenheid.setText(getString(R.string.miles_short));
        }

        mNumberPickerAfstand = (NumberPicker) v.findViewById(R.id.txtEditDistance);
        // Decimals are allowed only when the unit is kilometres or miles; metric running is
        // entered in whole meters.
        mNumberPickerAfstand.setAllowDecimalSeparator(mApp.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN || !mApp.getSettings().speedUnitIsMetric());
        mNumberPickerAfstand.increment();

        // The done button runs the edit-save command, and the duration button runs the time-picker
        // command.
        CommandBinder.bind(v.findViewById(R.id.btnEditTimeDone), this.mViewModel.getEditSaveChangesCommand());
        CommandBinder.bind(v.findViewById(R.id.btnDuur), this.mViewModel.getTimePickerCommand());
        // After saving, this returns to the previous screen. The null check covers a detached
        // fragment. The listener of each view is removed with that view.
        mViewModel.getEditSaveChangesCommand().addCommandListener(mSaveChangesListener = new CommandListener() {
            @Override
            public void onAfterInvoke() {
                FragmentManager f = getFragmentManager();
                if (f != null)
                    f.popBackStack();
            }
        });

        // TWO_WAY: the duration button's text shows EditTime and writes back to it.
        UiBinder.bind(v, R.id.btnDuur, "Text", mViewModel.mDataViewModel, "EditTime", BindingMode.TWO_WAY);
        // DistanceConverter translates between the view model's distance in meters and the
        // picker's value.
        UiBinder.bind(new NumberPickerValueProperty((NumberPicker)v.findViewById(R.id.txtEditDistance)),
                mViewModel.mDataViewModel, "EditDistanceInMeters", BindingMode.TWO_WAY, new DistanceConverter(mApp));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mViewModel is null only when onCreateView returned early, and then no listener was
        // added.
        if (mViewModel != null) mViewModel.getEditSaveChangesCommand().removeCommandListener(mSaveChangesListener);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_save_edit_time);
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Every item already in the menu is removed, so this screen shows no option items; the
        // home button still reaches onOptionsItemSelected.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the same items as the save screen: edit-time opens a new edit screen with the
        // same view model, home goes back, and anything else is left unhandled.
        boolean handled = true;

        if (item.getItemId() == R.id.action_edit_time) {
            ActivitySaveTimeEditFragment frag = new ActivitySaveTimeEditFragment();
            frag.setViewModel(mViewModel);
            this.mFragmentListener.replaceFragment(R.id.activity_save_activity_container, frag);
        } else if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Must be called before the fragment's view is created, or onCreateView pops straight back.
     */
    public void setViewModel(ActivitySaveViewModel viewModel) {
        mViewModel = viewModel;
    }

}
