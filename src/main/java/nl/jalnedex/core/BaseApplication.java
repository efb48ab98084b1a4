/*
 * Application-wide holder that forces a Dutch locale at startup and keeps it across configuration
 * changes. It owns the single RunData, backup manager, audio coach, settings and game manager, and
 * it lazily creates the GPS wrapper and sensor manager that activities start and stop through it.
 * Stopping GPS or the sensor sets the field to null, so the next start builds a fresh object.
 * Login data lives in the private "General" preferences file. Speed limits and URL schemes are
 * derived from the activity setting and the host resource.
 */
package nl.jalnedex.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

import nl.jalnedex.core.activity.HardloopspelManager;
import nl.jalnedex.core.activity.LocationManagerWrapper;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.app.Installation;
import nl.jalnedex.core.audio.AudioCoach;
import nl.jalnedex.core.bluetooth.SensorManager;
import nl.jalnedex.core.bluetooth.SensorManagerFactory;
import nl.jalnedex.core.util.AnalyticsWrapper;

public class BaseApplication extends Application 
{
	public boolean quickStartGpsInMainActivity = true;
	public boolean keepGpsOn = false;
	
	private Locale locale = null;
	private LocationManagerWrapper _locationManager = null;
	
	private SensorManager _sensorManager;
	private boolean _forceReloadProfiel = false;
	
	/**
	 * These are field initializers, so they run while the application object is constructed; every
	 * caller of the getters shares the same instances.
	 */
	private final RunData _runData = new RunData(this);
	private final TijdBackupManager _backupManager = new TijdBackupManager(this);
	private final AudioCoach _coach = new AudioCoach(this);
    private final BaseAppSettings _settings = new BaseAppSettings(this);
    private final HardloopspelManager _hardloopspelManager = new HardloopspelManager(this);
    
    public BaseAppSettings getSettings() {
    	return _settings;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {	        
        super.onConfigurationChanged(newConfig);
        // locale is set only when onCreate overrode the device language. The incoming
        // configuration carries the device locale, so the forced one is copied onto a clone and
        // pushed back into the resources.
        if(locale != null) 
        { 
        	Configuration configClone = new Configuration(newConfig); 
	        configClone.locale = locale; 
	        Locale.setDefault(locale); 
	        getBaseContext().getResources().updateConfiguration(configClone, getBaseContext().getResources().getDisplayMetrics()); 
        }
    }
	
	@Override
    public void onCreate() 
    {                
        super.onCreate();
        
        PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = getBaseContext().getResources().getConfiguration();
    
        String lang = "nl";        
        
        // Only acts when the device language differs from "nl". For example, an English device
        // gets locale nl stored in the field, and onConfigurationChanged keeps re-applying it; on
        // a Dutch device the field stays null.
        if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)) 
        {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }
	
	/**
	 * The wrapper is created and initialised once and kept until stopGpsTracking clears it; this
	 * call also makes sure a sensor manager exists.
	 */
	public void initGpsTracking(Activity owner) {
		if (_locationManager == null) {
	        // init LocationManagerWrapper
			_locationManager = new LocationManagerWrapper();
			_locationManager.init(owner);
		}
		
		createSensor();
	}
	
	private void createSensor() {
		if (_sensorManager == null) {
			Log.d("JalneDex", "Creating sensor...");
			_sensorManager = SensorManagerFactory.getSensorManager(this, this);
		}
	}
	
	public void startGpsTracking(Activity owner) {			
		if (_locationManager == null) {
	        initGpsTracking(owner);
		}
		if (_locationManager != null) {
			_locationManager.startListening(owner);
		} 
	}
	
	/**
	 * After this, a later startGpsTracking initialises a new wrapper instead of reusing the
	 * stopped one.
	 */
	public void stopGpsTracking() {
		if (_locationManager != null) {
            _locationManager.stopListening();
            _locationManager = null;
            Log.i("GPS", "LocationManager stopped and removed");
        }
	}
	
	public void startSensor() {
		if (_sensorManager == null) {
			createSensor();
		}
		// Only starts tracking on an enabled, idle sensor, so calling this while it is connecting
		// or connected does nothing.
		if (_sensorManager != null && _sensorManager.isEnabled() && ! _sensorManager.isConnecting() && ! _sensorManager.isConnected()) {
			Log.d("JalneDex", "Starting sensor...");
			_sensorManager.onStartTrack();
		}
	}
	
	/**
	 * The old manager is shut down and discarded, and startSensor then gets a new one from the
	 * factory and starts it; a disabled sensor is left untouched.
	 */
	public void restartSensor() {
		if (_sensorManager == null) {
			createSensor();
		}
		if (_sensorManager != null && _sensorManager.isEnabled()) {
			Log.d("JalneDex", "Restarting sensor...");
			_sensorManager.shutdown();
			_sensorManager = null;
			startSensor();
		}
	}
	
	public boolean isSensorStarted() {
		return _sensorManager != null && _sensorManager.isEnabled() && (_sensorManager.isConnecting() || _sensorManager.isConnected());
	}
	
	/**
	 * Only shuts down a started sensor; resetSensor below discards any manager, whatever its
	 * state.
	 */
	public void stopSensor() {
		if (isSensorStarted()) {
			resetSensor();
		}
	}
	
	public void resetSensor() {
		if (_sensorManager != null) {
			Log.d("JalneDex", "Stopping sensor...");
			_sensorManager.shutdown();
			_sensorManager = null;
		}
	}
	
	public LocationManagerWrapper getLocationManager() {
		return _locationManager;
	}
	
