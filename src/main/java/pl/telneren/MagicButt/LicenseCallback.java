/*
 * Turns the licence checker's answer into the static licence status: 1 when allowed, and 0
 * otherwise. A refusal then asks the wallpaper for the no-licence dialog, and an application error
 * asks for the error dialog with its code.
 */
package pl.telneren.MagicButt;

import com.android.vending.licensing.LicenseCheckerCallback;

/**
 * Takes the licence check's answer: the status reaches every live engine, and a refusal or an
 * error opens its dialog.
 */
final class LicenseCallback implements LicenseCheckerCallback
{
	LicenseCallback(ButtWallpaper wallpaper)
	{
		this.wallpaper = wallpaper;
	}

	final ButtWallpaper wallpaper;

	@Override
	public final void allow(int reason)
	{
		ButtWallpaper.setLicenseStatus(1);
	}

	@Override
	public final void dontAllow(int reason)
	{
		ButtWallpaper.setLicenseStatus(0);
		this.wallpaper.showNoLicenseDialog();
	}

	@Override
	public final void applicationError(int errorCode)
	{
		ButtWallpaper.setLicenseStatus(0);
		this.wallpaper.showLicenseError(errorCode);
	}
}
