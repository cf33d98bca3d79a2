/*
 * Runnable posted on the wallpaper's handler that runs one WallpaperEngine.redraw() each time it
 * fires.
 */
package pl.telneren.MagicButt;

final class EngineFrameTask implements Runnable
{
	EngineFrameTask(WallpaperEngine engine)
	{
		this.engine = engine;
	}
	
	final WallpaperEngine engine;
	
	@Override
	public final void run()
    {
    	this.engine.redraw();
    }
}
