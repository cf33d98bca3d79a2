/*
 * Runs a render loop on its own thread. The engine's callbacks only set flags under lock and
 * notify, and each pass of run decides whether to release the EGL surface, create it or draw one
 * frame. Display, config and context are made on the first surface and kept; only the window
 * surface follows the holder. setRenderer must be called before the thread first creates a
 * surface, since createSurface calls the renderer at once.
 */
package pl.telneren.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread of a wallpaper engine: it draws the renderer onto the engine's SurfaceHolder
 * with a GL ES 1.x context, one frame for each requestRender, while it has a surface and is not
 * paused. Until it has a surface it touches no EGL.
 */
public final class GLSurfaceController extends Thread
{
	public GLSurfaceController(Context context, SurfaceHolder holder)
	{
		super("GLSurfaceController");
		this.holder = holder;
	}

	private final SurfaceHolder holder;
	private GLSurfaceView.Renderer renderer;

	// Guarded by lock: what the engine asks for.
	private final Object lock = new Object();
	private boolean hasSurface = false;
	private boolean paused = false;
	/**
	 * A flag, not a count: several requests before the next pass give one frame.
	 */
	private boolean renderRequested = false;

	// GL thread only, but for eglSurface, which surfaceDestroyed reads under lock.
	private EGL10 egl;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	private GL10 gl;
	/**
	 * -1 means no size yet, so the first frame on every new surface calls onSurfaceChanged.
	 */
	private int width = -1;
	private int height = -1;

	public void setRenderer(GLSurfaceView.Renderer renderer)
	{
		this.renderer = renderer;
	}

	public void requestRender()
	{
		synchronized(lock)
		{
			renderRequested = true;
			// Wakes run if it is waiting in lock.wait.
			lock.notifyAll();
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		synchronized(lock)
		{
			hasSurface = true;
			lock.notifyAll();
		}
	}

	/**
	 * Waits until the GL thread has let the surface go, so that the caller may draw on it with a
	 * canvas. Harmless when there is no EGL surface.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		synchronized(lock)
		{
			hasSurface = false;
			lock.notifyAll();
			// The loop ends when releaseSurface clears eglSurface and notifies, or when the thread
			// is no longer alive. The 100 ms timed wait re-checks isAlive even without a notify.
			while(eglSurface != null && isAlive())
			{
				try
				{
					lock.wait(100);
				}
				catch(InterruptedException e)
				{
					return;
				}
			}
		}
	}

	public void onPause()
	{
		synchronized(lock)
		{
			// Sends no notify: pausing only stops drawing and creation. The surface is kept while
			// paused, since run releases it only when hasSurface is false.
			paused = true;
		}
	}

	public void onResume()
	{
		synchronized(lock)
		{
			paused = false;
			lock.notifyAll();
		}
	}

	@Override
	public void run()
	{
		// An interrupt during lock.wait ends the loop and the thread.
		try
		{
			while(true)
			{
				boolean release, create;
				synchronized(lock)
				{
					while(true)
					{
						// Release comes first: with no holder surface but a live EGL surface, it
						// is let go even while paused.
						release = !hasSurface && eglSurface != null;
						create = hasSurface && !paused && eglSurface == null;
						if(release || create || (hasSurface && !paused && renderRequested))
							break;
						lock.wait();
					}
					// A pass that creates or releases keeps the request. A frame requested before
					// the surface existed is therefore drawn on the pass after creation.
					if(!release && !create)
						renderRequested = false;
				}

				// The EGL work runs outside the lock, so callbacks do not wait on drawing; only
				// surfaceDestroyed waits, and only for the release.
				if(release)
					releaseSurface();
				else if(create)
					createSurface();
				else
					drawFrame();
			}
		}
		catch(InterruptedException e)
		{
		}
	}

	private void createSurface()
	{
		// Set up once. Later surfaces reuse display, config and context.
		if(egl == null)
		{
			egl = (EGL10)EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);

			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Asks for one config with at least 5 red, 6 green and 5 blue bits.
			egl.eglChooseConfig(display, new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_NONE }, configs, 1, count);
			config = configs[0];
			// No attributes asks for a GL ES 1.x context.
			eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		}

		EGLSurface surface = egl.eglCreateWindowSurface(display, config, holder, null);
		// The surface is made current before getGL and before any renderer call.
		egl.eglMakeCurrent(display, surface, surface, eglContext);
		gl = (GL10)eglContext.getGL();
		// Published under lock because surfaceDestroyed reads eglSurface there.
		synchronized(lock)
		{
			eglSurface = surface;
		}

		// The size is reset so the first drawFrame on this surface reports it through
		// onSurfaceChanged.
		width = -1;
		height = -1;
		renderer.onSurfaceCreated(gl, config);
	}

	private void drawFrame()
	{
		// The engine passes no size, so it is read off the surface; a change calls onSurfaceChanged.
		int[] value = new int[1];
		egl.eglQuerySurface(display, eglSurface, EGL10.EGL_WIDTH, value);
		int newWidth = value[0];
		egl.eglQuerySurface(display, eglSurface, EGL10.EGL_HEIGHT, value);
		// Example: on the first frame after create, width is -1 against 1080, so
		// onSurfaceChanged(gl, 1080, 1920) runs once. Later frames of the same size skip it.
		if(newWidth != width || value[0] != height)
		{
			width = newWidth;
			height = value[0];
			renderer.onSurfaceChanged(gl, width, height);
		}

		renderer.onDrawFrame(gl);
		egl.eglSwapBuffers(display, eglSurface);
	}

	private void releaseSurface()
	{
		// Unbinds the surface but keeps the context, so the next createSurface can reuse it.
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(display, eglSurface);
		synchronized(lock)
		{
			// Clearing under lock and notifying is what ends the wait in surfaceDestroyed.
			eglSurface = null;
			lock.notifyAll();
		}
	}
}
