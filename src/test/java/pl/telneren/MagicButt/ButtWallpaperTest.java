/*
 * Robolectric tests of the wallpaper service and its engine. They cover the refused licence on
 * start, frame timing and sensor use as visibility changes, parallax from home-screen scrolling,
 * gravity reaching the water, and a late licence answer with dead engines and services present.
 */
package pl.telneren.MagicButt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ButtWallpaperTest
{
	@Test
	public void serviceStartsAnEngineAndTheRefusedLicenceOpensItsDialog()
	{
		// As the assertions show, the licence answer here is a refusal: mode becomes 0 and the
		// no-licence dialog is the next started activity.
		ButtWallpaper wallpaper = Host.startService();
		WallpaperEngine engine = Host.startEngine(wallpaper);

		assertSame(engine, wallpaper.engines.get(0));
		assertEquals(0, ButtConfig.mode);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NoLicenseDialogActivity.class.getName(), started.getComponent().getClassName());
	}

	// Milliseconds until the next task on the main looper, the water's dance taken off it.
	private static long nextFrameDelay(WallpaperEngine engine)
	{
		WaterMesh water = ((WallpaperRenderer) Host.field(engine, "renderer")).water;
		water.handler.removeCallbacks(water.jitterTask);
		// getNextScheduledTaskTime is an absolute uptime, so subtracting now gives the delay.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void shownEngineListensAndDrawsFramesHiddenOneStops() throws Exception
	{
		ButtWallpaper wallpaper = Host.startService();
		WallpaperEngine engine = Host.startEngine(wallpaper);
		Runnable frameTask = (Runnable) Host.field(engine, "frameTask");
		ShadowSensorManager sensors = shadowOf(wallpaper.sensorManager);
		// The host allows drawing on the surface once it has laid it out.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.set(engine, true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The test relies on the holder handing this same canvas to the engine, so its shadow
		// records the engine's text.
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);

		// Mode 0: a frame a second, each the centred licence message.
		engine.onVisibilityChanged(true);
		assertTrue(sensors.hasListener(wallpaper.sensorListener, wallpaper.accelerometer));
		assertEquals(1000, nextFrameDelay(engine));
		assertEquals(1, drawn.getTextHistoryCount());
		assertEquals("License error!", drawn.getDrawnTextEvent(0).text);
		// 540 and 960 are half of the 1080 by 1920 surface that startEngine reports.
		assertEquals(540, drawn.getDrawnTextEvent(0).x, 0.0f);
		assertEquals(960, drawn.getDrawnTextEvent(0).y, 0.0f);
		// Advancing 1000 ms runs the frame task once more, which draws the message a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, drawn.getTextHistoryCount());

		ButtConfig.mode = 1;
		engine.onVisibilityChanged(true);
		// Mode 1 schedules frames 33 ms apart.
		assertEquals(33, nextFrameDelay(engine));

		// Hiding unregisters the accelerometer and takes the frame task off the handler.
		engine.onVisibilityChanged(false);
		assertFalse(sensors.hasListener(wallpaper.sensorListener));
		assertFalse(wallpaper.handler.hasCallbacks(frameTask));

		// A destroyed surface stops frames even while the engine is visible.
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(holder);
		assertFalse(wallpaper.handler.hasCallbacks(frameTask));
	}

	@Test
	public void scrollingTheHomeScreenSetsTheParallax()
	{
		WallpaperEngine engine = Host.startEngine(Host.startService());

		engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, 0, 0);

		// (1 - 0.5) x shift 0.2 x 5
		assertEquals(0.5f, ((WallpaperRenderer) Host.field(engine, "renderer")).offsetX, 1e-6f);
	}

	@Test
	public void shakingMovesTheWaterOnItsNextFrame()
	{
		ButtWallpaper wallpaper = Host.startService();
		WallpaperEngine engine = Host.startEngine(wallpaper);
		engine.onVisibilityChanged(true);
		WaterMesh water = ((WallpaperRenderer) Host.field(engine, "renderer")).water;

		// A push of 8 on x only, a sideways shake.
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(wallpaper.accelerometer).setValues(new float[] { 8.0f, 0.0f, 0.0f }).build();
		shadowOf(wallpaper.sensorManager).sendSensorEventToListeners(event);
		// The listener has copied the values into gravity in place.
		assertArrayEquals(new float[] { 8.0f, 0.0f, 0.0f }, wallpaper.gravity, 0.0f);

		// One draw with a recording GL applies gravity to the mesh.
		water.draw(Host.gl(new java.util.ArrayList<>()), 0.0f);

		// A sideways shake moves the weighted middle of the mesh, not its bare corner.
		float rest = (-1.0f + 0.13333334f * 8) * 0.6213275f;
		// The index is the x of column 8, row 16. Vertex 0, at column 0 and row 0, rests at
		// exactly -1 × 0.6213275, the same factor TouchTest.shiftX uses for rest x.
		assertTrue(Math.abs(water.vertices.get(2 * (16 * 16 + 8)) - rest) > 0.01f);
		assertEquals(-0.6213275f, water.vertices.get(0), 0.0f);
	}

	@Test
	public void laterLicenceAnswerReachesLiveEnginesAndDropsDeadOnes()
	{
		ButtWallpaper wallpaper = Host.startService();
		WallpaperEngine live = Host.startEngine(wallpaper);
		WallpaperEngine dead = Host.startEngine(wallpaper);
		dead.onDestroy();
		// A second service is started and destroyed, so only the first should stay in instances.
		ButtWallpaper destroyed = Robolectric.setupService(ButtWallpaper.class);
		destroyed.onDestroy();
		// Shown, so the live engine has a sensor listener and a frame task until the answer comes.
		live.onVisibilityChanged(true);

		// The refusal reaches only what is alive. The live engine stays listed, the destroyed
		// engine and service are dropped, and the refused engine stops listening and drawing even
		// though it is visible.
		wallpaper.checkLicense();

		assertEquals(java.util.Arrays.asList(live), wallpaper.engines);
		assertEquals(java.util.Arrays.asList(wallpaper), ButtWallpaper.instances);
		assertFalse(shadowOf(wallpaper.sensorManager).hasListener(wallpaper.sensorListener));
		assertFalse(wallpaper.handler.hasCallbacks((Runnable) Host.field(live, "frameTask")));
	}
}
