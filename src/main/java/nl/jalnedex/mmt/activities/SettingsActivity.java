package nl.jalnedex.mmt.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.app.StringFormatter;
import nl.jalnedex.core.bluetooth.BluetoothDeviceUtils;
import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.core.util.AnalyticsWrapper;
import nl.jalnedex.mmt.FacebookWrapper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.api.models.UrlFactory;
import nl.jalnedex.mmt.ui.AppRater;
import nl.jalnedex.mmt.ui.DialogHelpers;

/**
 * Preference screen backed by one of two XML layouts. The layouts do not have to contain the same
 * keys, so every lookup except the Bluetooth sensor list is null-checked before use.
 */
public class SettingsActivity extends PreferenceActivity implements ActionBarFragmentListener {
	/**
	 * Request code for the plus package dialog, opened both from the tile coaching checkbox and
	 * from the "dolf" coach choice.
	 */
	private static final int REQUEST_PLUS = 1;
	public static final int REQUEST_SETTINGS = 2;
	/**
	 * Result sent back to the caller after a confirmed logout, so it can react to the user being
	 * signed out.
	 */
	public final static int RESULT_LOGOUT = 55; 

	private MmtApplication mApp = null;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// App ophalen
		mApp = (MmtApplication)getApplication();
		// Invalidate first so the next read loads what is stored now instead of cached values.
		mApp.getSettings().invalidateSettings();
		mApp.getSettings().ensureReadSettings();
		
		// Activity en context bewaren
		this.mActivity = this;
		this.mContext = getApplicationContext();
		
		// Afhankelijk van of een event activiteit blijft bestaan, de juiste preferences laden
		if(mApp.getAppConfig().eventFeatureHasActivityEnabled()) {
			addPreferencesFromResource(R.xml.preferences);	
		} else {
			addPreferencesFromResource(R.xml.preferencesnoactivity);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Clear first so items added by super are not shown twice next to the inflated settings
		// menu.
		menu.clear();
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.settings_actions, menu);

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();	
		
		// De preference activity in de action bar laten zien
		ActionBar action_bar = getActionBar();
		
		if (action_bar != null) {
			action_bar.show();
			action_bar.setHomeButtonEnabled(true);
			action_bar.setDisplayHomeAsUpEnabled(true);
		}	
		
		// Runs on every resume, so login state, backup state and unit-based lists are recomputed
		// after returning from another screen.
		refreshInstellingen();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ensure we re-load the settings into the static holder again after returning from this activity,
		// to achieve that we set it flagged to re-read, the Settings is the central storage point
		mApp.getSettings().invalidateSettings();
		mApp.getSettings().ensureReadSettings();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		// Actionbar uitvoeren
		switch (item.getItemId()) {
		    case android.R.id.home:
		        // Opzoek naar de back stack en terug gaan naar de juiste actie op basis daarvan
		    	onBackPressed();
		    	result = true;
		        break;
		}
		
