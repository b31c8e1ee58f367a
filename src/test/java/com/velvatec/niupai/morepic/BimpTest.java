/*
 * Writes a 3000x2000 JPEG to the app cache, decodes it through Bimp.revitionImageSize, and checks
 * that both sides are at most 1000 px and the width at least 500 px, so the image is shrunk but
 * not too far. For example, a quarter scale (750x500) passes, while half scale (1500x1000) is too
 * wide.
 */
package com.velvatec.niupai.morepic;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture the user picks is decoded scaled down, so that a large photo fits the screens' memory. */
@RunWith(RobolectricTestRunner.class)
public class BimpTest {

	@Test
	public void aLargePictureIsDecodedScaledDown() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		Bitmap small = Bimp.revitionImageSize(file.getPath());
		// The failure message carries the actual size.
		assertTrue(small.getWidth() + "x" + small.getHeight(), small.getWidth() <= 1000 && small.getHeight() <= 1000 && small.getWidth() >= 500);
	}
}
