/*
 * Shows the districts of one city from a province, city and district tree bundled in the app's
 * assets, and returns the one the user taps. onCreate parses citys.json into Province, City and
 * District objects. It then takes the province and city at the list positions given by the
 * "provinceId" and "cityId" extras, which default to 0. A tap returns those two positions plus the
 * district position on the launching intent with RESULT_OK. When the incoming "tag" is 101, the
 * tap also posts the names and ids of all three levels to the user-update service and writes them
 * to the local user row. Back and the header button cancel with no data.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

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
import com.velvatec.niupai.adapter.UserLocationDistrictAdapter;
import com.velvatec.niupai.bean.City;
import com.velvatec.niupai.bean.District;
import com.velvatec.niupai.bean.Province;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.FileUtils;
import com.velvatec.niupai.tools.HTTPUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationDistrictActivity extends Activity implements
		OnItemClickListener, OnClickListener {

	private Intent mIntent;
	private ImageButton mBackButton;
	private UserLocationDistrictAdapter mLocationDistrictAdapter;
	private ListView mUserLocationDistricListView;
	/**
	 * Scratch lists reassigned by getCityArrayList for each city and province; each built City and
	 * Province keeps its own list, so these fields end up holding only the last ones built.
	 */
	private ArrayList<District> districts;
	private ArrayList<City> cities;
	private ArrayList<Province> provinces;
	/**
	 * Positions in provinces and in that province's city list, not region ids from the data.
	 */
	private int mProvinceId;
	private int mCityId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_location_district);
		getActionBar().hide();

		provinces = getCityArrayList(this);

		mIntent = getIntent();
		mProvinceId = mIntent.getIntExtra("provinceId", 0);
		mCityId = mIntent.getIntExtra("cityId", 0);
		mBackButton = (ImageButton) findViewById(R.id.user_location_district_head_back_button);
		findViewById(R.id.user_location_district_head_back_button)
				.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mUserLocationDistricListView = (ListView) findViewById(R.id.user_location_listView_district);

		// Example: extras provinceId 2 and cityId 0 show the districts of the first city of the
		// third province parsed.
		mLocationDistrictAdapter = new UserLocationDistrictAdapter(
				provinces.get(mProvinceId).getCities().get(mCityId)
						.getDistricts(), UserLocationDistrictActivity.this);
		mUserLocationDistricListView.setAdapter(mLocationDistrictAdapter);
		mUserLocationDistricListView.setOnItemClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_location_district, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a launch with tag 101 also saves the choice; returnData calls finish first, but
		// finish does not stop this method, so the save still runs.
		if(mIntent.getIntExtra("tag", -1)==101) {
			returnData(position);
			saveUserSextoNetAndDB(position);
		}	else {
			returnData(position);
		}

	}

	/**
	 * districtId here is the tapped list position, returned alongside the two positions the screen
	 * was opened with.
	 */
	private void returnData(int districtId) {
		mIntent.putExtra("provinceId", mProvinceId);
		mIntent.putExtra("cityId", mCityId);
		mIntent.putExtra("districtId", districtId);
		setResult(Activity.RESULT_OK, mIntent);
		this.finish();
	}

	/**
	 * Sends and stores the ids and names read from the parsed tree, not the positions. The local
	 * update runs right after the request is queued and does not wait for or depend on the
	 * server's answer.
	 */
	private void saveUserSextoNetAndDB(int districtId) {
		String yhId = AllDBUtiltools.getYhIdByDb();
		HttpUtils httpUtils = HTTPUtiltools.initHttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", yhId);
		params.addBodyParameter("provinceName", provinces.get(mProvinceId).getProvinceName());
		params.addBodyParameter("provinceId", provinces.get(mProvinceId).getProvinceID());
		params.addBodyParameter("cityName", provinces.get(mProvinceId).getCities().get(mCityId).getCityName());
		params.addBodyParameter("cityId", provinces.get(mProvinceId).getCities().get(mCityId).getCityID());
		params.addBodyParameter("districtName", provinces.get(mProvinceId).getCities().get(mCityId).getDistricts().get(districtId).getDistrictName());
		params.addBodyParameter("districtId", provinces.get(mProvinceId).getCities().get(mCityId).getDistricts().get(districtId).getDistrictID());
		Log.i("aaa",provinces.get(mProvinceId).getCities().get(mCityId).getDistricts().get(districtId).getDistrictName()+"+++++++++++");
		Log.i("aaa",provinces.get(mProvinceId).getCities().get(mCityId).getDistricts().get(districtId).getDistrictID()+"+++++++++++");
				
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-user-update", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Both outcomes are only shown as toasts; nothing is retried or rolled back.
				Toast.makeText(UserLocationDistrictActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Toast.makeText(UserLocationDistrictActivity.this, response.result+"------success", Toast.LENGTH_SHORT).show();
				Log.i("aaa", response.result);
			}
		});
		DbUtils dbUtils = AllDBUtiltools.getDbUtils(this);
		// Loads the stored user, overwrites its six location fields, then updates only those
		// columns of row id 1.
		UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(this);
		userMessage.setProvinceName(provinces.get(mProvinceId).getProvinceName());
		userMessage.setProvinceId(provinces.get(mProvinceId).getProvinceID());
		userMessage.setCityName(provinces.get(mProvinceId).getCities().get(mCityId).getCityName());
		userMessage.setCityId(provinces.get(mProvinceId).getCities().get(mCityId).getCityID());
		userMessage.setDistrictName(provinces.get(mProvinceId).getCities().get(mCityId).getDistricts().get(districtId).getDistrictName());
		userMessage.setDistrictId(provinces.get(mProvinceId).getCities().get(mCityId).getDistricts().get(districtId).getDistrictID());
		try {
			dbUtils.update(userMessage, WhereBuilder.b("id", "=", 1), "provinceId",
					"provinceName","cityId","cityName","districtId","districtName");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Back and the header button both cancel without returning a district.
		setResult(Activity.RESULT_CANCELED);
		this.finish();

	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	/**
	 * Builds the full tree from the asset on every call and stores it in provinces as well as
	 * returning it.
	 */
	private ArrayList<Province> getCityArrayList(Context context) {
		String citys = FileUtils.getFromAssets(context, "citys.json");
		provinces = new ArrayList<Province>();

		try {
			JSONArray jsonArray = new JSONArray(citys);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			String result = jsonObject.getString("result");
			// When "result" is not "1", the returned list is empty.
			if (result.equals("1")) {
				JSONArray provinceListArray = jsonObject
						.getJSONArray("provinceList");
				// Reads exactly the first 34 provinces; if the array is shorter, getJSONObject
				// throws, the catch below prints the trace, and the provinces added so far are
				// returned.
				for (int i = 0; i < 34; i++) {
					JSONObject provinceListObject = provinceListArray
							.getJSONObject(i);
					String provinceID = provinceListObject
							.getString("provinceID");
					String provinceName = provinceListObject
							.getString("provinceName");
					JSONArray cityListArray = provinceListObject
							.getJSONArray("cityList");
					cities = new ArrayList<City>();
					for (int j = 0; j < cityListArray.length(); j++) {
						JSONObject cityListObject = cityListArray
								.getJSONObject(j);
						String cityID = cityListObject.getString("cityID");
						String cityName = cityListObject.getString("cityName");
						String zipCode = cityListObject.getString("zipCode");
						JSONArray districtListArray = cityListObject
								.getJSONArray("districtList");
						districts = new ArrayList<District>();
						for (int k = 0; k < districtListArray.length(); k++) {
							JSONObject districtListObject = districtListArray
									.getJSONObject(k);
							String districtName = districtListObject
									.getString("districtName");
							String districtID = districtListObject
									.getString("districtID");
							// Each District and City records its parent's id, taken from the
							// enclosing loop.
							districts.add(new District(districtName,
									districtID, cityID));
						}
						cities.add(new City(provinceID, cityID, cityName,
								zipCode, districts));
					}
					provinces.add(new Province(provinceID, provinceName, cities));

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("aaa", provinces.toString());
		return provinces;
	}

}
