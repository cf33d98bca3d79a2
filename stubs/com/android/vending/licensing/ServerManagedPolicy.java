// Stand-in for the licensing library's server-managed policy: the refusing stand-in checker reads nothing from it.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
