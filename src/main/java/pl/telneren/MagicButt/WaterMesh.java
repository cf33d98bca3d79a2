/*
 * Deformable 16×32 vertex grid textured with R.drawable.butt and drawn as one indexed triangle
 * strip. The constructor samples bitmaps into per-vertex tables and builds positions, texture
 * coordinates and strip indices. It also sets up a WobbleSimulator and two WaveFields and starts
 * WaterJitterTask. Each draw rebuilds the positions: touches, ripples, the wobble and both wave
 * fields write into displacement, which is then copied to the vertex buffer.
 */
package pl.telneren.MagicButt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

final class WaterMesh extends TexturedLayer
{
	WaterMesh(Context context, float[] gravity)
	{
		super(context.getResources());
		
		super.scaleX = 0.6213275f;
		super.resourceId = R.drawable.butt;
		super.scrollX = 0.5f;

		Bitmap bitmap = PhysicsMath.decodeRawBitmap(context, R.drawable.butt_map);
		
		this.heightMap = new float[16 * 32];
		
		float dx = bitmap.getWidth() / 16.0f;
		float dy = bitmap.getHeight() / 32.0f;
		int k = 0;
		
		for(int y = 0; y < 32; y++)
		{
			for(int x = 0; x < 16; x++)
			{
				// Takes the blue channel (the low byte of the ARGB pixel) scaled to 0..1. Sampling
				// row 31 - y puts grid row 0 at the bitmap's bottom, because y grows upwards in
				// GL.
				this.heightMap[k] = (bitmap.getPixel((int)(x * dx), (int)((31 - y) * dy)) & 0xFF) / 255.0f;
				k++;
			}
		}
		
		// 16 × 32 vertices × 2 floats × 4 bytes.
		this.vertices = ByteBuffer.allocateDirect(16 * 32 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.displacement = new float[16 * 32 * 2];
		
		this.deltaBuffer = ByteBuffer.allocateDirect(16 * 32 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for(k = 0; k < this.deltaBuffer.limit(); k++)
		{
			this.deltaBuffer.put(k, 0.0f);
		}
		
		this.texCoords = ByteBuffer.allocateDirect(16 * 32 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		this.initVertices();
		this.initIndices();
		
		this.wobble = new WobbleSimulator(this.heightMap, gravity);
		
		// Both fields use ButtConfig.coefficients as weights. The left field keeps velocity within
		// -0.1..0 and the right within 0..0.12.
		this.waveLeft = new WaveField(PhysicsMath.decodeRawBitmap(context, R.drawable.displace1), ButtConfig.coefficients, -0.1f, 0.0f);
		this.waveRight = new WaveField(PhysicsMath.decodeRawBitmap(context, R.drawable.displace2), ButtConfig.coefficients, 0.0f, 0.12f);
		// Raises the amplitude from its default of 0.5 to 0.6, a stronger pull back into range.
		this.waveRight.amplitude *= 1.2f;
		
		// jitterTask is already set at this point because field initializers run before the
		// constructor body. Handler() binds to the Looper of the thread that constructs this
		// object.
		this.handler.postDelayed(this.jitterTask, this.random.nextInt(100));
	}
	
	FloatBuffer vertices;
	FloatBuffer deltaBuffer;
	float[] displacement;
	FloatBuffer texCoords;
	ShortBuffer indices;
	/**
	 * Keyed by pointer id, and guarded by its own monitor.
	 */
	Map<Integer, SpringPoint> touches = new HashMap<>(10);
	List<SpringPoint> ripples = new ArrayList<>(10);

	WaveField waveLeft;
	WaveField waveRight;

	float[] heightMap;
	private WobbleSimulator wobble;
	
	final Handler handler = new Handler();
	Random random = new Random();
	
	private void initVertices()
	{
		int k = 0;

		for(int y = 0; y < 32; y++)
		{
			for(int x = 0; x < 16; x++)
			{
				// 0.13333334 is 2/15 and 0.06451613 is 2/31, so x from 0 to 15 and y from 0 to 31
				// each span -1..1. u runs from 0 to 1 across; v is flipped so the top row samples
				// v = 0.
				float rx = -1.0f + 0.13333334f * x;
				float ry = -1.0f + 0.06451613f * y;
				this.vertices.put(k, rx * this.scaleX);
				this.texCoords.put(k, rx * 0.5f + 0.5f);
				k++;
				this.vertices.put(k, ry);
				this.texCoords.put(k, 0.5f - ry * 0.5f);
				k++;
			}
		}
	}

	// triangle strip that snakes row by row, alternating direction
	private void initIndices()
	{
		// 962 = 1 start index + 31 row strips × (1 + 15 × 2).
		this.indices = ByteBuffer.allocateDirect(962 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		
		int row = 0;
		int k = 0;
		this.indices.put(k++, (short)0);

		for(row = 0; row < 32 - 1; row++)
		{
			this.indices.put(k++, (short)((row + 1) * 16));
			for(int i = 1; i < 16; i++)
			{
				this.indices.put(k++, (short)(row * 16 + i));
				this.indices.put(k++, (short)((row + 1) * 16 + i));
			}
			// The loop header and this increment both advance row, so each pass emits one
			// left-to-right strip on an even row and one right-to-left strip on the next row.
			// After row 30 the break ends the loop, giving 31 strips.
			row++;
			if(row == 32 - 1)
				break;
			this.indices.put(k++, (short)((row + 1) * 16 + 16 - 1));
			for(int i = 16 - 2; i >= 0; i--)
			{
				this.indices.put(k++, (short)(row * 16 + i));
				this.indices.put(k++, (short)((row + 1) * 16 + i));
			}
		}
	}
	
	Runnable jitterTask = new WaterJitterTask(this);

	@Override
	public final void draw(GL10 gl, float offsetX)
	{
    	// Cleared every frame, so no deformation carries over from the previous frame.
    	Arrays.fill(this.displacement, 0.0f);

		synchronized(this.touches)
		{
			Iterator<Map.Entry<Integer, SpringPoint>> iter = this.touches.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry<Integer, SpringPoint> pair = iter.next();
				// A touch whose splatInto returns false is dropped.
				if(!pair.getValue().splatInto(this.displacement, this.scaleX))
				{
					iter.remove();
				}
			}
		}

		synchronized(this.ripples)
		{
			Iterator<SpringPoint> iter = this.ripples.iterator();
			while(iter.hasNext())
			{
				SpringPoint ripple = iter.next();

				// When advance returns false, the ripple has finished and is removed.
				if(!ripple.advance())
					iter.remove();
				else
					ripple.splatInto(this.displacement, this.scaleX);
			}
		}

		this.wobble.updateVertices(this.displacement, this.scaleX);
		
		this.waveLeft.applyTo(this.displacement);
		this.waveRight.applyTo(this.displacement);

		this.vertices.rewind();
		// This overwrites every float written by initVertices, so the drawn positions are exactly
		// what displacement holds after the steps above.
		this.vertices.put(this.displacement);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Only a translation is applied here; scaleX reaches the mesh through splatInto and
		// updateVertices rather than glScalef.
		gl.glTranslatef(-this.scrollX * offsetX, 0.0f, 0.0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 2 * 4, this.vertices.position(0));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 2 * 4, this.texCoords.position(0));
		// All 962 indices are drawn as one strip.
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, this.indices.limit(), GL10.GL_UNSIGNED_SHORT, this.indices.position(0));
	}
}
