/*
 * Drives WallpaperRenderer through surface creation, resize and two frames against a recording
 * GL10 from Host, checking texture ids, the projection, the per-frame draw order, and that mode 0
 * issues no GL calls.
 */
package pl.telneren.MagicButt;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererTest
{
	@Test
	public void rendererUploadsProjectsAndDrawsBackgroundThenBlendedWater()
	{
		Host.reset();
		Context context = RuntimeEnvironment.getApplication();
		ButtConfig.loadSettings(context);
		WallpaperRenderer renderer = new WallpaperRenderer(context, new float[3]);
		List<String> calls = new ArrayList<>();
		GL10 gl = Host.gl(calls);

		renderer.onSurfaceCreated(gl, null);
		assertEquals(1, renderer.background.textureId);
		assertEquals(2, renderer.water.textureId);

		calls.clear();
		// The aspect ratio 1080/1920 = 0.5625 sets the orthographic x range against a fixed y
		// range of ±1; 5889 is GL_PROJECTION.
		renderer.onSurfaceChanged(gl, 1080, 1920);
		assertEquals(Arrays.asList("glViewport[0, 0, 1080, 1920]", "glMatrixMode[5889]", "glLoadIdentity[]",
				"glOrthof[-0.5625, 0.5625, -1.0, 1.0, -1.0, 1.0]"), calls);

		calls.clear();
		renderer.offsetX = 0.5f;
		renderer.onDrawFrame(gl);
		// Only translates, binds, draws and GL_BLEND (3042) toggles are kept, so other state calls
		// in the frame don't affect the order check.
		List<String> steps = calls.stream()
				.filter(call -> call.matches("glTranslatef.*|glBindTexture.*|glDraw.*|gl(En|Dis)able\\[3042\\]"))
				.collect(Collectors.toList());
		// The background moves by a fifth of the water's parallax.
		assertEquals(Arrays.asList("glTranslatef[-0.05, 0.0, 0.0]", "glBindTexture[3553, 1]", "glDrawArrays[4, 0, 6]",
				"glEnable[3042]", "glTranslatef[-0.25, 0.0, 0.0]", "glBindTexture[3553, 2]",
				"glDrawElements[5, 962, 5123, buffer]", "glDisable[3042]"), steps);

		calls.clear();
		ButtConfig.mode = 0;
		renderer.onDrawFrame(gl);
		// With mode 0 the frame issues no GL call at all, not even a clear.
		assertEquals(Arrays.asList(), calls);
	}
}
