/*
 * Shares picture state across screens through static fields, and decodes picture files at reduced
 * size by reading each file twice: once for bounds only, then for pixels.
 */
package com.velvatec.niupai.morepic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中图片的公共状态：drr 图片路径，bmp 对应的缩略图，picIds 对应的服务器图片id（未上传为""），
 * 三者由调用者保持同步；max 已处理的个数，limitMax 最多可选的张数
 */
public class Bimp {
	public static int max = 0;
	public static int limitMax = 9;

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static List<String> picIds = new ArrayList<String>();

	/**
	 * 缩小解码图片文件，宽高都不超过1000
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// Finds the smallest power-of-two shift that brings both sides to 1000 or less; a
		// 4000x3000 image gives i=2, since 4000>>2 is 1000.
		int i = 0;
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = (int) Math.pow(2.0D, i);
		// Without this reset the second decode would again return only bounds and no bitmap.
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
