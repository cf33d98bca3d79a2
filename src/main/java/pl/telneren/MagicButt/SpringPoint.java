/*
 * The mesh keeps one of these per finger. moveTo updates its pull, and splatInto adds that pull to
 * the displacement array each frame. A released or slipped point goes onto the shared ripple list,
 * where advance springs it back to its anchor until it rests.
 */
package pl.telneren.MagicButt;

import java.util.List;

/**
 * One finger's grab of the mesh: the anchor is where it grabbed, the pull how far the finger has
 * moved since. Once released it is a ripple whose pull springs back to the anchor.
 */
final class SpringPoint
{
	SpringPoint(float x, float y)
	{
		this.anchorX = x;
		this.anchorY = y;
	}

	// Below this, pull and speed count as still and the ripple is over.
	private static final float REST = 0.001f;

	private float anchorX;
	private float anchorY;
	/**
	 * Pull is relative to the anchor. Velocity matters only once the point is a ripple, and a new
	 * point starts at rest.
	 */
	private float pullX = 0.0f;
	private float pullY = 0.0f;
	private float velocityX = 0.0f;
	private float velocityY = 0.0f;

	/**
	 * Returns false when the finger has pulled past maxStretch and okLag allows no new ripple;
	 * otherwise a slipped grab is released as a ripple and the finger grabs anew where it is.
	 */
	final boolean moveTo(float x, float y, List<SpringPoint> ripples, boolean okLag)
	{
		this.pullX = x - this.anchorX;
		this.pullY = y - this.anchorY;

		// Example with the default maxStretch of 0.4: a pull of (0.3, 0.2) has length about 0.36
		// and stays. A pull of (0.3, 0.3) has length about 0.42 and slips.
		if(Math.hypot(this.pullX, this.pullY) <= ButtConfig.maxStretch)
			return true;
		// The touch test shows the caller then lets the finger go: the touch is dropped and the
		// ripple count rises by one.
		if(!okLag)
			return false;

		// The ripple keeps the old anchor and the full pull, so the stretched spot springs back
		// from where it was instead of vanishing.
		SpringPoint ripple = new SpringPoint(this.anchorX, this.anchorY);
		ripple.pullX = this.pullX;
		ripple.pullY = this.pullY;
		ripple.addTo(ripples);

		// The new grab starts at the finger with zero pull, so the mesh under it does not jump.
		this.anchorX = x;
		this.anchorY = y;
		this.pullX = 0.0f;
		this.pullY = 0.0f;
		return true;
	}

	/**
	 * Adds the pull to each vertex within grabSize of the anchor, weighted 1 at the anchor down to
	 * 0 at grabSize. Returns false when no vertex is within reach.
	 */
	final boolean splatInto(float[] displacement, float scaleX)
	{
		boolean reached = false;
		int i = 0;

		// The grid is 16 columns by 32 rows with two floats per vertex, so displacement needs 1024
		// floats. i walks it row by row.
		for(int y = 0; y < 32; y++)
		{
			for(int x = 0; x < 16; x++)
			{
				// Rest x runs from -1 in steps of 2/15, reaching 1 at column 15, and is scaled by
				// scaleX. Rest y runs from -1 in steps of 2/31, reaching 1 at row 31.
				float dx = (-1.0f + 0.13333334f * x) * scaleX - this.anchorX;
				float dy = -1.0f + 0.06451613f * y - this.anchorY;
				float distance = (float)Math.sqrt(dx * dx + dy * dy);

				if(distance < ButtConfig.grabSize)
				{
					// Example with the default grabSize of 0.14: a vertex 0.07 away gets weight
					// 0.5 and moves by half the pull. Several points add into the same vertex, so
					// overlapping grabs sum.
					float weight = 1.0f - distance / ButtConfig.grabSize;
					displacement[i] += weight * this.pullX;
					displacement[i + 1] += weight * this.pullY;
					reached = true;
				}
				i += 2;
			}
		}
		return reached;
	}

	/**
	 * One frame of a released spot: the pull springs back towards 0 with the stiffness and
	 * damping of the wobble. Returns false once it has come to rest.
	 */
	final boolean advance()
	{
		// A spring term of -pull × 5 × acceleration is added, then the velocity is damped by 1 -
		// deceleration. With the defaults 0.26 and 0.29, a pull of 0.1 gets velocity -0.13, which
		// is damped to about -0.092, leaving a pull of about 0.008.
		this.velocityX += -this.pullX * 5 * ButtConfig.acceleration;
		this.velocityY += -this.pullY * 5 * ButtConfig.acceleration;
		this.velocityX *= (1.0f - ButtConfig.deceleration);
		this.velocityY *= (1.0f - ButtConfig.deceleration);
		this.pullX += this.velocityX;
		this.pullY += this.velocityY;

		// All four values must fall below REST, so a point passing through zero pull at speed
		// keeps moving.
		return Math.abs(this.pullX) >= REST || Math.abs(this.pullY) >= REST
				|| Math.abs(this.velocityX) >= REST || Math.abs(this.velocityY) >= REST;
	}

	// The GL thread walks the ripples under the same lock.
	final void addTo(List<SpringPoint> ripples)
	{
		// Synchronised on the list itself, the same object the GL thread locks.
		synchronized(ripples)
		{
			ripples.add(this);
		}
	}
}
