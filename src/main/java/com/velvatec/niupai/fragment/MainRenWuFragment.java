/*
 * Drives a shop dashboard screen. onCreateView binds views and click handlers, draws weather
 * cached in the local "User.db" database, then requests fresh weather over HTTP, caches it and
 * redraws. Every onResume sends two POST requests keyed by the stored user id: one toggles badge
 * icons from pending counts, the other shows or hides two order panels and stores that choice in
 * the user record's provinceName column, which the cached path reads back on the next view
 * creation. onClick routes taps to activities, sending users with no stored id to login.
 */
package com.velvatec.niupai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.MyOrderNewActivity;
import com.velvatec.niupai.R;
import com.velvatec.niupai.activity.OtherWebActivity;
import com.velvatec.niupai.adapter.MainExpandableListAdapter;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.bean.WeatherInfo;
import com.velvatec.niupai.bean.WeatherJson;
import com.velvatec.niupai.jinhuo.JinHuoActivity;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.orders.MySaleOrderActivity;
import com.velvatec.niupai.product.AddProductOneActivity;
import com.velvatec.niupai.product.ProductListActivity;
import com.velvatec.niupai.resource.AddResourceFourActivity;
import com.velvatec.niupai.resource.AddResourceOneActivity;
import com.velvatec.niupai.resource.ResourceListActivity;
import com.velvatec.niupai.shopsetting.ShopSettingActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.takeingcash.TakingCachActivity;
import com.velvatec.niupai.task.MyTaskListActivity;
import com.velvatec.niupai.task.OrdersEnsureListActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务的主fragment
 */
public class MainRenWuFragment extends Fragment implements ExpandableListView.OnChildClickListener,View.OnClickListener{
	private String[] stringGroup = {"我的任务","我的资源","我的产品"};

	/**
	 * Row g holds the child labels of group g in stringGroup. onChildClick dispatches on the same
	 * group and child positions, so reordering entries here must be matched there.
	 */
	private String[][] stringChild = {{"五分地生态黑猪*养殖"},{"添加更多资源","资源列表"},{"添加更多产品","产品列表"}};

	/**
	 * Created in onCreateView. The requests made from onResume rely on it existing, which holds
	 * because the fragment creates its view before resuming.
	 */
	private HttpUtils mHttpUtils;
	private MainExpandableListAdapter mPullToRefreshAdapter;
	private BitmapUtils mBitmapUtils;

	//判断vip用户 的布局
	private LinearLayout mOrderLayout, mJinHuoLayout;

