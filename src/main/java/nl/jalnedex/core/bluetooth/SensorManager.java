/*
 * Base for sensor connections, holding the connection state that subclasses set and callers read.
 * Callers use onStartTrack to connect and shutdown to disconnect. shutdown runs the subclass's
 * onDestroy before it sets the state to NONE.
 */
package nl.jalnedex.core.bluetooth;

import android.util.Log;

/**
 * A connection to an external sensor. onStartTrack opens the channel (setupChannel), shutdown
 * closes it (onDestroy); the subclass reports its progress through setSensorState and hands out
 * the latest readings in getSensorDataSet.
 */
public abstract class SensorManager {

	/**
	 * Starts as NONE, the same state shutdown returns to.
	 */
	private Sensor.SensorState sensorState = Sensor.SensorState.NONE;

	/**
	 * The sensor can be used: the adapter is on and, where needed, a device is chosen.
	 */
	public abstract boolean isEnabled();

	protected abstract void setupChannel();

	public abstract void onDestroy();

	/**
	 * The latest readings, or null before the first.
	 */
	public abstract Sensor.SensorDataSet getSensorDataSet();

	public boolean isConnecting() {
		return sensorState == Sensor.SensorState.CONNECTING;
	}

	public boolean isConnected() {
		// A sensor that is delivering data (SENDING) also counts as connected.
		return sensorState == Sensor.SensorState.CONNECTED || sensorState == Sensor.SensorState.SENDING;
	}

	public void onStartTrack() {
		Log.d("JalneDex", "Setting up sensor channel");
		setupChannel();
	}

	public void shutdown() {
		onDestroy();
		// Set after onDestroy, so the subclass still sees the old state while it closes down.
		setSensorState(Sensor.SensorState.NONE);
	}

	public Sensor.SensorState getSensorState() {
		return sensorState;
	}

	public void setSensorState(Sensor.SensorState sensorState) {
		this.sensorState = sensorState;
	}
}
