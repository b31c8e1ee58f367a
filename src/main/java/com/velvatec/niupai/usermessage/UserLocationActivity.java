/*
 * Lets the user pick a province from a list fetched by a POST to a region-list endpoint, then
 * opens UserLocationCityActivity to pick a city. The response fills mLocationMessages, the same
 * list the adapter displays, and tapping a row passes that entry's id plus the incoming "tag"
 * extra to the city screen. When the city screen replies under request code TOCITY, its cityId,
 * cityName and tag are copied into this activity's own intent, set as RESULT_OK, and the activity
 * finishes. The header back controls and the back key instead return cityId 0, an empty cityName
 * and tag 101.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.UserLocationProvinceAdapter;
import com.velvatec.niupai.bean.LocationMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private UserLocationProvinceAdapter mLocationAdapter;
	private ArrayList<LocationMessage> mLocationMessages;
	private ListView mLisetViewLocation;
	/**
	 * Request code that onActivityResult matches to recognise the city screen's reply.
	 */
	private static final int TOCITY = 5;

	private int mTag;
	private Intent mIntent;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_location);

		getActionBar().hide();

		mIntent = getIntent();
		// Caller's tag, or -1 when the extra is absent; it is forwarded unchanged to the city
		// screen.
		mTag = mIntent.getIntExtra("tag", -1);

		mLisetViewLocation = (ListView) findViewById(R.id.user_location_listView_province);
		LinearLayout lll = (LinearLayout)findViewById(R.id.user_location_empty_view);
		// The list starts empty, so this view shows until the region response adds entries.
		mLisetViewLocation.setEmptyView(lll);
		findViewById(R.id.user_location_head_back_button).setOnClickListener(
				this);
		findViewById(R.id.user_location_head_back_button_layout)
				.setOnClickListener(this);

		mLocationMessages = new ArrayList<LocationMessage>();

		mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.backend.example/np/restf/np-region-list",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.i("aaa", info.result + "----city");
						String json = info.result;
						try {
							// Expects a JSON array whose first object holds "result" and, when
							// result is "1", a "region" array; any other result value leaves the
							// list untouched.
							JSONArray arr = new JSONArray(json);
							JSONObject obj = arr.getJSONObject(0);
							String result = obj.getString("result");
							if (result.equals("1")) {
								JSONArray arr2 = obj.getJSONArray("region");
								for (int i = 0; i < arr2.length(); i++) {
									JSONObject obj2 = arr2.getJSONObject(i);
									String id = obj2.getString("id");
									String parentId = obj2
											.getString("parentId");
									String xh = obj2.getString("xh");
									String haschildren = obj2
											.getString("haschildren");
									String name = obj2.getString("name");
									String areaid = obj2.getString("areaid");
									// Entries are appended in response order, so list positions
									// line up with indexes in mLocationMessages.
									mLocationMessages.add(new LocationMessage(
											id, parentId, xh, haschildren,
											name, areaid));
								}
								// The adapter wraps mLocationMessages directly, so notifying it is
								// enough to show the appended regions.
								mLocationAdapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

		// Built over the same list the response callback appends to, so both share one list.
		mLocationAdapter = new UserLocationProvinceAdapter(mLocationMessages,
				this);

		mLocationAdapter.notifyDataSetChanged();
		mLisetViewLocation.setAdapter(mLocationAdapter);

		mLisetViewLocation.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_location, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent toCity = new Intent(this, UserLocationCityActivity.class);
		toCity.putExtra("id", mLocationMessages.get(position).getId());
		toCity.putExtra("tag", mTag);
		// Position indexes mLocationMessages because the adapter displays that list in order.
		startActivityForResult(toCity, TOCITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TOCITY) {
			String cityId = data.getStringExtra("cityId");
			String cityName = data.getStringExtra("cityName");
			mIntent = getIntent();
			mIntent.putExtra("cityId", cityId);
			mIntent.putExtra("cityName", cityName);
			// The tag returned here comes from the city screen's result, not from mTag.
			mIntent.putExtra("tag", data.getIntExtra("tag", -1));
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		mIntent = getIntent();
		// Same reply as onBackPressed: cityId 0, an empty name and tag 101, still sent as
		// RESULT_OK, so the caller receives a result even when no city was picked.
		mIntent.putExtra("cityId", 0);
		mIntent.putExtra("cityName", "");
		mIntent.putExtra("tag", 101);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		mIntent = getIntent();
		mIntent.putExtra("cityId", 0);
		mIntent.putExtra("cityName", "");
		mIntent.putExtra("tag", 101);
		setResult(RESULT_OK, mIntent);
		finish();
	}

}
