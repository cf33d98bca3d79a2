// Stand-in for the licensing library's callback interface: only the answers ButtWallpaper's callback takes.
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
