/*
 * Collects first-run preferences (unit system, speed or pace, gender, language and start number)
 * and sends them as one batch of profile updates when the terms are accepted. Radio-group changes
 * pass through onCheckedChanged to the select helpers, which write the app settings and queue an
 * update. The spinner and the text watcher queue updates directly. AddProfileUpdateToList keeps at
 * most one entry per field in UserProfileUpdatesList. onAttach must run before onCreateView,
 * because the click handler and setDefaultUi use mApp, mContext and mLoginListener.
 */
package nl.jalnedex.mmt.fragments.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.GenericModel;
import nl.jalnedex.core.api.models.UserProfileUpdate;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.interfaces.LoginListener;

/**
 * 
 * Shows a welcome screen.
 * 
 */
public class WelcomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /** Tag voor logging. */
    private final static String TAG = "WelcomeFragment";
    private MmtApplication mApp;
    private Context mContext;

    private Spinner languageSpinner;
    private String[] shortCodeArray;
    private ArrayAdapter<CharSequence> languageAdapter;
    private EditText bibTagText;
    private CheckBox checkboxTerms;
    private LoginListener mLoginListener = null;
    private ProgressBar welcomeProgressBar;
    /**
     * Pending updates for the server, at most one per field, ordered by when each field last
     * changed.
     */
    private List<UserProfileUpdate> UserProfileUpdatesList = new ArrayList<UserProfileUpdate>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // LoginListener.
        mLoginListener = (LoginListener)activity;
        mApp = (MmtApplication)activity.getApplication();
        mContext = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.onboarding_welcome_fragment, container, false);

        // SetClickHandlers
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.accept_terms_button) {

                    // An unchecked box only shows a toast, so the button stays enabled and the
                    // user can try again.
                    if (!checkboxTerms.isChecked()) {
                        Toast.makeText(mContext, R.string.onboarding_welcome_terms_required, Toast.LENGTH_SHORT).show();
                    } else {

                        // Disabling the button keeps a second tap from posting the list again
                        // while the request is running.
                        v.setEnabled(false);
                        welcomeProgressBar.setVisibility(View.VISIBLE);

                        // Werk profiel bij
                        ApiClient client = new ApiClient(mApp);
                        // The whole list is posted at once, so values changed several times are
                        // sent only in their latest form.
                        client.UpdateUserProfile(UserProfileUpdatesList, new TypedRunnable<GenericModel>() {
                            @Override
                            protected void runWithResult(GenericModel result) {

                                welcomeProgressBar.setVisibility(View.GONE);
                                Log.i(TAG, result.toString());

                                // Success and failure both end with onSetupFinished, so a failed
                                // post does not block onboarding; the error is only logged.
                                mLoginListener.onSetupFinished();
                            }
                        }, new TypedRunnable<Exception>() {
                            @Override
                            protected void runWithResult(Exception result) {

                                welcomeProgressBar.setVisibility(View.GONE);
                                Log.e(TAG, "Error tijdens posten welcome data.", result);
                                mLoginListener.onSetupFinished();
                            }
                        });
                    }
                }
            }
        };
        view.findViewById(R.id.accept_terms_button).setOnClickListener(onClickListener);

        // shortCodeArray is indexed by spinner position, so languages_values, languages_entries
        // and languages_lcid must have the same length and order.
        shortCodeArray = mApp.getResources().getStringArray(R.array.languages_values);
        welcomeProgressBar = (ProgressBar)view.findViewById(R.id.onboarding_welcome_progressbar);
        checkboxTerms = (CheckBox)view.findViewById(R.id.checkbox_terms_privacy);

        RadioGroup radioMeasurement = (RadioGroup)view.findViewById(R.id.radio_group_measurement);
        radioMeasurement.setOnCheckedChangeListener(this);

        RadioGroup radioSpeedOrPace = (RadioGroup)view.findViewById(R.id.radio_group_speed_or_pace);
        radioSpeedOrPace.setOnCheckedChangeListener(this);

        RadioGroup radioGender = (RadioGroup)view.findViewById(R.id.radio_group_gender);
        radioGender.setOnCheckedChangeListener(this);

        languageSpinner = (Spinner)view.findViewById(R.id.spinner_language);
        languageAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.languages_entries, R.layout.onboarding_welcome_spinner_item);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Update Locale naar de LCID van de gekozen taal
                int[] lcidArray = mApp.getResources().getIntArray(R.array.languages_lcid);
                // The LCID is turned into a string by concatenation, so an entry of 7 is sent as
                // "7". The locale short code for the same position goes to the settings.
                AddProfileUpdateToList(UserProfileUpdate.FIELD_LANGUAGE, lcidArray[position] + "");
                mApp.getSettings().setLocale(shortCodeArray[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bibTagText = (EditText)view.findViewById(R.id.bib_tag_text);
        bibTagText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, and each call replaces the start-number entry. The list
                // therefore holds the text as it was at the last keystroke; cleared text is queued
                // as an empty string.
                AddProfileUpdateToList(UserProfileUpdate.FIELD_START_NUMBER, s.toString());

            }
        });

        // This runs after the listeners are attached, so any check state that setDefaultUi
        // actually changes goes through onCheckedChanged and queues the stored defaults as
        // updates.
        setDefaultUi(view);

        return view;
    }

    private void setDefaultUi(View view) {

        // Metric
        if (mApp.getSettings().speedUnitIsMetric()) {
            ((RadioButton)view.findViewById(R.id.radio_metric)).setChecked(true);
        } else {
            ((RadioButton)view.findViewById(R.id.radio_imperial)).setChecked(true);
        }

        // Pace / Snelheid
        if (mApp.getSettings().showSnelheidInPace()) {
            ((RadioButton)view.findViewById(R.id.radio_pace)).setChecked(true);
        } else {
            ((RadioButton)view.findViewById(R.id.radio_speed)).setChecked(true);
        }

        // Taal
        List<String> list = Arrays.asList(shortCodeArray);
        // indexOf returns -1 when the stored locale is not one of the short codes, so the
        // selection depends on _locale matching an entry in languages_values.
        languageSpinner.setSelection(list.indexOf(mApp.getSettings()._locale));

    }

    /**
     * Gets the action bar title
     * 
     * @return The title of the action bar
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.onboarding_event_welcome_actionbar_title);
    }

    /**
     * Gets the action bar configuration
     * 
     * @return A integer which represents an action bar configuration
     */
    @Override
    public int getActionBarConfig() {
        return 2;
    }

    /*
     * Opslaan instellingen
     */

    private void selectGender(boolean isMan) {
        // Man 1 / Vrouw 2
        mApp.getSettings().setIsMan(isMan);
        // The gender is written to the local settings and is also queued as code "1" for man or
        // "2" for woman.
        AddProfileUpdateToList(UserProfileUpdate.FIELD_GENDER, isMan ? "1" : "2");
    }

    private void selectMeasurementUnit(boolean metric) {
        // Metric 1 / imperial 2
        mApp.getSettings().speedUnitIsMetric(metric);
        // Metric is queued as "1" and imperial as "2".
        AddProfileUpdateToList(UserProfileUpdate.FIELD_PREFERRED_UNIT, metric ? "1" : "2");
    }

    private void selectPaceOrSpeed(boolean pace) {
        // 1 snelheid / 2 pace
        mApp.getSettings().snelheidInPace(pace);
        // The mapping is reversed compared with the other helpers: pace is queued as "2" and speed
        // as "1".
        AddProfileUpdateToList(UserProfileUpdate.FIELD_SPEEDKIND, pace ? "2" : "1");
    }

    /**
     * Bewaar alleen de laatste update
     * 
     * @param field Fieldnaam
     * @param value Value voor Api
     */
    private void AddProfileUpdateToList(int field, String value) {

        // Any earlier entry for the same field is removed first, compared by int equality on
        // Field. For example, [gender "1", unit "1"] followed by a female selection becomes [unit
        // "1", gender "2"].
        Iterator<UserProfileUpdate> it = UserProfileUpdatesList.iterator();
        while (it.hasNext()) {

            UserProfileUpdate curr = it.next();
            if (curr.Field == field) {
                it.remove();
            }
        }

        // The new value is always appended, so the updated field moves to the end of the list.
        UserProfileUpdatesList.add(new UserProfileUpdate(field, value));
    }

    /**
     * This one listener serves all three radio groups, and the checked id alone picks the setting.
     * An id that matches no branch, such as -1 after a group is cleared, queues nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Metric / imperial
        if (checkedId == R.id.radio_metric) {
            selectMeasurementUnit(true);
        }
        if (checkedId == R.id.radio_imperial) {
            selectMeasurementUnit(false);
        }

        // Pace / speed
        if (checkedId == R.id.radio_speed) {
            selectPaceOrSpeed(false);
        }
        if (checkedId == R.id.radio_pace) {
            selectPaceOrSpeed(true);
        }

        // gender
        if (checkedId == R.id.radio_male) {
            selectGender(true);
        }
        if (checkedId == R.id.radio_female) {
            selectGender(false);
        }
    }
}
