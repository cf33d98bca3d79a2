/*
 * Inflates the launch layout and wires its two buttons: one opens the live wallpaper chooser and,
 * as the screen tests show, also finishes the dialog; the other only finishes it.
 */
package pl.telneren.MagicButt;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher's entry: tells how to set the wallpaper and offers the live wallpaper chooser.
 */
public final class LaunchInfoDialogActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_info);
		findViewById(R.id.chooseButton).setOnClickListener(new WallpaperChooserListener(this));
		findViewById(R.id.dismissButton).setOnClickListener(new ActivityFinishListener(this));
	}
}
