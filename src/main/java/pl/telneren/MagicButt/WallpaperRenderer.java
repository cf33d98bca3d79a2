/*
 * GL renderer for the wallpaper: each frame draws the background layer, then the water mesh with
 * blending, and measures how long it took. Touch input arrives on the engine's thread through
 * releaseTouches, releaseTouch and updateTouch, which change the WaterMesh's touches map and
 * ripples list while holding the touches lock. WaterMesh.draw reads them on the GL thread. The
 * measured frame time limits how many new touches and ripples updateTouch allows.
 */
package pl.telneren.MagicButt;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class WallpaperRenderer implements GLSurfaceView.Renderer
{
	public WallpaperRenderer(Context context, float[] gravity)
	{
		this.water = new WaterMesh(context, gravity);

        this.background = new BackgroundLayer(this, context.getResources());
        
        this.lastFrameNanos = 0;
        this.offsetX = 0.0f;
	}

	public float offsetX = 0.0f;
	
	/**
	 * Nanoseconds spent in the last onDrawFrame; it is 0 until a frame has run.
	 */
	long lastFrameNanos = 0;
    
    WaterMesh water;
	BackgroundLayer background;
    
    public final void releaseTouches()
    {
		synchronized(this.water.touches)
		{
	    	Iterator<Map.Entry<Integer, SpringPoint>> iter = this.water.touches.entrySet().iterator();
	    	while(iter.hasNext())
	    	{
	    		Map.Entry<Integer, SpringPoint> pair = iter.next();
	    		// Each released touch becomes a ripple that keeps animating after the finger
	    		// lifts.
	    		pair.getValue().addTo(this.water.ripples);
	    	}
	    	
	    	this.water.touches.clear();
		}
    }
    
    public final void releaseTouch(int pointerId)
    {
		synchronized(this.water.touches)
		{
			// remove returns null for an unknown or already released id, and that case is ignored.
			SpringPoint touch = this.water.touches.remove(pointerId);
			if(touch != null)
				touch.addTo(this.water.ripples);
		}
    }
    
    public final void updateTouch(int pointerId, float x, float y, int viewWidth, int viewHeight)
    {
    	// Converts pixels to GL coordinates: y = 0 (top) gives 1 and y = height gives -1. x is
    	// mapped to -1..1 and then scaled by the aspect ratio to match the orthographic
    	// projection. For example, at 1080×1920 with x = 810: 0.5 × 0.5625 = 0.28125.
    	float newY = 1.0f - (y / viewHeight) * 2.0f;
    	float newX = (x / viewWidth) * 2.0f - 1.0f;
    	newX *= (float)viewWidth / viewHeight;
    	
    	// Reverses the water layer's sideways shift in WaterMesh.draw, so the touch lands on the
    	// mesh point under the finger.
    	newX += this.water.scrollX * this.offsetX;
    	
    	synchronized(this.water.touches)
    	{
			SpringPoint touch = this.water.touches.get(pointerId);
			
			// when the last frame took over 45 ms, only fewer than two active touches and ripples are allowed
			boolean okLag = this.lastFrameNanos <= 45000000 || this.water.touches.size() + this.water.ripples.size() < 2;
			
			if(touch == null)
			{
				// While frames are lagging, a new pointer is ignored rather than added.
				if(okLag)
				{
					touch = new SpringPoint(newX, newY);
		        	this.water.touches.put(pointerId, touch);
				}
			}
			else
			{
				// When moveTo returns false the drag ends, and the touch is turned into a ripple
				// and removed.
				if(!touch.moveTo(newX, newY, this.water.ripples, okLag))
				{
					touch.addTo(this.water.ripples);
					this.water.touches.remove(pointerId);
				}
			}
    	}
    }
    
    @Override
    public final void onDrawFrame(GL10 gl)
    {
      	// Nothing is drawn in mode 0; the engine paints its message with a Canvas instead.
      	if(ButtConfig.mode == 0)
      		return;
      	
      	long time0 = System.nanoTime();
      	
      	// start frame
    	this.background.draw(gl, this.offsetX);
    	
    	// The background is drawn opaque first. The water is then blended over it with the ONE,
    	// ONE_MINUS_SRC_ALPHA function set in onSurfaceCreated.
    	gl.glEnable(GL10.GL_BLEND);
    	this.water.draw(gl, this.offsetX);
    	gl.glDisable(GL10.GL_BLEND);
    	
    	// This value feeds the okLag check in updateTouch.
    	this.lastFrameNanos = System.nanoTime() - time0;
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height)
    {
    	gl.glViewport(0, 0, width, height);
    	// For example, 1080×1920 gives an aspect of 0.5625, so x spans ±0.5625 while y spans ±1,
    	// which keeps units square.
    	float aspect = (float)width / height;
    	
    	gl.glMatrixMode(GL10.GL_PROJECTION);
    	gl.glLoadIdentity();
    	gl.glOrthof(-aspect, aspect, -1.0f, 1.0f, -1.0f, 1.0f);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	gl.glEnable(GL10.GL_DITHER);
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glEnable(GL10.GL_BLEND);
    	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	
    	gl.glClearColor(1, 1, 1, 1);

    	gl.glEnable(GL10.GL_CULL_FACE);
    	gl.glFrontFace(GL10.GL_CW);
    	gl.glShadeModel(GL10.GL_SMOOTH);
    	gl.glDisable(GL10.GL_DEPTH_TEST);
    	
    	// This runs on every new GL context, which invalidates the old textures, so both layers
    	// reload them here.
    	this.background.uploadTexture(gl);
    	this.water.uploadTexture(gl);
    }
}
