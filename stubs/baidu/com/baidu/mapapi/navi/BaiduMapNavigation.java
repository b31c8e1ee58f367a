// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: as on a phone without the map app, the route opens as a web page.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

	private static final String WEB_ROUTE = "https://api.map.baidu.com/direction";

	public static void openWebBaiduMapNavi(NaviParaOption option, Context context)
			throws BaiduMapAppNotSupportNaviException {
		Uri uri = Uri.parse(WEB_ROUTE).buildUpon()
				.appendQueryParameter("origin", end(option.startPoint, option.startName))
				.appendQueryParameter("destination", end(option.endPoint, option.endName))
				.appendQueryParameter("mode", "driving")
				.appendQueryParameter("output", "html")
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new BaiduMapAppNotSupportNaviException("no app shows " + uri, e);
		}
	}

	private static String end(LatLng point, String name) {
		String text = point == null ? "" : "latlng:" + point.latitude + "," + point.longitude;
		return name == null ? text : text + "|name:" + name;
	}
}
