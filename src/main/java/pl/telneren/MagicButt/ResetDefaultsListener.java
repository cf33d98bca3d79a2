/*
 * On click, moves all eight Settings sliders to the loadSettings defaults times 100, for example
 * dance to 100 for 1.0. Each slider whose value actually changes fires its change listener, which
 * refreshes its label.
 */
package pl.telneren.MagicButt;

import android.view.View;

//////Reset defaults button
final class ResetDefaultsListener implements View.OnClickListener
{
	final Settings settings;

	// Constructor
	ResetDefaultsListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onClick(View v)
	{
		settings.danceSeekBar.setProgress(100);
		settings.shiftSeekBar.setProgress(20);
		settings.maxStretchSeekBar.setProgress(40);
		settings.grabSizeSeekBar.setProgress(14);

		settings.shakeAmplitudeSeekBar.setProgress(55);
		settings.shakeSensitivitySeekBar.setProgress(70);
		settings.accelerationSeekBar.setProgress(26);
		settings.decelerationSeekBar.setProgress(29);
	}
}
