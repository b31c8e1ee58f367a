// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: posts over HttpURLConnection on a background thread, answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final long PROGRESS_STEP = 64 * 1024;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, new RequestParams(), callBack);
	}

	public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request(handler, method, url, params == null ? new RequestParams() : params, callBack);
			}
		});
		// The handle returned here does nothing; in xUtils it is the running task and can cancel
		// the request.
		return new HttpHandler<T>();
	}

	private <T> void request(Handler handler, HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", params.getContentType());
			List<Object> parts = params.getBodyParts();
			long total = 0;
			for (Object part : parts) {
				total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
			}
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			long current = 0;
			long reported = 0;
			byte[] buffer = new byte[16 * 1024];
			for (Object part : parts) {
				if (part instanceof byte[]) {
					out.write((byte[]) part);
					current += ((byte[]) part).length;
				} else {
					InputStream in = new FileInputStream((File) part);
					try {
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							if (current - reported >= PROGRESS_STEP) {
								reported = current;
								postLoading(handler, callBack, total, current);
							}
						}
					} finally {
						in.close();
					}
				}
			}
			out.close();
			// Progress is only reported for the upload here; xUtils also calls onLoading while
			// reading the response, with isUploading false.
			postLoading(handler, callBack, total, current);

			int code = conn.getResponseCode();
			if (code >= 300) {
				final String msg = code + " " + conn.getResponseMessage();
				postFailure(handler, callBack, new HttpException(msg, null), msg);
				return;
			}
			final String body = read(conn.getInputStream());
			handler.post(new Runnable() {
				@Override
				@SuppressWarnings("unchecked")
				public void run() {
					// ResponseInfo carries only the body in this stub, while the xUtils one also
					// gives the status code and headers.
					callBack.onSuccess(new ResponseInfo<T>((T) body));
				}
			});
		} catch (IOException e) {
			postFailure(handler, callBack, new HttpException(e.toString(), e), e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static void postLoading(Handler handler, final RequestCallBack<?> callBack, final long total, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, true);
			}
		});
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