		return result;		
	}
	
	@SuppressWarnings("deprecation")
	private void refreshInstellingen() {
		
		Log.i("PREFERENCES", "Configuring...");
		
		if(findPreference(getString(R.string.settings_info_copyright_key)) != null) {
			Log.i("PREFERENCES", "Setting copyright info.");
			// Click listener
			findPreference(getString(R.string.settings_info_copyright_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			        // Openen in browser
			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlFactory.showInfoHome(mApp)));
			    	// Returning false leaves the preference's default click handling in place
			    	// after opening the browser.
			    	SettingsActivity.this.startActivity(browserIntent);

			        // Even vasthouden
			        return false;
			    }
			});
			// Set summary
			findPreference(getString(R.string.settings_info_copyright_key)).setSummary(mApp.getVersie());
		}

		if(findPreference("User_Name") != null) {
			findPreference("User_Name").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	            public boolean onPreferenceClick(Preference preference) {
	                // Boodschap tonen
	                DialogHelpers.showMessagebox(
	                        mContext,
	                        mContext.getString(R.string.info),
	                        mApp.isLoggedIn() ? (mContext.getString(R.string.settings_user_name_your_user_name_is) + " " + mApp.getUserName() + ".") : mContext.getString(R.string.settings_not_logged_in)
	                );

	                return false;
	            }
	        });
			// Set summary
			findPreference("User_Name").setSummary(mApp.isLoggedIn() ? (mContext.getString(R.string.settings_logged_in_as) + mApp.getUserName()) : mContext.getString(R.string.settings_not_logged_in_short));
		}

		// Audio coaching op tegels vragen om een paid feature te zijn
		final CheckBoxPreference tegelcoachingPreference = (CheckBoxPreference) findPreference("enableAudioCoachHardloopspel");
		// The click listener runs after the checkbox has already toggled, so isChecked() gives the
		// new state. The code enforces three outcomes. A plus user who checks it sees it unchecked
		// again until they confirm the data cost warning. A non-plus user always ends up unchecked
		// and is shown the plus offer. A plus user who unchecks it is left as is.
		if(tegelcoachingPreference != null) {
	        tegelcoachingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	            public boolean onPreferenceClick(Preference preference) {
                    // Als de gebruiker tegelcoaching inschakelt waarschuwen voor kosten van data overdracht
                    if(mApp.getSettings().getHasPlusAccountSetting() && tegelcoachingPreference.isChecked()) {
                        // Deze weer uitschakelen
                        tegelcoachingPreference.setChecked(false);

                        // Waarschuwing tonen
                        DialogHelpers.showConfirmMessagebox(
                                mActivity,
                                mContext.getString(R.string.settings_data_connection_costs_warning_title),
                                mContext.getString(R.string.settings_data_connection_costs_warning_message),
                                new DialogInterface.OnClickListener() {
                                    // Only confirming turns it back on. Dismissing the dialog any
                                    // other way leaves it off.
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // De tegel coaching inschakelen
                                        tegelcoachingPreference.setChecked(true);
                                        // Dialog sluiten
                                        dialog.dismiss();
                                    }
                                }
                        );
                    } else if(!mApp.getSettings().getHasPlusAccountSetting()) {
                        // Deze weer uitschakelen
                        tegelcoachingPreference.setChecked(false);

                        // Het plus pakket tonen
                        AnalyticsWrapper.sendButtonPressEvent("main_settings_tegelcoaching_plus_info");
                        // The checkbox is forced off before the offer is shown, so no non-plus
                        // account keeps this enabled.
                        DialogHelpers.showPlusPakketMessagebox(mActivity, null, mContext.getString(R.string.plus_pakket), mContext.getString(R.string.settings_plus_pakket_dialog_message), REQUEST_PLUS);
                    }

	                // Even vasthouden
	                return false;
	            }
	        });
		}
		
		final ListPreference pacePreference = (ListPreference)findPreference("generalSpeedUnit");
		final ListPreference splitPreference = (ListPreference)findPreference("audioCoachingInterval");
		final ListPreference speedUnitPreference = (ListPreference)findPreference("speedUnit");
		
		// Tempo type omschrijving instellen
		if(speedUnitPreference != null && pacePreference != null) {
			// Verkrijgen van de geselecteerde waarde
			boolean isMetric = mApp.getSettings().speedUnitIsMetric();

			// De interval lijst vullen met een metrisch of imperial lijst op basis van het gekozen systeem
			if(splitPreference != null) {
				// Both names and keys switch with the unit system, so the interval values saved
				// under one system come from a different key list than the other.
				splitPreference.setEntries(isMetric ? R.array.audiocoaching_interval_names_metric : R.array.audiocoaching_interval_names_imperial);
				splitPreference.setEntryValues(isMetric ? R.array.audiocoaching_interval_keys_metric : R.array.audiocoaching_interval_keys_imperial);
			}
			
			// Tempo omschrijvingen opvragen
			String tempo1 = isMetric ? mApp.getString(R.string.speed_metric) : mApp.getString(R.string.speed_imperial);
			String tempo2 = isMetric ? mApp.getString(R.string.pace_metric) : mApp.getString(R.string.pace_imperial);

			String speedFullName = isMetric ? mApp.getString(R.string.kilometers) : mApp.getString(R.string.miles);
			speedUnitPreference.setSummary(speedFullName);
			
			// Summary instellen
			String summary =
					StringFormatter.fromResource(mApp.getApplicationContext(), R.string.settings_manage_pace_summary_template)
					.with("pick", getString(R.string.settings_manage_pace_summary_1))
					.with("option1", tempo1)
					.with("or",
					getString(R.string.settings_manage_pace_summary_2))
					.with("option2", tempo2)
					.toString();

			// Only the pace display names change with the unit system. The pace entry values are
			// never replaced here.
			pacePreference.setSummary(summary);
			
			// De pace units lijst vullen met een metrisch of imperial lijst op basis van het gekozen systeem
			pacePreference.setEntries(isMetric ? R.array.unit_pace_names_metric : R.array.unit_pace_names_imperial);
			
			// Luisteren naar wijzigingen
			speedUnitPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Verkrijgen van de geselecteerde waarde
					boolean isMetric = newValue.toString().equals("metric");

					// De interval lijst vullen met een metrisch of imperial lijst op basis van het gekozen systeem
					if(splitPreference != null) {
						splitPreference.setEntries(isMetric ? R.array.audiocoaching_interval_names_metric : R.array.audiocoaching_interval_names_imperial);
						splitPreference.setEntryValues(isMetric ? R.array.audiocoaching_interval_keys_metric : R.array.audiocoaching_interval_keys_imperial);
					}
					
					// Tempo omschrijvingen opvragen
					String tempo1 = isMetric ? mApp.getString(R.string.speed_metric) : mApp.getString(R.string.speed_imperial);
					String tempo2 = isMetric ? mApp.getString(R.string.pace_metric) : mApp.getString(R.string.pace_imperial);
					
					// Summary instellen
					String summary =
							StringFormatter.fromResource(mApp.getApplicationContext(), R.string.settings_manage_pace_summary_template)
							.with("pick", getString(R.string.settings_manage_pace_summary_1))
							.with("option1", tempo1)
		                    .with("or", getString(R.string.settings_manage_pace_summary_2))
		                    .with("option2", tempo2)
		                    .toString();

					pacePreference.setSummary(summary);
					
					String speedFullName = isMetric ? mApp.getString(R.string.kilometers) : mApp.getString(R.string.miles);
					speedUnitPreference.setSummary(speedFullName);

					// De pace units lijst vullen met een metrisch of imperial lijst op basis van het gekozen systeem
					pacePreference.setEntries(isMetric ? R.array.unit_pace_names_metric : R.array.unit_pace_names_imperial);
					
					// Accept the change so the new unit is stored. The summaries above are already
					// updated for it.
					return true;
				}
			});
		}
		
		final ListPreference audiocoachingPreference = (ListPreference) findPreference("audioCoachingActor");
		if(audiocoachingPreference != null) {
			audiocoachingPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		        @Override
		        public boolean onPreferenceChange(Preference preference, Object newValue) {
		            // The introduction plays as soon as "dolf" is picked, before the plus check.
		            // Non-plus users hear it and then see the offer.
		            if ("dolf".equals(newValue)) {
		                mApp.getAudioCoach().introductie("dolf");
		                // Testen of de gebruiker een plus account heeft
		                if (!mApp.getSettings().getHasPlusAccountSetting()) {
		                    // Het plus pakket tonen
		                    AnalyticsWrapper.sendButtonPressEvent("main_settings_dolfjansen_plus_info");
		                    DialogHelpers.showPlusPakketMessagebox(mActivity, null, mContext.getString(R.string.plus_pakket), mContext.getString(R.string.settings_dolf_jansen_dialog_message), REQUEST_PLUS);

		                    // Rejecting the change keeps the previously stored coach.
		                    return false;
		                } else {
		                    return true;
		                }
		            }

		            return true;
	            }
	        });
		}
	
		// Backup herstellen behandelen
		Preference backupPreference = findPreference(getString(R.string.settings_info_restore_backup_key));

		if(backupPreference != null) {
			// Ophalen van de backup status
			final TijdBackupManager backupManager = new TijdBackupManager(mApp);

			// Click listener
			backupPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Testen of er een backup is
					if(backupManager.hasBackup()) {
						// De gebruiker een terugzet dialog tonen
						DialogHelpers.showBackupOpslaanMelding(mApp, mContext, backupManager);
					} else {
						DialogHelpers.showMessagebox(mContext, mContext.getString(R.string.info), mContext.getString(R.string.settings_no_backup_to_save_dialog_message));
					}
					return false;
				}
			});

			// Omschrijving van de backup opzoeken
            String backupStateSummary = mContext.getString(R.string.settings_no_backup_saved);
            // Three summaries are possible: no backup; a backup with a plus account (manage); a
            // backup without plus (save the last one).
            if(backupManager.hasBackup()) {
                if(mApp.getSettings().getHasPlusAccountSetting()) {
                    backupStateSummary = mContext.getString(R.string.settings_manage_backups);
                } else {
                    backupStateSummary = mContext.getString(R.string.settings_save_last_backup);
                }
            }

			// De omschrijving tonen
            backupPreference.setTitle(backupManager.hasBackup() ? mContext.getString(R.string.settings_save_local_backup) : mContext.getString(R.string.settings_local_backups));
			backupPreference.setSummary(backupStateSummary);
		}
		
		if(findPreference(getString(R.string.settings_info_plus_key)) != null) {
			// Click listener
			findPreference(getString(R.string.settings_info_plus_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    // Does nothing extra. Returning false keeps the preference's default behaviour.
			    public boolean onPreferenceClick(Preference preference) {
			        // Even vasthouden
			        return false;
			    }
			});
		}
		
		// Logout runs only through the confirmation dialog. This listener just opens it.
		if(findPreference(getString(R.string.settings_info_logout_key)) != null) {
			// Logout listener
			findPreference(getString(R.string.settings_info_logout_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			        // Dialoog met Yes / No en vraag, indien bevestigd alles uitvoeren
					showLogOutConfirmationDialog();
					
			        // Even vasthouden
			        return false;
			    }
			});
		}
		
		if(findPreference(getString(R.string.settings_info_review_key)) != null) {
			// Review click listener
			findPreference(getString(R.string.settings_info_review_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			        // Markt link weergeven
		    		// Log de actie naar analytics
		    		AnalyticsWrapper.sendButtonPressEvent("shared_rating_show");
		    		// AppRater starten
					AppRater.showMarketLink(mContext, mApp.getPackageName());

			        // Even vasthouden
			        return false;
			    }
			});
		}
		
		if(findPreference(getString(R.string.sensor_info_key)) != null) {
			// Click listener
			findPreference(getString(R.string.sensor_info_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			        // Openen in browser
			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlFactory.showInfoHartslagmeter(mApp)));
			    	SettingsActivity.this.startActivity(browserIntent);

			        // Even vasthouden
			        return false;
			    }
			});
		}
		
		// Foutcorrectie listener
		if(findPreference("errorCorrectionLevel") != null) {
			// Change listener
			findPreference("errorCorrectionLevel").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			        // Waarschuwing tonen als er Beta is geselecteerd
			    	if(newValue.toString().equals("high_beta")) {
			    		// Log
			    		Log.i("MainInstellingenFragmentBase", "Preference changed: " + newValue.toString());
			    		// Melding tonen
			    		DialogHelpers.showMessagebox(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.settings_beta_warning));
			    	}
			    	
			        return true;
			    }
			});
		}
		
		// Standaard bekommeren als de bluetooth methode wordt ondersteund
		if(BluetoothDeviceUtils.isBluetoothMethodSupported() && findPreference(getString(R.string.bluetooth_pairing_key)) != null) {
			// Ophalen welke sensor is geselecteerd
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApp);
			// When nothing is stored yet, the sensor type counts as classic "bluetooth". Only
			// "bluetooth_smart" selects the Smart list.
			String sensorType = sharedPreferences.getString(mApp.getString(R.string.sensor_type_key),"bluetooth");
			Log.i("MainInstellingenFragmentBase", "Sensor: " + sensorType);
			// Vullen juiste lijst
			if(sensorType.equals("bluetooth_smart")) {
				populateBluetoothSmartDeviceList();
			} else {
				populateBluetoothDeviceList();
			}
			
			// Pairing actie
			findPreference(getString(R.string.bluetooth_pairing_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {
			        // Intent maken en iets anders laten uitvoeren
			        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			        // Intent uitvoeren
			        SettingsActivity.this.startActivity(settingsIntent);

			        // Even vasthouden
			        return false;
			    }
			});
			// Om de lijst bij te werken
			findPreference(getString(R.string.sensor_type_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    // Reset the sensor before refilling the list, so the app does not keep a sensor
			    // chosen under the old type.
			    public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Sensor resetten
					mApp.resetSensor();
					// De juiste lijst vullen met sensoren die aan dit type voldoen
		    		if(newValue.toString().equals("bluetooth_smart")) {
						populateBluetoothSmartDeviceList();
					} else {
						populateBluetoothDeviceList();
					}

			        // Log
			        Log.i("MainInstellingenFragmentBase", "Sensor type changed: " + newValue.toString());
			    	// Door laten gaan
			        return true;
			    }
			});
		} 
		// Als de Bluetooth methode niet wordt ondersteund, dan de opties hier disabled maken
		else if(findPreference(getString(R.string.bluetooth_pairing_key)) != null) {
			// Disablen
			findPreference(getString(R.string.bluetooth_sensor_key)).setEnabled(false);
			// Only the pairing key is checked for null in this branch. The sensor list preference
			// must be in the same layout or the line above throws.
			findPreference(getString(R.string.bluetooth_pairing_key)).setEnabled(false);
		}
		
		// Programma taal selectie
		ListPreference taalPreference = (ListPreference) findPreference("settingsLocale");
		if(taalPreference != null) {
			// Reageren op wijzigingen in taal
			taalPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
		        public boolean onPreferenceChange(Preference preference, Object newValue) {
		            // Taal opslaan
		            Locale myLocale = new Locale(newValue.toString());
		            Resources res = SettingsActivity.this.getResources();
		            DisplayMetrics dm = res.getDisplayMetrics();
		            Configuration conf = res.getConfiguration();
		            conf.locale = myLocale;
		            // Changes the configuration of this activity's resources only, from the stored
		            // language code such as "nl". The restart below makes every view pick it up.
		            res.updateConfiguration(conf, dm);

		            // Instellingen methode opnieuw starten
		            Intent refresh = getIntent();
		    		// The intent is read before finish() and reused, so the settings screen
		    		// reopens with the same extras and loads strings in the new locale.
		    		finish();
		    		startActivity(refresh);
		    		
		            return true;
		        }
		    });
		}
	}

	/**
	 * Fills the classic Bluetooth sensor list. The two lists are filled in parallel: label i
	 * belongs to value i.
	 */
	private void populateBluetoothDeviceList() {
		// Apparateen ophalen
		List<String> tempTypes = new ArrayList<String>();
		List<String> tempValues = new ArrayList<String>();
		// Labels and values must come back with equal length, or entries and entry values of the
		// list go out of line.
		BluetoothDeviceUtils.getInstance().populateDeviceLists(tempTypes, tempValues);

		// Bluetooth apparaten
		CharSequence bluetoothValues[] = null;
		CharSequence bluetoothTypes[] = null;
		// Devices instellen (Bluetooth)
		bluetoothValues = new CharSequence[tempValues.size()];
		bluetoothTypes = new CharSequence[tempTypes.size()];
		bluetoothValues = tempValues.toArray(bluetoothValues);
		bluetoothTypes = tempTypes.toArray(bluetoothTypes);

		// Voor de bluetooth sensor
		ListPreference lpreference = (ListPreference)findPreference(getString(R.string.bluetooth_sensor_key));
		// Throws if the sensor list preference is not in the loaded layout. Callers only reach
		// this when the pairing preference exists.
		lpreference.setEntryValues(bluetoothValues);
		lpreference.setEntries(bluetoothTypes);
	}
	
	@SuppressLint("NewApi")
	private void populateBluetoothSmartDeviceList() {
		// Apparateen ophalen
		List<String> tempTypes = new ArrayList<String>();
		List<String> tempValues = new ArrayList<String>();
		// Bluetooth apparaten
		CharSequence bluetoothValues[] = null;
		CharSequence bluetoothTypes[] = null;
		
		// Geformatteerde tekst met header ophalen
		tempTypes.add(mContext.getString(R.string.settings_automatic_recognition_bluetooth) + mContext.getString(R.string.settings_bluetooth_smart));
		tempValues.add("");

		// Devices instellen (Bluetooth)
		bluetoothValues = new CharSequence[tempValues.size()];
		bluetoothTypes = new CharSequence[tempTypes.size()];
		bluetoothValues = tempValues.toArray(bluetoothValues);
		bluetoothTypes = tempTypes.toArray(bluetoothTypes);
		
		// Voor de bluetooth sensor
		ListPreference lpreference = (ListPreference)findPreference(getString(R.string.bluetooth_sensor_key));
		lpreference.setEntryValues(bluetoothValues);
		lpreference.setEntries(bluetoothTypes);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    // Super runs first because it opens the nested screen's dialog, which initializeActionBar
	    // reads below.
	    super.onPreferenceTreeClick(preferenceScreen, preference);

	    // Het geopende preference scherm in de action bar laten zien
	    if (preference instanceof PreferenceScreen) {
	        initializeActionBar((PreferenceScreen) preference);
	    }

	    // Standaard "false" teruggeven
	    return false;
	}
	
	private Activity mActivity;
	private Context mContext;
	
	/**
	 * Order on confirm matters: sign out of Facebook and the app, then set RESULT_LOGOUT before
	 * finish() so the caller receives it.
	 */
	private void showLogOutConfirmationDialog() {
		new AlertDialog.Builder(mActivity)
					    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {					        	
					        	// Facebook uitloggen als gebruiker is ingelogd
					        	FacebookWrapper.logout();
					        	
					        	// Logout via MMT
					        	mApp.logout();
					        	
					        	// Dialoog sluiten
					        	dialog.dismiss();
					        	
					        	// Result
		                        setResult(RESULT_LOGOUT);    

		                        // Story hier eindigen met het hoofdmenu
		                        finish();
					        }
					    })
					    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					        	// Dialoog sluiten
					            dialog.dismiss();
					        }
					    })
					    .setTitle(R.string.onboarding_log_out)
		        .setMessage(R.string.settings_dialog_account_logout_confirmation)
					    .create().show();
	}
	
	/** Initializes the preference screen as home button in action bar. */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void initializeActionBar(PreferenceScreen preferenceScreen) {
	    // Nested preference screens show as a dialog with their own action bar. The up arrow there
	    // must close that dialog rather than this activity. Null when the screen is not open.
	    final Dialog dialog = preferenceScreen.getDialog();
	    if (dialog != null) {
	        // Inialize the action bar
	        dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
	        // Dialog weghalen als op de homebutton wordt geklikt
	        View homeBtn = dialog.findViewById(android.R.id.home);
	        if (homeBtn != null) {
	        	OnClickListener dismissDialogClickListener = new OnClickListener() {

	        		// Klik 
	        		@Override
	        		public void onClick(View v) {
	        			// Dialoog sluiten
	        			dialog.dismiss();
	        		}
	        	};

	        	// The dismiss handler goes on the largest enclosing home view. If the home view
	        	// sits in a FrameLayout inside a LinearLayout, it goes on the LinearLayout. If the
	        	// parent is a FrameLayout with any other parent, it goes on the FrameLayout.
	        	// Otherwise it goes on the home view itself, so taps anywhere on the home area
	        	// close the dialog.
	        	ViewParent homeBtnContainer = homeBtn.getParent();
	        	
	        	// Eerst naar parent kijken, home layout oftewel zeker nog
	        	if (homeBtnContainer instanceof FrameLayout) {
	        		ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();

	        		if (containerParent instanceof LinearLayout) {
	        			containerParent.setOnClickListener(dismissDialogClickListener);
	        		} else {
	        			((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
	        		}
	        	} else {
	        		homeBtn.setOnClickListener(dismissDialogClickListener);   
	        	}
	        }
	    }
	}

	/**
	 * The ActionBarFragmentListener calls are accepted and ignored here: title, progress and
	 * action bar config are not changed through them.
	 */
	@Override
	public void setTitle(String title) { }

	@Override
	public void setProgressIndicator(boolean enabled) { }

	@Override
	public void setActionBarConfig(int config) { }
}
