package pl.telneren.MagicButt;

import android.content.Context;
import android.content.SharedPreferences;

//////Preferences change listener
final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	// Context
	public Context context;
	
	// Preferences changed
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Reload all settings
		ButtConfig.loadSettings(context);
	}
}
