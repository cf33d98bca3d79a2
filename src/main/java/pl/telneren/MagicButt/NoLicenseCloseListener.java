/*
 * Click handler that only closes its NoLicenseDialogActivity and does nothing else to the
 * wallpaper.
 */
package pl.telneren.MagicButt;

import android.view.View;

final class NoLicenseCloseListener implements View.OnClickListener
{
	NoLicenseCloseListener(NoLicenseDialogActivity activity)
    {
    	this.activity = activity;
    }
	
	final NoLicenseDialogActivity activity;
	
	@Override
	public final void onClick(View p_view)
	{
		this.activity.finish();
    }
}
