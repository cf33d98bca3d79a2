/*
 * Click handler that closes its NoLicenseDialogActivity and then, if a wallpaper instance is
 * active and ButtConfig.mode is 0, calls its openMarket().
 */
package pl.telneren.MagicButt;

import android.view.View;

final class NoLicenseRefreshListener implements View.OnClickListener
{
	NoLicenseRefreshListener(NoLicenseDialogActivity activity)
    {
    	this.activity = activity;
    }
	
	final NoLicenseDialogActivity activity;
	
	@Override
	public final void onClick(View p_view)
	{
		this.activity.finish();
		
		ButtWallpaper wall = ButtWallpaper.getActiveInstance();
		if(wall != null)
		{
			if(ButtConfig.mode == 0)
				wall.openMarket();
		}
    }
}
