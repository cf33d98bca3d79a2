/*
 * Mirrors the max stretch slider into its text in Settings as progress divided by 100, so progress
 * 40 reads "0.4"; touch start and stop need no handling.
 */
package pl.telneren.MagicButt;

import android.widget.SeekBar;

//////Seek listener
final class StretchSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Settings settings;

	// Constructor
	StretchSeekListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		settings.maxStretchText.setText(""+(progress/100.0f));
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
