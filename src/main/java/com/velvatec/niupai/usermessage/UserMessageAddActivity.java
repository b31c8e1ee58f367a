/*
 * Shows the signed-in user's profile (name, sex, birthday, city and both ID-card images) and lets
 * each field be edited. Values are first read from the local UserMessage row with id 1. Name, sex
 * and city are edited in child screens started for a result; onActivityResult routes by request
 * code, shows the returned value, posts it to the user-update endpoint and writes it to the local
 * row. Birthday comes from a DatePickerDialog and follows the same post-then-store path. Update
 * responses go through saveYhLxToDb, which keeps only the user type.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so the
	 * four values must stay distinct.
	 */
	private static final int USER_NAME = 11;// 用户的姓名
	private static final int USER_SEX = 12;// 用户的性别
	private static final int USER_LOCATION = 13;// 用户的位置
	private static final int USER_ID = 14;// 用户的身份证
	private LinearLayout mNameLayout;// 姓名的点击区域
	private LinearLayout mSexLayout;// 性别的点击区域
	private LinearLayout mBirthLayout;// 生日的点击区域
	private LinearLayout mLocaLayout;// 位置的点击区域
	private LinearLayout mIDLayout;// ID的点击区域
	private TextView mName;// 姓名
	private TextView mSex;// 性别
	private TextView mBirth;// 生日
	private TextView mLocation;// 位置
	private ImageView mIdfront;// 身份证正面
	private ImageView mIdBehind;// 身份证反面
	private BitmapUtils mBitmapUtils;
	private HttpUtils mHttpUtils;
	private String mCityName;
	private DbUtils mDBUtils;
	/**
	 * Loaded once in onCreate and reused by the logout case; the update helpers instead read a
	 * fresh copy of the row before each write.
	 */
	private UserMessage userMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message_add);
		getActionBar().hide();
		findViewById(R.id.user_message_add_head_back_button)
				.setOnClickListener(this);// 点击返回
		findViewById(R.id.user_message_add_head_back_layout)
				.setOnClickListener(this);// 点击返回
		findViewById(R.id.user_message_add_exit_login_button)
				.setOnClickListener(this);// 点击退出登录
		init();// 初始化控件
		mDBUtils = AllDBUtiltools.getDbUtils(this);
		mBitmapUtils = new BitmapUtils(this);
		mHttpUtils = new HttpUtils();
		// Reads the stored profile row; every later read and write also targets the row whose id
		// is 1.
		userMessage = AllDBUtiltools
				.getMessageFromDBUtils(UserMessageAddActivity.this);
		// 从数据库中将用户的数据显示出来
		// 1.用户名
		String yhMc = userMessage.getYhMc();
		if (yhMc != null) {
			mName.setText(userMessage.getYhMc());
		}
		// 2.用户的性别
		Integer xb = userMessage.getXb();
		if (xb != null) {
			// Server codes map to labels as 1 to 男, 0 to 女 and anything else to 保密.
			// getSexFromDBandUpdate maps the labels back, so choosing 保密 posts "2".
			if (xb == 1) {
				mSex.setText("男");
			} else if (xb == 0) {
				mSex.setText("女");
			} else {
				mSex.setText("保密");
			}
		}
		// 3.用户的生日
		String yhSr = userMessage.getYhSr();
		Log.i("aaa", yhSr + "-----用户生日---");
		// The stored birthday can be the literal text "null", which is shown as blank;
		// dataSelectDialog makes the same check before parsing.
		if (yhSr.equals("null")) {// 如果是null的话就显示空
			mBirth.setText("");
		} else {
			mBirth.setText(yhSr);
		}
		// 4.用户的位置
		String location = userMessage.getCityName();
		if (TextUtils.isEmpty(location)) {
			mLocation.setText("");
		} else {
			mLocation.setText(location);
		}
	}

	// 初始化控件
	private void init() {
		mNameLayout = (LinearLayout) findViewById(R.id.user_message_add_name);
		mSexLayout = (LinearLayout) findViewById(R.id.user_message_add_sex);
		mBirthLayout = (LinearLayout) findViewById(R.id.user_message_add_birthday);
		mLocaLayout = (LinearLayout) findViewById(R.id.user_message_add_location);
		mIDLayout = (LinearLayout) findViewById(R.id.user_message_add_ID);
		mName = (TextView) findViewById(R.id.user_message_add_user_name);
		mSex = (TextView) findViewById(R.id.user_message_add_user_sex);
		mBirth = (TextView) findViewById(R.id.user_message_add_user_birthday);
		mLocation = (TextView) findViewById(R.id.user_message_add_user_location);
		mIdfront = (ImageView) findViewById(R.id.user_message_add_ID_front);
		mIdBehind = (ImageView) findViewById(R.id.user_message_add_ID_behind);

		// 设置点击事件
		mNameLayout.setOnClickListener(this);
		mSexLayout.setOnClickListener(this);
		mBirthLayout.setOnClickListener(this);
		mLocaLayout.setOnClickListener(this);
		mIDLayout.setOnClickListener(this);

		mName.setOnClickListener(this);
		mSex.setOnClickListener(this);
		mBirth.setOnClickListener(this);
		mLocation.setOnClickListener(this);
		mIdfront.setOnClickListener(this);
		mIdBehind.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_message_add, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and its target is set per case; the back and logout cases
		// never use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_message_add_head_back_layout:// 点击返回
		case R.id.user_message_add_head_back_button:// 点击返回
			finish();
			break;
		case R.id.user_message_add_name:// 点击姓名item
		case R.id.user_message_add_user_name:
			intent.setClass(UserMessageAddActivity.this, UserNameActivity.class);
			String name = mName.getText().toString();
			// Sends the currently shown name, plus a "flag" extra, to the name screen.
			intent.putExtra("name", name);
			intent.putExtra("flag", "name");
			startActivityForResult(intent, USER_NAME);
			break;
		case R.id.user_message_add_sex:// 点击性别item
		case R.id.user_message_add_user_sex:
			intent.setClass(UserMessageAddActivity.this, UserSexActivity.class);
			intent.putExtra("sex", mSex.getText().toString());
			startActivityForResult(intent, USER_SEX);
			break;
		case R.id.user_message_add_birthday:// 点击生日item
		case R.id.user_message_add_user_birthday:
			dataSelectDialog();
			break;
		case R.id.user_message_add_location:// 点击位置item
		case R.id.user_message_add_user_location:
			intent.setClass(UserMessageAddActivity.this,
					UserLocationActivity.class);
			// The same tag is checked on return: onActivityResult handles the location result only
			// when the tag comes back as 101.
			intent.putExtra("tag", 101);
			startActivityForResult(intent, USER_LOCATION);
			break;
		case R.id.user_message_add_ID:// 点击身份证item
		case R.id.user_message_add_ID_front:
		case R.id.user_message_add_ID_behind:
			// Clearing the bitmap cache makes the display calls in onResume fetch the ID images
			// again after UserIDActivity closes, instead of showing cached copies.
			mBitmapUtils.clearCache();
			intent.setClass(UserMessageAddActivity.this, UserIDActivity.class);
			intent.putExtra("name", mName.getText().toString());
			startActivityForResult(intent, USER_ID);
			break;
		case R.id.user_message_add_exit_login_button:// 点击退出登录
			// Logout blanks yhId and writes only that column of row 1, leaving the other stored
			// fields in place, then closes the screen.
			userMessage.setYhId("");
			try {
				mDBUtils.update(userMessage, WhereBuilder.b("id", "=", 1), "yhId");
			} catch (DbException e) {
				e.printStackTrace();
			}
			finish();
			break;
		}
	}

	// 用于接收传回来的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not inspected; a null data Intent is the only thing that makes a case skip
		// its work.
		switch (requestCode) {
		case USER_NAME:// 姓名的响应结果
			if (data == null) break;
			String name = data.getStringExtra("name");
			mName.setText(name);
			// The label changes at once; the server post and the local write happen in
			// getNameFromDBandUpdate after that.
			getNameFromDBandUpdate(name);
			break;
		case USER_SEX:// 性别的响应结果
			if (data == null) break;
			String sex = data.getStringExtra("sex");
			mSex.setText(sex);
			getSexFromDBandUpdate(sex);
			break;
		case USER_LOCATION:
			if (data != null) {
				int tag = data.getIntExtra("tag", -1);
				if (tag == 101 && data.getStringExtra("cityId") != null) {// 返回时cityId为0，不是选择
					// Declared final because the anonymous callback below reads it when the
					// response arrives.
					final String id = data.getStringExtra("cityId");
					mCityName = data.getStringExtra("cityName");
					// 将地址显示出来
					mLocation.setText(mCityName);
					// 将地区的ID、地区的名字同步到服务器
					RequestParams params = new RequestParams();
					// 用户的id
					params.addBodyParameter("yhId",
							AllDBUtiltools.getYhIdByDb());
					// 地区的id
					params.addBodyParameter("regionId", id);
					// 地区的区域名
					params.addBodyParameter("regionName", mCityName);
					// Failures are ignored and the label already shows the new city; the local
					// cityId/cityName columns are written only in onSuccess. onSuccess reads the
					// field mCityName, so it uses whatever name was picked most recently.
					mHttpUtils.send(HttpRequest.HttpMethod.POST,
							"https://app.shop.example/np/restf/np-user-update",
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									Log.i("aaa", "-----------------");
									// 将地区的信息更新到数据库中
									updateUserPosition(id, mCityName);
									// 显示地区
									mLocation.setText(mCityName);
									//将用户的yhLx返回值保存到数据库中
									saveYhLxToDb(arg0);
								}

							});
				}
			}
			break;
		}
	}

	// 此处将用户的身份证从服务器上获取
	@Override
	protected void onResume() {
		// Runs on every return to this screen, so ID images uploaded elsewhere show up here.
		super.onResume();
		initUserID();
	}

	// 初始化用户的身份证图片
	private void initUserID() {
		// type=1 loads the front image and type=0 the back, each sized 800x600; yhId is read from
		// the database on every call.
		mBitmapUtils.display(mIdfront, "https://app.shop.example/np/restf/np-user-getYhID?yhId="+AllDBUtiltools.getYhIdByDb()+"&type=1&width=800&height=600");
		mBitmapUtils.display(mIdBehind, "https://app.shop.example/np/restf/np-user-getYhID?yhId="+AllDBUtiltools.getYhIdByDb()+"&type=0&width=800&height=600");
	}

	/**
	 * 
	 * 功 能:日期选择Dialog
	 */
	private void dataSelectDialog() {
		String birthDay = mBirth.getText().toString();
		String[] data = null;
		// With no usable birthday the picker opens at 1970-1-1. Otherwise the text is split on
		// "-", so "1990-5-7" gives {"1990","5","7"}, and the month is passed as 4 because
		// DatePickerDialog counts months from zero.
		if (TextUtils.isEmpty(birthDay)||birthDay.equals("null")) {
			data = new String[] { "1970", "1", "1" };
		} else {
			data = birthDay.split("-");
		}
		// 日期选择
		DatePickerDialog dpd = new DatePickerDialog(UserMessageAddActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					private int mTimeYear;
					private int mTimeMonth;
					private int mTimeDay;
					private String mdate;

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// These three fields are written but never read; only mdate is used later.
						mTimeYear = year;
						mTimeMonth = monthOfYear;
						mTimeDay = dayOfMonth;
						// Adds 1 back to the zero-based month: picking May 7, 1990 gives
						// monthOfYear 4 and the text "1990-5-7", the same format dataSelectDialog
						// splits when it reopens.
						mBirth.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
						// Kept in a field so both the request body and the later database write
						// use the same string.
						mdate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						// 将生日的更改同步到服务器
						updataYhSrInNetAndDb();
					}

					// 改变服务器上用户生日的数据
					private void updataYhSrInNetAndDb() {
						RequestParams params = new RequestParams();
						params.addBodyParameter("yhId",
								AllDBUtiltools.getYhIdByDb());
						params.addBodyParameter("yhSr", mdate);
						// The birthday is stored locally only after the server reports success; on
						// failure the label still shows the new date.
						mHttpUtils.send(HttpRequest.HttpMethod.POST,
								"https://app.shop.example/np/restf/np-user-update",
								params, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Log.i("aaa", arg1 + "-------时间的上传失败！！");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> arg0) {
										Log.i("aaa", "-------时间的上传成功");
										// 将数据库中的生日更改
										updateUserYhSrInDb();
									}

									// 将数据库中用户的生日更改
									private void updateUserYhSrInDb() {
										// Re-reads the row and writes only the yhSr column, so
										// other columns in the stored row are not overwritten by
										// this copy.
										UserMessage userMessage = AllDBUtiltools
												.getMessageFromDBUtils(UserMessageAddActivity.this);
										userMessage.setYhSr(mdate);
										try {
											mDBUtils.update(
													userMessage, WhereBuilder
															.b("id", "=", 1),
													"yhSr");
										} catch (DbException e) {
											e.printStackTrace();
										}
									}

								});
					}
				}, Integer.parseInt(data[0]), Integer.parseInt(data[1]) - 1,
				Integer.parseInt(data[2]));
		dpd.show();// 显示DatePickerDialog组件
	}

	/**
	 * 将用户的地区信息更新到数据库中
	 * 
	 * @param cityId
	 * @param cityName
	 */
	private void updateUserPosition(String cityId, String cityName) {
		// Loads the current row, sets both city fields and updates only cityId and cityName where
		// id is 1.
		UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(UserMessageAddActivity.this);
		userMessage.setCityId(cityId);
		userMessage.setCityName(cityName);
		try {
			mDBUtils.update(userMessage,
					WhereBuilder.b("id", "=", 1), "cityId",
					"cityName");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/***
	 * 更新用户的yhLX体现在数据库中
	 */
	private void updateDbData(UserMessage userMessage)throws DbException{
		// Creates the database handle on demand if it is not set yet.
		if (mDBUtils==null) {
			mDBUtils = DbUtils.create(this, "User.db");
		}
		List<UserMessage> findAll = mDBUtils.findAll(UserMessage.class);
		if (findAll==null) {
			mDBUtils.save(userMessage);
		}
		Log.i("aaa", "数据马上就要保存了，嘎嘎");
		// Only the yhLx column of row 1 is updated, so the other fields of the nearly empty
		// UserMessage built by saveYhLxToDb are not written.
		mDBUtils.update(userMessage, WhereBuilder.b("id", "=", 1), "yhLx");
	}
	
	
	/***
	 * 将用户的类型保存到数据库中
	 * @param arg0
	 */
	private void saveYhLxToDb(ResponseInfo<String> arg0) {
		String json = arg0.result;
		try {
			// The response is parsed as a JSON array; only entries whose "result" is "1" are
			// applied. A parse or database error is logged and stops the rest of the loop.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String result = jsonObject.getString("result");
				if (result.equals("1")) {
					JSONObject userObject = jsonObject.getJSONObject("user");
					// 读取各字段，缺少任一字段时抛出JSONException
					userObject.getString("yhId");
					userObject.getString("yhDm");
					userObject.getString("yhMc");
					userObject.getString("mm");
					userObject.getInt("xb");
					userObject.getString("yhSr");
					userObject.getString("phone");
					// 这个是用户类型
					int yhLx = userObject.getInt("yhLx");
					userObject.getInt("xh");
					userObject.getInt("yxBj");
					userObject.getInt("scBj");
					userObject.getString("yhSfzh");
					userObject.getDouble("la");
					userObject.getDouble("lo");
					userObject.getString("email");
					userObject.getString("bz");
					userObject.getString("regionId");
					userObject.getString("regionName");
					userObject.getString("appId");
					userObject.getString("code");
					userObject.getString("photoPath");
					userObject.getString("shopName");
					// A new object carrying only yhLx is enough, because updateDbData writes just
					// that column.
					UserMessage userMessage = new UserMessage();
					userMessage.setYhLx(yhLx);
					//保存到数据库中
					updateDbData(userMessage);
					Log.i("aaa", "数据库保存完成");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	/***
	 * 当用户的姓名发生变化的时候，将姓名保存到数据库中
	 */
	private void getNameFromDBandUpdate(String name) {
		// The name is posted to the server and then written locally right away, whatever the
		// server returns, unlike city and birthday, which are stored only on success.
		String mYhId = AllDBUtiltools.getYhIdByDb();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", mYhId);
		params.addBodyParameter("yhMc", name);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/np/restf/np-user-update", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", "name----failure");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", "name----success");
						// 将用户的yhLX返回值保存到数据库中
						saveYhLxToDb(arg0);
					}
				});

		UserMessage messageFromDBUtils = AllDBUtiltools
				.getMessageFromDBUtils(UserMessageAddActivity.this);
		messageFromDBUtils.setYhMc(name);
		// 更新用户的姓名
		try {
			mDBUtils.update(messageFromDBUtils,
					WhereBuilder.b("id", "=", 1), "yhMc");
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	/***
	 * 当用户的性别发生变化的时候，将性别同步到服务器
	 */
	private void getSexFromDBandUpdate(String name) {
		String mYhId = AllDBUtiltools.getYhIdByDb();
		String sex;
		// Turns the chosen label back into the server code: "男" gives "1", "女" gives "0" and any
		// other label gives "2".
		if (name.equals("男")) {
			sex = "1";
		} else {
			if (name.equals("女")) {
				sex = "0";
			} else {
				sex = "2";
			}
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", mYhId);
		params.addBodyParameter("xb", sex);
		// On success the response is passed to saveYhLxToDb like the other updates; failures are
		// only logged.
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/np/restf/np-user-update", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", "name----failure");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 将用户的yhLX返回值保存到数据库中
						saveYhLxToDb(arg0);
					}
				});

		UserMessage messageFromDBUtils = AllDBUtiltools
				.getMessageFromDBUtils(UserMessageAddActivity.this);
		messageFromDBUtils.setYhMc(name);
	}
}
