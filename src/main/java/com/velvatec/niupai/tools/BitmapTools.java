/*
 * Static helpers that decode a file at reduced size, compress a bitmap under a size limit into a
 * JPEG file, and blur a bitmap. One blur is a box blur of any radius; the other uses a fixed 3x3
 * Gaussian kernel. Both blurs read pixels into int arrays, work on each ARGB channel separately,
 * and clamp coordinates at the edges, so border pixels are repeated instead of reading outside the
 * image.
 */
package com.velvatec.niupai.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：缩小、压缩、模糊
 */
public class BitmapTools {

	/**
	 * 按480x800缩小解码图片文件，失败返回null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// The sample size doubles while both halved dimensions still reach 480x800. A 3000x4000
		// file goes 1 → 2 (1500x2000) → 4 (750x1000) and stops at 4 because 375 < 480.
		while (options.outWidth / (inSampleSize * 2) >= 480 && options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 把图片压缩为不大于maxSize KB的JPEG，写到outPath
	 */
	public static void compressAndGenImage(Context context, Bitmap image, String outPath, int maxSize)
			throws IOException {
		if (image == null) {
			return;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// Size is compared in whole kilobytes, so 100.9 KB counts as 100. Quality drops in steps
		// of 10 and stops at 10, so the written file can still exceed maxSize.
		while (os.size() / 1024 > maxSize && quality > 10) {
			os.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		FileOutputStream fos = new FileOutputStream(outPath);
		try {
			fos.write(os.toByteArray());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 半径为radius的快速模糊（横竖两次均值模糊），返回新图片
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		// The work is done on a mutable ARGB_8888 copy, so sentBitmap is left unchanged. A radius
		// below 1 returns the copy unblurred.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The first pass runs along rows into tmp (step 1, rows w apart). The second runs along
		// columns back into pix (step w, columns 1 apart).
		blurLines(pix, tmp, w, h, 1, w, radius);
		blurLines(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box-blurs each line with a running sum. The window of 2*radius+1 pixels is summed once; each
	 * move then adds the pixel entering and subtracts the one leaving.
	 */
	private static void blurLines(int[] src, int[] dst, int count, int lines, int step, int lineStep, int radius) {
		int div = radius * 2 + 1;
		for (int l = 0; l < lines; l++) {
			int start = l * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Indices before the start clamp to 0. With radius 2, the first sum counts pixel 0
			// three times plus pixels 1 and 2, and is divided by 5.
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, count) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < count; i++) {
				dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// After writing position i, the window moves to i+1 by dropping i-radius and
				// adding i+radius+1, both clamped to the line.
				int out = src[start + clamp(i - radius, count) * step];
				int in = src[start + clamp(i + radius + 1, count) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int count) {
		return i < 0 ? 0 : (i >= count ? count - 1 : i);
	}

	/**
	 * 3x3高斯模糊（1 2 1 / 2 4 2 / 1 2 1），返回新图片
	 */
	public static Bitmap blurImageAmeliorate(Bitmap bmp) {
		// The weights total 16, which is why each sum is divided by 16. A flat area with channel
		// value 200 stays 200.
		int[] gauss = new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pix = new int[w * h];
		int[] out = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, k = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						// Clamping repeats the border row and column for edge pixels.
						int p = pix[clamp(y + dy, h) * w + clamp(x + dx, w)];
						int m = gauss[k++];
						a += (p >>> 24) * m;
						r += ((p >> 16) & 0xff) * m;
						g += ((p >> 8) & 0xff) * m;
						b += (p & 0xff) * m;
					}
				}
				out[y * w + x] = ((a / 16) << 24) | ((r / 16) << 16) | ((g / 16) << 8) | (b / 16);
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}
}
