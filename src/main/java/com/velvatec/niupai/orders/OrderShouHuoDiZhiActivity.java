/*
 * Shows the user's saved addresses, fetched from the server, and returns the chosen one to the
 * calling activity as a result. The adapter and the fetch callback share one ArrayList. The
 * callback clears and refills it, then notifies the adapter. Tapping a row, or pressing back while
 * at least one address is loaded, first posts an update setting that address's isEnable to "1".
 * Only when that update succeeds are the address fields packed into a RESULT_OK Intent and the
 * activity finished. The add button opens AdressAddActivity, and the list is fetched again on
 * every resume.
 */
package com.velvatec.niupai.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.OrderLocationManagerAdapter;
import com.velvatec.niupai.bean.LocationManageMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.usermessage.AdressAddActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderShouHuoDiZhiActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * One HttpUtils instance sends both the list request and the update request.
	 */
	private HttpUtils mHttpUtils;
	private ListView mListView;
	private OrderLocationManagerAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so it must be changed in place with clear
	 * and add; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<LocationManageMessage> mLocations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_shou_huo_di_zhi);
		getActionBar().hide();
		findViewById(R.id.order_shouhuo_head_back_image).setOnClickListener(
				this);
		findViewById(R.id.order_shouhuo_head_back_text).setOnClickListener(this);
		findViewById(R.id.order_shouhuo_head_add).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.order_shouhuo_dizhi_list);
		mHttpUtils = new HttpUtils();
		mLocations = new ArrayList<LocationManageMessage>();
		mAdapter = new OrderLocationManagerAdapter(mLocations, this);
		mListView.setAdapter(mAdapter);
		getDataFromNet();
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_shou_huo_di_zhi, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the foreground, on top of the fetch in onCreate, so changes
		// made while another screen was in front, such as the add screen, show up here.
		getDataFromNet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_shouhuo_head_back_image:
		case R.id.order_shouhuo_head_back_text:
			// With an empty list, index 0 does not exist, so the screen just closes without
			// setting a result; otherwise back selects the first address.
			if (mLocations.size() > 0) {
				backToFrount(0);
			} else {
				finish();
			}
			break;
		case R.id.order_shouhuo_head_add:
			Intent intent = new Intent(this, AdressAddActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		// The only body parameter is yhId, read from the local database; the reply is parsed as a
		// JSON array whose first object holds result and addressList.
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-address-list", params,
				new RequestCallBack<String>() {
					// Overwritten for each element, so after the loop it holds the last address's
					// id; it is only read inside the loop.
					private String id;

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaa", msg + "-----------获得列表失败！！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("aaa", response.result + "-----------获得列表成功！！");
						// Clearing first means a second reply, for example from the onCreate and
						// onResume fetches both landing, replaces the rows instead of doubling
						// them.
						mLocations.clear();
						String json = response.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");
							// Any value other than "1" leaves the list empty, yet the adapter is
							// still notified below, so the list shows no rows.
							if (result.equals("1")) {
								JSONArray addressList = jsonObject
										.getJSONArray("addressList");
								for (int i = 0; i < addressList.length(); i++) {
									JSONObject locationMessage = addressList
											.getJSONObject(i);
									// Each getInt or getString throws JSONException on a missing
									// key, which ends the loop; rows added before that stay in the
									// list, but notifyDataSetChanged is skipped.
									int isEnable = locationMessage
											.getInt("isEnable");
									String other = locationMessage
											.getString("other");

									id = locationMessage.getString("id");
									String shrPhone = locationMessage
											.getString("shrPhone");
									String time = locationMessage
											.getString("time");
									String districtName = locationMessage
											.getString("districtName");
									String districtId = locationMessage
											.getString("districtId");
									String shrName = locationMessage
											.getString("shrName");
									String shrXxdz = locationMessage
											.getString("shrXxdz");
									String shrYb = locationMessage
											.getString("shrYb");
									String yhId = locationMessage
											.getString("yhId");
									LocationManageMessage mlLocationManageMessage = new LocationManageMessage(
											isEnable, other, id, shrPhone,
											time, districtName, districtId,
											shrName, shrXxdz, shrYb, yhId);
									mLocations.add(mlLocationManageMessage);
								}
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		backToFrount(position);
	}

	/**
	 * position indexes mLocations directly and is not range-checked, so callers must pass a valid
	 * index.
	 */
	private void backToFrount(int position) {
		// Declared final so the anonymous callback below can read it after the request returns.
		final LocationManageMessage message = mLocations.get(position);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getId());
		params.addBodyParameter("isEnable", "1");
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-address-update", params,
				new RequestCallBack<String>() {

					// On failure no result is set and the activity stays open, so the user can
					// pick again.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Intent intent = new Intent();
						intent.setClass(OrderShouHuoDiZhiActivity.this,
								OrderPlaceActivity.class);
						// These extra keys are what the receiving side reads, so renaming any of
						// them breaks the handoff.
						intent.putExtra("shrName", message.getShrName());
						intent.putExtra("shrPhone", message.getShrPhone());
						intent.putExtra("shrXxdz", message.getShrXxdz());
						intent.putExtra("districtName",
								message.getDistrictName());
						intent.putExtra("districtId", message.getDistrictId());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}
}
