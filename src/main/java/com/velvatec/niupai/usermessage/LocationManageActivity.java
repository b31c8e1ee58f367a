/*
 * Shows the user's saved delivery addresses, fetched from the server by POST, and lets the user
 * mark one as enabled, edit one or delete one. getDataFromNet parses the response into mLocations,
 * which is the same list instance the adapter displays, so every fetch clears it, refills it and
 * then notifies the adapter. Row buttons call back into markClick with a LocationTag carrying the
 * row position and an action code. Adding and editing happen in AdressAddActivity, and onResume
 * fetches again when the user comes back, so changes made there appear in the list.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.LocationManagerAdapter;
import com.velvatec.niupai.bean.LocationManageMessage;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationManageActivity extends Activity implements
		View.OnClickListener, LocationManagerAdapter.CallBackClick {
	private DbUtils mDbUtils;
	private ListView mLocationListview;
	private LocationManagerAdapter mLManagerAdapter;
	/**
	 * Shared with mLManagerAdapter by reference, so it is only changed in place and never
	 * reassigned outside onCreate.
	 */
	private ArrayList<LocationManageMessage> mLocations;
	/**
	 * Holds only the entry most recently parsed in the loop; the list keeps the real copies.
	 */
	private LocationManageMessage mlLocationManageMessage;
	private Button mAddNewLocation;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_manage);
		getActionBar().hide();

		findViewById(R.id.location_manage_back_iamgebutton)
				.setOnClickListener(this);
		LinearLayout back = (LinearLayout) findViewById(R.id.location_manage_back);
		back.setOnClickListener(this);

		mLocationListview = (ListView) findViewById(R.id.location_manage_listView);
		mAddNewLocation = (Button) findViewById(R.id.location_manage_add_location);
		LinearLayout layout = (LinearLayout)findViewById(R.id.user_location_manager_empty_view);
		// The empty view shows whenever mLocations has no entries, including while a fetch is
		// still pending.
		mLocationListview.setEmptyView(layout);
		mAddNewLocation.setOnClickListener(this);
		mHttpUtils = new HttpUtils();

		mDbUtils = AllDBUtiltools.getDbUtils(this);
		mLocations = new ArrayList<LocationManageMessage>();

		mLManagerAdapter = new LocationManagerAdapter(mLocations, this, this);
		mLocationListview.setAdapter(mLManagerAdapter);

		getDataFromNet();
	}

	/**
	 * Expects a JSON array whose first object has "result" and "addressList". For example, result
	 * "1" with two address objects yields two rows. Any other result leaves the list empty after
	 * the clear. A missing key or malformed JSON throws JSONException, which is only printed.
	 */
	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId",AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-address-list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.i("aaa", msg+"-----------获得列表失败！！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result+"-----------获得列表成功！！");
						// Clearing first keeps rows from being duplicated when responses from
						// onCreate and onResume both arrive.
						mLocations.clear();
						String json = responseInfo.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObject = jsonArray.getJSONObject(0);

							String result = jsonObject.getString("result");
							if (result.equals("1")) {
								JSONArray addressList = jsonObject
										.getJSONArray("addressList");
								for (int i = 0; i < addressList.length(); i++) {
									JSONObject locationMessage = addressList
											.getJSONObject(i);
									
									// isEnable is read as an int and every other field as a
									// string; a single entry lacking any key aborts parsing of the
									// rest.
									int isEnable = locationMessage.getInt("isEnable");
									String other = locationMessage.getString("other");
									String id = locationMessage.getString("id");
									String shrPhone = locationMessage.getString("shrPhone");
									String time = locationMessage.getString("time");
									String districtName = locationMessage.getString("districtName");
									String districtId = locationMessage.getString("districtId");
									String shrName = locationMessage.getString("shrName");
									String shrXxdz = locationMessage.getString("shrXxdz");
									String shrYb = locationMessage.getString("shrYb");
									String yhId = locationMessage.getString("yhId");

									mlLocationManageMessage = new LocationManageMessage(
											isEnable,other,id,shrPhone,time,districtName,
											districtId,shrName,shrXxdz,shrYb,yhId);
									mLocations.add(mlLocationManageMessage);
								}
							}
							// 通知适配器去刷新
							mLManagerAdapter.notifyDataSetChanged();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Empties the visible list before the new request so stale rows are not shown while it
		// runs. On first start this runs right after onCreate, so a second fetch is sent.
		mLocations.clear();
		mLManagerAdapter.notifyDataSetChanged();
		getDataFromNet();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.location_manage, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.location_manage_back_iamgebutton:
		case R.id.location_manage_back:
			finish();
			break;
		case R.id.location_manage_add_location:
			intent = new Intent(this, AdressAddActivity.class);
			startActivity(intent);
			break;
		}

	}
	/**
	 * Tag codes are 1 to enable, 2 to edit and 3 to delete; any other code only reaches the log.
	 * Position indexes mLocations, so it must match the adapter's row order.
	 */
	@Override
	public void markClick(View v) {
		
		LocationTag locationTag = (LocationTag) v.getTag();
		int position = locationTag.getPosition();
		int tag = locationTag.getTags();
		Intent intent;
		LocationManageMessage shlocation ;
		switch (tag) {
		case 1:
			shlocation = mLocations.get(position);
			// The local flag changes before the server answers and is not reverted on failure.
			shlocation.setIsEnable(1);
			RequestParams params = new RequestParams();
			params.addBodyParameter("yhId",AllDBUtiltools.getYhIdByDb());
			params.addBodyParameter("id",shlocation.getId());
			params.addBodyParameter("isEnable","1");
			mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://app.shop.example/np/restf/np-address-update",params,new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.i("aaa", arg1+"----添加失败！！！");
				}

				@Override
				public void onSuccess(ResponseInfo<String> ret) {
					Log.i("aaa", ret.result+"----添加成功！！！");
					// Calling onCreate with null re-runs the whole setup: it creates a new list
					// and adapter and fetches the list again.
					onCreate(null);
				}});
			break;
		case 2:
			shlocation = mLocations.get(position);
			intent = new Intent(this,AdressAddActivity.class);
			// Passes code 102 with the entry's fields and id; the district name travels under the
			// "cityName" key.
			intent.putExtra("tag", 102);
			intent.putExtra("shrName", shlocation.getShrName());
			intent.putExtra("shrXxdz", shlocation.getShrXxdz());
			intent.putExtra("shrYb", shlocation.getShrYb());
			intent.putExtra("shrPhone", shlocation.getShrPhone());
			intent.putExtra("cityName", shlocation.getDistrictName());
			intent.putExtra("districtId", shlocation.getDistrictId());
			intent.putExtra("id", shlocation.getId());
			Log.i("aaa", shlocation.getCityName()+shlocation.getShrPhone());
			startActivity(intent);
			break;
		case 3:
			deleteShLocation(position);
			break;
		}
		
		Log.i("aaa", position+"--posi--\n-tag--"+tag);
		
	}

	/**
	 * 删除收货信息地址
	 * @param position
	 */
	private void deleteShLocation(int position) {
		LocationManageMessage shlocation = mLocations.get(position);
		RequestParams params = new RequestParams();
		// Only the address id is sent here, unlike the other requests, which also send yhId.
		params.addBodyParameter("id",shlocation.getId());
		Log.i("aaa", shlocation.getId()+"-----id-----");
		mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://app.shop.example/np/restf/np-address-delete",params,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> ret) {
				Log.i("aaa", ret.result+"-----删除成功");
				// Same full rebuild as after enabling, so the deleted row disappears only once the
				// refetch completes.
				onCreate(null);
			}});
	
	}
	
}
