/*
 * Application object that owns the app-wide EventManager, EventAppConfig and LiveTrackingManager;
 * all three are built once in the constructor and handed out by getters. onCreate starts
 * analytics, asks the config object for its configuration and then applies the first-launch
 * defaults. LoadDefaultSettings does its work only while a stored flag is false, taking the
 * language and unit preferences from resources.
 */
package nl.jalnedex.mmt;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.util.AnalyticsWrapper;
import nl.jalnedex.mmt.event.EventManager;

public class MmtApplication extends BaseApplication {
    private final EventManager _eventManager;
    private EventAppConfig _appConfig;
    private final LiveTrackingManager _liveTrackingManager;
    private boolean mAppLearnedSettings = false;
    /**
     * Preference key of the flag that marks the first-launch defaults as applied.
     */
    private static final String PREF_APP_LEARNED_SETTINGS = "app_settings_learned";

	public MmtApplication(){
		super();

        _eventManager = new EventManager(this);
        _appConfig = new EventAppConfig(this);
        _liveTrackingManager = new LiveTrackingManager();
	}

	@Override
	public void onCreate(){
		super.onCreate();
        
	    AnalyticsWrapper.init(this);
	    _appConfig.getConfig();
        
		LoadDefaultSettings();
	}
	
	/* Shared managers */
	
	/**
	 * Gets the current EventManager
	 * @return EventManager
	 */
	public EventManager getEventManager(){
		return _eventManager;
	}
	
	public LiveTrackingManager getLiveTrackingManager(){
		return _liveTrackingManager;
	}
	
	public EventAppConfig getAppConfig(){
		return _appConfig;
	}
	
	public void LoadDefaultSettings(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mAppLearnedSettings = sp.getBoolean(PREF_APP_LEARNED_SETTINGS, false); 
		// The flag is written before the defaults are applied, and later starts skip this block.
		if(!mAppLearnedSettings ){
			mAppLearnedSettings = true;
			sp.edit().putBoolean(PREF_APP_LEARNED_SETTINGS, true).apply();
			
			//Load language, only English and Dutch are kept, others fall back to the default locale
			Locale languageToLoad = Locale.getDefault();
			String stringLanguage;
			// Example: a device set to German is neither English nor Dutch, so the language from
			// default_locale is used, while a Dutch device keeps nl.
			if (!Locale.ENGLISH.getLanguage().equals(languageToLoad.getLanguage())
					&& !"nl".equals(languageToLoad.getLanguage())) {
				stringLanguage = getString(R.string.default_locale);
			} else {
				stringLanguage = languageToLoad.getLanguage();
			}
			Locale locale = new Locale(stringLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// updateConfiguration applies the language to this process's resources; the language
			// code is also saved in the settings.
			getBaseContext().getResources().updateConfiguration(config,
			        getBaseContext().getResources().getDisplayMetrics());
			
			getSettings().setLocale(locale.getLanguage());
			
			//Load units
			String unitsToLoad = getString(R.string.default_units);
			String kmShort = getString(R.string.kilometers_short);
			// Units are metric when default_units equals the short kilometre string; the pace
			// setting likewise compares default_speed_or_pace with the pace string.
			getSettings().speedUnitIsMetric(unitsToLoad.equals(kmShort));
			
			String speedOrPace = getString(R.string.default_speed_or_pace);
			String pace = getString(R.string.pace);
			getSettings().snelheidInPace(speedOrPace.equals(pace));
		}
	}

}
