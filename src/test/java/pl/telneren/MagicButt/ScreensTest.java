/*
 * Robolectric tests of the screens: the settings load, reset and save, the launcher dialog's two
 * buttons, and the buttons of both licence dialogs, checked through the activities each one starts
 * and whether it finishes.
 */
package pl.telneren.MagicButt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	private static SeekBar[] bars(Settings s)
	{
		// Same order as the defaults array and the ButtConfig values read back below.
		return new SeekBar[] { s.danceSeekBar, s.shiftSeekBar, s.maxStretchSeekBar, s.grabSizeSeekBar,
				s.shakeAmplitudeSeekBar, s.shakeSensitivitySeekBar, s.accelerationSeekBar, s.decelerationSeekBar };
	}

	private static TextView[] texts(Settings s)
	{
		return new TextView[] { s.danceText, s.shiftText, s.maxStretchText, s.grabSizeText,
				s.shakeAmplitudeText, s.shakeSensitivityText, s.accelerationText, s.decelerationText };
	}

	private static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
	}

	@Test
	public void settingsShowTheStoredValuesAndEachBarItsOwn()
	{
		Host.reset();
		// Stored before the activity starts, in the preference file the settings load from. Shift
		// 0.5 then shows as progress 50 and text 0.5.
		RuntimeEnvironment.getApplication().getSharedPreferences("ButtPrefs", Context.MODE_PRIVATE).edit().putFloat("shift", 0.5f).commit();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(50, settings.shiftSeekBar.getProgress());
		assertEquals("0.5", settings.shiftText.getText().toString());
		// Deceleration has no stored value, so its default 0.29 appears.
		assertEquals(29, settings.decelerationSeekBar.getProgress());

		SeekBar[] bars = bars(settings);
		for(int i = 0; i < bars.length; i++)
			bars[i].setProgress(i + 1);
		TextView[] texts = texts(settings);
		for(int i = 0; i < texts.length; i++)
			assertEquals("" + ((i + 1) / 100.0f), texts[i].getText().toString());
	}

	@Test
	public void resetBringsEveryBarBackToItsDefault()
	{
		Host.reset();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Zeroing every bar first makes the effect of reset visible.
		for(SeekBar bar : bars(settings))
			bar.setProgress(0);

		click(settings, R.id.resetButton);

		// In field order these are 1.0, 0.2, 0.4, 0.14, 0.55, 0.7, 0.26 and 0.29.
		int[] defaults = { 100, 20, 40, 14, 55, 70, 26, 29 };
		for(int i = 0; i < defaults.length; i++)
		{
			assertEquals(defaults[i], bars(settings)[i].getProgress());
			assertEquals("" + (defaults[i] / 100.0f), texts(settings)[i].getText().toString());
		}
	}

	@Test
	public void leavingSettingsStoresThemAndALiveConfigReloads()
	{
		Host.reset();
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		SeekBar[] bars = bars(controller.get());
		for(int i = 0; i < bars.length; i++)
			bars[i].setProgress(10 + i);

		// pause runs onPause, which commits. The values read back from ButtConfig show the change
		// listener reloaded them.
		controller.pause();

		float[] loaded = { ButtConfig.dance, ButtConfig.shift, ButtConfig.maxStretch, ButtConfig.grabSize,
				ButtConfig.shakeAmplitude, ButtConfig.shakeSensitivity, ButtConfig.acceleration, ButtConfig.deceleration };
		for(int i = 0; i < loaded.length; i++)
			assertEquals((10 + i) / 100.0f, loaded[i], 0.0f);
	}

	@Test
	public void launcherDialogOpensTheChooserOrCloses()
	{
		Activity chooser = Robolectric.buildActivity(LaunchInfoDialogActivity.class).setup().get();
		click(chooser, R.id.chooseButton);
		// Choosing starts the system chooser and finishes the dialog.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted().getAction());
		assertTrue(chooser.isFinishing());

		Activity dismissed = Robolectric.buildActivity(LaunchInfoDialogActivity.class).setup().get();
		click(dismissed, R.id.dismissButton);
		// Dismissing starts nothing and only finishes.
		assertNull(nextStarted());
		assertTrue(dismissed.isFinishing());
	}

	@Test
	public void noLicenceDialogOpensTheMarketWhileUnlicensedOrCloses()
	{
		ButtWallpaper wallpaper = Host.startService();
		Host.startEngine(wallpaper);
		// The refused licence started this dialog intent, which is reused for every screen below.
		Intent shown = nextStarted();

		Activity market = Robolectric.buildActivity(NoLicenseDialogActivity.class, shown).setup().get();
		click(market, R.id.marketButton);
		assertTrue(market.isFinishing());
		// The market button opens this package's store page and finishes.
		assertEquals("http://market.android.com/details?id=pl.telneren.MagicButt", nextStarted().getDataString());

		Activity closed = Robolectric.buildActivity(NoLicenseDialogActivity.class, shown).setup().get();
		click(closed, R.id.closeButton);
		assertTrue(closed.isFinishing());

		// With no wallpaper running there is nothing to buy for.
		wallpaper.onDestroy();
		Activity orphan = Robolectric.buildActivity(NoLicenseDialogActivity.class, shown).setup().get();
		click(orphan, R.id.marketButton);
		// With the service destroyed, the market button starts nothing.
		assertNull(nextStarted());
	}

	@Test
	public void licenceErrorDialogShowsItsCodeAndRetriesOpensTheMarketOrCloses()
	{
		ButtWallpaper wallpaper = Host.startService();
		Host.startEngine(wallpaper);
		// Takes the refusal's dialog off the queue so the next started activity is the error
		// dialog.
		nextStarted();
		wallpaper.showLicenseError(3);
		Intent shown = nextStarted();

		ActivityController<LicenseErrorDialogActivity> retry = Robolectric.buildActivity(LicenseErrorDialogActivity.class, shown).setup();
		TextView message = (TextView) retry.get().findViewById(R.id.messageText);
		assertTrue(message.getText().toString().contains("3"));
		// Retry finishes the dialog and runs the licence check again.
		click(retry.get(), R.id.retryButton);
		assertTrue(retry.get().isFinishing());
		// The stand-in refuses again.
		assertEquals(NoLicenseDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

		Activity market = Robolectric.buildActivity(LicenseErrorDialogActivity.class, shown).setup().get();
		click(market, R.id.marketButton);
		// The market button starts a view intent.
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

		Activity closed = Robolectric.buildActivity(LicenseErrorDialogActivity.class, shown).setup().get();
		click(closed, R.id.closeButton);
		assertTrue(closed.isFinishing());
		// Close only finishes and starts nothing.
		assertNull(nextStarted());
	}
}
