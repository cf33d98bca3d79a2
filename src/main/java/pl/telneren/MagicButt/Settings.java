/*
 * Loads the stored values into ButtConfig, binds eight seek bars to them and writes them back as
 * floats when the screen pauses. A reset button puts every bar back to its default. The bars must
 * exist before onPause runs, since it reads all eight.
 */
package pl.telneren.MagicButt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The wallpaper's settings screen: a seek bar per setting, progress = value x 100. The bars' listeners
 * only show the values; they are saved when the screen is left.
 */
public final class Settings extends Activity
{
	/**
	 * Set once in onCreate and read again in onPause. The tests also reach them in this order:
	 * dance, shift, maxStretch, grabSize, shakeAmplitude, shakeSensitivity, acceleration,
	 * deceleration.
	 */
	SeekBar danceSeekBar, shiftSeekBar, maxStretchSeekBar, grabSizeSeekBar,
			shakeAmplitudeSeekBar, shakeSensitivitySeekBar, accelerationSeekBar, decelerationSeekBar;
	TextView danceText, shiftText, maxStretchText, grabSizeText,
			shakeAmplitudeText, shakeSensitivityText, accelerationText, decelerationText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Must run before the bars are built, because bar() reads the ButtConfig values. It also
		// sets up the preferences that onPause writes through.
		ButtConfig.loadSettings(this);

		// The labels are found before any bar, because bar() calls each listener at once and the
		// listener writes into its label.
		danceText = findViewById(R.id.danceText);
		shiftText = findViewById(R.id.shiftText);
		maxStretchText = findViewById(R.id.maxStretchText);
		grabSizeText = findViewById(R.id.grabSizeText);
		shakeAmplitudeText = findViewById(R.id.shakeAmplitudeText);
		shakeSensitivityText = findViewById(R.id.shakeSensitivityText);
		accelerationText = findViewById(R.id.accelerationText);
		decelerationText = findViewById(R.id.decelerationText);

		danceSeekBar = bar(R.id.danceSeekBar, new DanceSeekListener(this), ButtConfig.dance);
		shiftSeekBar = bar(R.id.shiftSeekBar, new ShiftSeekListener(this), ButtConfig.shift);
		maxStretchSeekBar = bar(R.id.maxStretchSeekBar, new StretchSeekListener(this), ButtConfig.maxStretch);
		grabSizeSeekBar = bar(R.id.grabSizeSeekBar, new GrabSeekListener(this), ButtConfig.grabSize);
		shakeAmplitudeSeekBar = bar(R.id.shakeAmplitudeSeekBar, new ShakeSeekListener(this), ButtConfig.shakeAmplitude);
		shakeSensitivitySeekBar = bar(R.id.shakeSensitivitySeekBar, new SensitivitySeekListener(this), ButtConfig.shakeSensitivity);
		accelerationSeekBar = bar(R.id.accelerationSeekBar, new AccelerationSeekListener(this), ButtConfig.acceleration);
		decelerationSeekBar = bar(R.id.decelerationSeekBar, new DecelerationSeekListener(this), ButtConfig.deceleration);

		// As the screen tests show, reset sets the progress of the bars to 100, 20, 40, 14, 55,
		// 70, 26 and 29, in field order, and their labels follow.
		findViewById(R.id.resetButton).setOnClickListener(new ResetDefaultsListener(this));
	}

	// Finds a bar, gives it its listener and shows the stored value; the listener writes its text.
	private SeekBar bar(int id, SeekBar.OnSeekBarChangeListener listener, float value)
	{
		SeekBar seekBar = findViewById(id);
		seekBar.setOnSeekBarChangeListener(listener);
		// Math.round takes the nearest step, so a stored 0.5 shows as 50, and a product just under
		// a whole number is not cut down by one.
		seekBar.setProgress(Math.round(value * 100));
		// Called directly so the label is written even when setProgress leaves the progress
		// unchanged and reports no change.
		listener.onProgressChanged(seekBar, seekBar.getProgress(), false);
		return seekBar;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved through the preferences that onCreate loaded; a running wallpaper reloads every setting
		// through their change listener.
		SharedPreferences.Editor editor = ButtConfig.prefs.edit();
		// Progress is divided back by 100, so progress 29 is stored as 0.29. The screen tests set
		// bars 10 to 17 and read 0.10 to 0.17 from ButtConfig right after pause.
		editor.putFloat("dance", danceSeekBar.getProgress() / 100.0f);
		editor.putFloat("shift", shiftSeekBar.getProgress() / 100.0f);
		editor.putFloat("maxStretch", maxStretchSeekBar.getProgress() / 100.0f);
		editor.putFloat("grabSize", grabSizeSeekBar.getProgress() / 100.0f);
		editor.putFloat("shakeAmplitude", shakeAmplitudeSeekBar.getProgress() / 100.0f);
		editor.putFloat("shakeSensitivity", shakeSensitivitySeekBar.getProgress() / 100.0f);
		editor.putFloat("acceleration", accelerationSeekBar.getProgress() / 100.0f);
		editor.putFloat("deceleration", decelerationSeekBar.getProgress() / 100.0f);
		// commit writes before returning. The screen tests read the reloaded ButtConfig values as
		// soon as pause returns.
		editor.commit();
	}
}
