/*
 * Picks the sensor manager: null when Bluetooth is unsupported, the Bluetooth Smart manager when
 * the setting is bluetooth_smart on API 18 or later, otherwise the Polar manager.
 */
package nl.jalnedex.core.bluetooth;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import nl.jalnedex.core.BaseApplication;

public class SensorManagerFactory {

    public static SensorManager getSensorManager(BaseApplication app, Context context) {

        // The managers keep this context, so the application context avoids holding an activity.
        context = context.getApplicationContext();
        SensorManager sensorManager;

        if (!BluetoothDeviceUtils.isBluetoothMethodSupported()) {
            Log.i("JalneDex", "Nothing to do, BT support: " + BluetoothDeviceUtils.isBluetoothMethodSupported());
            sensorManager = null;
        } else {
            // Get the proper sensor manager for specific settings

            String sensorType = app.getSettings().getSensorType();

            // JELLY_BEAN_MR2 is API 18, where Bluetooth LE scanning and GATT first appear; older
            // devices fall back to the Polar manager even with bluetooth_smart set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sensorType.equals("bluetooth_smart")) {
                sensorManager = new BluetoothSmartSensorManager(context);
            } else {
                sensorManager = new PolarSensorManager(app, context);
            }
        }

        return sensorManager;
    }

    public static final boolean SensorEnabled = true;

    private SensorManagerFactory() {
    }
}
