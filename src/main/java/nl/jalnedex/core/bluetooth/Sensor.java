/*
 * Value types for sensor readings: a connection-state enum, a single value with its state, and a
 * set holding a creation time and an optional heart rate. Values go into mutable builders and are
 * copied into immutable objects on build. A SensorDataSet builds its heart-rate builder only
 * during its own build, so later changes to that builder do not reach it.
 */
package nl.jalnedex.core.bluetooth;

/**
 * Readings of an external sensor (heart rate strap) and the state of its connection. The data
 * objects are immutable and built through their builders.
 */
public final class Sensor {

	public enum SensorState {
		/**
		 * SensorManager counts both CONNECTED and SENDING as connected; PolarSensorManager tags
		 * each reading with SENDING.
		 */
		NONE, CONNECTING, CONNECTED, DISCONNECTED, SENDING
	}

	private Sensor() {
	}

	/**
	 * One measured value and the state of the sensor when it was taken.
	 */
	public static final class SensorData {
		private final int value;
		private final SensorState state;

		private SensorData(Builder builder) {
			value = builder.value;
			state = builder.state;
		}

		public int getValue() {
			return value;
		}

		public SensorState getState() {
			return state;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private int value;
			/**
			 * A value built without setState reports NONE, and its value defaults to 0.
			 */
			private SensorState state = SensorState.NONE;

			public Builder setValue(int value) {
				this.value = value;
				return this;
			}

			public Builder setState(SensorState state) {
				this.state = state;
				return this;
			}

			public SensorData build() {
				return new SensorData(this);
			}
		}
	}

	/**
	 * The readings of one moment.
	 */
	public static final class SensorDataSet {
		/**
		 * Boxed, so an unset time can be told apart from 0.
		 */
		private final Long creationTime;
		private final SensorData heartRate;

		private SensorDataSet(Builder builder) {
			creationTime = builder.creationTime;
			// Without a heart-rate builder this is null, which hasHeartRate reports as false.
			heartRate = builder.heartRate == null ? null : builder.heartRate.build();
		}

		/**
		 * True once the set carries the moment it was measured.
		 */
		public boolean isInitialized() {
			return creationTime != null;
		}

		public long getCreationTime() {
			// An uninitialized set reports 0; check isInitialized to tell it from a real time.
			return creationTime == null ? 0 : creationTime;
		}

		public boolean hasHeartRate() {
			return heartRate != null;
		}

		public SensorData getHeartRate() {
			return heartRate;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private Long creationTime;
			private SensorData.Builder heartRate;

			public Builder setCreationTime(long creationTime) {
				this.creationTime = creationTime;
				return this;
			}

			public Builder setHeartRate(SensorData.Builder heartRate) {
				this.heartRate = heartRate;
				return this;
			}

			public SensorDataSet build() {
				return new SensorDataSet(this);
			}
		}
	}
}
