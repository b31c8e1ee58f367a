/*
 * Shows a two-level region picker. On creation it posts a request for the top-level regions and
 * fills the first list. Tapping an entry there fills the second list, either with one fixed name
 * for four specific ids or with children fetched by a second request. Tapping an entry in the
 * second list copies its name onto the stored location record whose id is 1, writes back only the
 * name column, and closes the screen. Both adapters wrap datas1 and datas2 directly, so every
 * change to those lists is followed by notifyDataSetChanged.
 */
package com.velvatec.niupai.surround;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.UserLocationProvinceAdapter;
import com.velvatec.niupai.bean.LocationMessage;
import com.velvatec.niupai.bean.SurroundLocationMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边地址
 * 
 */
public class SurroundLocationActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Shared HTTP client, created in onCreate before the first request and reused by
	 * getCityFromNet.
	 */
	private HttpUtils mHttpUtils;
	/**
	 * Top-level regions shown in listView1, appended to only by the initial request.
	 */
	private ArrayList<LocationMessage> datas1;
	/**
	 * Child entries shown in listView2, cleared on every tap in listView1 before being refilled.
	 */
	private ArrayList<LocationMessage> datas2;
	private ListView listView1;
	private ListView listView2;
	/**
	 * Each adapter is built on its list as passed, so mutating that list and calling
	 * notifyDataSetChanged is how the view updates.
	 */
	private UserLocationProvinceAdapter mAdapter1;
	private UserLocationProvinceAdapter mAdapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround_location);
		// 隐藏标题栏
		getActionBar().hide();
		findViewById(R.id.surround_location_head_back_image)
				.setOnClickListener(this);
		findViewById(R.id.surround_location_head_back_text)
				.setOnClickListener(this);

		// 获取布局控件
		listView1 = (ListView) findViewById(R.id.surround_location_listView1);
		listView2 = (ListView) findViewById(R.id.surround_location_listView2);

		// 数据集合
		datas1 = new ArrayList<LocationMessage>();
		datas2 = new ArrayList<LocationMessage>();

		// 适配器
		mAdapter1 = new UserLocationProvinceAdapter(datas1, this);
		mAdapter2 = new UserLocationProvinceAdapter(datas2, this);
		listView1.setAdapter(mAdapter1);
		listView2.setAdapter(mAdapter2);

		// 初始LocationMessage
		new LocationMessage("", "", "", "", "北京市", "");

		// 设置点击 listView1操作
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, which indexes datas1 because mAdapter1 is built on
				// it.
				String id = datas1.get(arg2).getId();
				datas2.clear();
				// For these four ids the second list gets one entry that has only a name, and no
				// request is sent; any other id goes to getCityFromNet.
				if (id.equals("1435576754761")) {
					datas2.add(new LocationMessage("", "", "", "", "北京市", ""));
					mAdapter2.notifyDataSetChanged();
				} else if (id.equals("1435576761910")) {
					datas2.add(new LocationMessage("", "", "", "", "天津市", ""));
					mAdapter2.notifyDataSetChanged();
				} else if (id.equals("1435576917097")) {
					datas2.add(new LocationMessage("", "", "", "", "上海市", ""));
					mAdapter2.notifyDataSetChanged();
				} else if (id.equals("1435577309854")) {
					datas2.add(new LocationMessage("", "", "", "", "重庆市", ""));
					mAdapter2.notifyDataSetChanged();
				} else {
					getCityFromNet(id);
				}
			}
		});

		// 设置点击listView2事件 保存点击的地址
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 取得location对象
				DbUtils mDbUtils = AllDBUtiltools
						.getDbUtils(SurroundLocationActivity.this);
				SurroundLocationMessage message = AllDBUtiltools
						.getLocationFromDBUtils(SurroundLocationActivity.this);

				// Position arg2 indexes datas2, the list behind mAdapter2.
				LocationMessage mLocationMessage = datas2.get(arg2);

				// 保存点击的数据
				message.setName(mLocationMessage.getName());

				try {
					// Only the name column of the row whose id is 1 is updated; finish runs only
					// if the update does not throw, so on a DbException the screen stays open.
					mDbUtils.update(message,
							WhereBuilder.b("id", "=", 1), "name");
					finish();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});

		// 获取网络请求的类
		mHttpUtils = new HttpUtils();

		// Sent without parameters; the reply is read as a JSON array whose first object carries
		// result and a region array.
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.market.example/np/restf/np-region-list",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);

						String json = responseInfo.result;

						try {
							// A body that is not a JSON array, or a missing field, throws
							// JSONException, which is caught below.
							JSONObject jsonObject1 = new JSONArray(json)
									.getJSONObject(0);
							String key = jsonObject1.getString("result");
							// Any value other than the string "1" leaves the first list as it was.
							if (key.equals("1")) {

								JSONArray jsonArray1 = jsonObject1
										.getJSONArray("region");
								// Each region object must hold all six string fields; a missing
								// one ends the loop with a JSONException, keeping the items added
								// so far but not reaching notifyDataSetChanged.
								for (int i = 0; i < jsonArray1.length(); i++) {
									JSONObject object1 = jsonArray1
											.getJSONObject(i);
									String id = object1.getString("id");
									String parentId = object1
											.getString("parentId");
									String xh = object1.getString("xh");
									String haschildren = object1
											.getString("haschildren");
									String name = object1.getString("name");
									String areaid = object1.getString("areaid");

									LocationMessage mLocationMessage = new LocationMessage(id,
											parentId, xh, haschildren, name,
											areaid);
									datas1.add(mLocationMessage);
								}
								mAdapter1.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends id as a POST body parameter and replaces datas2 with the returned children. The list
	 * is cleared and redrawn before the request, so the previous children are not shown while
	 * waiting.
	 */
	private void getCityFromNet(String id) {
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("id", id);
		datas2.clear();
		mAdapter2.notifyDataSetChanged();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.market.example/np/restf/np-region-getChildren",
				mParams, new RequestCallBack<String>() {
					// Created in onStart, which the callback receives before onFailure or
					// onSuccess, so both can dismiss it.
					private ProgressDialog pd;

					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(SurroundLocationActivity.this);
						pd.setMessage("loading...");
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result + "--------222222-ji");

						String json = responseInfo.result;

						try {
							JSONObject jsonObject1 = new JSONArray(json)
									.getJSONObject(0);
							String key = jsonObject1.getString("result");
							if (key.equals("1")) {

								// Children arrive under "regions", while the top-level reply uses
								// "region".
								JSONArray jsonArray1 = jsonObject1
										.getJSONArray("regions");
								for (int i = 0; i < jsonArray1.length(); i++) {
									JSONObject object1 = jsonArray1
											.getJSONObject(i);
									String id = object1.getString("id");
									String parentId = object1
											.getString("parentId");
									String xh = object1.getString("xh");
									String haschildren = object1
											.getString("haschildren");
									String name = object1.getString("name");
									String areaid = object1.getString("areaid");

									LocationMessage mLocationMessage = new LocationMessage(id,
											parentId, xh, haschildren, name,
											areaid);
									datas2.add(mLocationMessage);
								}
								Log.i("aaa", datas2.size() + "----size"
										+ "----222222-ji");
							}

							// Runs even when result is not "1", so the second list is then redrawn
							// empty.
							mAdapter2.notifyDataSetChanged();
							pd.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.surround_location, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both header views share this listener; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.surround_location_head_back_image:
		case R.id.surround_location_head_back_text:
			finish();
			break;

		default:
			break;
		}
	}
}
