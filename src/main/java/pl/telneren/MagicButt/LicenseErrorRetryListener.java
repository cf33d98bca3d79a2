/*
 * Click handler that closes its LicenseErrorDialogActivity and then, if a wallpaper instance is
 * active and ButtConfig.mode is 0, runs its checkLicense() again.
 */
package pl.telneren.MagicButt;

import android.view.View;

final class LicenseErrorRetryListener implements View.OnClickListener
{
	LicenseErrorRetryListener(LicenseErrorDialogActivity activity)
    {
    	this.activity = activity;
    }
	
	final LicenseErrorDialogActivity activity;
	
	@Override
	public final void onClick(View p_view)
	{
		this.activity.finish();
		
		ButtWallpaper wall = ButtWallpaper.getActiveInstance();
		if(wall != null)
		{
			if(ButtConfig.mode == 0)
				wall.checkLicense();
		}
    }
}
