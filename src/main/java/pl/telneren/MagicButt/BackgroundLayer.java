/*
 * Background layer: a TexturedLayer that draws R.drawable.bg stretched 2.25 times horizontally and
 * moves by one tenth of the offset.
 */
package pl.telneren.MagicButt;

import android.content.res.Resources;

final class BackgroundLayer extends TexturedLayer {
	public BackgroundLayer(WallpaperRenderer renderer, Resources resources)
	{
		super(resources);
     
		this.renderer = renderer;
		super.scaleX = 2.25f;
		super.resourceId = R.drawable.bg;
		super.scrollX = 0.1f;
	}
     
    final WallpaperRenderer renderer;
}
