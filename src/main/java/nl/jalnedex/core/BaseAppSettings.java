/*
 * Holds the app's user settings in memory and stores them in the default SharedPreferences: body
 * data, heart rate zone bounds, audio coaching switches, units, activity type, theme, locale and
 * route display. Getters that call ensureReadSettings load the cached fields from preferences
 * once, until invalidateSettings clears the flag; other getters return the field as it stands.
 * Most setters change one field and then call saveSettings, which rewrites the whole group of
 * fields it covers from memory. Speed unit, pace, live tracking, the audio coach switch, interval
 * and locale each have their own method that writes a single key. The error correction level,
 * sensor address and sensor type are read straight from preferences on every call and are never
 * cached.
 */
package nl.jalnedex.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import nl.jalnedex.core.audio.AudioCoach;
import nl.jalnedex.core.util.AnalyticsWrapper;

public class BaseAppSettings
{
	/**
	 * Preference keys for the default SharedPreferences; changing one of these strings leaves
	 * values already stored under the old key unread.
	 */
	public static final String SETTINGS_IsMan = "isMan";
	public static final String SETTINGS_LengteInCm = "lengteInCm";

	public static final String SETTINGS_GewichtInKg = "gewichtInKg";
	public static final String SETTINGS_Leeftijd = "leeftijd";
	public static final String SETTINGS_LichaamsvetPercentage = "lichaamsvetPercentage";

	public static final String SETTINGS_Activiteit = "activiteit";
	public static final String SETTINGS_EnableLiveTracking = "enableLiveTracking";
	public static final String SETTINGS_EnableAudioCoach = "enableAudioCoaching";
	public static final String SETTINGS_EnableAudioCoachOefeningSamenvatting = "enableAudioCoachOefeningSamenvatting";
	public static final String SETTINGS_EnableAudioCoachTotalen = "enableAudioCoachTotalen";
	public static final String SETTINGS_EnableAudioCoachCalorieen = "enableAudioCoachCalorieen";
	public static final String SETTINGS_EnableAudioCoachHardloopspel = "enableAudioCoachHardloopspel";

	public static final String SETTINGS_AudioCoachingActor = "audioCoachingActor";
	public static final String SETTINGS_AudioCoachingInterval = "audioCoachingInterval";
	public static final String SETTINGS_EnableAutoPause = "enableAutoPause";

	public static final String SETTINGS_MinimaleAudioCoaching = "minimaleAudioCoaching";

	public static final String SETTINGS_locale = "settingsLocale";
	public static final String SETTINGS_DefaultTheme = "defaultTheme";
	public static final String SETTINGS_SpeedUnit = "speedUnit";
	public static final String SETTINGS_SnelheidInPace = "generalSpeedUnit";
	public static final String SETTINGS_HasPlusAccount = "hasPlusAccount";


	/**
	 * The route display is stored as one of the two strings and exposed as one of the two ints;
	 * getRouteDisplay and setRouteDisplay convert between them.
	 */
	public static final String SETTINGS_RouteDisplay = "routeDisplay";
	public static final String ROUTE_DISPLAY_PLAIN_STRING = "plain";
	public static final String ROUTE_DISPLAY_GRADIENT_STRING = "gradient";
	public static final int ROUTE_DISPLAY_PLAIN = 0;
	public static final int ROUTE_DISPLAY_GRADIENT = 1;

	public static final String SETTINGS_ErrorCorrectionLevel = "errorCorrectionLevel";

	/**
	 * Results of getPreferenceErrorCorrectionLevel for the stored strings off, normal and high;
	 * any other stored string yields ERROR_CORRECTION_HIGH_BETA.
	 */
	public static final int ERROR_CORRECTION_OFF = 0;
	public static final int ERROR_CORRECTION_NORMAL = 2;
	public static final int ERROR_CORRECTION_HIGH = 4;
	public static final int ERROR_CORRECTION_HIGH_BETA = 5;


    /**
     * Stored values of the speed unit key; ensureReadSettings treats any string other than the
     * metric one as imperial.
     */
    public static final String SPEED_UNIT_METRIC = "metric";
    public static final String SPEED_UNIT_MILES = "imperial";

