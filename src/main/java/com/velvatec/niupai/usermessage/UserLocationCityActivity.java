/*
 * Lets the user pick a region from a server-supplied list, one level of the region tree per
 * screen. onCreate posts the parent id from the "id" extra to the region service and fills the
 * shared mLocationMessages list, which the adapter displays. A tap either opens another instance
 * of this activity for result to go one level down, or ends the chain by putting cityId, cityName
 * and tag on the launching intent and finishing. onActivityResult passes a child's pick upward the
 * same way. Back and the header buttons finish with cityId 0, an empty name and tag 101.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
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
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationCityActivity extends Activity implements
		OnItemClickListener, OnClickListener {

	/**
	 * The intent that launched this screen; results are written onto it as extras and returned
	 * with setResult, so any extras it arrived with travel back too.
	 */
	private Intent mIntent;
	private String mCity;
	private UserLocationProvinceAdapter mLocationAdapter;
	private ArrayList<LocationMessage> mLocationMessages;
	private ListView mUserLocationCityListView;
	private static final int TODISTRICT = 6;
	/**
	 * Mode passed in the "tag" extra, -1 if absent; 1002 makes a tap on an item with children
	 * final, and 102 is promoted to 1002 for the next level.
	 */
	private int mTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_location_city);
		getActionBar().hide();

		mIntent = getIntent();
		// 查询该市下所有区信息
		mCity = mIntent.getStringExtra("id");
		mTag = mIntent.getIntExtra("tag", -1);
		mLocationMessages = new ArrayList<LocationMessage>();

		mUserLocationCityListView = (ListView) findViewById(R.id.user_location_listView_city);
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.user_location_city_empty_view);
		// While mLocationMessages is empty, before the response arrives or after a failed request,
		// the list shows this layout instead.
		mUserLocationCityListView.setEmptyView(mLayout);

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("id", mCity);
		// onFailure is empty, so a failed request just leaves the empty view showing.
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-region-getChildren",
				mParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("aaa", response.result + "--------222222-ji");
						String result = response.result;
						try {
							JSONArray jsonArray = new JSONArray(result);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String resultString = jsonObject.getString("result");
							// Only a first element whose "result" is "1" adds regions; any other
							// value leaves the list unchanged. Each field is read with getString,
							// so a missing key throws JSONException and ends the loop, keeping the
							// regions already added.
							if (resultString.equals("1")) {
								JSONArray array = jsonObject
										.getJSONArray("regions");
								int length = array.length();
								for (int i = 0; i < length; i++) {
									JSONObject jsonObject2 = array
											.getJSONObject(i);
									String id = jsonObject2.getString("id");
									String parentId = jsonObject2
											.getString("parentId");
									String xh = jsonObject2.getString("xh");
									String haschildren = jsonObject2
											.getString("haschildren");
									String name = jsonObject2.getString("name");
									String areaid = jsonObject2
											.getString("areaid");
									mLocationMessages.add(new LocationMessage(
											id, parentId, xh, haschildren,
											name, areaid));
								}
								Log.i("aaa", mLocationMessages.size()
										+ "----size----222222-ji");
							}
							// The adapter was built on this same list object, so adding to the
							// list and notifying is enough to refresh the view.
							mLocationAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		mLocationAdapter = new UserLocationProvinceAdapter(mLocationMessages,
				UserLocationCityActivity.this);
		mLocationAdapter.notifyDataSetChanged();
		mUserLocationCityListView.setAdapter(mLocationAdapter);
		mUserLocationCityListView.setOnItemClickListener(this);

		findViewById(R.id.user_location_city_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.user_location_city_head_back_button_layout)
				.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_location_city, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent userInformationActivityIntent = getIntent();
		final LocationMessage mLocationMessage = mLocationMessages.get(position);
		// haschildren "1" means the tapped region has sub-regions. Example: with tag 102, tapping
		// such a region opens a new level with tag 1002, and tapping a region with children there
		// returns it and also uploads it.
		if (mLocationMessage.getHaschildren().equals("1")) {

			if (mTag == 1002) {
				Log.i("aaa", mTag + "-mTag-");
				mIntent.putExtra("cityId", mLocationMessage.getId());
				mIntent.putExtra("cityName", mLocationMessage.getName());
				mIntent.putExtra("tag", mTag);
				setResult(Activity.RESULT_OK, mIntent);

				// 上传地址省市县的部分
				String yhId = AllDBUtiltools.getYhIdByDb();
				HttpUtils mHttpUtils = new HttpUtils();
				RequestParams mParams = new RequestParams();
				mParams.addBodyParameter("yhId", yhId);
				mParams.addBodyParameter("regionId", mLocationMessage.getId());
				mParams.addBodyParameter("regionName", mLocationMessage.getName());
				mHttpUtils.send(HttpRequest.HttpMethod.POST,
						"http://app.shop.example/np/restf/np-user-update",
						mParams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								Log.i("aaa", response.result + "--------地址上传成功咯");
								// 保存数据到本地
								UserMessage mUserMessage = new UserMessage();
								mUserMessage.setRegionId(mLocationMessage.getId());
								mUserMessage.setRegionName(mLocationMessage.getName());
								DbUtils mDbUtils = AllDBUtiltools.getDbUtils(UserLocationCityActivity.this);
								try {
									// Updates only the regionId and regionName columns of the
									// stored user row with id 1.
									mDbUtils.update(mUserMessage,
											WhereBuilder.b("id", "=", 1), "regionId",
											"regionName");
									Log.i("aaa","--------地址保存成功咯");
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						});
				this.finish();
			} else {
				if (mTag == 102) {
					mTag = 1002;
				} 
				// Reuses the launching intent as the child's intent, so the child inherits its
				// extras with "id" replaced by the tapped region.
				userInformationActivityIntent.setClass(this,
						UserLocationCityActivity.class);
				userInformationActivityIntent.putExtra("id",
						mLocationMessage.getId());
				userInformationActivityIntent.putExtra("tag",mTag);
				startActivityForResult(userInformationActivityIntent, 0);
			}
		} else {
			// A region without children is returned directly with no upload, whatever the tag.
			mIntent.putExtra("cityId", mLocationMessage.getId());
			mIntent.putExtra("cityName", mLocationMessage.getName());
			mIntent.putExtra("tag", mTag);
			setResult(Activity.RESULT_OK, mIntent);
			this.finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the child's pick onto this screen's own intent and finishes, so a pick several
		// levels deep is passed up one level at a time.
		String cityId = data.getStringExtra("cityId");
		String cityName = data.getStringExtra("cityName");
		mIntent = getIntent();
		mIntent.putExtra("cityId", cityId);
		mIntent.putExtra("cityName", cityName);
		mIntent.putExtra("tag", data.getIntExtra("tag", -1));
		setResult(Activity.RESULT_OK, mIntent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		mIntent = getIntent();
		// The cancel result is a pick with id 0 and an empty name, marked by tag 101; onClick
		// returns the same.
		mIntent.putExtra("cityId", 0);
		mIntent.putExtra("cityName", "");
		mIntent.putExtra("tag", 101);
		setResult(Activity.RESULT_OK, mIntent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		mIntent = getIntent();
		mIntent.putExtra("cityId", 0);
		mIntent.putExtra("cityName", "");
		mIntent.putExtra("tag", 101);
		setResult(Activity.RESULT_OK, mIntent);
		this.finish();
	}
}
