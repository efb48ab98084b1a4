/*
 * Finds a Bluetooth LE device, connects to its GATT server and subscribes to heart rate
 * measurement notifications, keeping the newest reading as a sensor data set. setupChannel starts
 * a scan with a 35-second timeout. The first named device not on the skip list stops the scan and
 * is connected on the main looper. After service discovery, a device without the heart rate
 * characteristic is put on the skip list and closed, and the scan starts again. Timeouts and GATT
 * failures switch the adapter off, and the registered receiver switches it back on once it reports
 * off.
 */
package nl.jalnedex.core.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The scan callback, the GATT callback, the handler and the receiver all share the flags below, so
 * each path must keep them in step with the sensor state it sets.
 */
@SuppressLint("NewApi")
public class BluetoothSmartSensorManager extends SensorManager {

    private BluetoothAdapter _bluetoothAdapter;
    /**
     * Set when the posted connect runs; the GATT callbacks use this field rather than their gatt
     * parameter.
     */
    protected BluetoothGatt _bluetoothGatt;
    private Context _context;
    private boolean _isScanning;

    private Handler mHandler = new Handler();
    private boolean _isConnecting;
    /**
     * Null until the first heart rate read or notification; each later one replaces it whole.
     */
    private Sensor.SensorDataSet _sensorDataSet = null;
    /**
     * Set only by restartAdapter, so the receiver turns Bluetooth back on only after an off it
     * asked for, then clears the flag.
     */
    private boolean _requestingBluetoothRestart;

    /**
     * Standard 16-bit Bluetooth UUIDs in base-UUID form: the heart rate measurement characteristic
     * and its client characteristic configuration descriptor.
     */
    public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Matched by device name, so any device sharing a skipped name is skipped too; nothing here
     * removes entries.
     */
    public ArrayList<String> _skipList = new ArrayList<String>();