    /**
     * Stored values of the pace key; only the exact pace string reads back as pace.
     */
    public static final String SPEED_SPEED = "speed";
    public static final String SPEED_PACE = "pace";

    /**
     * Activity codes; the activity is stored as the decimal string of one of these, and 0 in the
     * field means none chosen yet.
     */
    public static final int ACTIVITEIT_HARDLOPEN = 1;
    public static final int ACTIVITEIT_FIETSEN = 2;
    public static final int ACTIVITEIT_ZWEMMEN = 3;
    public static final int ACTIVITEIT_TRIATHLON = 4;
    public static final int ACTIVITEIT_WANDELEN = 5;
    public static final int ACTIVITEIT_SKEELEREN = 6;
	public static final int ACTIVITEIT_ROEIEN = 7;
	public static final int ACTIVITEIT_SCHAATSEN = 8;
	public static final int ACTIVITEIT_DUATHLON = 9;
    public static final int ACTIVITEIT_FITNESS = 10;
    public static final int ACTIVITEIT_ANDERS = 99;
	/**
	 * Legacy on/off key, read only by ensureReadSettings to derive the error correction level when
	 * the level key is absent.
	 */
	public static final String SETTINGS_EnableErrorCorrection = "enableErrorCorrection";

	/**
	 * Static, so the application passed to the most recent constructor serves every instance for
	 * all preference access; preference methods need a constructor to have run first.
	 */
	public static BaseApplication app;

	/**
	 * For cycling in metric the unit is "km", for other activities "m", as RunDataFormatter shows
	 * the distance. Imperial always gives "mi".
	 */
	public String getDistanceUnit()
	{
		if(this.getActiviteit() == ACTIVITEIT_FIETSEN)
		{
			return this.speedUnitIsMetric() ? "km" : "mi";
		}
		return this.speedUnitIsMetric() ? "m" : "mi";
	}


	/**
	 * No initializer, so it is false until ensureReadSettings loads it or enableAutoPause sets it.
	 */
	private boolean _autoPauseEnabled;

	/**
	 * Returns the cached field without loading preferences first; it shows the default until some
	 * getter that calls ensureReadSettings has run.
	 */
	public boolean getHasPlusAccountSetting()
	{
		return this._hasPlusAccount;
	}

	/**
	 * Like most setters here, it changes one field and then writes the full snapshot through
	 * saveSettings.
	 */
	public void setHasPlusAccountSetting(boolean value)
	{
		this._hasPlusAccount = value;
		saveSettings();
	}

	/**
	 * These audio coach getters also return the cached field as it stands, with no load step.
	 */
	public boolean getIsEnabledAudioCoachOefeningSamenvatting()
	{
		return _enableAudioCoachOefeningSamenvatting;
	}
	public void setIsEnabledAudioCoachOefeningSamenvatting(boolean value)
	{
		this._enableAudioCoachOefeningSamenvatting = value;
		saveSettings();
	}
	public boolean getIsEnabledAudioCoachTotalen()
	{
		return _audioCoachTotalen;
	}
	public void setIsEnabledAudioCoachTotalen(boolean value)
	{
		this._audioCoachTotalen = value;
		saveSettings();
	}
	public boolean getIsMinimaleAudioCoaching()
	{
		return _minimaleAudioCoaching;
	}
	public void setIsMinimaleAudioCoaching(boolean value)
	{
		this._minimaleAudioCoaching = value;
		saveSettings();
	}
	public boolean getIsEnabledAudioCoachCalorieen()
	{
		return _audioCoachCalorieen;
	}
	public void setIsEnabledAudioCoachCalorieen(boolean value)
	{
		this._audioCoachCalorieen = value;
		saveSettings();
	}

	public boolean getIsEnabledAudioCoachHardloopspel()
	{
		return _audioCoachHardloopspel;
	}
	public void setIsEnabledAudioCoachHardloopspel(boolean value)
	{
		this._audioCoachHardloopspel = value;
		saveSettings();
	}

	/**
	 * Only stores the application; no preferences are read until ensureReadSettings runs.
	 */
	public BaseAppSettings(BaseApplication baseApplication) {
		app = baseApplication;
	}

