/*
 * Mirrors the deceleration slider into the deceleration text of Settings as progress divided by
 * 100, so progress 29 reads "0.29"; it only updates the label, and touch start and stop do
 * nothing.
 */
package pl.telneren.MagicButt;

import android.widget.SeekBar;

//////Seek listener
final class DecelerationSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Settings settings;

	// Constructor
	DecelerationSeekListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		settings.decelerationText.setText(""+(progress/100.0f));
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
