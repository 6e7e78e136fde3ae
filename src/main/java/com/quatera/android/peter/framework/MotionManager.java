package com.quatera.android.peter.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest accelerometer reading while the game is in the foreground.
 */
public class MotionManager implements SensorEventListener {
	private final SensorManager sensorManager;
	private final float[] values = new float[3];

	public MotionManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	/**
	 * @param axis 0 = x, 1 = y, 2 = z of the device, in m/s^2; 0 before the first reading
	 */
	public float getAccelerometer(int axis) {
		synchronized (values) {
			return values[axis];
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (values) {
			System.arraycopy(event.values, 0, values, 0, 3);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
