/*
 * Click handler that only closes its LicenseErrorDialogActivity and does nothing else to the
 * wallpaper.
 */
package pl.telneren.MagicButt;

import android.view.View;

final class LicenseErrorCloseListener implements View.OnClickListener
{
	LicenseErrorCloseListener(LicenseErrorDialogActivity activity)
    {
    	this.activity = activity;
    }
	
	final LicenseErrorDialogActivity activity;
	
	@Override
	public final void onClick(View p_view)
	{
		this.activity.finish();
    }
}
