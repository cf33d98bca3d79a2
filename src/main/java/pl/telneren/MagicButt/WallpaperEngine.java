/*
 * Live wallpaper engine that runs the frame loop and passes input to WallpaperRenderer. A
 * GLSurfaceController renders on the engine's surface. redraw requests a frame and reposts
 * EngineFrameTask on the wallpaper's handler, so each run schedules the next one while the engine
 * is visible. Visibility changes start and stop that loop together with the accelerometer listener
 * and the controller's pause and resume. Scroll offsets and touches are written into the renderer,
 * which the GL thread reads; when ButtConfig.mode is 0, a Canvas text message is drawn instead,
 * repeating once a second.
 */
package pl.telneren.MagicButt;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import pl.telneren.gl.GLSurfaceController;

final class WallpaperEngine extends WallpaperService.Engine
{
	WallpaperEngine(ButtWallpaper wallpaper)
	{
		// Engine is an inner class of WallpaperService, so its constructor must be given the
		// enclosing service instance explicitly.
		wallpaper.super();

		this.wallpaper = wallpaper;
		// wallpaper.gravity is passed down through WaterMesh to its WobbleSimulator.
		this.renderer = new WallpaperRenderer(wallpaper, wallpaper.gravity);

		colorMask = 0x0000FF00;
		sampleCount = 8;
	}


	private final Runnable frameTask = new EngineFrameTask(this);
	public boolean running = true;

	private final int colorMask;
	private final int sampleCount;
	
	private WallpaperRenderer renderer;
	private GLSurfaceController glController;
	
	private boolean visible = false;
	private int surfaceWidth;
	private int surfaceHeight;
	
	final ButtWallpaper wallpaper;
	
	final void redraw()
	{
		if(ButtConfig.mode != 0)
		{
			// The controller is created lazily here and also in onCreate and onSurfaceCreated;
			// whichever runs first builds it, and the others skip.
			if(glController == null)
			{
				glController = new GLSurfaceController(wallpaper, this.getSurfaceHolder());
				glController.setRenderer(this.renderer);
				glController.start();
			}
			
			glController.requestRender();
		}
		
		if(ButtConfig.mode == 0)
		{
			// no licence -> stop GL
			this.glController.surfaceDestroyed(this.getSurfaceHolder());
			
			try
			{
				// Any failure while locking or drawing, such as a null canvas, is swallowed so
				// that the reposting below still happens. The text is centred using the size
				// stored in onSurfaceChanged.
				Canvas c = this.getSurfaceHolder().lockCanvas();
				Paint p = new Paint();
				p.setTextAlign(Paint.Align.CENTER);
				p.setColor(Color.WHITE);
				p.setTextSize(20);
				c.drawText("License error!", this.surfaceWidth / 2,  this.surfaceHeight / 2, p);
				this.getSurfaceHolder().unlockCanvasAndPost(c);
			}
			catch(Exception e)
			{}
		}

		// Removing first means this method leaves at most one pending frameTask, however often
		// redraw is called.
		this.wallpaper.handler.removeCallbacks(frameTask);
		if(visible)
		{
			// With mode 1 the delay is (30 - 29) × 1000 / 30 = 33 ms, about 30 frames per second;
			// with mode 0 it is 30 × 1000 / 30 = 1000 ms.
			this.wallpaper.handler.postDelayed(frameTask, (30 - 29 * ButtConfig.mode) * 1000 / 30);
		}
	}


	/**
	 * A nonzero value recreates the GL surface, shows the engine and posts an extra frame 33 ms
	 * later. Zero hides the engine before destroying the surface, so the loop and the sensor stop
	 * first.
	 */
	public final void setActive(int active)
	{
		if(active != 0)
		{
			this.glController.surfaceCreated(this.getSurfaceHolder());
			this.onVisibilityChanged(true);
			this.wallpaper.handler.postDelayed(this.frameTask, 33);
		}
		else
		{
			this.onVisibilityChanged(false);
			this.glController.surfaceDestroyed(this.getSurfaceHolder());
		}
	}

	
	@Override
    public final void onCreate(SurfaceHolder surfaceHolder)
    {
    	super.onCreate(surfaceHolder);
    
    	if(this.glController == null)
    	{
    		this.glController = new GLSurfaceController(this.wallpaper, this.getSurfaceHolder());
    		this.glController.setRenderer(this.renderer);
    		this.glController.start();
    	}
    	
    	// Touch events must be enabled for onTouchEvent to be called at all.
    	this.setTouchEventsEnabled(true);
    }
	
