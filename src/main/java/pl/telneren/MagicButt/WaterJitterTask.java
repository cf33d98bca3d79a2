/*
 * Gives the two WaveFields a random nudge: the left and right fields get inputs of opposite sign.
 * The task then reschedules itself on the mesh's handler after a random delay.
 */
package pl.telneren.MagicButt;

final class WaterJitterTask implements Runnable
{
	WaterJitterTask(WaterMesh water)
	{
		this.water = water;
	}
	final WaterMesh water;
	
	@Override
	public final void run()
	{
        // amp starts in [-0.4, 1.4) and is scaled to [-0.04, 0.14), so most pushes are positive.
        float amp = 1.8f * this.water.random.nextFloat() - 0.4f;
        amp *= 0.1f;
        
        this.water.waveLeft.setInput(-amp);
        this.water.waveRight.setInput(amp * 1.2f);
        
        // The delay stays below coefficients.length frames at 30 per second; 15 coefficients, for
        // example, give less than 500 ms. An empty array makes nextInt(0) throw.
        this.water.handler.postDelayed(this.water.jitterTask, this.water.random.nextInt(ButtConfig.coefficients.length * 1000 / 30));
	}
}