	private boolean _enableLiveTracking = false;
	private boolean _enableAudioCoach = true;
	private boolean _speedUnitIsMetric = true;
	private boolean _snelheidInPace = false;
	private String _audioCoachActor = "paul";
	private String _audioCoachInterval = AudioCoach.INTERVAL_1KM;
	/**
	 * Guard for ensureReadSettings: once true, later calls skip the load until invalidateSettings
	 * resets it.
	 */
	private boolean _settingsRead = false;
	private boolean _hasPlusAccount = false;
	private boolean _enableAudioCoachOefeningSamenvatting = true;
	private boolean _audioCoachTotalen = false;
	private boolean _audioCoachCalorieen = false;
	private boolean _audioCoachHardloopspel = false;
	private boolean _minimaleAudioCoaching = false;
	/**
	 * Body data stays null when never stored, because ensureReadSettings sets it only when the key
	 * exists and saveSettings skips null values; null therefore means unknown, not a default.
	 */
	public Integer _leeftijd = null;
	public Float _lichaamsvetPercentage = null;
	public Integer _gewichtInKg = null;
	private Boolean _isMan = null;
	public Integer _lengteInCm = null;
	/**
	 * 0 means not chosen; getActiviteit then falls back to the resource default.
	 */
	public int _activiteit = 0;
	/**
	 * Null or empty means no custom theme; ensureReadSettings reads it with an empty default, so
	 * an absent key gives no custom theme.
	 */
	public String _defaultTheme = null;
	public String _routeDisplay = ROUTE_DISPLAY_PLAIN_STRING;

	public String getDefaultTheme() { return _defaultTheme; }
	public boolean isCustomTheme() { return _defaultTheme != null && _defaultTheme.length() > 0; }
	public void setDefaultTheme(String value) { _defaultTheme = value; saveSettings(); }

	public int getActiviteit() {
		// Example: with _activiteit 0 and a default resource of 2, this returns 2, and
		// saveSettings then stores "2", so the fallback is kept on the next save.
		return this._activiteit == 0 ? getDefaultActiviteit() : this._activiteit;
	}

	public void setActiviteit(int activiteit) {
		this._activiteit = activiteit;
		saveSettings();
	}

	public Integer getLeeftijd() { return _leeftijd; }
	public void setLeeftijd(Integer leeftijd) {this._leeftijd = leeftijd; saveSettings(); }

	public Float getLichaamsvetPercentage() { return _lichaamsvetPercentage; }
	public void setLichaamsvetPercentage(Float lichaamsvetPercentage) {this._lichaamsvetPercentage = lichaamsvetPercentage; saveSettings(); }

	public Integer getLengteInCm() { return _lengteInCm; }

    public String getGeneralSettingsKey() {
        return "General";
    }


    public void setLengteInCm(Integer lengteInCm) {
        this._lengteInCm = lengteInCm;
        saveSettings();
    }

    public Integer getGewichtInKg() { return _gewichtInKg; }
    public void setGewichtInKg(Integer gewichtInKg) {
        this._gewichtInKg = gewichtInKg;
        saveSettings();
    }

    public Boolean getIsMan() { return _isMan; }
    public void setIsMan(Boolean isMan) {
        this._isMan = isMan;
        saveSettings();
    }

	public Integer getHartslagzone1Lower() { return _hartslagzone1Lower; }
	public void setHartslagzone1Lower(Integer value)
	{
		this._hartslagzone1Lower = value;
		saveSettings();
	}
	public Integer getHartslagzone2Lower() { return _hartslagzone2Lower; }
	public void setHartslagzone2Lower(Integer value)
	{
		this._hartslagzone2Lower = value;
		saveSettings();
	}
	public Integer getHartslagzone3Lower() { return _hartslagzone3Lower; }
	public void setHartslagzone3Lower(Integer value)
	{
		this._hartslagzone3Lower = value;
		saveSettings();
	}
	public Integer getHartslagzone4Lower() { return _hartslagzone4Lower; }
	public void setHartslagzone4Lower(Integer value)
	{
		this._hartslagzone4Lower = value;
		saveSettings();
	}
	public Integer getHartslagzone5Lower() { return _hartslagzone5Lower; }
	public void setHartslagzone5Lower(Integer value)
	{
		this._hartslagzone5Lower = value;
		saveSettings();
	}

