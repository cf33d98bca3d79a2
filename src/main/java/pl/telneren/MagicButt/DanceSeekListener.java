/*
 * Mirrors the dance slider into the dance text of Settings as progress divided by 100, so progress
 * 100 reads "1.0"; touch start and stop need no handling.
 */
package pl.telneren.MagicButt;

import android.widget.SeekBar;

final class DanceSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Settings settings;

	// Constructor
	DanceSeekListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		settings.danceText.setText(""+(progress/100.0f));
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
