/*
 * File helpers for creating folders, saving bitmaps as JPEG into the photo folder under external
 * storage, checking whether a file is there, and reading a text asset. Errors while saving or
 * reading are printed and swallowed, so callers get no exception from those two.
 */
package com.velvatec.niupai.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.velvatec.niupai.finals.TextFinals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类：图片保存在SD卡的 /Niupai/photo/ 下
 */
public class FileUtils {

	/**
	 * Rebuilt on each call from the external storage root plus TextFinals.IMAGE_PATH.
	 */
	private static File photoDir() {
		return new File(Environment.getExternalStorageDirectory().toString() + TextFinals.IMAGE_PATH);
	}

	/**
	 * 文件夹不存在则创建
	 */
	public static void makeFileDir(String dir) throws IOException {
		File file = new File(dir);
		// An existing path passes even if it is a file rather than a folder.
		if (!file.exists() && !file.mkdirs()) {
			throw new IOException("无法创建文件夹：" + dir);
		}
	}

	/**
	 * 把图片以name.jpg保存到图片文件夹
	 */
	public static void saveBitmap(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			makeFileDir(photoDir().toString());
			out = new FileOutputStream(new File(photoDir(), name + TextFinals.IMAGE_END_JPG));
			// Saved at quality 100, so no size limit is applied here, unlike
			// BitmapTools.compressAndGenImage.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 图片文件夹中是否有该文件（fileName含后缀）
	 */
	public static boolean photoExists(Context context, String fileName) {
		return new File(photoDir(), fileName).exists();
	}

	/**
	 * 读取assets中的文本文件
	 */
	public static String getFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Returns "" on any read failure, which looks the same as an empty file.
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
