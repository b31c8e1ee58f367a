// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: nothing to start, the plain map needs no engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * An empty body, unlike the Baidu SDK, which initialises itself here.
	 */
	public static void initialize(Context context) {
	}
}
