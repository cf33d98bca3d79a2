// Stand-in for the licensing library's checker and the licence server behind it: no server can be
// reached here, so every check is refused. The key is never read.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		callback.dontAllow(0);
	}

	/**
	 * Does nothing here, unlike the library's checker, which releases its licensing service
	 * connection.
	 */
	public void onDestroy()
	{
	}
}
