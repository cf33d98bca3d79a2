/*
 * Shared by all test classes. It resets the program's statics, starts the service and an engine as
 * a host would, reads private fields by reflection and builds a GL10 proxy that logs every call.
 */
package pl.telneren.MagicButt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** Starts the wallpaper as Android does, and gives the tests a GL10 that records its calls. */
final class Host
{
	// The program's statics outlive one test's application.
	static void reset()
	{
		// prefs is dropped so nothing from an earlier test's application is reused. Mode and
		// status go back to 1, and instances is emptied so no earlier service gets a licence
		// answer.
		ButtConfig.prefs = null;
		ButtConfig.mode = 1;
		ButtWallpaper.licenseStatus = 1;
		ButtWallpaper.instances.clear();
	}

	static SensorManager sensorManager()
	{
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static ButtWallpaper startService()
	{
		reset();
		// Robolectric's sensor manager has no accelerometer until one is added, and it is added
		// before the service starts.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.setupService(ButtWallpaper.class);
	}

	// onCreateEngine, then the engine's callbacks for a 1080 x 1920 surface.
	static WallpaperEngine startEngine(ButtWallpaper wallpaper)
	{
		WallpaperEngine engine = (WallpaperEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		return engine;
	}

	static Object field(Object object, String name)
	{
		// Walks up the superclasses, so fields declared in WallpaperService.Engine or other
		// parents are found, and the nearest declaration wins.
		for(Class type = object.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			}
			catch(NoSuchFieldException e)
			{
			}
			catch(IllegalAccessException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Each call as its name and arguments, buffers as "buffer"; glGenTextures hands out 1, 2, 3 ... */
	static GL10 gl(List<String> calls)
	{
		// A one-element array, so the lambda can advance the counter.
		int[] nextTexture = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, (proxy, method, args) -> {
			if(method.getName().equals("glGenTextures"))
				((int[]) args[1])[(Integer) args[2]] = nextTexture[0]++;
			if(args != null)
				for(int i = 0; i < args.length; i++)
					if(args[i] instanceof Buffer)
						args[i] = "buffer";
			calls.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
			// Every call returns null, so a GL10 method with a primitive result would throw on
			// unboxing and can't be recorded this way.
			return null;
		});
	}
}
