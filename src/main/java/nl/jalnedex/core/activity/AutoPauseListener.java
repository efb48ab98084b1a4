/*
 * Decides from each GPS fix and its speed when to pause or resume the shared RunData, and
 * broadcasts each change through ActivityNotificationHub. A pause needs a run of accurate
 * low-speed fixes: a minimum count, plus a minimum time since the first of them. One accurate fix
 * above the speed threshold resumes a pause and resets the count. While paused, an inaccurate fix
 * that carries a speed also resumes.
 */
package nl.jalnedex.core.activity;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.BaseApplication;

public class AutoPauseListener {
    BaseApplication app;
    
    public AutoPauseListener(Activity activity){
        app = (BaseApplication) activity.getApplication();
        // Running uses speed 3, 4 seconds and 4 fixes instead of the defaults 5, 3 and 3. The
        // emulator block runs afterwards, so on a development host its values win for every
        // activity.
        if(app.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_HARDLOPEN)
        {
            pauseSpeedThreshold = 3;
            pauseTimeInSecondsThreshold = 4;
            pauseMeasurementsThreshold = 4;
        }
        
        if(app.isEmulator()){
            pauseSpeedThreshold = 15;
            pauseTimeInSecondsThreshold = 3;
            pauseMeasurementsThreshold = 3;
        }
    }
    
    private final boolean enabled = true;
    
    private final int accuracyThreshold = 25;
    
    private int pauseSpeedThreshold = 5;
    private int pauseTimeInSecondsThreshold = 3; //aantal seconden
    private int pauseMeasurementsThreshold = 3; //aantal keer
    
    private int pauseMeasurements;
    private long pauseStartTime;
    
    public void handleLocationChanged(Location location, double speed){
        
        if(!app.getSettings().enableAutoPause()){
            return;
        }
        
        if(app.getRunData().isStopped || !(app.getRunData().isRunning() || app.getRunData().isAutoPause)){
            //autopause should only work if we're running or if we're currently on a pause started by autopause, and only when we haven't stopped.
            return;
        }
        
        boolean speedIsLowEnough;
        // On a development host every fix counts as accurate, whatever accuracy it reports.
        boolean accuracyIsHighEnough = (location.hasAccuracy() && location.getAccuracy() < accuracyThreshold) || app.isEmulator();
        
        boolean isPaused = app.getRunData().isAutoPause;
            
        speedIsLowEnough = speed <= pauseSpeedThreshold;
        
        if(isPaused && (!accuracyIsHighEnough) && location.hasSpeed()){
            //In autopause with an inaccurate fix: resume timekeeping.
            app.getRunData().start();
            ActivityNotificationHub.getInstance().notifyActivityStateChanged();
        }
        
        if(!accuracyIsHighEnough){
            return;
        }
        
        if(speedIsLowEnough){
            if(!isPaused){
                if(speedIsLowEnough){
                    // Example with the defaults: low fixes at 0, 1 and 2 s raise the count to 3,
                    // with the start time taken at 0. The fix at 3 s fails the strictly-greater
                    // 3000 ms check, and the fix at 4 s pauses and resets the count. While the
                    // time check fails, the count stays at the threshold.
                    if(pauseMeasurements == 0){ 
                        //This is the first measurement under the speed threshold. It is the start of a threshold.
                        Log.i("AutoPause", "Resetting pause time.");
                        pauseStartTime = location.getTime();
                    }
                    
                    if(pauseMeasurements < pauseMeasurementsThreshold){
                        ++pauseMeasurements;
                        Log.i("AutoPause", "Measurement " + pauseMeasurements + " of " + pauseMeasurementsThreshold + " at " + (int) speed);
                    }
                    else if((location.getTime() - pauseStartTime) > (1000 * pauseTimeInSecondsThreshold)){
                        //The threshold was reached.
                        app.getRunData().pauze(true);
                        ActivityNotificationHub.getInstance().notifyActivityStateChanged();
                        pauseMeasurements = 0;
                    
                        Log.i("AutoPause", "Autopause triggered.");
                    }
                }
            }
        }
        else{
            //An accurate measurement exceeded the speed threshold of the autopause.
            //Cancel current threshold count.
            if(isPaused){
                app.getRunData().start();
                ActivityNotificationHub.getInstance().notifyActivityStateChanged();
            }
            
            Log.i("AutoPause", "Speed above threshold of " + pauseSpeedThreshold + ".");
            pauseMeasurements = 0;
        }
    }
}