	private TextView mWeatherWeather;
	private TextView mWeatherTempertureNow;
	private TextView mWeatherWind;
	private TextView mWeatherLocation;
	private TextView mWeatherDate;
	private TextView mWeatherNlDate;
	private TextView mWeatherWeek;
	private TextView mWeaForecastDay1;
	private TextView mWeaForecastWeather1;
	private TextView mWeaForecastTempDay1;
	private TextView mWeaForecastDay2;
	private TextView mWeaForecastWeather2;
	private TextView mWeaForecastTempDay2;
	private TextView mWeaForecastDay3;
	private TextView mWeaForecastWeather3;
	private TextView mWeaForecastTempDay3;
	private TextView mWeaForecastDay4;
	private TextView mWeaForecastWeather4;
	private TextView mWeaForecastTempDay4;
	private ImageView mWeaForecastPicture1;
	private ImageView mWeaForecastPicture2;
	private ImageView mWeaForecastPicture3;
	private ImageView mWeaForecastPicture4;
	/**
	 * Parsed days in response order: index 0 is today and indexes 1 to 3 feed the forecast slots.
	 * The network path clears it before parsing; the cached path starts from the empty list made
	 * in onCreateView.
	 */
	private ArrayList<WeatherInfo> mWeatherInfos;
	private TextView mShopDetail;
	protected static final String TAG = "renwufragment";
	/**
	 * Created lazily by toParesWeatherJsonFromDb or saveToSQlite. getIsSqd calls update on it
	 * without a null check, relying on onCreateView having run the cached-weather load first.
	 */
	private DbUtils mDbUtils;
	private TextView mHeadText;
	/**
	 * Badge icons over the order shortcuts, switched on or off by getShopState from the server
	 * counts.
	 */
	private ImageView mUnSure;
	private ImageView mFahuo;
	private ImageView mBack;
	private ImageView mRenWu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View viewRenWu = inflater.inflate(R.layout.fragment_main_renwu, container, false);
		viewRenWu.findViewById(R.id.kaidian_all_dingdan).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_dianpu_setting).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_input).setOnClickListener(this);//提现
		viewRenWu.findViewById(R.id.kaidian_my_duty).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_my_product).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_my_resource).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_shenqingtuikuan).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_study).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_unsend).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_unsure).setOnClickListener(this);
		viewRenWu.findViewById(R.id.main_head_imageView).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_my_product_order).setOnClickListener(this);
		viewRenWu.findViewById(R.id.kaidian_jinhuos).setOnClickListener(this);
		// These two panels are the same views registered for clicks just above. They are kept as
		// fields so the cached flag and getIsSqd can show or hide them.
		mOrderLayout = (LinearLayout) viewRenWu.findViewById(R.id.kaidian_my_product_order);
		mJinHuoLayout = (LinearLayout) viewRenWu.findViewById(R.id.kaidian_jinhuos);

        mHeadText = (TextView) viewRenWu.findViewById(R.id.ren_wu_fragment_head_text);
		// The shop-detail entry starts hidden; onResume makes it visible only for a stored user
		// whose type is 5.
		mShopDetail = (TextView) viewRenWu.findViewById(R.id.main_head_imageView);
		mShopDetail.setVisibility(View.INVISIBLE);
		mUnSure = (ImageView) viewRenWu.findViewById(R.id.kaidian_unsure_image);
		mFahuo = (ImageView) viewRenWu.findViewById(R.id.kaidian_unsend_image);
		mBack = (ImageView) viewRenWu.findViewById(R.id.kaidian_shenqingtuikuan_image);
		mRenWu = (ImageView) viewRenWu.findViewById(R.id.kaidian_my_duty_image);

		// Must exist before either weather parse, since both append to it.
		mWeatherInfos = new ArrayList<WeatherInfo>();
		//天气预报
        initHeadWeather(viewRenWu);
        initWeatherForcast(viewRenWu);
		mHttpUtils = new HttpUtils();
        mBitmapUtils = new BitmapUtils(getActivity());
		// Cached weather is drawn first so the screen fills at once; the network callback later
		// clears the list and redraws with fresh data.
		toParesWeatherJsonFromDb();
		toParesWeatherJsonFromNet();//用xutils加载过来的
		return viewRenWu;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, so badges and panels follow server state each time
		// the screen returns to the front.
		getShopState();
		getIsSqd();
		Log.i("aaa", "Fragment---onResume()");
		UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(getActivity());
		String yhId = AllDBUtiltools.getYhIdByDb();
		// With no stored user id the user record is not consulted and the header keeps its layout
		// text.
		if (!TextUtils.isEmpty(yhId)) {
			if (userMessage.getYhLx() == 5) {
				mHeadText.setText(userMessage.getShopName());
				mShopDetail.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * POSTs the stored user id and reads the first object of the returned JSON array. Only when
	 * its "result" is "1" is the boolean isSqd read. True shows both panels and stores "1"; false
	 * hides them and stores "0". A JSONException thrown before the visibility change leaves the
	 * panels as they were.
	 */
	private void getIsSqd() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-sqd-getRole", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaa",arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.i("aaa",info.result);
				String json = info.result;
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if (result.equals("1")) {
						boolean isSqd = jsonObject.getBoolean("isSqd");
						UserMessage message = AllDBUtiltools.getMessageFromDBUtils(getActivity());
						if (isSqd) {
							mOrderLayout.setVisibility(View.VISIBLE);
							mJinHuoLayout.setVisibility(View.VISIBLE);
							message.setProvinceName("1");
						}else {
							mOrderLayout.setVisibility(View.GONE);
							mJinHuoLayout.setVisibility(View.GONE);
							message.setProvinceName("0");
						}
						// Writes only the provinceName column of the row whose id is 1, so the
						// other fields of the fetched message are not rewritten.
						mDbUtils.update(message, WhereBuilder.b("id", "=", 1),
								"provinceName");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * POSTs the stored user id and reads four integer counts from the first object of the response
	 * array. Each badge is VISIBLE when its count is nonzero and INVISIBLE otherwise, so the icon
	 * keeps its space in the layout. For example, dfh=2 and dqr=0 show mFahuo and hide mUnSure.
	 */
	private void getShopState() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-shop-state-new", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.i("aaa", "店铺的状态");
				Log.i("aaa",info.result);
				String json = info.result;
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					// All four counts are read before any view changes, so one missing key throws
					// and leaves every badge untouched.
					int dfh = jsonObject.getInt("dfh");
					int sqtk = jsonObject.getInt("sqtk");
					int dqr = jsonObject.getInt("dqr");
					int wdrw = jsonObject.getInt("wdrw");
					if (dqr != 0) {
						mUnSure.setVisibility(View.VISIBLE);
					}else {
						mUnSure.setVisibility(View.INVISIBLE);
					}
					if (dfh != 0) {
						mFahuo.setVisibility(View.VISIBLE);
					}else {
						mFahuo.setVisibility(View.INVISIBLE);
					}
					if (sqtk != 0) {
						mBack.setVisibility(View.VISIBLE);
					}else {
						mBack.setVisibility(View.INVISIBLE);
					}
					if (wdrw != 0) {
						mRenWu.setVisibility(View.VISIBLE);
					}else {
						mRenWu.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 用xutil,在网络上得到数据
	 */
	private void toParesWeatherJsonFromNet() {
		// The response body arrives in info.result as a JSON string and feeds both the cache and
		// the display.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-wether-getWether", new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {//info.result就是得到的json数据
				// It is saved before parsing so the next view creation can draw it from the
				// database. A DbException is only printed and does not stop the redraw.
				try {
					saveToSQlite(info);//存入数据库中
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Cleared so fresh entries start at index 0; appending after cached days would
				// leave indexes 0 to 3 pointing at the old data.
				mWeatherInfos.clear();
				toParseWeatherJson(info.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});

	}
	/**
	 * Binds the current-weather header views that setDataOfToday fills.
	 */
	private void initHeadWeather(View v) {
		mWeatherWeather = (TextView) v.findViewById(R.id.weather_weather);
		mWeatherTempertureNow = (TextView) v.findViewById(R.id.weather_tempertureNow);
		mWeatherWind = (TextView) v.findViewById(R.id.weather_wind);
		mWeatherLocation = (TextView) v.findViewById(R.id.weather_location);
		mWeatherDate = (TextView) v.findViewById(R.id.weather_date);
		mWeatherNlDate = (TextView) v.findViewById(R.id.weather_nl_date);
		mWeatherWeek = (TextView) v.findViewById(R.id.weather_week);
		
	}
	/**
	 * Binds the four forecast slots, each with a day label, weather text, picture and day
	 * temperature.
	 */
	private void initWeatherForcast(View v) {
		mWeaForecastDay1 = (TextView) v.findViewById(R.id.weather_forecast_dayname1);
		mWeaForecastWeather1 = (TextView) v.findViewById(R.id.weather_forecast_weather1);
		mWeaForecastPicture1 = (ImageView) v.findViewById(R.id.weather_forecast_picture1);
		mWeaForecastTempDay1 = (TextView) v.findViewById(R.id.weather_forecast_tempertureOfday1);
		
		mWeaForecastDay2 = (TextView) v.findViewById(R.id.weather_forecast_dayname2);
		mWeaForecastWeather2 = (TextView) v.findViewById(R.id.weather_forecast_weather2);
		mWeaForecastPicture2 = (ImageView) v.findViewById(R.id.weather_forecast_picture2);
		mWeaForecastTempDay2 = (TextView) v.findViewById(R.id.weather_forecast_tempertureOfday2);
		
		mWeaForecastDay3 = (TextView) v.findViewById(R.id.weather_forecast_dayname3);
		mWeaForecastWeather3 = (TextView) v.findViewById(R.id.weather_forecast_weather3);
		mWeaForecastPicture3 = (ImageView) v.findViewById(R.id.weather_forecast_picture3);
		mWeaForecastTempDay3 = (TextView) v.findViewById(R.id.weather_forecast_tempertureOfday3);
		
		mWeaForecastDay4 = (TextView) v.findViewById(R.id.weather_forecast_dayname4);
		mWeaForecastWeather4 = (TextView) v.findViewById(R.id.weather_forecast_weather4);
		mWeaForecastPicture4 = (ImageView) v.findViewById(R.id.weather_forecast_picture4);
		mWeaForecastTempDay4 = (TextView) v.findViewById(R.id.weather_forecast_tempertureOfday4);
		
	}
	
	/**
	 * Opens the database if needed, then applies the stored panel flag. A value of "1" shows both
	 * panels; any other non-empty value hides them; an empty value leaves the layout default. It
	 * then parses the first stored WeatherJson row, if any rows exist. A DbException skips
	 * whatever steps remain.
	 */
	private void toParesWeatherJsonFromDb() {
		if (mDbUtils == null) {
			mDbUtils = DbUtils.create(getActivity(), "User.db");
		}
		List<WeatherJson> findAllWeatherJson;
		try {
			findAllWeatherJson = mDbUtils.findAll(WeatherJson.class);//数据库中取出数据
			UserMessage message = AllDBUtiltools.getMessageFromDBUtils(getActivity());
			
			if (!TextUtils.isEmpty(message.getProvinceName())) {
				if (message.getProvinceName().equals("1")) {
					mOrderLayout.setVisibility(View.VISIBLE);
					mJinHuoLayout.setVisibility(View.VISIBLE);
				}else {
					mOrderLayout.setVisibility(View.GONE);
					mJinHuoLayout.setVisibility(View.GONE);
				}
			}
			if (findAllWeatherJson != null && !findAllWeatherJson.isEmpty()) {
				WeatherJson weatherJson = findAllWeatherJson.get(0);
				String weatherJsonString = weatherJson.getJson();
				toParseWeatherJson(weatherJsonString);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the raw response in a WeatherJson. When findAll returns null the entity is saved
	 * first. Then the json column of the row whose id is 1 is overwritten, which is the value the
	 * cached path reads back.
	 */
	private void saveToSQlite(ResponseInfo<String> info) throws DbException {
		WeatherJson mWeatherJson = new WeatherJson(info.result);
		if (mDbUtils == null) {
			mDbUtils = DbUtils.create(getActivity(), "User.db");//创建数据库
		}
		List<WeatherJson> findAll = mDbUtils.findAll(WeatherJson.class);//从数据库中找到存入的信息
		if (findAll == null) {
			try {
				mDbUtils.save(mWeatherJson);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		mDbUtils.update(mWeatherJson, WhereBuilder.b("id", "=", 1),
				"json");
	
	}

	
	/**
	 * 解析天气的网络请求过来的数据
	 * @param jsonData
	 */
	private void toParseWeatherJson(String jsonData) {
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String result = jsonObject.getString("result");
				if (result.equals("1")) {
					mWeatherWeather.setText(result);
					JSONObject jsonObjectWeaterInfo = jsonObject.getJSONObject("weatherInfo");
					JSONArray jsonArrayInfs = jsonObjectWeaterInfo.getJSONArray("weatherInfs");
					for (int j = 0; j < jsonArrayInfs.length(); j++) {
						WeatherInfo w = new WeatherInfo();
						JSONObject jsonObjectInfs = jsonArrayInfs.getJSONObject(j);
						// getString throws JSONException when a key is missing, so every one of
						// these twelve keys must be present in each entry.
						String wind = jsonObjectInfs.getString("wind");
						
						String tempertureNow = jsonObjectInfs.getString("tempertureNow");
						String dayPictureUrl = jsonObjectInfs.getString("dayPictureUrl");
						String location = jsonObjectInfs.getString("location");
						String pmTwoPointFive = jsonObjectInfs.getString("pmTwoPointFive");
						String tempertureOfDay = jsonObjectInfs.getString("tempertureOfDay");
						String weather = jsonObjectInfs.getString("weather");
						String nightPictureUrl = jsonObjectInfs.getString("nightPictureUrl");
						String date = jsonObjectInfs.getString("date");
						String dayName = jsonObjectInfs.getString("dayName");
						String nlDate = jsonObjectInfs.getString("nlDate");
						String week = jsonObjectInfs.getString("week");
						
						w.setDate(date);
						w.setDayName(dayName);
						w.setDayPictureUrl(dayPictureUrl);
						w.setLocation(location);
						w.setNightPictureUrl(nightPictureUrl);
						nlDate.substring(nlDate.length()-4,nlDate.length());
						// Keeps the last four characters: a ten-character value yields the
						// characters at indexes 6 to 9. The value must be at least four characters
						// long, or substring throws StringIndexOutOfBoundsException, which the
						// JSONException handler does not catch.
						w.setNlDate(nlDate.substring(nlDate.length()-4,nlDate.length()));//取出最后四个字符
						w.setPmTwoPointFive(pmTwoPointFive);
						w.setTempertureNow(tempertureNow);
						w.setTempertureOfDay(tempertureOfDay);
						w.setWeather(weather);
						w.setWeek(week);
						w.setWind(wind);
						mWeatherInfos.add(w);
					}
					// The setters read fixed indexes 0 to 3, so the list needs at least four
					// entries. If two elements both report "1", the setters run twice and still
					// show the first four entries.
					setDataOfToday();
					setDataOfTomorrow();
					setDataOfThirdDay();
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Entry 0 fills the header. Entry 1, the next day, fills forecast slot 1 with its week name,
	 * weather and day temperature.
	 */
	private void setDataOfToday() {
		WeatherInfo w = mWeatherInfos.get(0);
		mWeatherTempertureNow.setText(w.getTempertureNow());
		mWeatherDate.setText(w.getDate());
		mWeatherLocation.setText(w.getLocation());
		mWeatherNlDate.setText(w.getNlDate());
		mWeatherWeather.setText(w.getWeather());
		mWeatherWeek.setText(w.getWeek());
		mWeatherWind.setText(w.getWind());
		
		WeatherInfo s = mWeatherInfos.get(1);//明天的预报
		mWeaForecastDay1.setText(s.getWeek());
		mWeaForecastWeather1.setText(s.getWeather());
		mWeaForecastTempDay1.setText(s.getTempertureOfDay());
		
		
	}

	/**
	 * Forecast slot 2 shows entry 2.
	 */
	protected void setDataOfTomorrow() {
		WeatherInfo w = mWeatherInfos.get(2);
		mWeaForecastDay2.setText(w.getWeek());
		mWeaForecastWeather2.setText(w.getWeather());
		mWeaForecastTempDay2.setText(w.getTempertureOfDay());
		
	}

	/**
	 * Forecast slot 3 shows entry 3, the last index the parse path displays.
	 */
	protected void setDataOfThirdDay() {
		WeatherInfo w = mWeatherInfos.get(3);
		mWeaForecastDay3.setText(w.getWeek());
		mWeaForecastWeather3.setText(w.getWeather());
		mWeaForecastTempDay3.setText(w.getTempertureOfDay());
		
	}

	protected void setDataOfFourthDay() {
		WeatherInfo w = mWeatherInfos.get(3);
		mBitmapUtils.display(mWeaForecastPicture4, w.getDayPictureUrl());
		mWeaForecastDay4.setText(w.getDayName());
		mWeaForecastWeather4.setText(w.getWeather());
		mWeaForecastTempDay4.setText(w.getTempertureOfDay());
		
	}

	/**
	 * Group 0 opens AddResourceFourActivity for any child. Group 1 maps child 0 and 1 to adding
	 * and listing resources. Every other group maps child 0 and 1 to adding and listing products.
	 * Returning false reports the click as not handled to ExpandableListView.
	 */
	@Override
	public boolean onChildClick(final ExpandableListView parent, final View v,
			final int groupPosition, final int childPosition, long id) {
		Intent i = new Intent();
		Toast.makeText(getActivity(), mPullToRefreshAdapter.getChild(groupPosition, childPosition).toString(), Toast.LENGTH_SHORT).show();
		if (groupPosition==0) {
			i.setClass(getActivity(), AddResourceFourActivity.class);
			startActivity(i);
		}else if (groupPosition==1) {
			// A child position other than 0 or 1 leaves the Intent without a target class before
			// startActivity.
			if (childPosition==0) {
				i.setClass(getActivity(), AddResourceOneActivity.class);
			}else if (childPosition==1) {
				i.setClass(getActivity(), ResourceListActivity.class);
			}
			startActivity(i);
		}else {
			if (childPosition==0) {
				i.setClass(getActivity(), AddProductOneActivity.class);
			}else if (childPosition==1) {
				i.setClass(getActivity(), ProductListActivity.class);
			}
			startActivity(i);
		}
		return false;
	}

	/**
	 * The user type is read only when a user id is stored; otherwise yhLx stays 0. Most entries
	 * send a user with no id to LoginActivity. Shop settings, products and resources also require
	 * type 5 and show a toast otherwise. Study, shop detail, restock and supplier orders skip the
	 * login check.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		int yhLx = 0;
		String yhId = AllDBUtiltools.getYhIdByDb();
		if (!TextUtils.isEmpty(yhId)) {
			UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(getActivity());
			yhLx = userMessage.getYhLx();
		}
		switch (v.getId()) {
		case R.id.kaidian_unsure://待确认的订单
			if (TextUtils.isEmpty(yhId)) {
				// Replaces the empty Intent with one that targets the login screen.
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
				i.setClass(getActivity(), OrdersEnsureListActivity.class);
				startActivity(i);
			}
			break;
		case R.id.kaidian_unsend://tag==1
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
				// The status and tag extras pick what MySaleOrderActivity shows: status "1" with
				// tag 1 here, status "4" with tag 3 for refunds, and tag 4 with no status for all
				// orders.
				i.setClass(getActivity(), MySaleOrderActivity.class);
				i.putExtra("status", "1");
				i.putExtra("tag",1);
				startActivity(i);
			}
			break;
		case R.id.kaidian_shenqingtuikuan://tag==3
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
                i.setClass(getActivity(), MySaleOrderActivity.class);
                i.putExtra("status", "4");
                i.putExtra("tag",3);
                startActivity(i);
			}
			break;
		case R.id.kaidian_all_dingdan:
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
				i.setClass(getActivity(), MySaleOrderActivity.class);
                i.putExtra("tag", 4);
                startActivity(i);
			}
			break;
		case R.id.kaidian_my_duty:
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
                i.setClass(getActivity(), MyTaskListActivity.class);
                startActivity(i);
			}
			break;
		case R.id.kaidian_dianpu_setting:
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
				// A logged-in user whose type is not 5 stays on this screen and only sees the
				// toast.
				if (yhLx==5) {
					i.setClass(getActivity(), ShopSettingActivity.class);
	                startActivity(i);
				}else {
					Toast.makeText(getActivity(), "请去我的任务完善信息！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.kaidian_my_product:
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
				if (yhLx==5) {
					i.setClass(getActivity(), ProductListActivity.class);
	                startActivity(i);
				}else {
					Toast.makeText(getActivity(), "请去我的任务完善信息！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.kaidian_my_resource:
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
				if (yhLx==5) {
					i.setClass(getActivity(), ResourceListActivity.class);
                    startActivity(i);
				}else {
					Toast.makeText(getActivity(), "请去我的任务完善信息！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.kaidian_input:
			if (TextUtils.isEmpty(yhId)) {
				i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
			}else {
				i.setClass(getActivity(), TakingCachActivity.class);
                startActivity(i);
			}
			break;
		case R.id.kaidian_study:
			i.setClass(getActivity(), OtherWebActivity.class);
			// The integer tag tells OtherWebActivity which page to open; 108 is the value used for
			// the study entry.
			i.putExtra("tag", 108);
			startActivity(i);
			break;
		case R.id.main_head_imageView://店铺详情
			i.setClass(getActivity(), SurroundWebActivity.class);
			// Sends the stored user id with tag 102, even though this case skips the login check.
			i.putExtra("id", AllDBUtiltools.getYhIdByDb());
			i.putExtra("tag", 102);
			startActivity(i);
			break;
		case R.id.kaidian_jinhuos://进货
			i.setClass(getActivity(), JinHuoActivity.class);
			startActivity(i);
			break;
		case R.id.kaidian_my_product_order://我的供货商订单
			i.setClass(getActivity(), MyOrderNewActivity.class);
			// This extra uses the key "tags", not "tag"; the value 1 selects the supplier-order
			// list.
			i.putExtra("tags", 1);//tags=1:供货单
			startActivity(i);
			break;
		default:
			break;
		}
		
	}
	
	

}
