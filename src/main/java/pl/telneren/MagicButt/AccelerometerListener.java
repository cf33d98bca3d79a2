/*
 * Copies each accelerometer reading into the wallpaper's shared gravity array, which the wobble
 * reads every frame, and ignores accuracy changes. Only the first three values, x, y and z, are
 * copied, so gravity must hold at least three floats.
 */
package pl.telneren.MagicButt;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

//////Accelerometer listener
final class AccelerometerListener implements SensorEventListener
{
	final ButtWallpaper wallpaper;

	// Constructor
	AccelerometerListener(ButtWallpaper wallpaper)
	{
		this.wallpaper = wallpaper;
	}

	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		// The wobble reads gravity on the GL thread every frame, so the values are copied in place.
		System.arraycopy(event.values, 0, wallpaper.gravity, 0, 3);
	}

	// Unused listener
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