	public SensorManager getSensorManager() {
		return _sensorManager;
	}
	
	public boolean isLoggedIn() {
		return getUserGuid() != null;
	}

	/**
	 * The configured host counts as a development host when it equals one of the listed addresses
	 * or starts with "dev." or "stage."; the two scheme methods then use http.
	 */
	public boolean isEmulator() {
		return "10.0.2.2".equals(getUrlHost()) || getUrlHost().startsWith("dev.") || getUrlHost().startsWith("stage.") || "10.0.2.2:81".equals(getUrlHost()) || "10.0.2.2:8888".equals(getUrlHost());
	}

	public String getUrlScheme() {
		return isEmulator() ? "http" : "https";
	}

	public String getApiUrlScheme() {
		return isEmulator() ? "http" : "https";
	}

	public String getUrlHost() {
		return getString(R.string.host);
	}
	
	public String getApiUrlHost() {
		return getString(R.string.api_host);
	}
	
	public String getNaamMetNl() {
		return getString(R.string.naam_met_nl);
	}
	
	public String getAppNaam() {
		return getString(R.string.app_name);
	}
	
	/**
	 * Values per activity: cycling 15, walking 4, running 5, anything else 10. The next two
	 * methods follow the same pattern, so cycling gives 15/35/40 and an unrecognised activity
	 * gives 10/25/25.
	 */
	public int getReasonableBaseSpeed() {
		int result = 10;
		if (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) {
			result = 15;
		} else if (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_WANDELEN) {
			result = 4;
		} else if (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_HARDLOPEN) {
			result = 5;
		}
		
		return result;
	}
	
	public int getMaxReasonableSpeed() {
		return getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN ? 35 : (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_WANDELEN) ? 8 : (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_HARDLOPEN) ? 15 : 25;
	}
	
	public int getMaxAcceptableSpeed() {
		int result = 25;
		if (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) {
			result = 40;
		} else if (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_WANDELEN) {
			result = 10;
		} else if (getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_HARDLOPEN) {
			result = 25;
		}
		
		return result;
	}
	
	/**
	 * Keys in the private SETTINGS preferences file; each getter returns null when its key is
	 * absent.
	 */
	public static final String SETTINGS = "General";
	public static final String SETTINGS_UserName = "User_Name";
	public static final String SETTINGS_UserGuid = "User_Guid";
	public static final String SETTINGS_UserNaam = "User_Naam";
	public static final String SETTINGS_PasFotoUrl = "Pasfoto_Url";
	
	public String getUserGuid() {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return settings.getString(SETTINGS_UserGuid, null);
	}
	
	/**
	 * commit writes synchronously. Passing null removes the key, which is how logout makes
	 * isLoggedIn return false.
	 */
	public void setUserGuid(String guid) {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
    	editor.putString(SETTINGS_UserGuid, guid);
    	
    	editor.commit();
	}
	
	public String getDeviceGuid() {	
		return Installation.getUniqueId(getApplicationContext(), this);
	}
	
	public String getUserName() {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return settings.getString(SETTINGS_UserName, null);
	}
	
	public void setUserName(String loginName) {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
    	editor.putString(SETTINGS_UserName, loginName);
    	
    	editor.commit();
	}
	
	public void setUserNaam(String naam) {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
    	editor.putString(SETTINGS_UserNaam, naam);
    	
    	editor.commit();
	}
	
	public void setPasFotoUrl(String pasFotoUrl) {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
    	editor.putString(SETTINGS_PasFotoUrl, pasFotoUrl);
    	
    	editor.commit();
	}
	
	public String getPasFotoUrl() {
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return settings.getString(SETTINGS_PasFotoUrl, null);
	}
	
	public RunData getRunData() {
		return _runData;
	}
	
	public AudioCoach getAudioCoach() {
		return _coach;
	}
	
	public TijdBackupManager getBackupManager() {
		return _backupManager;
	}

	public void setForceReloadProfiel(boolean _forceReloadProfiel) {
		this._forceReloadProfiel = _forceReloadProfiel;
	}
	
	public boolean headsetIsPluggedIn;
	
	/**
	 * Looks up PackageInfo for this app's own package; returns null if the package is not found,
	 * and getVersieCode returns -1 in that case.
	 */
	public String getVersie() {
		String versie = null;
		try {
			ComponentName comp = new ComponentName(this, getClass());
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versie = "Versie " + pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		return versie;
	}
	
	public int getVersieCode() {
		int versieCode = -1;
		try {
			ComponentName comp = new ComponentName(this, getClass());
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versieCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		
		return versieCode;
	}
	
	public void setHeadsetIsPluggedIn(boolean isPluggedIn) {
		headsetIsPluggedIn = isPluggedIn;
	}
	
	public boolean isHeadsetPluggedIn() {
		return headsetIsPluggedIn;
	}
	
	/**
	 * Clears the guid, display name and login name with one commit each, and turns off the
	 * plus-account setting; the photo URL is kept.
	 */
	public void logout() {
		AnalyticsWrapper.sendButtonPressEvent("shared_logout");
		
        setUserGuid(null);
        setUserNaam(null);
        setUserName(null);
        getSettings().setHasPlusAccountSetting(false);
	}
	
	/**
	 * Replaces every {NaamMetNl} and {Domein} in t with the naam_met_nl string and the host
	 * resource; t must not be null.
	 */
	public String fixActiviteit(String t) 
	{
		return t.replace("{NaamMetNl}", getNaamMetNl()).replace("{Domein}", getUrlHost());
	}
	
	public HardloopspelManager getHardloopspelManager() {
		return _hardloopspelManager;
	}
}
