/*
 * Mirrors the shift slider into the shift text of Settings as progress divided by 100, so progress
 * 20 reads "0.2"; touch start and stop need no handling.
 */
package pl.telneren.MagicButt;

import android.widget.SeekBar;

//////Seek listener
final class ShiftSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Settings settings;

	// Constructor
	ShiftSeekListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		settings.shiftText.setText(""+(progress/100.0f));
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