	public Integer getMaxHartslag() { return _maxHartslag; }
	public void setMaxHartslag(Integer value)
	{
		this._maxHartslag = value;
		saveSettings();
	}

	/**
	 * Finds the highest zone whose lower bound the rate strictly exceeds, testing zone 5 down to
	 * zone 1 and skipping null bounds. Example with lower bounds 100, 120, 140, 160 and 180: a
	 * rate of 150 gives 3, and exactly 140 gives 2 because the test is strict. Below every set
	 * bound, a rate above 40 gives 0. A null, zero or negative rate, or a rate of 40 or less that
	 * matched no zone, gives null.
	 */
	public Integer getHartslagzone(Integer hartslag)
	{
		if(hartslag != null && hartslag > 0)
		{
			if(getHartslagzone5Lower() != null && hartslag > getHartslagzone5Lower())
			{
				return 5;
			}
			if(getHartslagzone4Lower() != null && hartslag > getHartslagzone4Lower())
			{
				return 4;
			}
			if(getHartslagzone3Lower() != null && hartslag > getHartslagzone3Lower())
			{
				return 3;
			}
			if(getHartslagzone2Lower() != null && hartslag > getHartslagzone2Lower())
			{
				return 2;
			}
			if(getHartslagzone1Lower() != null && hartslag > getHartslagzone1Lower())
			{
				return 1;
			}
			if(hartslag > 40)
			{
				return 0;
			}
		}

		return null;
	}

	/**
	 * Any stored string other than the gradient string, including unknown ones, maps to plain.
	 */
	public int getRouteDisplay() { return _routeDisplay.equals(ROUTE_DISPLAY_GRADIENT_STRING) ? ROUTE_DISPLAY_GRADIENT : ROUTE_DISPLAY_PLAIN; }
	public void setRouteDisplay(int routeDisplay)
	{
		// Any int other than ROUTE_DISPLAY_GRADIENT is stored as plain, not only
		// ROUTE_DISPLAY_PLAIN.
		if(routeDisplay == ROUTE_DISPLAY_GRADIENT)
		{
			this._routeDisplay = ROUTE_DISPLAY_GRADIENT_STRING;
		}
		else
		{
			_routeDisplay = ROUTE_DISPLAY_PLAIN_STRING;
		}
		saveSettings();
	}

