/*
 * Save screen after a run. It binds the rating bar, gear spinner and two share toggles TWO_WAY to
 * an ActivitySaveViewModel it creates in onCreate, and binds the save and comments buttons to that
 * view model's commands. The gear list is loaded from the API asynchronously and padded with two
 * made-up entries. The selected gear id is written into the app's RunData. The edit-time menu item
 * opens ActivitySaveTimeEditFragment with the same view model.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.bindroid.BindingMode;
import com.bindroid.ui.CompoundButtonCheckedProperty;
import com.bindroid.ui.UiBinder;

import java.util.ArrayList;

import nl.jalnedex.bindroid.commands.CommandBinder;
import nl.jalnedex.bindroid.ui.AdapterViewSelectionProperty;
import nl.jalnedex.bindroid.ui.RatingBarProperty;
import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.GearModel;
import nl.jalnedex.core.ui.adapters.GearArrayAdapter;
import nl.jalnedex.core.ui.controls.SpinnerWithLoadingIndicator;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.ui.DialogHelpers;
import nl.jalnedex.mmt.viewmodels.ActivitySaveViewModel;

public class ActivitySaveFragment extends BaseFragment {

    /**
     * Request code passed to the manage-gear dialog, so the result of that request can be
     * recognized when it returns.
     */
    public static final int REQUEST_UITRUSTING_BEHEREN = 100;
    private ActivitySaveViewModel mViewModel;
    private SpinnerWithLoadingIndicator spinnerGear;
    private MmtApplication mApp;

    public ActivitySaveFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The view model is created, attached and created here, before onCreateView binds views to
        // it.
        mViewModel = new ActivitySaveViewModel(getActivity());
        mViewModel.attach(getActivity());
        mViewModel.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApp = (MmtApplication) activity.getApplication();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the edit-time and home items and false for anything else, so other
        // items go on to other handlers.
        boolean handled = true;

        if (item.getItemId() == R.id.action_edit_time) {
            ActivitySaveTimeEditFragment frag = new ActivitySaveTimeEditFragment();
            // The edit screen gets this same view model, so the time and distance it changes
            // belong to the data saved here.
            frag.setViewModel(mViewModel);
            this.mFragmentListener.replaceFragment(R.id.activity_save_activity_container, frag);
        } else if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else {
            handled = false;
        }

        return handled;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_save_activity_fragment, container, false);
        // TWO_WAY: a change on the rating bar updates Stars, and a change to Stars moves the bar.
        UiBinder.bind(new RatingBarProperty((RatingBar) v.findViewById(R.id.ratingEMI)), mViewModel.mDataViewModel, "Stars", BindingMode.TWO_WAY);

        Spinner spinnerUitrusting = ((SpinnerWithLoadingIndicator) v.findViewById(R.id.spinnerUitrusting)).getSpinner();
        // The inner Spinner of the loading control is bound, so the Gear property follows its
        // selection.
        UiBinder.bind(new AdapterViewSelectionProperty(spinnerUitrusting), mViewModel.mDataViewModel, "Gear", BindingMode.TWO_WAY);

        UiBinder.bind(new CompoundButtonCheckedProperty((CompoundButton) v.findViewById(R.id.activity_save_toggle_share_facebook)), mViewModel.mDataViewModel, "FacebookToggle", BindingMode.TWO_WAY);
        UiBinder.bind(new CompoundButtonCheckedProperty((CompoundButton) v.findViewById(R.id.activity_save_toggle_share_twitter)), mViewModel.mDataViewModel, "TwitterToggle", BindingMode.TWO_WAY);

        CommandBinder.bind(v.findViewById(R.id.btnOpslaan), this.mViewModel.getSaveCommand());
        CommandBinder.bind(v.findViewById(R.id.btnCommentaar), this.mViewModel.getCommentsCommand());

        spinnerGear = (SpinnerWithLoadingIndicator) v.findViewById(R.id.spinnerUitrusting);
        // An id of -1 is the trailing "add" entry made in loadUitrusting, and choosing it opens
        // the manage-gear dialog. Any other id, including 0 for the "select" placeholder, is
        // stored as the run's gear.
        spinnerGear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (id == -1) {
                    DialogHelpers.showBeheerUitrustingMelding(getActivity(), mApp, REQUEST_UITRUSTING_BEHEREN);
                } else {
                    mApp.getRunData().uitrustingId = (int) id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the run has no gear.
                mApp.getRunData().uitrustingId = null;
            }

        });

        loadUitrusting();

        return v;
    }


    /**
     * Gear is fetched asynchronously. The success callback checks isAdded because the fragment may
     * be detached when the reply arrives, and getResources would not work then.
     */
    private void loadUitrusting() {
        new ApiClient(mApp).UitrustingLaden(new TypedRunnable<GearModel>() {
            @Override
            protected void runWithResult(GearModel model) {
                if (isAdded()) {
                    String uitrustingNaam = getResources().getString(R.string.activity_save_gear).toLowerCase();

                    // The default flag is read before the placeholder is inserted, because
                    // afterwards index 0 is the placeholder.
                    boolean eersteIsDefault = model.MyGear.size() > 0 && model.MyGear.get(0).IsDefault;

                    // The list gains a placeholder with id 0 at the front and an "add" entry with
                    // id -1 at the end. With two gears where the first is default, the list is
                    // [select, g1, g2, add] and index 1 (g1) is preselected.
                    model.MyGear.add(0, createFakeUitrusting(model, 0, "- selecteer je " + uitrustingNaam + " -"));
                    model.MyGear.add(createFakeUitrusting(model, -1, "- voeg " + uitrustingNaam + " toe -"));

                    spinnerGear.loadSpinnerData(new GearArrayAdapter(getActivity(), new ArrayList<>(model.MyGear)), (eersteIsDefault) ? 1 : 0);
                }
            }
        }, new TypedRunnable<Exception>() {
            @Override
            protected void runWithResult(Exception result) {
                // When loading fails, the spinner shows the no-connection text instead of a list.
                spinnerGear.setText(mApp.getString(R.string.activity_save_no_connection));
            }
        });
    }

    /**
     * Builds a GearSummary as an inner instance of the given model, with only Id and Name set, for
     * entries that match no real gear.
     */
    public GearModel.GearSummary createFakeUitrusting(GearModel model, int id, String name) {
        GearModel.GearSummary geenUitrusting = model.new GearSummary();
        geenUitrusting.Id = id;
        geenUitrusting.Name = name;
        return geenUitrusting;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_save_well_done);
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }
}