    public BluetoothSmartSensorManager(Context context) {
        _context = context;
        // Null on hardware without Bluetooth, which isEnabled guards against.
        _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!isEnabled()) {
            Log.d("JalneDex", "Sensor is disabled");
        }
    }

    @Override
    public boolean isConnecting() {
        // True from scan start until the first GATT connection state change, covering the gap
        // between a found device and its connection.
        return _isScanning || _isConnecting;
    }

    @Override
    public boolean isEnabled() {
        return _bluetoothAdapter != null && _bluetoothAdapter.isEnabled();
    }


    @Override
    protected void setupChannel() {
        scanLeDevice(true);
    }

    /**
     * Only clears the flag; callers stop the adapter's scan themselves with stopLeScan.
     */
    private void cancelScan() {
        Log.d("JalneDex", "Scanning is now OFF.");
        _isScanning = false;
    }


    private BluetoothAdapter.LeScanCallback _leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (_skipList.contains(device.getName())) {
                Log.d("JalneDex", "Skipping LE device: " + device.getName() + ".");
            } else if (_isScanning && device.getName() != null) {
                Log.d("JalneDex", "Found LE device: " + device + " (" + device.getName() + ")");

                // Set before cancelScan so isConnecting never briefly reports false between
                // scanning and connecting.
                _isConnecting = true;
                _bluetoothAdapter.stopLeScan(_leScanCallback);

                cancelScan();

                Handler mainHandler = new Handler(_context.getMainLooper());

                // The connect is posted to the main looper; autoConnect false asks for a direct
                // connection, and results arrive in _gattCallback.
                Runnable connectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        _bluetoothGatt = device.connectGatt(_context, false, _gattCallback);
                    }
                };
                mainHandler.post(connectRunnable);

            } else {
                Log.d("JalneDex", "Found LE device: " + device.getName() + " but skipping for now to prevent duplicate connections.");
            }
        }
    };

    /**
     * Posted 35 seconds after a scan starts and removed only on connection or in onDestroy. It
     * marks the sensor disconnected only if still connecting, then stops the scan and restarts the
     * adapter.
     */
    private final Runnable _cancelScanOnTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            if (getSensorState() == Sensor.SensorState.CONNECTING) {
                setSensorState(Sensor.SensorState.DISCONNECTED);
            }

            cancelScan();
            _bluetoothAdapter.stopLeScan(_leScanCallback);
            restartAdapter();

            Log.d("JalneDex", "Timeout for LE bluetooth devices scan.");
        }
    };

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            Log.d("JalneDex", "Scanning is now ON.");

            _isScanning = true;

            // Register for broadcasts on Bluetooth adapter state change.
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            _context.registerReceiver(mReceiver, filter);

            // Set before the timeout is posted so the timeout's CONNECTING check can see it.
            setSensorState(Sensor.SensorState.CONNECTING);

            // Stops scanning after 35 seconds.
            mHandler.postDelayed(_cancelScanOnTimeoutRunnable, 35000);

            _bluetoothAdapter.startLeScan(_leScanCallback);
            Log.d("JalneDex", "Scanning for LE bluetooth devices now...");
        } else {
            setSensorState(Sensor.SensorState.DISCONNECTED);
            cancelScan();
            _bluetoothAdapter.stopLeScan(_leScanCallback);
            Log.d("JalneDex", "Stopped LE bluetooth devices scan.");
        }
    }


    private final BluetoothGattCallback _gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Any state change ends the connecting phase, success or not.
            _isConnecting = false;

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setSensorState(Sensor.SensorState.CONNECTED);
                Log.i("JalneDex", "Connected to GATT server.");
                Log.i("JalneDex", "Attempting to start service discovery.");
                // Removing the timeout here keeps it from switching Bluetooth off in the middle of
                // a live connection.
                mHandler.removeCallbacks(_cancelScanOnTimeoutRunnable);
                // Its result arrives asynchronously in onServicesDiscovered.
                _bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setSensorState(Sensor.SensorState.DISCONNECTED);
                Log.i("JalneDex", "Disconnected from GATT server.");
            } else {
                Log.i("JalneDex", "Unknonw GATT server state, restarting adapter now.");
                restartAdapter();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("JalneDex", "GATT is discoverd.");
                boolean WasHeartrateMonitor = false;

                // Every characteristic of every service is checked. Notifications are turned on
                // both locally and by writing the configuration descriptor, since the device sends
                // nothing until that descriptor is written.
                for (BluetoothGattService gattService : _bluetoothGatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
                            Log.i("JalneDex", "GATT HR found!");
                            Log.i("JalneDex", "GATT notification created: " + _bluetoothGatt.setCharacteristicNotification(characteristic, true));
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            Log.i("JalneDex", "GATT descriptor written: " + _bluetoothGatt.writeDescriptor(descriptor));

                            WasHeartrateMonitor = true;
                        }
                    }
                }

                // The skip list stops this device from being chosen again. Its connection is
                // closed and the LE scan, with its timeout, starts again for another device.
                if (!WasHeartrateMonitor) {
                    _skipList.add(_bluetoothGatt.getDevice().getName());
                    Log.d("JalneDex", "Scanning is now back ON.");
                    _bluetoothGatt.close();
                    scanLeDevice(true);

                    Log.i("JalneDex", "Ignoring device: " + _bluetoothGatt.getDevice().getName());
                }
            } else {
                // Any non-success status falls back to an adapter restart rather than a retry.
                Log.w("JalneDex", "onServicesDiscovered received: " + status);
                restartAdapter();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads and notifications both feed the same parser.
                handleGattUpdate(characteristic);
            } else {
                Log.i("JalneDex", "GATT data received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleGattUpdate(characteristic);
        }
    };

    private void handleGattUpdate(BluetoothGattCharacteristic characteristic) {
        // Other characteristics are ignored, leaving the last data set unchanged.
        if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format;

            // Flags 0x01 select UINT16, read little-endian: bytes 0x01 0x2C 0x01 give 0x012C,
            // which is 300.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }

            // Bit 0 of the flags byte tells the value's format. The value is read from offset 1,
            // after the flags byte. For example, bytes 0x00 0x48 read as UINT8 give 72.
            int heartRate = characteristic.getIntValue(format, 1);
            Log.d("JalneDex", "Received heart rate: " + heartRate);

            // The reading is marked SENDING and stamped with the time it was received, not a time
            // from the device.
            Sensor.SensorData.Builder data = Sensor.SensorData.newBuilder()
                    .setValue(heartRate)
                    .setState(Sensor.SensorState.SENDING);

            _sensorDataSet = Sensor.SensorDataSet.newBuilder()
                    .setCreationTime(System.currentTimeMillis())
                    .setHeartRate(data)
                    .build();
        }
    }

    /**
     * Only disables the adapter; the receiver re-enables it on STATE_OFF. If the adapter is
     * already off, nothing turns it back on here.
     */
    private void restartAdapter() {
        cancelScan();

        // Disable Bluetooth adapter, upon disabling also re-enable (in broadcast receiver!)
        if (_bluetoothAdapter != null && _bluetoothAdapter.isEnabled()) {
            _requestingBluetoothRestart = true;
            _bluetoothAdapter.disable();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter registers only this action, so other intents are not expected.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        cancelScan();
                        Log.i("JalneDex", "Bluetooth off");

                        // Enabling only while the flag is set leaves a user's own switch-off
                        // alone.
                        if (_requestingBluetoothRestart) {
                            Log.i("JalneDex", "Requesting bluetooth restart now");
                            _bluetoothAdapter.enable();
                            _requestingBluetoothRestart = false;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i("JalneDex", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i("JalneDex", "Bluetooth on");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i("JalneDex", "Turning Bluetooth on...");
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d("JalneDex", "Disconnection Bluetooth Smart (and unregistering receiver.");
        // The receiver goes first so the adapter shutdown below cannot trigger a re-enable.
        _context.unregisterReceiver(mReceiver);

        // A scan still running, and its timeout, would otherwise switch Bluetooth off later.
        mHandler.removeCallbacks(_cancelScanOnTimeoutRunnable);
        _bluetoothAdapter.stopLeScan(_leScanCallback);
        cancelScan();
        // The field is nulled so a second onDestroy does not close the connection twice.
        if (_bluetoothGatt != null) {
            _bluetoothGatt.close();
            _bluetoothGatt = null;
        }
    }

    @Override
    public Sensor.SensorDataSet getSensorDataSet() {
        // Null until a heart rate has been received.
        return _sensorDataSet;
    }
}