	/**
	 * Read from preferences on each call. An absent key counts as normal, so the result is 2.
	 * Because ensureReadSettings rewrites a stored high to normal, the value 4 appears only if
	 * high is stored after that load.
	 */
	public int getPreferenceErrorCorrectionLevel()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		String errorCorrectionLevel = prefs.getString(SETTINGS_ErrorCorrectionLevel, "normal");
		return errorCorrectionLevel.equals("off") ? BaseAppSettings.ERROR_CORRECTION_OFF : errorCorrectionLevel.equals("normal") ? BaseAppSettings.ERROR_CORRECTION_NORMAL: errorCorrectionLevel.equals("high") ? BaseAppSettings.ERROR_CORRECTION_HIGH  : BaseAppSettings.ERROR_CORRECTION_HIGH_BETA;
	}

	/**
	 * Used only by ensureReadSettings to fill the cache; an absent key means off.
	 */
	private boolean getEnableLiveTrackingSetting()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		return prefs.getBoolean(SETTINGS_EnableLiveTracking, false);
	}
	private void setEnableLiveTrackingSetting(boolean value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_EnableLiveTracking, value);
		// commit writes synchronously, so the key is stored when this returns; the field is then
		// updated so the cache matches.
		editor.commit();

		_enableLiveTracking = value;
	}

	private boolean getEnableAudioCoachSetting()
	{
		//check if flavour event is selected, if so default is audioCoaching off
		boolean enableAudioCoaching;
		// Only the fallback differs between the two branches; once the key has been stored, its
		// value is returned in both.
		if (app.getBaseContext().getPackageName().contains("nl.jalnedex.projectx.events")){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
			enableAudioCoaching = prefs.getBoolean(SETTINGS_EnableAudioCoach, false);
		}
		else{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
			enableAudioCoaching = prefs.getBoolean(SETTINGS_EnableAudioCoach, true);
		}
		return enableAudioCoaching;
	}
	private void setEnableAudioCoachSetting(boolean value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_EnableAudioCoach, value);
		editor.commit();

		_enableAudioCoach = value;
	}
	private void setEnableAutoPauseSetting(boolean value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_EnableAutoPause, value);
		editor.commit();

		_autoPauseEnabled = value;
	}
	private void setSpeedUnitIsMetricSetting(boolean value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as the metric or imperial string rather than a boolean, matching how
		// ensureReadSettings parses it back.
		editor.putString(SETTINGS_SpeedUnit, value ? SPEED_UNIT_METRIC : SPEED_UNIT_MILES);
		editor.commit();

		_speedUnitIsMetric = value;
	}

	private void setSpeedOrPace(boolean value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		// Stored as the pace or speed string, which ensureReadSettings compares against the pace
		// string.
		editor.putString(SETTINGS_SnelheidInPace, value ? SPEED_PACE : SPEED_SPEED);
		editor.commit();

		_snelheidInPace = value;
	}

	public String _locale;
	public void setLocale(String locale)
	{
		// locale must not be null, because equals is called on it. logPreferenceChanged is called
		// only on a real change, and it sends nothing for the locale key. This writes only the
		// locale key and does not call saveSettings.
		if(!locale.equals(this._locale)) logPreferenceChanged(SETTINGS_locale, locale);
		this._locale = locale;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTINGS_locale, locale);
		editor.commit();
	}

    public int getDefaultActiviteit()
    {
        // The default activity comes from a string resource, so it must hold a plain integer or
        // parseInt throws NumberFormatException.
        return Integer.parseInt(app.getResources().getString(R.string.default_activiteit));
    }
	
	public boolean showSnelheidInPace()
	{
		// Loads the cached fields on the first call after construction or after
		// invalidateSettings.
		ensureReadSettings();
			
		return _snelheidInPace;
	}
	
	public boolean speedUnitIsMetric()
	{
		ensureReadSettings();
			
		return _speedUnitIsMetric;
	}

	public boolean enableLiveTracking()
	{
		ensureReadSettings();
		
		return _enableLiveTracking;
	}
	/**
	 * With saveSetting false, only the in-memory value changes; a reload after invalidateSettings
	 * brings back the stored value.
	 */
	public void enableLiveTracking(boolean value, boolean saveSetting)
	{
		this._enableLiveTracking = value;
		if(saveSetting)
		{
			setEnableLiveTrackingSetting(value);
		}
	}

	public boolean enableAudioCoach()
	{
		ensureReadSettings();
		
		return _enableAudioCoach;
	}
	/**
	 * Persists at once through its own key, because saveSettings does not write this switch.
	 */
	public void enableAudioCoach(boolean value)
	{
		this._enableAudioCoach = value;
		setEnableAudioCoachSetting(value);
	}
	public boolean enableAutoPause()
	{
		ensureReadSettings();

		return _autoPauseEnabled;
	}
	/**
	 * Writes the auto-pause key at once; saveSettings also writes it from the field, so both paths
	 * keep the key in step.
	 */
	public void enableAutoPause(boolean value)
	{
		this._autoPauseEnabled = value;
		setEnableAutoPauseSetting(value);
	}

	public void speedUnitIsMetric(boolean value)
	{
		this._speedUnitIsMetric = value;
		setSpeedUnitIsMetricSetting(value);
	}

	public void snelheidInPace(boolean value)
	{
		this._snelheidInPace = value;
		setSpeedOrPace(value);
	}
	public String getAudioCoachInterval() {
		ensureReadSettings();
		return _audioCoachInterval;
	}
	
	/**
	 * audioCoachInterval must not be null. An analytics event with the new interval is sent only
	 * when it differs from the cached value, and only this one key is committed.
	 */
	public void setAudioCoachInterval(String audioCoachInterval) {
		if(!audioCoachInterval.equals(this._audioCoachInterval)) logPreferenceChanged(SETTINGS_AudioCoachingInterval, audioCoachInterval);
		this._audioCoachInterval = audioCoachInterval;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTINGS_AudioCoachingInterval, audioCoachInterval);
		editor.commit();
	}
	
	public String getAudioCoachActor() {
		//the "dolf" voice is only available with a plus account
		if ("dolf".equals(_audioCoachActor)
				&& !getHasPlusAccountSetting()) {
			// Only the field is reset; a later reload after invalidateSettings reads the actor key
			// from preferences again.
			_audioCoachActor = "paul";
			saveSettings();
		}
		return _audioCoachActor;
	}

    /**
     * Delegates to the application object.
     */
    public double getMaxReasonableSpeed() {
        return app.getMaxReasonableSpeed();
    }

	public String getBluetoothSensorAddress()
	{
		// Kept under the settings screen's sensor list key, which saveSettings and
		// ensureReadSettings never touch.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		return prefs.getString("BluetoothSensorLooptijden", null);
	}
    /**
     * Read directly on each call; falls back to the bluetooth type when nothing is stored.
     */
    public String getSensorType()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		return prefs.getString("SensorType", "bluetooth");
	}

	/**
	 * Writes the same key that getBluetoothSensorAddress reads, committing synchronously.
	 */
	public void setBluetoothSensor(String address)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("BluetoothSensorLooptijden", address).commit();
	}
	/**
	 * Writes the in-memory value of every field it covers in one commit. Fields should therefore
	 * be loaded by ensureReadSettings before any setter calls this, or their defaults are stored
	 * over values already in preferences. Speed unit, pace, live tracking, the audio coach switch,
	 * interval and locale are not written here; their own methods store them.
	 */
	public void saveSettings()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_HasPlusAccount, _hasPlusAccount);
		
		editor.putBoolean(SETTINGS_EnableAudioCoachOefeningSamenvatting, _enableAudioCoachOefeningSamenvatting);
		editor.putBoolean(SETTINGS_EnableAudioCoachTotalen, _audioCoachTotalen);
		editor.putBoolean(SETTINGS_EnableAudioCoachCalorieen, _audioCoachCalorieen);
		editor.putBoolean(SETTINGS_EnableAudioCoachHardloopspel, _audioCoachHardloopspel);
		editor.putBoolean(SETTINGS_MinimaleAudioCoaching, _minimaleAudioCoaching);
		editor.putBoolean(SETTINGS_EnableAutoPause, _autoPauseEnabled);

		// Uses getActiviteit, so an unset 0 is stored as the default activity, written as a
		// decimal string that ensureReadSettings parses back.
		editor.putString(SETTINGS_Activiteit, this.getActiviteit()+"");

		editor.putString(SETTINGS_DefaultTheme, this._defaultTheme);

		// Null fields are skipped, so clearing a field in memory leaves its earlier stored value
		// in place.
		saveIntegerSetting(editor, SETTINGS_Leeftijd, _leeftijd);
		saveIntegerSetting(editor, SETTINGS_GewichtInKg, _gewichtInKg);
		saveIntegerSetting(editor, SETTINGS_LengteInCm, _lengteInCm);
		if(this._lichaamsvetPercentage != null) editor.putFloat(SETTINGS_LichaamsvetPercentage, this._lichaamsvetPercentage);

		if(this._isMan != null) editor.putBoolean(SETTINGS_IsMan, this._isMan);
		saveIntegerSetting(editor, SETTINGS_HartslagZone1Lower, _hartslagzone1Lower);
		saveIntegerSetting(editor, SETTINGS_HartslagZone2Lower, _hartslagzone2Lower);
		saveIntegerSetting(editor, SETTINGS_HartslagZone3Lower, _hartslagzone3Lower);
		saveIntegerSetting(editor, SETTINGS_HartslagZone4Lower, _hartslagzone4Lower);
		saveIntegerSetting(editor, SETTINGS_HartslagZone5Lower, _hartslagzone5Lower);
		saveIntegerSetting(editor, SETTINGS_HartslagMax, _maxHartslag);

        editor.putString(SETTINGS_RouteDisplay, this._routeDisplay);

		editor.commit();
	}

	public void ensureReadSettings()
	{
		if(!_settingsRead)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
			
			this._enableAudioCoach = getEnableAudioCoachSetting();

			this._enableLiveTracking = getEnableLiveTrackingSetting();
			
			this._audioCoachActor = prefs.getString(SETTINGS_AudioCoachingActor, "paul");
			
			this._audioCoachInterval = prefs.getString(SETTINGS_AudioCoachingInterval, AudioCoach.INTERVAL_1KM);

            // Any string other than the exact pace and metric strings reads as speed and imperial.
            this._snelheidInPace = prefs.getString(SETTINGS_SnelheidInPace, SPEED_SPEED).equals(SPEED_PACE);
			
			this._speedUnitIsMetric = prefs.getString(SETTINGS_SpeedUnit, SPEED_UNIT_METRIC).equals(SPEED_UNIT_METRIC);
			
			this._hasPlusAccount = prefs.getBoolean(SETTINGS_HasPlusAccount, false);
			
			this._enableAudioCoachOefeningSamenvatting = prefs.getBoolean(SETTINGS_EnableAudioCoachOefeningSamenvatting, true);
			this._audioCoachTotalen = prefs.getBoolean(SETTINGS_EnableAudioCoachTotalen, false);
			this._audioCoachCalorieen = prefs.getBoolean(SETTINGS_EnableAudioCoachCalorieen, false);
			this._audioCoachHardloopspel = prefs.getBoolean(SETTINGS_EnableAudioCoachHardloopspel, false);
			
			this._minimaleAudioCoaching = prefs.getBoolean(SETTINGS_MinimaleAudioCoaching, false);
			// When auto-pause has never been stored, it defaults to on only if the default
			// activity is cycling.
			this._autoPauseEnabled = prefs.getBoolean(SETTINGS_EnableAutoPause, getDefaultActiviteit() == ACTIVITEIT_FIETSEN);

			// The activity is stored as a string; a non-numeric stored value makes parseInt throw.
			this._activiteit = Integer.parseInt(prefs.getString(SETTINGS_Activiteit, this.getDefaultActiviteit() + ""));

			this._defaultTheme = prefs.getString(SETTINGS_DefaultTheme, "");

			// Absent heart rate keys stay null, which getHartslagzone treats as an unset bound.
			this._hartslagzone1Lower = readIntegerSetting(prefs, SETTINGS_HartslagZone1Lower);
			this._hartslagzone2Lower = readIntegerSetting(prefs, SETTINGS_HartslagZone2Lower);
			this._hartslagzone3Lower = readIntegerSetting(prefs, SETTINGS_HartslagZone3Lower);
			this._hartslagzone4Lower = readIntegerSetting(prefs, SETTINGS_HartslagZone4Lower);
			this._hartslagzone5Lower = readIntegerSetting(prefs, SETTINGS_HartslagZone5Lower);
			this._maxHartslag = readIntegerSetting(prefs, SETTINGS_HartslagMax);


            this._locale = prefs.getString(SETTINGS_locale, "en");

			// Body data is loaded only when its key exists, and a stored 0 is replaced by a
			// fallback; for example, a stored height of 0 becomes 180, so 0 is never read back.
			if(prefs.contains(SETTINGS_LengteInCm))
			{
				this._lengteInCm = prefs.getInt(SETTINGS_LengteInCm, 180);
				if(_lengteInCm == 0) _lengteInCm = 180;
			}
			if(prefs.contains(SETTINGS_GewichtInKg))
			{
				this._gewichtInKg = prefs.getInt(SETTINGS_GewichtInKg, 70);
				if(_gewichtInKg == 0) _gewichtInKg = 70;
			}
			if(prefs.contains(SETTINGS_Leeftijd))
			{
				this._leeftijd = prefs.getInt(SETTINGS_Leeftijd, 30);
				if(_leeftijd == 0) _leeftijd = 30;
			}
			if(prefs.contains(SETTINGS_LichaamsvetPercentage))
			{
				this._lichaamsvetPercentage = prefs.getFloat(SETTINGS_LichaamsvetPercentage, 15F);
				if(_lichaamsvetPercentage == 0) _lichaamsvetPercentage = 15F;
			}
			if(prefs.contains(SETTINGS_IsMan))
			{
				this._isMan = prefs.getBoolean(SETTINGS_IsMan, true);
			}
            if(prefs.contains(SETTINGS_RouteDisplay))
            {
                this._routeDisplay = prefs.getString(SETTINGS_RouteDisplay, ROUTE_DISPLAY_PLAIN_STRING);
            }

			// convert the old on/off error correction setting to a level
			if(!prefs.contains(SETTINGS_ErrorCorrectionLevel) && prefs.contains(SETTINGS_EnableErrorCorrection)) {
				// This migration runs before the high check below; it writes only normal or off,
				// so it never triggers that reset.
				SharedPreferences.Editor editor = prefs.edit();
				if(prefs.getBoolean(SETTINGS_EnableErrorCorrection, false)) {
					editor.putString(SETTINGS_ErrorCorrectionLevel, "normal");
				}
				else
				{
					editor.putString(SETTINGS_ErrorCorrectionLevel, "off");
				}
				editor.commit();
			}

			// the "high" level is reset to "normal"
			if(prefs.contains(SETTINGS_ErrorCorrectionLevel) && prefs.getString(SETTINGS_ErrorCorrectionLevel, "normal").equals("high")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(SETTINGS_ErrorCorrectionLevel, "normal");
				editor.commit();
				Log.i("AppSettings", "Changed error correction level from high to normal");

			}

			// Set last, so if an exception such as a parse failure stops the load partway, the
			// flag stays false and the next call tries again.
			_settingsRead = true;
		}
	}

	/**
	 * Static and independent of any instance. Only the four keys below map to an event prefix, and
	 * they are distinct, so at most one matches. Any other key leaves idValue null and nothing is
	 * sent. For the interval key, the event label is audiocoaching_interval_ followed by the new
	 * value.
	 */
	public static void logPreferenceChanged(String key, String newValue) {
		String idValue = null;
		
		
		if(SETTINGS_EnableAudioCoachCalorieen.equals(key)) idValue = "audiocoaching_caloriecoaching_";
		if(SETTINGS_EnableAudioCoachHardloopspel.equals(key)) idValue = "audiocoaching_tegelcoaching_";
		if(SETTINGS_AudioCoachingActor.equals(key)) idValue = "audiocoaching_voice_";
		if(SETTINGS_AudioCoachingInterval.equals(key)) idValue = "audiocoaching_interval_";
		
		if(idValue != null) AnalyticsWrapper.sendEvent("ui_action", "setting_changed", idValue + newValue);
	}

	public static final String SETTINGS_HartslagZone1Lower = "hartslagZone1Lower";
	public static final String SETTINGS_HartslagZone2Lower = "hartslagZone2Lower";
	public static final String SETTINGS_HartslagZone3Lower = "hartslagZone3Lower";
	public static final String SETTINGS_HartslagZone4Lower = "hartslagZone4Lower";
	public static final String SETTINGS_HartslagZone5Lower = "hartslagZone5Lower";
	public static final String SETTINGS_HartslagMax = "hartslagMax";
	
	/**
	 * Null means the bound is unset; ensureReadSettings fills these only from keys that exist.
	 */
	private Integer _hartslagzone1Lower = null;
	private Integer _hartslagzone2Lower = null;
	private Integer _hartslagzone3Lower = null;
	private Integer _hartslagzone4Lower = null;
	private Integer _hartslagzone5Lower = null;
	private Integer _maxHartslag = null;

	/**
	 * Null values are not written, which leaves any earlier stored value untouched instead of
	 * removing it.
	 */
	private void saveIntegerSetting(SharedPreferences.Editor editor, String key, Integer value)
	{
		if(value != null) editor.putInt(key, value);
	}

	/**
	 * contains is checked first because getInt cannot report absence; a missing key gives null,
	 * while a stored 0 gives 0.
	 */
	private Integer readIntegerSetting(SharedPreferences prefs, String key)
	{
		return prefs.contains(key) ? prefs.getInt(key, 0) : null;
	}

	/**
	 * Only clears the flag; fields keep their values until the next getter that calls
	 * ensureReadSettings reloads them.
	 */
	public void invalidateSettings() {
		_settingsRead = false;
	}

	public static final String SETTINGS_ErrorCorrectionReset_V1 = "errorCorrectionReset_v1";

}