	@Override
    public final void onDestroy()
    {
    	super.onDestroy();
    	
    	// Cancels any pending frame so that the handler does not call redraw on a destroyed
    	// engine.
    	this.wallpaper.handler.removeCallbacks(this.frameTask);
    	this.running = false;
    }
	
	@Override
    public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
    	super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    	// xOffset runs from 0 to 1 across home screens; subtracting 0.5 makes the middle screen 0.
    	// For example, with shift 0.2, xOffset 1 gives 0.5 × 0.2 × 5 = 0.5.
    	this.renderer.offsetX = (xOffset - 0.5f) * ButtConfig.shift * 5.0f;
	}
	
	@Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    	super.onSurfaceChanged(holder, format, width, height);
    	// These sizes are kept for centring the Canvas message and for converting touch pixels in
    	// updateTouch.
    	this.surfaceWidth = width;
    	this.surfaceHeight = height;
    	this.redraw();
    }

    @Override
    public final void onSurfaceCreated(SurfaceHolder p_surfaceHolder)
    {
    	super.onSurfaceCreated(p_surfaceHolder);
    
    	if(this.glController == null)
    	{
    		this.glController = new GLSurfaceController(this.wallpaper, this.getSurfaceHolder());
    		this.glController.setRenderer(this.renderer);
    		this.glController.start();
    	}
    }
    
    @Override
    public final void onSurfaceDestroyed(SurfaceHolder p_surfaceHolder)
    {
    	super.onSurfaceDestroyed(p_surfaceHolder);
    	
    	// Nothing can be drawn without a surface, so the loop stops until visibility returns.
    	this.visible = false;
    	this.wallpaper.handler.removeCallbacks(this.frameTask);
    }
    
    @Override
    public final void onTouchEvent(MotionEvent motionEvent)
    {
    	super.onTouchEvent(motionEvent);

    	int actionCode = motionEvent.getAction();
    	
    	int action = actionCode & MotionEvent.ACTION_MASK;
    	int pointerIndex = (actionCode & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    	
    	// ACTION_UP means the last pointer has left, so every active touch becomes a ripple. It is
    	// compared unmasked because it carries no pointer index.
    	if(actionCode == MotionEvent.ACTION_UP)
    	{
    		this.renderer.releaseTouches();
    	}
    	else if(action == MotionEvent.ACTION_POINTER_UP)
    	{
    		// When a secondary pointer lifts, only its own touch is released; its index is decoded
    		// from the high bits of the action.
    		this.renderer.releaseTouch(motionEvent.getPointerId(pointerIndex));
    	}
    	else if(actionCode == MotionEvent.ACTION_MOVE)
    	{
    		// DOWN events are not handled. A touch begins on its first MOVE, when updateTouch
    		// finds no entry for that pointer id.
    		int count = motionEvent.getPointerCount();
    		for(int i = 0; i < count; i++)
    		{
    			this.renderer.updateTouch(motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), this.surfaceWidth, this.surfaceHeight);
    		}
    	}
    }
    
    @Override
    public final void onVisibilityChanged(boolean visible)
    {
    	super.onVisibilityChanged(visible);
    	
    	this.visible = visible;
    	
    	if(visible)
    	{
    		// The accelerometer listener is registered only while the engine is visible.
    		this.wallpaper.sensorManager.registerListener(this.wallpaper.sensorListener, this.wallpaper.accelerometer, SensorManager.SENSOR_DELAY_UI);
    		if(this.glController != null)
    			this.glController.onResume();

    		// Starts the frame loop.
    		this.redraw();
    	}
    	else
    	{
    		this.wallpaper.handler.removeCallbacks(this.frameTask);
    		if(this.glController != null)
    			this.glController.onPause();
    		
    		// The sensor is unregistered after the loop is cancelled, so it does not run while the
    		// wallpaper is hidden.
    		this.wallpaper.sensorManager.unregisterListener(this.wallpaper.sensorListener);
    	}
    }
}
