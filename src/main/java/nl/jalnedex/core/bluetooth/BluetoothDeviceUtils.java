/*
 * Wraps the default Bluetooth adapter for two uses: checking whether the device has one, and
 * listing the paired devices for a chooser. The single instance holds no state.
 */
package nl.jalnedex.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * The device's Bluetooth adapter as the settings screen and the sensor factory need it.
 */
public class BluetoothDeviceUtils {

	private static final BluetoothDeviceUtils instance = new BluetoothDeviceUtils();

	public static BluetoothDeviceUtils getInstance() {
		return instance;
	}

	private BluetoothDeviceUtils() {
	}

	/**
	 * The device has a Bluetooth adapter.
	 */
	public static boolean isBluetoothMethodSupported() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	/**
	 * Adds a name (label) and an address (value) for each paired device, in the same order.
	 */
	public void populateDeviceLists(List<String> labels, List<String> values) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter or no paired-device set, both lists stay as they were.
		if (adapter == null || adapter.getBondedDevices() == null) {
			return;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			// A device without a name shows its address as its label. Both lists grow by one per
			// device, so index i in labels matches index i in values.
			labels.add(device.getName() != null ? device.getName() : device.getAddress());
			values.add(device.getAddress());
		}
	}
}
