/*
 * Inflates the error layout, writes the error code into its message and gives the market, retry
 * and close buttons their listeners.
 */
package pl.telneren.MagicButt;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shown when the licence check fails with an error: shows its code and offers the market page,
 * another check or closing.
 */
public final class LicenseErrorDialogActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_error);
		// An intent without the errorCode extra shows 0. The screen tests send 3 through
		// showLicenseError and find it in the message.
		int errorCode = getIntent().getIntExtra("errorCode", 0);
		((TextView) findViewById(R.id.messageText)).setText(getString(R.string.license_error_message, errorCode));
		findViewById(R.id.marketButton).setOnClickListener(new LicenseErrorRefreshListener(this));
		findViewById(R.id.retryButton).setOnClickListener(new LicenseErrorRetryListener(this));
		findViewById(R.id.closeButton).setOnClickListener(new LicenseErrorCloseListener(this));
	}
}
