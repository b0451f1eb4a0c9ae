/*
 * Renders ImageBackground into a 400x400 bitmap and checks sampled pixels. A bitmap set in code
 * replaces the layout's image until recycleBitmap makes the view draw the layout's drawable again.
 * Wider images lose both sides and taller ones their bottom. A view built in code draws nothing
 * until it gets a resource or an image named through another package context. framed paints test
 * images whose green and red regions tell those crops apart at the three points that draw samples.
 */
package com.alriria.nightfishing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alriria.nightfishingfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBackgroundTest {
	/**
	 * Opaque colour the tests expect at the centre of the background drawable; NightFishingTest
	 * reuses it for the download screen.
	 */
	static final int BACKGROUND = 0xFF101830;
	private final Context context = RuntimeEnvironment.getApplication();

	private ImageBackground fromLayout() {
		ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.main, null);
		return (ImageBackground) root.getChildAt(0);
	}

	/** Draws the view at 400x400 and returns the pixel colours at its left edge, centre and bottom right. */
	static int[] draw(View view) {
		view.layout(0, 0, 400, 400);
		Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return new int[] { drawn.getPixel(1, 200), drawn.getPixel(200, 200), drawn.getPixel(398, 398) };
	}

	/** Green where a right crop keeps the image, red elsewhere: the middle half of the columns, or the top square. */
	private static Bitmap framed(int width, int height, boolean crossWidth) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Example: a 1000x500 image with crossWidth is green in columns 250 to 749.
				// Fitting its height to 400 makes it 800 wide, and a centred crop keeps exactly
				// those columns, so both edges come out green. With crossWidth false, a 500x1000
				// image is green only in its top 500x500 square.
				boolean kept = crossWidth ? x >= width / 4 && x < width * 3 / 4 : y < width;
				bitmap.setPixel(x, y, kept ? Color.GREEN : Color.RED);
			}
		}
		return bitmap;
	}

	@Test
	public void drawsAGivenBitmapInPlaceOfTheLayoutsImageAndDecodesThatAgainAfterRecycle() {
		ImageBackground view = fromLayout();
		view.setImageBitmap(framed(100, 50, true));
		assertEquals(Color.GREEN, draw(view)[1]);
		// After recycling, the view must decode the layout's image again rather than draw the
		// recycled bitmap, so the centre shows BACKGROUND.
		view.recycleBitmap();
		assertEquals(BACKGROUND, draw(view)[1]);
	}

	@Test
	public void cropsWiderImagesOnBothSidesAndTallerImagesBelow() {
		ImageBackground wide = new ImageBackground(context);
		wide.setImageBitmap(framed(1000, 500, true));
		int[] pixels = draw(wide);
		assertEquals(Color.GREEN, pixels[0]);
		assertEquals(Color.GREEN, pixels[2]);

		ImageBackground tall = new ImageBackground(context);
		tall.setImageBitmap(framed(500, 1000, false));
		pixels = draw(tall);
		assertEquals(Color.GREEN, pixels[0]);
		assertEquals(Color.GREEN, pixels[2]);
	}

	@Test
	public void viewFromCodeDrawsAResourceSetLaterOrAnImageNamedInAnotherPackage() throws Exception {
		ImageBackground view = new ImageBackground(context);
		// Built without the layout, the view has no image yet, so the centre pixel stays fully
		// transparent (0).
		assertEquals(0, draw(view)[1]);
		view.setImageResource(R.drawable.background);
		assertEquals(BACKGROUND, draw(view)[1]);

		ImageBackground remote = new ImageBackground(context);
		// The image is looked up by name through the given package context's resources; a context
		// for the app's own package finds the same drawable as R.drawable.background.
		remote.setRemoteImage(context.createPackageContext(context.getPackageName(), 0), "background");
		assertEquals(BACKGROUND, draw(remote)[1]);
	}
}
