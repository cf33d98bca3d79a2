/*
 * Runs a tilt-driven live wallpaper service whose engines share one accelerometer reading and are
 * gated by a license check. Each service adds itself to a static list when constructed, and
 * onDestroy only marks it inactive. The static helpers drop inactive services and stopped engines
 * as they walk the lists. onCreate loads settings, finds the accelerometer and builds the license
 * checker, and every new engine starts another license check.
 */
package pl.telneren.MagicButt;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ButtWallpaper extends WallpaperService {
	private static final byte[] salt = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	static List<ButtWallpaper> instances = new ArrayList<>();
	/**
	 * Starts at 1, and setLicenseStatus also copies each new value into ButtConfig.mode.
	 */
	public static int licenseStatus = 1;
	boolean active = true;
	/**
	 * Engines are added in onCreateEngine and removed only when setLicenseStatus finds one no
	 * longer running.
	 */
	List<WallpaperEngine> engines = new ArrayList<>();
	private LicenseChecker licenseChecker;
	private LicenseCheckerCallback licenseCallback;
	final Handler handler = new Handler();
	// The latest accelerometer reading, shared with the renderer, the water and its wobble.
	final float[] gravity = new float[3];
	SensorManager sensorManager;
	Sensor accelerometer;
	final SensorEventListener sensorListener = new AccelerometerListener(this);
	
	public ButtWallpaper() {
		super();
		// Registering in the constructor lets the static helpers reach every service, including
		// ones destroyed but not yet pruned.
		instances.add(this);
	}
	
	// Stores the new status and passes it to every live engine, dropping dead wallpapers and engines on the way.
	static void setLicenseStatus(int status) {
		licenseStatus = status;
		ButtConfig.mode = status;
		// Removal goes through the iterator, so dropping entries mid-walk does not throw
		// ConcurrentModificationException.
		Iterator<ButtWallpaper> it = instances.iterator();
		while (it.hasNext()) {
			ButtWallpaper b = it.next();
			if (!b.active) {
				it.remove();
				continue;
			}
			Iterator<WallpaperEngine> engineIt = b.engines.iterator();
			while (engineIt.hasNext()) {
				WallpaperEngine engine = engineIt.next();
				if (!engine.running) {
					engineIt.remove();
					continue;
				}
				engine.setActive(status);
			}
		}
	}
	
	/**
	 * Returns the first active service, or null if there is none. Inactive entries before it are
	 * removed, while those after it stay until a later walk.
	 */
	public static ButtWallpaper getActiveInstance() {
		ButtWallpaper bw = null;
		
		Iterator<ButtWallpaper> it;
		for (it = instances.iterator(); it.hasNext();) {
			ButtWallpaper b = it.next();
			if (b.active) {
				bw = b;
				break;
			} else {
				it.remove();
			}
		}
		
		return bw;
	}
	
    final void showNoLicenseDialog() {
        final Intent intent = new Intent(this, NoLicenseDialogActivity.class);
        // The flag is required because a service, not an activity, starts the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    final void showLicenseError(int errorCode) {
        final Intent intent = new Intent(this, LicenseErrorDialogActivity.class);
        intent.putExtra("errorCode", errorCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    public final void openMarket() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * Requires onCreate to have built licenseChecker first; before that the field is null.
     */
    public final void checkLicense() {
    	licenseChecker.checkAccess(licenseCallback);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Settings first: the engines' wobble reads them when it is built.
		ButtConfig.loadSettings(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if(licenseChecker == null) {
	        final String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	        final ServerManagedPolicy aPolicy = new ServerManagedPolicy(this, new AESObfuscator(salt, getPackageName(), deviceId));
	        
	        licenseCallback = new LicenseCallback(this);
	
	        licenseChecker = new LicenseChecker(this, aPolicy, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        }
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine creation starts a fresh license check, even when earlier checks have
		// finished.
		licenseChecker.checkAccess(licenseCallback);
		
		WallpaperEngine engine = new WallpaperEngine(this);
		engines.add(engine);
		return engine;
	}

	@Override
	public void onDestroy() {
		licenseChecker.onDestroy();
		super.onDestroy();
		// The flag is cleared only here, so later walks can prune this service.
		active = false;
	}

}
