/*
 * Click handler that closes the LaunchInfoDialogActivity it was built with by calling finish() on
 * any click.
 */
package pl.telneren.MagicButt;

import android.view.View;

final class ActivityFinishListener implements View.OnClickListener
{
	ActivityFinishListener(LaunchInfoDialogActivity activity)
    {
    	this.activity = activity;
    }
	
	final LaunchInfoDialogActivity activity;
	
	@Override
	public final void onClick(View p_view)
	{
		this.activity.finish();
    }
}
