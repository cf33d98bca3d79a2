/*
 * Two static helpers: a power that keeps its argument's sign, and a decoder that turns a raw
 * resource into a Bitmap.
 */
package pl.telneren.MagicButt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

final class PhysicsMath
{
	// The sign of x times |x| to the power p, so a negative push keeps its direction.
	static float signedPower(float x, float p)
	{
		// Example: signedPower(-4, 0.5) is -1 × 2 = -2. At x = 0, signum gives 0, so the result is
		// 0 for any p.
		return Math.signum(x) * (float)Math.pow(Math.abs(x), p);
	}

	// Decodes a raw drawable, such as a wave map, to a Bitmap.
	static Bitmap decodeRawBitmap(Context context, int id)
	{
		InputStream inputStream = context.getResources().openRawResource(id);
		try
		{
			return BitmapFactory.decodeStream(inputStream);
		}
		finally
		{
			// The stream is closed whether decoding returns or throws. An error from close is
			// swallowed, so it cannot replace the decoded bitmap or the decoder's own exception.
			try
			{
				inputStream.close();
			}
			catch (IOException e) {}
		}
	}
}
