/*
 * Loads images by URL through a static xUtils BitmapUtils instance, either into a given view or as
 * a Bitmap decoded from its disk cache.
 */
package com.velvatec.niupai.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class BitmapDownloadUtils {
	private static BitmapUtils mBitmapUtils;
	public BitmapDownloadUtils(Context context){
		mBitmapUtils = new BitmapUtils(context);
	}
	/*
	 * @使用xUtils 的bitmapUtils 来获取图片资源
	 */
	public static void downLoadBitmap(Context context, View container, String url) {
		// Replaces the shared instance on every call and clears its cache right after starting the
		// display.
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.display(container, url);
		mBitmapUtils.clearCache();
	}
	
	/*
	 * return bitmap
	 */
	public static Bitmap downBitmap(Context context, String url) {
		// Uses a hidden throwaway ImageView only to trigger a load. The static instance must
		// already exist, from the constructor or from downLoadBitmap. Null is returned when the
		// URL's file is not in the disk cache at this moment.
		ImageView imageView = new ImageView(context);
		imageView.setVisibility(View.GONE);
		mBitmapUtils.display(imageView, url);
		File file = mBitmapUtils.getBitmapFileFromDiskCache(url);
		if (file == null) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
