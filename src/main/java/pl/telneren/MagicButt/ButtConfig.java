/*
 * Holds the tuning values as static fields shared by the whole process, read from the private
 * preferences file "ButtPrefs". Until loadSettings first runs, every float here is 0. The first
 * call opens the file and registers a change listener whose callback calls loadSettings again, so
 * any later write to the file reloads all eight fields at once. Readers take the fields directly,
 * but WobbleSimulator copies acceleration and deceleration when it is constructed, so a reload
 * reaches only instances made afterwards.
 */
package pl.telneren.MagicButt;

import android.content.Context;
import android.content.SharedPreferences;

//////Configuration management
public final class ButtConfig
{
	/**
	 * Null until the first loadSettings call; this null check is what keeps the file from being
	 * opened and the listener registered more than once.
	 */
	static SharedPreferences prefs;
	
	public static int mode = 1;
	
	//settings
	static float shift, dance, maxStretch, grabSize,
			shakeAmplitude, shakeSensitivity, acceleration, deceleration;

	// Context passed to the last loadSettings call
	static Context context;
	
	// Load settings. The preferences object is obtained and registered only once.
	static void loadSettings(Context context)
	{
		// Overwritten on each call, so it holds the context from the most recent load.
		ButtConfig.context = context;
		
		if (prefs == null)
		{
			// Obtain SharedPreferences object
			prefs = context.getSharedPreferences("ButtPrefs", Context.MODE_PRIVATE);
			// SharedPreferences keeps only a weak reference to registered listeners, so the static
			// prefsListener field is what keeps this one from being collected.
			prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		}
		
		// Load all settings
		shift = prefs.getFloat("shift", 0.2f);
		// Each default equals the slider progress that ResetDefaultsListener sets, divided by 100;
		// for example, progress 100 gives 1.0 for dance. A key that was never saved falls back to
		// its default.
		dance = prefs.getFloat("dance", 1.0f);
		maxStretch = prefs.getFloat("maxStretch", 0.4f);
		grabSize = prefs.getFloat("grabSize", 0.14f);
		shakeAmplitude = prefs.getFloat("shakeAmplitude", 0.55f);
		shakeSensitivity = prefs.getFloat("shakeSensitivity", 0.7f);
		acceleration = prefs.getFloat("acceleration", 0.26f);
		deceleration = prefs.getFloat("deceleration", 0.29f);
	}
	
	// Preferences change listener
	private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener();


	final static float[] coefficients =
		{
				0.0009868421f,
				0.008952003f,
				0.012674527f,
				0.0065642595f,
				-0.004702408f,
				0.002419494f,
				0.0059121475f,
				0.010762371f,
				-0.006250009f,
				-0.0007352233f,
				0.00751926f,
				0.0030860007f,
				-0.00014790893f,
				-0.004112959f,
				-0.0032132268f,
				0.006454259f,
				-0.001470536f,
				-0.0028435588f,
				-0.0027686954f,
				-0.00091707706f,
				-0.00420326f,
				-0.00033271313f,
				-0.006303549f,
				-0.0055680275f,
				-0.0033620596f,
				-0.002994895f,
				-0.005792856f,
				-0.0011028051f,
				-0.0037011504f,
				-0.010178208f,
				0.0009313822f,
				-0.0046878457f,
				-0.00048577785f,
				-0.0054388046f,
				-0.0052762628f,
				-0.0011031032f,
				-0.007111609f,
				-0.009512663f,
				0.0014708042f,
				-0.0022060275f,
				0.0008842349f,
				0.008141637f,
				0.005402744f,
				0.015776992f,
				0.013987124f,
				0.004832685f,
				0.008083165f,
				0.0041826963f,
				0.006303489f,
				-0.0025635362f,
				-0.0026266575f,
				0.0015670657f,
				-0.00014996529f,
				0.003272891f,
				0.0011122227f,
				-0.0031804442f,
				-0.00078457594f,
				-0.008460164f,
				-0.0054086447f,
				-0.0069596767f,
				-0.004623413f,
				-0.0050957203f,
				-0.007091105f,
				-0.0066710114f,
				-0.0069841743f,
				0.0007351637f,
				-0.003892064f,
				-0.0080605745f,
				-0.0040977f,
				0.000690341f,
				-0.0029494166f,
				0.0060590506f,
				0.007911563f,
				-0.0048329234f,
				-0.003775984f,
				0.0058628917f,
				-0.0039976835f,
				-0.0011371374f,
				0.003376633f,
				0.0033622086f,
				0.008623332f,
				0.0065836757f,
				0.0055681914f,
				0.0024328083f,
				0.0057355016f,
				0.009739563f,
				0.007793516f,
				0.005381182f,
				0.005701691f,
				0.001824826f,
				0.0033622384f,
				0.0051600635f,
				0.00073590875f,
				-0.0014711916f,
				0.008209109f,
				-0.007887721f,
				-0.0035299659f,
				0.014264762f,
				-0.003676653f,
				-0.0028264523f,
				-0.0023471713f,
				-0.005392909f,
				-0.0006106496f,
				-0.003533125f,
				-0.0056169033f,
				0.00073581934f,
				-0.006763935f,
				-0.008095086f,
				-0.0028684735f,
				-0.0030941963f,
				-0.0035501122f,
				0.0f,
				-0.0006007552f,
				-0.005935669f,
				0.0005195141f,
				-0.00057315826f,
				-0.0037574172f,
				-0.0040431023f,
				-0.0029945374f,
				-0.0029423237f,
				-0.0033878684f,
				-0.0059357285f,
				-0.0071712136f,
				-0.0031464696f,
				0.0030400157f,
				-0.0042491555f,
				0.002149105f,
				-0.0071411133f,
				-0.0020551085f,
				-0.0039772987f,
				0.008585125f,
				0.0074005127f,
				-0.0021734536f,
				0.0022001863f,
				0.0026593208f,
				-0.00028297305f,
				0.00044812262f,
				0.00839746f,
				0.0013315827f,
				0.0018385947f,
				0.0009804294f,
				0.0023550391f,
				0.0050780624f,
				0.0016083419f,
				0.0017538704f,
				0.0059585646f,
				0.009199243f,
				-0.00396809f,
				0.0039146915f,
				-0.0001848191f,
				-0.00045900047f,
				0.0049508214f,
				0.004097447f,
				0.0038728416f,
				0.0020895824f,
				0.0041872114f,
				0.0014075488f,
				0.0052368194f,
				0.0076923966f,
				0.008196652f,
				-0.007765442f,
				0.004133135f,
				-0.0012453496f,
				-0.0061784983f,
				0.0014699697f,
				0.004412383f,
				0.000939101f,
				0.009843051f,
				0.00337857f,
				-0.0045492053f,
				-0.0042980313f,
				-0.010769188f,
				-0.005259514f,
				0.0029406548f,
				-0.004360914f,
				0.00018948317f,
				-0.0054136515f,
				-0.0019689202f,
				-0.008876801f,
				-0.009428561f };

}
