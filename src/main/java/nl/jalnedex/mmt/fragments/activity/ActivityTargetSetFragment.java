/*
 * Lets the user choose the values for one kind of training goal and saves them on the app's
 * registration. The goal number passed in the arguments decides which panels are visible.
 * Distance, speed and target time are linked: an edit to the distance recomputes the speed from
 * the stored time, a speed edit recomputes the time for goal 0, and the time dialog sets the time
 * and then recomputes the speed. For goal 7, tiles near a coarse location load into a spinner, and
 * saving fetches the chosen tile's stand before the host activity closes. Other goals hand control
 * back through the fragment and subscription listeners.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.HardloopspelTegelModel;
import nl.jalnedex.core.gis.CoarseLocationGuesser;
import nl.jalnedex.core.math.MathUtils;
import nl.jalnedex.core.ui.controls.NumberPicker;
import nl.jalnedex.core.ui.controls.SpinnerWithLoadingIndicator;
import nl.jalnedex.core.ui.controls.TimeWithSecondsPicker;
import nl.jalnedex.core.util.AnalyticsWrapper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivitySubscriptionManager;
import nl.jalnedex.mmt.interfaces.ActivitySetupListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;
import nl.jalnedex.mmt.ui.DialogHelpers;
import nl.jalnedex.mmt.ui.adapters.TegelArrayAdapter;

public class ActivityTargetSetFragment extends Fragment {

	/**
	 * Goal number read from the arguments. Goals 0 to 4, 6 and 7 each show their own panels, and
	 * any other value leaves every goal panel hidden.
	 */
	private int _doel;
	private NumberPicker txtAfstand;
	private NumberPicker txtSnelheid;
	private NumberPicker txtKcal;
	private TextView labelZonegrenzen;
	/**
	 * One-based zone number taken from the zone spinner. It stays 0 until the spinner reports a
	 * selection.
	 */
	private int _hartslagzone;
	/**
	 * Target duration in whole seconds. It is shared by the time button, the time dialog, the
	 * speed derivation and saveDoel.
	 */
	private int _streefTijd;
	private TextView lblSetTargetDistanceUnit;
	private TextView lblSetTargetSpeedUnit;
	private SpinnerWithLoadingIndicator spinnerTegels;
	// -1 until a tile is loaded and selected
	private int _hardloopspelTegelId = -1;
	private String _hardloopspelTegelNaam;	

	private MmtApplication app;

	// Panels
	private View panelAfstand;
	private View panelTijd;
	private View panelSnelheid;
	private View panelKcal;
	private View panelHartslag;
	private View panelPlusOnly;
	private View panelHardloopspel;

	private Button btnDuur;
	public static final int REQUEST_SELECTEER_TIJD = 1;
	private Button btnOpslaan;

	public static final int REQUEST_PLUS = 2;
	/**
	 * Argument key under which newInstance stores the goal and onCreateView reads it back.
	 */
	private static final String SELECTED_TARGET = "SelectedTarget";

	private FragmentListener mFragmentListener;
	private ActivitySetupListener mSetupListener;
    
    /**
     * Passes the goal through the arguments bundle rather than a constructor, because the
     * framework recreates fragments with the no-argument constructor and keeps only the arguments.
     */
    public static ActivityTargetSetFragment newInstance(int selectedDoel) {
    	ActivityTargetSetFragment fragment = new ActivityTargetSetFragment();
        Bundle args = new Bundle();
        args.putInt(SELECTED_TARGET, selectedDoel);
        fragment.setArguments(args);
        return fragment;
    }
    
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		// The host activity must implement both ActivitySetupListener and FragmentListener, or
		// these casts throw ClassCastException during attach.
		mSetupListener = (ActivitySetupListener)activity;
        mFragmentListener = (FragmentListener)activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_set_target_fragment, container, false);		
		Bundle arguments = this.getArguments();
		// Without arguments, the goal keeps its field default of 0, which shows distance, time and
		// speed.
		if(arguments != null){
			_doel = arguments.getInt(SELECTED_TARGET);
		}

		app = (MmtApplication)getActivity().getApplication();

		// Panels
		panelAfstand = v.findViewById(R.id.panelAfstand);
		panelTijd = v.findViewById(R.id.panelTijd);
		panelSnelheid = v.findViewById(R.id.panelSnelheid);
		panelKcal = v.findViewById(R.id.panelKcal);
		panelHartslag = v.findViewById(R.id.panelHartslag);
		panelHardloopspel = v.findViewById(R.id.panelHardloopspel);

		// Fields
		txtAfstand = (NumberPicker)v.findViewById(R.id.txtAfstand);
		txtKcal = (NumberPicker)v.findViewById(R.id.txtKcal);
		txtSnelheid = (NumberPicker)v.findViewById(R.id.txtSnelheid);
		btnDuur = (Button)v.findViewById(R.id.btnDuur);
		labelZonegrenzen = (TextView)v.findViewById(R.id.labelZonegrenzen);
		spinnerTegels = (SpinnerWithLoadingIndicator)v.findViewById(R.id.spinnerTegel);
		lblSetTargetDistanceUnit = (TextView)v.findViewById(R.id.lblSetTargetDistanceUnit);
		lblSetTargetSpeedUnit = (TextView)v.findViewById(R.id.lblSetTargetSpeedUnit);
		// The labels follow the metric setting, while the pickers themselves hold plain numbers in
		// that unit.
		lblSetTargetDistanceUnit.setText(app.getSettings().speedUnitIsMetric() ? getString(R.string.kilometers_short) : getString(R.string.miles_short));
		lblSetTargetSpeedUnit.setText(app.getSettings().speedUnitIsMetric() ? getString(R.string.speed_metric) : getString(R.string.speed_imperial));
		txtAfstand.setAllowDecimalSeparator(true);
		txtKcal.setAllowDecimalSeparator(false);
		txtKcal.setValue(100);
		txtSnelheid.setAllowDecimalSeparator(true);

		btnDuur.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				showTimePicker();			
			}
		});

		panelPlusOnly = v.findViewById(R.id.panelPlusOnly);
		btnOpslaan = (Button)v.findViewById(R.id.btnOpslaan);
		btnOpslaan.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View v) {
				AnalyticsWrapper.sendButtonPressEvent("doel_simpel_submit_" + _doel);
				saveDoel();
			}
		});

		// This text stays in place until tiles load or loading text replaces it, so with no known
		// location it keeps saying a location is being searched.
		spinnerTegels.setText("Bezig met zoeken locatie...");
		spinnerTegels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The adapter's item id is taken as the tile id and narrowed from long to int.
				// This replaces the -1 that saveDoel checks for goal 7.
				_hardloopspelTegelId = (int)id;
				_hardloopspelTegelNaam = ((HardloopspelTegelModel.HardloopspelTegel)parent.getItemAtPosition(pos)).Naam;			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.			
			}
		});

		View btnPlus = v.findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				AnalyticsWrapper.sendButtonPressEvent("doel_simpel_plus_info");
				updatePlus();			
			}
		});

		// Calculations
		txtAfstand.getTextEditor().addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				updateSnelheid();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		// A speed edit recomputes the target time, but only for goal 0, where all three values are
		// visible.
		txtSnelheid.getTextEditor().addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				updateTijd();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		// Hartslagzone
		Spinner spinZone = (Spinner)v.findViewById(R.id.spinZone);
		spinZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Spinner positions are zero-based while zones start at 1, so position 0 becomes
				// zone 1.
				_hartslagzone = pos+1;
				showHartslaggrenzen();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});

		ArrayAdapter<CharSequence> zoneAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.doel_hartslagzones_names, R.layout.shared_spinner_dropdown);
		zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
        spinZone.setAdapter(zoneAdapter);

        // Runs before any zone is selected, so the zone is still 0 and the label starts empty.
        showHartslaggrenzen();
		showDoelInstellingen(_doel);

		// Decides whether the save button or the plus panel is visible before any defaults are
		// filled in.
		updatePlusState();

		// Default streeftijd
		_streefTijd = 6 * 60;

		int snelheid = 10;
		float afstand = 1;
		// Activiteit 2: other defaults
		if (app.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) {
			_streefTijd = 30 * 60;
			snelheid = 30;
			afstand = 15;
		}

		// A registration with a known distance overrides the defaults. It is shown in the unit of
		// the distance field, so 5500 m shows as 5.5 km. The time uses the 5500 m at the default
		// speed.
		if (app.getRunData().hasInschrijving() && app.getRunData().getInschrijving().AfstandInMeters > 0) {
			// For imperial units, 8046.72 m divided by 1609.344 shows as 5 miles.
			afstand = app.getRunData().getInschrijving().AfstandInMeters / (app.getSettings().speedUnitIsMetric() ? 1000f : 1609.344f);
			_streefTijd = MathUtils.round(RunData.calculateTimeFromDistanceAndSpeed(app.getRunData().getInschrijving().AfstandInMeters, snelheid));

		}
		// Distance first: its watcher derives the speed from the target time, so the time that goal
		// 0 then recomputes from distance and speed stays the same.
		txtAfstand.setValue(afstand);
		txtSnelheid.setValue(snelheid);
		// Sets the button text after both values are in place, since updateTijd only refreshes it
		// for goal 0.
		btnDuur.setText(app.getRunData().getFormatter().secondesToDisplay(_streefTijd, false));
		return v;
	}	
    
    /**
     * Hides every goal panel first and then shows only the ones for the given goal, so a second
     * call never leaves earlier panels visible. Goal 7 also starts loading tiles, but only while
     * the spinner has none loaded.
     */
    public void showDoelInstellingen(int doel) {
		panelAfstand.setVisibility(View.GONE);
		panelTijd.setVisibility(View.GONE);
		panelSnelheid.setVisibility(View.GONE);
		panelKcal.setVisibility(View.GONE);
		panelHartslag.setVisibility(View.GONE);
		panelHardloopspel.setVisibility(View.GONE);

		if (doel == 0) {
			panelAfstand.setVisibility(View.VISIBLE);
			panelTijd.setVisibility(View.VISIBLE);
			panelSnelheid.setVisibility(View.VISIBLE);
		} else if (doel == 1) {
			panelAfstand.setVisibility(View.VISIBLE);
		} else if (doel == 2) {
			panelTijd.setVisibility(View.VISIBLE);
		} else if (doel == 3) {
			panelSnelheid.setVisibility(View.VISIBLE);
		} else if (doel == 4) {
			panelKcal.setVisibility(View.VISIBLE);
		} else if (doel == 6) {
			panelHartslag.setVisibility(View.VISIBLE);
		} else if (doel == 7) {
			panelHardloopspel.setVisibility(View.VISIBLE);

			if (!spinnerTegels.isLoaded()) {
				loadHardloopspelTegels();
			}
		}		
	}

	/**
	 * Builds the label from the saved zone lower bounds. A zone ends one beat below the next
	 * zone's lower bound, so with lower bounds 120 and 140, zone 1 reads "120 - 139". Zone 5 ends
	 * at the maximum heart rate. Without a lower bound for the chosen zone, the label is empty.
	 */
	private void showHartslaggrenzen() {
		String grenzen = "";
		if (_hartslagzone == 1 && app.getSettings().getHartslagzone1Lower() != null) {
			grenzen = app.getSettings().getHartslagzone1Lower() + " - " + (app.getSettings().getHartslagzone2Lower() - 1);
		}

		if (_hartslagzone == 2 && app.getSettings().getHartslagzone2Lower() != null) {
			grenzen = app.getSettings().getHartslagzone2Lower() + " - " + (app.getSettings().getHartslagzone3Lower() - 1);
		}

		if (_hartslagzone == 3 && app.getSettings().getHartslagzone3Lower() != null) {
			grenzen = app.getSettings().getHartslagzone3Lower() + " - " + (app.getSettings().getHartslagzone4Lower() - 1);	
		}

		if (_hartslagzone == 4 && app.getSettings().getHartslagzone4Lower() != null) {
			grenzen = app.getSettings().getHartslagzone4Lower() + " - " + (app.getSettings().getHartslagzone5Lower() - 1);
		}

		if (_hartslagzone == 5 && app.getSettings().getHartslagzone5Lower() != null) {
			grenzen = app.getSettings().getHartslagzone5Lower() + " - " + app.getSettings().getMaxHartslag();
		}

		labelZonegrenzen.setText(grenzen);
	}

	/**
	 * Receives the nearby tiles and fills the spinner with a copy of the list. The spinner's
	 * selection callback then sets the tile id and name.
	 */
	final TypedRunnable<HardloopspelTegelModel> onCompletionRunnable = new TypedRunnable<HardloopspelTegelModel>() {
		@Override
		public void runWithResult(HardloopspelTegelModel tegelModel) {
			// A fragment left before the tiles arrive has no activity to show them in.
			if (getActivity() == null) return;
			ArrayList<HardloopspelTegelModel.HardloopspelTegel> tegels = new ArrayList<HardloopspelTegelModel.HardloopspelTegel>(tegelModel.Tegels);
			TegelArrayAdapter tegelAdapter = new TegelArrayAdapter(getActivity(), tegels, R.layout.shared_spinner_dropdown);
			spinnerTegels.loadSpinnerData(tegelAdapter, 0);
		}
	};

	/**
	 * Used only for goal 7 after saving. It loads the tile stand and closes the host activity with
	 * RESULT_OK, unless the fragment was left before the stand arrived.
	 */
	final TypedRunnable<HardloopspelTegelModel> onCompletionRunnableTegelStand = new TypedRunnable<HardloopspelTegelModel>() {		
		@Override
		public void runWithResult(HardloopspelTegelModel tegelModel) {
			// The stand is handed to the manager before the activity check, so it is kept even
			// when the fragment has already been left.
			app.getHardloopspelManager().loadTegelstand(tegelModel);
			if (getActivity() == null) return;
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	};

	/**
	 * Serves both the tile list and the tile stand requests. After a failed stand request the host
	 * activity stays open and only the dialog shows.
	 */
	final TypedRunnable<Exception> onErrorRunnable = new TypedRunnable<Exception>() {
		@Override
		public void runWithResult(Exception ex) {
			if (getActivity() != null) DialogHelpers.showGeenInternet(getActivity());		}
	};


	/**
	 * Methode die de tegels in de buurt van de huidige locatie opzoekt voor een
	 * doel-hardloopspel, of GPS-tracking start als er nog geen locatie is.
	 */
	protected void loadHardloopspelTegels() {		
		// Hexagon loading starts in the background every time, whether or not a location is known
		// yet.
		app.getHardloopspelManager().startLoadingHexagonsInBackground();
		CoarseLocationGuesser locationGuesser = new CoarseLocationGuesser();
		Location location = locationGuesser.getCoarseLocation(getActivity());

		// With no coarse location, only GPS tracking starts and no tiles are requested. The
		// spinner stays unloaded, so a later call to showDoelInstellingen for goal 7 tries again.
		if (location == null) {
			Log.i("InfoMapActivity", "Zoeken naar locatie...");
			app.startGpsTracking(getActivity());

			if (app.getLocationManager() != null) {
			}
		} else {
			Log.i("InfoMapActivity", "Loading from current location");
			spinnerTegels.setText("Bezig met laden tegels...");
			ApiClient api = new ApiClient(app);
			api.GetHardloopspelTegelsNabij(location.getLatitude(), location.getLongitude(), onCompletionRunnable, onErrorRunnable);
		}
	}

	/**
	 * Goal 7 needs a selected tile, and the id stays -1 until the spinner reports one. Every other
	 * goal saves without any checks.
	 */
	protected void saveDoel() {
		if (_doel == 7 && _hardloopspelTegelId == -1) {
			DialogHelpers.showMessagebox(getActivity(), "Selecteer tegel", "Selecteer je doeltegel.");
		} else {

			// Reuses the current registration when there is one, so fields this screen does not
			// set are kept. All goal fields are written whatever the goal, and setDoel records
			// which one applies.
			Inschrijving inschrijving = app.getRunData().getInschrijving();
			if (inschrijving == null) inschrijving = new Inschrijving();

			inschrijving.StreeftijdInSecondes = _streefTijd;

			// Converts the picker's unit to whole meters. For example, 3.1 miles times 1609.344 is
			// 4988.97, which rounds to 4989.
			inschrijving.AfstandInMeters = app.getSettings().speedUnitIsMetric() ? MathUtils.round(txtAfstand.getValue()*1000f) : MathUtils.round(txtAfstand.getValue()*1609.344f);
			inschrijving.DoelKcal = MathUtils.round(txtKcal.getValue());			
			// The speed is stored in metric units. For example, 6 per hour imperial is saved as
			// about 9.66.
			inschrijving.DoelSnelheid = app.getSettings().speedUnitIsMetric() ? txtSnelheid.getValue() : txtSnelheid.getValue()*1.6093439f;
			inschrijving.DoelHartslagZone = _hartslagzone;
			inschrijving.DoelHardloopspelTegelId = _hardloopspelTegelId;
			inschrijving.DoelHardloopspelTegel = _hardloopspelTegelNaam;
			inschrijving.DoelHardloopspelFixedTegelId = true;

			inschrijving.setDoel(_doel);
			// The registration is set only after the run data is reset.
			app.getRunData().reset();
			app.getRunData().setInschrijving(inschrijving);

			// Goal 7 waits for the tile stand, and its callback closes the activity. The other
			// goals remove this fragment straight away and announce that training can be prepared.
			if(_doel == 7) {
				ApiClient api = new ApiClient(app);
				api.GetHardloopspelTegelStand(_hardloopspelTegelId, onCompletionRunnableTegelStand, onErrorRunnable);
			}
			else {
				mFragmentListener.removeFragment(this, REQUEST_PLUS);
            	ActivitySubscriptionManager.getInstance().notifyPrepareTraining();
			}		
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the distance field's window token, which is the window this fragment's views share.
		imm.hideSoftInputFromWindow(txtAfstand.getWindowToken(), 0);
	}

	protected void showTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final TimeWithSecondsPicker timepicker = new TimeWithSecondsPicker(getActivity(), null);

		Calendar cal = Calendar.getInstance();
		// Only hour, minute and second carry meaning on the fixed date. For example, 3725 seconds
		// splits into 1, 2 and 5.
		cal.set(2012, 0, 1, _streefTijd / 3600, (_streefTijd / 60) % 60, _streefTijd % 60);
		timepicker.setCalender(cal);

		builder.setView(timepicker);

		builder.setTitle(app.getString(R.string.activity_target_change_time_dialog_title));
		builder.setCancelable(true);
		builder.setPositiveButton(app.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				Calendar cal = timepicker.getCalendar();
				// Reads the picked time back as seconds, so 1 hour 2 minutes 5 seconds gives 3725.
				// The speed is then recomputed from it.
				_streefTijd = (cal.get(Calendar.HOUR_OF_DAY) * 3600 +
					cal.get(Calendar.MINUTE) * 60 +
					cal.get(Calendar.SECOND));
				btnDuur.setText(app.getRunData().getFormatter().secondesToDisplay(_streefTijd, false));
				updateSnelheid();			

				hideKeyboard();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(app.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {			
				hideKeyboard();
				dialog.dismiss();
			}
		});		
		builder.show();
	}

	protected void updateSnelheid() {
		// The distance goes in multiplied by 1000 together with the time in seconds. The speed is
		// rounded to two decimals before it is shown.
		float speed = RunData.calculateSpeed(txtAfstand.getValue()*1000.0f, _streefTijd);					
		txtSnelheid.setValue((float)MathUtils.roundWithDecimals(speed, 2));
	}

	protected void updateTijd() {	
		// Only goal 0 lets the time follow distance and speed. In other goals a speed change
		// leaves the picked time as it is.
		if (_doel == 0) {			
			_streefTijd = MathUtils.round(RunData.calculateTimeFromDistanceAndSpeed(txtAfstand.getValue() * 1000.0f, txtSnelheid.getValue()));
			btnDuur.setText(app.getRunData().getFormatter().secondesToDisplay(_streefTijd, false));					
		}
	}

	protected void updatePlus() {
	}	

	/**
	 * The save button is shown exactly when the plus panel is hidden. Since allowSimpelDoel
	 * returns true, save is always visible and the plus panel is always hidden.
	 */
	public void updatePlusState() {
		panelPlusOnly.setVisibility(allowSimpelDoel() ? View.GONE : View.VISIBLE);
		btnOpslaan.setVisibility(panelPlusOnly.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);		
	}

    
	public boolean allowSimpelDoel() {
		return true;
	}
}
