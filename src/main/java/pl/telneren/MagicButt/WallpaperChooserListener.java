/*
 * Click handler that starts the system live wallpaper chooser through
 * WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER and then finishes its LaunchInfoDialogActivity.
 */
package pl.telneren.MagicButt;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;

final class WallpaperChooserListener implements View.OnClickListener
{
	WallpaperChooserListener(LaunchInfoDialogActivity activity)
    {
    	this.activity = activity;
    }
	
	final LaunchInfoDialogActivity activity;
	
	@Override
	public final void onClick(View p_view)
	{
    	Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		// The chooser is launched from the activity's context before finish() closes the dialog.
		this.activity.startActivity(intent);
		
		this.activity.finish();
    }
}
