// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: loads an image URL off the main thread, with a memory and a disk cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image uri on one of three daemon threads and shows it on the main thread, keeping
 * decoded bitmaps in a memory cache and downloads in a disk cache named by the MD5 of the uri.
 * Unlike xUtils 2, it has no way to set loading or failed images, animations or a maximum size:
 * every call uses one default BitmapDisplayConfig.
 */
public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** The last uri asked for each container (main thread only), so a recycled view keeps only its latest image. */
	private static final WeakHashMap<View, String> LATEST = new WeakHashMap<View, String>();

	private final Context context;
	private final File diskDir;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.diskDir = new File(this.context.getCacheDir(), "xutils_bitmap");
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		LATEST.put(container, uri);
		if (callBack != null) {
			callBack.onLoadStarted(container, uri, config);
		}
		Bitmap cached = uri == null ? null : memory.get(uri);
		if (cached != null) {
			finish(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				try {
					File file;
					if (uri == null || uri.length() == 0) {
						file = null;
					} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
						file = cacheFile(uri);
						if (!file.exists()) {
							download(uri, file);
							from = BitmapLoadFrom.URI;
						}
					} else {
						// Any uri other than http or https is read as a file path, so an assets/
						// uri, which xUtils 2 opens from the app's assets, fails to load here.
						file = new File(uri);
						from = BitmapLoadFrom.URI;
					}
					bitmap = file == null ? null : decode(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom source = from;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							memory.put(uri, result);
						}
						finish(container, uri, result, source, callBack);
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	private <T extends View> void finish(T container, String uri, Bitmap bitmap, BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
		String latest = LATEST.get(container);
		if (latest == null ? uri != null : !latest.equals(uri)) {
			return;
		}
		if (callBack != null) {
			if (bitmap != null) {
				callBack.onLoadCompleted(container, uri, bitmap, config, from);
			} else {
				callBack.onLoadFailed(container, uri, null);
			}
		} else if (bitmap != null) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}
		}
	}

	public void clearCache() {
		memory.evictAll();
		File[] files = diskDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void clearCache(String uri) {
		memory.remove(uri);
		cacheFile(uri).delete();
	}

	/** The downloaded file of the uri, or null when it is not on disk. */
	public File getBitmapFileFromDiskCache(String uri) {
		File file = cacheFile(uri);
		return file.exists() ? file : null;
	}

	private File cacheFile(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(diskDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void download(String uri, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() >= 300) {
				throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage() + " " + uri);
			}
			file.getParentFile().mkdirs();
			File part = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(file)) {
				throw new IOException("cannot keep " + file);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes the file, scaled down to about the screen's size. */
	private Bitmap decode(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int max = Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
		options.inSampleSize = 1;
		while (max > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
