/*
 * Inflates the no-licence layout and wires its market and close buttons. Both finish the screen,
 * and market opens the store page only while a wallpaper service runs.
 */
package pl.telneren.MagicButt;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown when the licence check refuses: offers the market page or closing.
 */
public final class NoLicenseDialogActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_license);
		findViewById(R.id.marketButton).setOnClickListener(new NoLicenseRefreshListener(this));
		findViewById(R.id.closeButton).setOnClickListener(new NoLicenseCloseListener(this));
	}
}
