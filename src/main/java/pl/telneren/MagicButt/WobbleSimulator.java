/*
 * Each updateVertices call feeds accelerometer readings into a damped spring offset and bends a
 * 16-by-32 vertex grid by it. Shake settings are read live on every call. The vertices array
 * carries state, because each displaced position is read back as the next call's input.
 */
package pl.telneren.MagicButt;

//////Wobbler
public final class WobbleSimulator
{
	/**
	 * With the default acceleration of 0.26 this gives a stiffness of 1.3, and the default damping
	 * of 0.29 keeps 71% of the velocity per step.
	 */
	private final float stiffness = 5*ButtConfig.acceleration;
	private final float damping = ButtConfig.deceleration;
	
	private final float scale = 0.4f;
	
	private float offsetX = 0;
	private float offsetY = 0;
	private float velocityX = 0;
	private float velocityY = 0;

	private float[] weights;
	private float[] smoothedAccel = new float[3];
	float smoothedX = 0;

	float accel[]; 

	public WobbleSimulator(float[] weights, float[] accel)
	{
		this.weights = weights;
		this.accel = accel;
	}

	public final void updateVertices(float[] vertices, float width)
	{
		float x = 0;

		if (accel != null)
		{
	        // These are two moving averages of X with weights 0.2 and 0.15. Their difference
	        // cancels a steady tilt and leaves only recent change, so x stays near 0 while the
	        // reading holds still.
	        smoothedAccel[0] = (0.8f * smoothedAccel[0]) + ((1 - 0.8f) * accel[0]);
	        smoothedX = (0.85f * smoothedX) + ((1 - 0.85f) * accel[0]);
	        x = smoothedAccel[0] - smoothedX;
	        
	        smoothedAccel[1] = (0.8f * smoothedAccel[1]) + ((1 - 0.8f) * accel[1]);
	        smoothedAccel[2] = (0.8f * smoothedAccel[2]) + ((1 - 0.8f) * accel[2]);
		}

        // Without accelerometer data the Y wobble is still driven by the missing gravity
        float wobbleX = PhysicsMath.signedPower(-x, 3 * (1 - ButtConfig.shakeSensitivity)) * 0.24f * ButtConfig.shakeAmplitude * 1.6f;
        velocityX += wobbleX;
        
        float yDiff = (float)Math.sqrt(smoothedAccel[1]*smoothedAccel[1] + smoothedAccel[2]*smoothedAccel[2]);
        float wobbleY = PhysicsMath.signedPower(9.81f - yDiff, 3*(1 - ButtConfig.shakeSensitivity)) * 0.24f * ButtConfig.shakeAmplitude;
        velocityY += wobbleY;



        velocityX += -offsetX*stiffness;
        velocityY += -offsetY*stiffness;

        velocityX *= (1.0f - damping);
        velocityY *= (1.0f - damping);

        offsetX += velocityX;
        offsetY += velocityY;



        
        
        int i = 0;

		for (int y1 = 0; y1 < 32; y1++)
			for (int x1 = 0; x1 < 16; x1++)
			{
				float multiplier = scale * weights[y1 * 16 + x1]; 

				float xx = vertices[i] + offsetX;
				float yy = vertices[i + 1] + offsetY;
				
				// 0.13333334 is 2/15 and 0.06451613 is 2/31, so x1 from 0 to 15 spans -1 to 1
				// times width, and y1 from 0 to 31 spans -1 to 1.
				float realX = (-1f + 0.13333334f * x1) * width;
				float realY = -1f + 0.06451613f * y1;
				
		        if (xx == 0)
		        	vertices[i] = realX;
		        else if (xx > 0)
		        	vertices[i] = realX + multiplier * (float)Math.sqrt(xx);
		        else
		        	vertices[i] = realX - multiplier * (float)Math.sqrt(-xx);

		        i++;

		        if (yy == 0)
		        	vertices[i] = realY;
		        else if (yy > 0)
		        	vertices[i] = realY + multiplier * (float)Math.sqrt(yy);
		        else
		        	vertices[i] = realY - multiplier * (float)Math.sqrt(-yy);

		        i++;
			}
	}
}
