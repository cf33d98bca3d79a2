/*
 * Mirrors the acceleration slider into the acceleration text of Settings as progress divided by
 * 100, so progress 26 reads "0.26"; touch start and stop need no handling.
 */
package pl.telneren.MagicButt;

import android.widget.SeekBar;

final class AccelerationSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Settings settings;

	// Constructor
	AccelerationSeekListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		settings.accelerationText.setText(""+(progress/100.0f));
	}

	// Unused listener
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
