/*
 * Checks UtilsService's bitmap transform and its conversion factors between Android screen pixels
 * and Cocos coordinates. halves() gives a picture whose colours reveal the transform: where red
 * and blue land after a call shows how the source was scaled, cropped, flipped or rotated. The
 * factor test expects the display's long side to map to 1024 and its short side to 768, whichever
 * way the display is held.
 */
package com.privotec.mobile.services;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsServiceTest {

	/** A 400x200 picture, red on its left half and blue on its right half. */
	private static byte[] halves() {
		Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 200; y++) {
				source.setPixel(x, y, x < 200 ? Color.RED : Color.BLUE);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	@Test
	public void bitmapIsScaledToCoverCroppedRotatedAndFlipped() throws Exception {
		UtilsService utils = FreshApp.start().getInstance(UtilsService.class);
		byte[] picture = halves();

		// Covering 20x25 from 400x200 scales by max(20/400, 25/200) = 0.125 to 50x25. It is then
		// cut to 20 wide with both halves kept, so column 1 is red and column 18 is blue.
		Bitmap covered = utils.transformBitmapData(picture, new Point(20, 25), false, 0);
		assertEquals(20, covered.getWidth());
		assertEquals(25, covered.getHeight());
		assertEquals(Color.RED, covered.getPixel(1, 12));
		assertEquals(Color.BLUE, covered.getPixel(18, 12));

		// A horizontal flip swaps the sides.
		Bitmap flipped = utils.transformBitmapData(picture, new Point(20, 25), true, 0);
		assertEquals(Color.BLUE, flipped.getPixel(1, 12));
		assertEquals(Color.RED, flipped.getPixel(18, 12));

		// 100x50 has the source's 2:1 shape, so a uniform 0.25 scale fits with no cropping and red
		// stays left.
		Bitmap unchanged = utils.transformBitmapData(picture, new Point(100, 50), false, 0);
		assertEquals(Color.RED, unchanged.getPixel(1, 25));
		assertEquals(Color.BLUE, unchanged.getPixel(98, 25));

		// With a 0x0 target and 90 degrees, the test expects 50x100, width and height swapped,
		// with the red left half on top and blue at the bottom.
		Bitmap rotated = utils.transformBitmapData(picture, new Point(0, 0), false, 90);
		assertEquals(50, rotated.getWidth());
		assertEquals(100, rotated.getHeight());
		assertEquals(Color.RED, rotated.getPixel(25, 2));
		assertEquals(Color.BLUE, rotated.getPixel(25, 97));
	}

	@Test
	public void factorsConvertBetweenAndroidAndCocos() throws Exception {
		UtilsService utils = FreshApp.start().getInstance(UtilsService.class);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Long and short sides are taken independently of orientation, matching how the factors
		// pair 1024 and 768.
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

		PointF toCocos = utils.getFactorFromAndroidToCocos(activity);
		assertEquals(1024f / longSide, toCocos.x, 0.0001f);
		assertEquals(768f / shortSide, toCocos.y, 0.0001f);
		PointF toAndroid = utils.getFactorFromCocosToAndroid(activity);
		assertEquals(longSide / 1024f, toAndroid.x, 0.0001f);
		assertEquals(shortSide / 768f, toAndroid.y, 0.0001f);

		// The right edge x = widthPixels maps to 768 in portrait, where the width is the short
		// side, and to 1024 in landscape. On a 480-wide portrait screen, 480 × 768/480 = 768.
		PointF cocos = UtilsService.androidToCocos(activity, new PointF(metrics.widthPixels, 0));
		assertEquals(metrics.widthPixels <= metrics.heightPixels ? 768f : 1024f, cocos.x, 0.01f);
	}
}
