/*
 * Robolectric tests of touch on the water mesh: dragging, slipping past maxStretch, refusing or
 * dropping fingers while frames lag, ripples springing back, and the dance kicking the wave
 * shapes. JUnit builds a new instance per test, so the field initialisers give each test a fresh
 * service, engine, renderer and water, drawn with a recording GL.
 */
package pl.telneren.MagicButt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTest
{
	private final GL10 gl = Host.gl(new ArrayList<>());
	private final WallpaperEngine engine = Host.startEngine(Host.startService());
	private final WallpaperRenderer renderer = (WallpaperRenderer) Host.field(engine, "renderer");
	private final WaterMesh water = renderer.water;

	// Pointer i at xy[2i], xy[2i + 1] pixels, with id i, on the 1080 x 1920 surface.
	private void touch(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// How far the vertex at column, row has moved sideways from its rest position.
	private float shiftX(int column, int row)
	{
		// Rest x is (-1 + column × 2/15) scaled by 0.6213275, the same x that splatInto computes
		// for a vertex.
		return water.vertices.get(2 * (row * 16 + column)) - (-1.0f + 0.13333334f * column) * 0.6213275f;
	}

	@Test
	public void dragPullsNearVerticesTowardsTheFingerAndSlipsPastMaxStretch()
	{
		// The first move grabs at the centre of the 1080 by 1920 surface, and the second pulls 54
		// px to the right.
		touch(MotionEvent.ACTION_MOVE, 540, 960);
		touch(MotionEvent.ACTION_MOVE, 594, 960);
		water.draw(gl, 0.0f);

		// Vertices near the centre move right, while row 24 lies beyond grabSize and stays put.
		assertTrue(shiftX(8, 16) > 0.05f);
		assertTrue(shiftX(7, 15) > 0.05f);
		assertEquals(0.0f, shiftX(8, 24), 0.0f);

		// Past maxStretch the stretched spot slips into a ripple and the finger grabs anew ...
		touch(MotionEvent.ACTION_MOVE, 1080, 960);
		assertEquals(1, water.touches.size());
		assertEquals(1, water.ripples.size());
		// ... unless frames lag, when the finger lets go.
		renderer.lastFrameNanos = 50000000;
		touch(MotionEvent.ACTION_MOVE, 0, 960);
		assertEquals(0, water.touches.size());
		assertEquals(2, water.ripples.size());
	}

	@Test
	public void secondFingerIsRefusedWhileFramesLag()
	{
		touch(MotionEvent.ACTION_MOVE, 540, 960);
		// UP releases the first grab, and the next move grabs afresh.
		touch(MotionEvent.ACTION_UP, 540, 960);
		touch(MotionEvent.ACTION_MOVE, 540, 960);

		// 45000001 ns refuses the second finger and 45000000 ns allows it, so the limit is 45 ms,
		// with equality allowed.
		renderer.lastFrameNanos = 45000001;
		touch(MotionEvent.ACTION_MOVE, 540, 960, 600, 1100);
		assertEquals(1, water.touches.size());

		renderer.lastFrameNanos = 45000000;
		touch(MotionEvent.ACTION_MOVE, 540, 960, 600, 1100);
		assertEquals(2, water.touches.size());
	}

	@Test
	public void liftedFingersBecomeRipplesThatSpringBackAndGo()
	{
		// Two fingers, at heights 960 and 600, both pulled 54 px right on the next move.
		touch(MotionEvent.ACTION_MOVE, 540, 960, 540, 600);
		touch(MotionEvent.ACTION_MOVE, 594, 960, 594, 600);

		// The pointer index 1 is shifted into the action, so only finger 1 lifts and becomes a
		// ripple, while finger 0 keeps its grab.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 594, 960, 594, 600);
		assertEquals(1, water.ripples.size());
		assertTrue(water.touches.containsKey(0));

		touch(MotionEvent.ACTION_UP, 594, 960);
		assertEquals(0, water.touches.size());
		assertEquals(2, water.ripples.size());

		// The first draw still shows the pull; the loop then draws until the ripples settle,
		// capped at 200 frames.
		water.draw(gl, 0.0f);
		assertTrue(shiftX(8, 16) > 0.01f);
		int frames = 1;
		while(!water.ripples.isEmpty() && frames < 200)
		{
			water.draw(gl, 0.0f);
			frames++;
		}
		// More than 5 frames shows a gradual spring, under 200 shows it comes to rest, and
		// afterwards the vertex is back exactly at rest.
		assertTrue(frames > 5 && frames < 200);
		assertEquals(0.0f, shiftX(8, 16), 0.0f);
	}

	@Test
	public void danceKicksTheWaveShapesUnlessItIsZero()
	{
		// A seeded Random makes the kicks the same on every run.
		water.random = new Random(0);
		// The handler runs the first kick within 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for(int i = 0; i < 10; i++)
			water.draw(gl, 0.0f);

		// Column 5, row 15 lies in the left wave's shape, column 0 in neither.
		assertTrue(Math.abs(shiftX(5, 15)) > 0.0001f);
		assertEquals(0.0f, shiftX(0, 15), 0.0f);

		// A wave map larger than the grid is sampled down to its 16 x 32 cells.
		Bitmap map = Bitmap.createBitmap(32, 64, Bitmap.Config.ARGB_8888);
		map.eraseColor(0xFF000080);
		map.setPixel(10, 62, 0xFF0000FF);
		float[] vertices = new float[16 * 32 * 2];
		WaveField wave = new WaveField(map, new float[] { 1.0f }, -1.0f, 1.0f);
		wave.setInput(1.0f);
		wave.applyTo(vertices);
		assertTrue(vertices[2 * 5] > 0.0f);
		assertEquals(0.0f, vertices[2 * 6], 0.0f);

		// With dance at 0 there are no kicks, and one draw puts column 5, row 15 back exactly at
		// rest.
		ButtConfig.dance = 0.0f;
		water.draw(gl, 0.0f);
		assertEquals(0.0f, shiftX(5, 15), 0.0f);
	}
}
