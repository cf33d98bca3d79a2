/*
 * Draws one textured rectangle with OpenGL ES 1.0. A shared fixed-point quad is scaled by scaleX
 * and shifted sideways by scrollX times the caller's offset. Subclasses set resourceId, scaleX and
 * scrollX in their constructors. uploadTexture must then run on the GL thread with a current
 * context before draw, because draw binds whatever textureId holds, which is 0 until then.
 */
package pl.telneren.MagicButt;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

class TexturedLayer
{
	protected float scaleX = 1.0f;
	
	protected int textureId = 0;
	protected int resourceId = 0;
	
	protected float scrollX = 0.0f;

	private Resources resources;
	
	
	// two triangles, each vertex: x, y, u, v in 16.16 fixed point
	private static final IntBuffer quadBuffer;
	
	static
	{
		// 0x10000 is 1.0 in 16.16 fixed point, so the quad spans -1..1 on both axes, and v is 0 at
		// y = +1, which flips the bitmap's top-down rows. Both triangles wind clockwise, which
		// matches the renderer's glFrontFace(GL_CW) with culling on.
		int[] buffer = {
				-0x10000, -0x10000, 0, 0x10000,
				-0x10000, 0x10000, 0, 0,
				0x10000, -0x10000, 0x10000, 0x10000,
				
				0x10000, -0x10000, 0x10000, 0x10000,
				-0x10000, 0x10000, 0, 0,
				0x10000, 0x10000, 0x10000, 0,
		};
		// The buffer is direct and in native byte order because GL reads it from native memory: 24
		// ints × 4 bytes.
		quadBuffer = ByteBuffer.allocateDirect(buffer.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		quadBuffer.put(buffer);
		quadBuffer.position(0);
	}
	
	
	TexturedLayer(Resources res)
	{
		this.resources = res;
	}

	
	private int loadTexture(GL10 gl10, int resourceId)
	{
		int[] textures = new int[1];
		gl10.glGenTextures(1, textures, 0);
		
		int textureId = textures[0];
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		Bitmap bitmap;
		InputStream inputStream = resources.openRawResource(resourceId);
		try
		{
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e) {}
		}

		// The image is uploaded into the texture bound above, so the bind must come first. Once GL
		// holds its copy, the bitmap is recycled.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		return textureId;
	}

	
	public final void uploadTexture(GL10 gl)
	{
		this.textureId = this.loadTexture(gl, this.resourceId);
	}

	
	public void draw(GL10 gl, float offsetX)
	{
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// With scrollX 0.1 and offsetX 1.0 this layer moves 0.1 left, while WaterMesh uses 0.5, so
		// the two layers move at different speeds.
		gl.glTranslatef(-this.scrollX * offsetX, 0.0f, 0.0f);
		gl.glScalef(this.scaleX, 1.0f, 0.0f);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		// The 16-byte stride covers x, y, u, v. Position 0 selects the x,y pair and position 2 the
		// u,v pair, and the count of 24 / 4 gives 6 vertices.
		gl.glVertexPointer(2, GL10.GL_FIXED, 4 * 4, quadBuffer.position(0));
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 4 * 4, quadBuffer.position(2));
		
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quadBuffer.limit() / 4);
	}
}
