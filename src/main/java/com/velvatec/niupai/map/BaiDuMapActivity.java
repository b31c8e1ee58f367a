/*
 * Lets the user pick a location on a Baidu map and send it to the server. onCreate reads la/lo
 * from the local user record, converts them with getBDLa/getBDLo, and places a draggable marker at
 * zoom 18 that shows the "title" extra. Each map touch moves the marker to the map center and
 * rewrites la/lo through getGDLa/getGDLo. The confirm button posts la, lo and the user id, and
 * only a successful reply saves them locally and finishes with RESULT_OK.
 */
package com.velvatec.niupai.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.BaiDuMapTools;

public class BaiDuMapActivity extends Activity implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Intent intent;
	/**
	 * la and lo hold the position in the form read from and written to the local record and the
	 * server; the map point is derived from them.
	 */
	private double la;
	private double lo;
	private Marker marker;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialized before setContentView inflates the layout that holds
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_bai_du_map);
		getActionBar().hide();
		findViewById(R.id.baidumap_head_back_button_five)
				.setOnClickListener(this);
		findViewById(R.id.baidumap_head_back_text_five).setOnClickListener(this);
		findViewById(R.id.baidumap_head_ensure).setOnClickListener(this);

		mHttpUtils = new HttpUtils();
		intent = getIntent();
		String title = intent.getStringExtra("title");
		/** 百度地图显示 */
		UserMessage userMessage = AllDBUtiltools
				.getMessageFromDBUtils(BaiDuMapActivity.this);
		la = userMessage.getLa();
		lo = userMessage.getLo();
		mMapView = (MapView) findViewById(R.id.baidumap_mapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		LatLng point = new LatLng(BaiDuMapTools.getBDLa(la, lo), BaiDuMapTools.getBDLo(la, lo));

		View view = LayoutInflater.from(this).inflate(
				R.layout.location_mark, null);
		TextView textView = (TextView) view.findViewById(R.id.location_mark_text);
		textView.setText(title);

		// The inflated label view is rendered into the marker icon, so the marker shows the title
		// text; the view is never attached to a layout.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

		Bundle extraInfo = new Bundle();
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap)
				.zIndex(9).title("进村买定位").draggable(true);
		// Kept in a field so the touch listener can move this one marker instead of adding new
		// overlays.
		marker = (Marker) (mBaiduMap.addOverlay(option));
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// 设置marker拖拽的监听
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDrag(Marker arg0) {
			}

			@Override
			public void onMarkerDragEnd(Marker arg0) {

				arg0.getTitle();
				Log.i("aaa", arg0.getTitle() + ":title");

				Log.i("aaa", arg0.getPosition().toString());

			}

			@Override
			public void onMarkerDragStart(Marker arg0) {

			}

		});

		// 设置地图的移动状态监听
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent arg0) {

				// 获得地图的位置
				LatLng latLng = mBaiduMap.getMapStatus().target;

				marker.setPosition(latLng);
				Log.i("aaa", marker.getPosition().toString() + "");

				// Recomputed on every touch event, so the confirm button sends the last center
				// touched, or the stored position if the map was never touched.
				la = BaiDuMapTools.getGDLa(latLng.latitude,
						latLng.longitude);
				lo = BaiDuMapTools.getGDLo(latLng.latitude,
						latLng.longitude);

				Log.i("aaa", la + "," + lo);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bai_du_map, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baidumap_head_back_text_five:
		case R.id.baidumap_head_back_button_five:
			finish();
			break;
		case R.id.baidumap_head_ensure:

			RequestParams params = new RequestParams();
			params.addBodyParameter("la", la + "");
			params.addBodyParameter("lo", lo + "");
			params.addBodyParameter("yhId",
					AllDBUtiltools.getYhIdByDb());

			mHttpUtils
					.send(HttpRequest.HttpMethod.POST,
							"http://app.shop.example/np/restf/np-user-update",
							params, new RequestCallBack<String>() {

								private ProgressDialog pd;

								@Override
								public void onStart() {
									super.onStart();

									// Created in onStart and dismissed in both onFailure and
									// onSuccess; on failure the activity stays open with la/lo
									// kept, so the user can confirm again.
									pd = new ProgressDialog(
											BaiDuMapActivity.this);
									pd.setMessage("loading...");
									pd.show();
								}

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									pd.dismiss();

								}


								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									Log.i("aaa", arg0.result);
									pd.dismiss();
									// Re-reads the user record, replaces la and lo, and updates
									// only those two columns on the row with id 1; a DbException
									// is only printed and the activity still finishes with
									// RESULT_OK.
									UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(BaiDuMapActivity.this);
									userMessage.setLa(la);
									userMessage.setLo(lo);
									try {
										AllDBUtiltools.getDbUtils(BaiDuMapActivity.this).update(userMessage, WhereBuilder.b("id", "=", 1), "la", "lo");
									} catch (DbException e) {
										e.printStackTrace();
									}
									// The result data is the intent this activity was started
									// with.
									setResult(RESULT_OK, intent);
									finish();

								}

							});

			break;
		}

	}

}
