/*
 * Connects to the chosen strap over an RFCOMM socket on a separate thread. It reads bytes into a
 * buffer and lets handleData extract complete packets, publishing each heart rate as a new
 * SensorDataSet. The reader thread and the callers of onDestroy and getSensorDataSet share the
 * volatile fields _socket and _sensorDataSet. The state goes CONNECTING, then CONNECTED, then
 * DISCONNECTED when reading ends, unless shutdown has set NONE.
 */
package nl.jalnedex.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import nl.jalnedex.core.BaseApplication;

/**
 * A classic Bluetooth heart rate strap (Polar WearLink style) at the address chosen in the
 * settings. A serial (RFCOMM) connection is read on its own thread; each packet is
 * 0xFE, length, 0xFF - length, sequence, status, heart rate, then R-R data up to the length.
 */
public class PolarSensorManager extends SensorManager {
	private static final String TAG = "JalneDex";
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	private static final int HEADER = 0xFE;
	/**
	 * Header, length, check, sequence, status and heart rate take six bytes, so a smaller declared
	 * length cannot hold a heart rate.
	 */
	private static final int MIN_PACKET = 6;

	private final BaseApplication _app;
	private final BluetoothAdapter _bluetoothAdapter;
	private volatile BluetoothSocket _socket;
	private volatile Sensor.SensorDataSet _sensorDataSet = null;

	public PolarSensorManager(BaseApplication app, Context context) {
		_app = app;
		_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public boolean isEnabled() {
		return _bluetoothAdapter != null && _bluetoothAdapter.isEnabled() && _app.getSettings().getBluetoothSensorAddress() != null;
	}

	@Override
	protected void setupChannel() {
		if (!isEnabled()) {
			return;
		}
		final String address = _app.getSettings().getBluetoothSensorAddress();
		setSensorState(Sensor.SensorState.CONNECTING);

		new Thread("PolarSensor") {
			@Override
			public void run() {
				readFrom(address);
			}
		}.start();
	}

	private void readFrom(String address) {
		BluetoothSocket socket = null;
		try {
			BluetoothDevice device = _bluetoothAdapter.getRemoteDevice(address);
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			// Stored before connect, so onDestroy can close the socket while connect still blocks.
			_socket = socket;
			// A running discovery scan slows connecting down, so it is cancelled first.
			_bluetoothAdapter.cancelDiscovery();
			socket.connect();
			setSensorState(Sensor.SensorState.CONNECTED);
			Log.i(TAG, "Connected to heart rate strap " + address);

			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[256];
			int length = 0;
			int read;
			// Each read appends after the bytes kept from the previous round; a return of -1 at
			// end of stream ends the loop.
			while ((read = in.read(buffer, length, buffer.length - length)) > 0) {
				length = handleData(buffer, length + read);
			}
		} catch (IOException e) {
			Log.w(TAG, "Heart rate strap connection ended: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Not a Bluetooth address: " + address);
		}

		// A shutdown (state NONE) stays as it is.
		if (_socket == socket && getSensorState() != Sensor.SensorState.NONE) {
			setSensorState(Sensor.SensorState.DISCONNECTED);
		}
	}

	/**
	 * Takes the heart rate from every complete packet in the buffer and moves what is left (a
	 * packet still arriving) to its start.
	 *
	 * @return the number of bytes left in the buffer
	 */
	int handleData(byte[] buffer, int length) {
		int i = 0;
		while (i < length) {
			// Scans byte by byte; anything before a valid header is discarded.
			if ((buffer[i] & 0xFF) != HEADER) {
				i++;
				continue;
			}
			// A header whose length and check bytes have not arrived yet is kept for the next
			// read.
			if (length - i < 3) {
				break;
			}
			int size = buffer[i + 1] & 0xFF;
			// The check byte must be 0xFF minus the length; for example, length 8 needs 0xF7. On a
			// mismatch, this 0xFE was data and the scan resumes one byte later.
			if ((buffer[i + 2] & 0xFF) != 0xFF - size || size < MIN_PACKET) {
				i++;
				continue;
			}
			// An incomplete packet stays in the buffer; for example, size 8 with 5 bytes left
			// breaks here and handleData returns 5.
			if (length - i < size) {
				break;
			}

			Sensor.SensorData.Builder heartRate = Sensor.SensorData.newBuilder()
					.setValue(buffer[i + 5] & 0xFF)
					.setState(Sensor.SensorState.SENDING);
			// Each packet replaces the previous set, so only the last heart rate in the buffer
			// stays visible.
			_sensorDataSet = Sensor.SensorDataSet.newBuilder()
					.setCreationTime(System.currentTimeMillis())
					.setHeartRate(heartRate)
					.build();
			i += size;
		}

		// Moves the unprocessed tail to index 0; when every byte was used, i equals length and
		// nothing is copied.
		System.arraycopy(buffer, i, buffer, 0, length - i);
		return length - i;
	}

	@Override
	public void onDestroy() {
		BluetoothSocket socket = _socket;
		// Cleared first, so the reader thread, failing on the closed socket, sees it is no longer
		// current and leaves the state alone.
		_socket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.w(TAG, "Closing heart rate strap: " + e.getMessage());
			}
		}
		_sensorDataSet = null;
	}

	@Override
	public Sensor.SensorDataSet getSensorDataSet() {
		return _sensorDataSet;
	}
}
