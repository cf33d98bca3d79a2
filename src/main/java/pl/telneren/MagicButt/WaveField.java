/*
 * Two-axis damped oscillator that moves part of the mesh. The constructor turns a bitmap into a
 * per-vertex weight table and finds the bounding box of its nonzero cells. setInput records how
 * much the input changed; each later applyTo uses one weights entry to push acceleration, then
 * damps it and adds it to velocity scaled by ButtConfig.dance. It then adds heights × velocity to
 * the vertices; both methods are synchronized because WaterJitterTask and the GL draw call them.
 */
package pl.telneren.MagicButt;

import android.graphics.Bitmap;

final class WaveField
{
	public WaveField(Bitmap bitmap, float[] weights, float minLimit, float maxLimit)
	{
		this.minMagnitude = 0.001f;
		this.sampleIndex = 0;
		this.pushScale = 0.80f;
		this.amplitude = 0.5f;
		this.friction = 0.10f;
		this.targetDelta = 0.0f;
		this.lastDelta = 0.0f;
		this.previousInput = 0.0f;
		this.previousOffset = 0.0f;
		this.velocityX = 0.0f;
		this.velocityY = 0.0f;
		this.accelerationX = 0.0f;
		this.accelerationY = 0.0f;

		// If weights is missing, three zeros are used, which give no push.
		this.weights = (weights != null ? weights : new float[] { 0.0f, 0.0f, 0.0f });

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float dx = width / 16.0f;
		float dy = height / 32.0f;

		this.heights = new float[16 * 32];
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 16; x++) {
				// The blue channel is re-centred on 128 and divided by 255: 128 gives 0, 255 gives
				// about 0.498 and 0 gives about -0.502.
				float val = (bitmap.getPixel((int)(x * dx), (int)((31 - y) * dy)) & 0xFF) - 128.0f;
				this.heights[(y * 16 + x)] = (val / 255.0f);
			}
		}
		
		// The box starts inverted. If every cell is 0, maxX stays -1 and the loops in applyTo
		// never run.
		this.minX = bitmap.getWidth();
		this.maxX = -1;
		this.minY = bitmap.getHeight();
		this.maxY = -1;
		
		this.minLimit = minLimit;
		this.maxLimit = maxLimit;
		
		// The scan runs over the 16 x 32 cells of heights, not the bitmap's pixels.
		width = 16;
		height = 32;
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (this.heights[(y * 16 + x)] != 0.0f)
				{
					if (x < this.minX)
						this.minX = x;
					if (x > this.maxX)
						this.maxX = x;
					if (y < this.minY)
						this.minY = y;
					if (y > this.maxY)
						this.maxY = y;
				}
			}
		}
	}

	private final float minMagnitude;
	
	private int sampleIndex;

	private float pushScale;
	float amplitude;
	private float friction;

	private float targetDelta;
	private float lastDelta;
	
	private float previousInput;
	private float previousOffset;

	private float velocityX;
	private float velocityY;

	private float accelerationX;
	private float accelerationY;

	private float[] weights;
	private float[] heights;

	private int minX;
	private int maxX;
	private int minY;
	private int maxY;

	private float minLimit;
	private float maxLimit;

	public final synchronized void setInput(float input)
	{
		// Only the change since the last input drives motion; calling twice with the same value
		// gives a targetDelta of 0.
		this.targetDelta = (input - this.previousInput);
		this.lastDelta = (0.0f - this.previousOffset);
		this.previousInput = input;
		this.previousOffset = 0.0f;
		// Restarts the weights sequence from its first entry.
		this.sampleIndex = 0;
	}

	public final synchronized void applyTo(float[] vertices)
	{
		// When dance is 0 the field is frozen: no state advances and nothing is added to the
		// vertices.
		if ((ButtConfig.dance == 0.0f) || (this.weights == null)) {
			return;
		}
		// Once all weights have been used, velocity keeps its last value and is still applied
		// every frame until the next setInput.
		if (this.sampleIndex < this.weights.length) {
			// For example, an input change from 0 to 0.1 with pushScale 0.8 adds 0.08 × weights[0]
			// on the first frame.
			float newDelta = this.pushScale * this.targetDelta * this.weights[this.sampleIndex];
			float newDeltaY = this.pushScale * this.lastDelta * this.weights[this.sampleIndex];
			this.sampleIndex += 1;
			// Pulls velocity back into [minLimit, maxLimit]: velocityX -0.15 with minLimit -0.1
			// and amplitude 0.5 adds 0.025.
			if (this.velocityX < this.minLimit) {
				newDelta += this.amplitude * (this.minLimit - this.velocityX);
			}
			if (this.velocityX > this.maxLimit) {
				newDelta += this.amplitude * (this.maxLimit - this.velocityX);
			}
			this.accelerationX += newDelta;
			this.accelerationY += newDeltaY;
			
			// Removes 10% of the acceleration on each step.
			this.accelerationX *= (1.0f - this.friction);
			this.accelerationY *= (1.0f - this.friction);
			
			this.velocityX += ButtConfig.dance * 2.0f * this.accelerationX;
			this.velocityY += ButtConfig.dance * 2.0f * this.accelerationY;
		}

		// The grid pass is skipped once both speeds fall below 0.001.
		if ((Math.abs(this.velocityX) < this.minMagnitude) && (Math.abs(this.velocityY) < this.minMagnitude)) {
			return;
		}
		for (int y = this.minY; y <= this.maxY; y++) {
			// Vertices are stored as interleaved x,y pairs, so a cell's slot is twice its index.
			// Zero cells still advance the slot by 2 to keep it aligned.
			int slot = (y * 16 + this.minX) * 2;

			for (int x = this.minX; x <= this.maxX; x++) {
				float h = this.heights[(y * 16 + x)];
				if (h == 0.0F) {
					slot += 2;
				} else {
					vertices[(slot++)] += (h * this.velocityX);
					vertices[(slot++)] += h * this.velocityY;
				}
			}
		}
	}
}
