/*
 * Hands out one shared HttpUtils instance and reports whether an active network is connected.
 */
package com.velvatec.niupai.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;

/**
 * 网络工具类
 */
public class HTTPUtiltools {
	private static HttpUtils mHttpUtils;

	/**
	 * 返回发送请求的HttpUtils
	 */
	public static HttpUtils initHttpUtils() {
		// Created on the first call and reused afterwards.
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		return mHttpUtils;
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager and no active network both count as not connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
