// Stand-in for the licensing library's obfuscator: the refusing stand-in checker reads nothing from it.
package com.android.vending.licensing;

public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
