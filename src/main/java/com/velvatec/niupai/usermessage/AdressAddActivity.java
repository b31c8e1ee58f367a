/*
 * Screen for entering a delivery address and posting it to a remote shop API, either as a new
 * address or as an update of an existing one. When started with tag 102 it switches to edit mode,
 * fills the form from the intent extras and keeps the district id; otherwise the form starts
 * empty. Picking the region opens UserLocationActivity, whose result sets cityId and the region
 * text. The confirm button validates the form and builds POST parameters, including the user id
 * read from the local database. The screen closes once the server reports success.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.tools.AllDBUtiltools;

/*
 * @位置： 用户界面--》 收货地址 --》 添加收货地址
 * @功能： 添加收货地址
 * @由谁开启的：  个人用户--》收货地址
 * @完成情况: 完成--
 */
public class AdressAddActivity extends Activity implements View.OnClickListener {
	private EditText mNameEdit, mPhoneEdit, mLocationDetail, mPostalCode;
	private TextView mLocationSelect;
	private Button mAddAdressbutton;

	/**
	 * Request code that onActivityResult matches to recognise the region picker's result.
	 */
	private static final int USER_LOCATION = 14;
	/**
	 * cityId is sent as districtId and must be non-null before submitting; cityName is only shown
	 * and logged.
	 */
	private String cityId, cityName;
	private Intent mIntent;
	/**
	 * True in edit mode; it selects the update endpoint and adds the address id to the request.
	 */
	private boolean mFlag;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress_add);
		getActionBar().hide();
		findViewById(R.id.adress_add_head_back_button).setOnClickListener(this);
		findViewById(R.id.adress_add_head_back_button_layout).setOnClickListener(this);
		mNameEdit = (EditText) findViewById(R.id.adress_add_name);
		mPhoneEdit = (EditText) findViewById(R.id.adress_add_phone_numb);
		mLocationSelect = (TextView) findViewById(R.id.adress_add_location_select);
		mLocationDetail = (EditText) findViewById(R.id.adress_add_location_detail);
		mPostalCode = (EditText) findViewById(R.id.adress_add_postalcode);
		mAddAdressbutton = (Button) findViewById(R.id.adress_add_ensure);
		mLocationSelect.setOnClickListener(this);
		mAddAdressbutton.setOnClickListener(this);

		// 得到传递过来的修改地址的信息
		mHttpUtils = new HttpUtils();
		mIntent = getIntent();
		// Extras are read only in edit mode. A missing districtId leaves cityId null, so the user
		// must pick a region again before saving.
		if (mIntent.getIntExtra("tag", -1) == 102) {
			mFlag = true;
			mNameEdit.setText(mIntent.getStringExtra("shrName"));
			mPhoneEdit.setText(mIntent.getStringExtra("shrPhone"));
			mLocationSelect.setText(mIntent.getStringExtra("cityName"));
			cityId = mIntent.getStringExtra("districtId");
			Log.i("aaa", mIntent.getStringExtra("cityName"));
			mLocationDetail.setText(mIntent.getStringExtra("shrXxdz"));
			mPostalCode.setText(mIntent.getStringExtra("shrYb"));
			Log.i("aaa", mIntent.getStringExtra("shrPhone"));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.adress_add, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the region-picker branch uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.adress_add_head_back_button:
			finish();
			break;
		case R.id.adress_add_head_back_button_layout:
			finish();
			break;
		case R.id.adress_add_location_select:
			intent.setClass(AdressAddActivity.this, UserLocationActivity.class);
			intent.putExtra("tag", 102);
			// The picker's answer comes back through onActivityResult under USER_LOCATION.
			startActivityForResult(intent, USER_LOCATION);
			break;
		case R.id.adress_add_ensure:
			String name = mNameEdit.getText().toString();
			String phone = mPhoneEdit.getText().toString();
			String locationSelece = mLocationSelect.getText().toString();
			String locationdetail = mLocationDetail.getText().toString();
			String postalCode = mPostalCode.getText().toString();
			// Checks run in the order name, phone, region; the first failure shows a toast and
			// breaks out without sending anything. Address detail and postal code are not checked
			// and are sent as typed.
			if (name.equals("")) {
				Toast.makeText(AdressAddActivity.this, "请输入收货人", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only the length is checked: any 11-character entry passes, while a 10-character one
			// is rejected.
			if (phone.length() != 11) {
				Toast.makeText(AdressAddActivity.this, "输入的手机号有误！", Toast.LENGTH_SHORT).show();
				break;
			} else if (cityId == null) {
				Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
				break;
			}

			RequestParams params = new RequestParams();
			// getYhIdByDb reads the shared database handle directly, so the handle must have been
			// opened earlier in the app. It returns null when no user row exists.
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			params.addBodyParameter("shrName", name);
			params.addBodyParameter("shrPhone", phone);
			params.addBodyParameter("shrXxdz", locationdetail);
			params.addBodyParameter("shrYb", postalCode);
			params.addBodyParameter("isEnable", "1");
			params.addBodyParameter("districtId", cityId);
			Log.i("aaa", cityName + cityId);
			if (mFlag) {
				// This id comes from the launching intent and identifies which stored address the
				// server updates.
				params.addBodyParameter("id", mIntent.getStringExtra("id"));
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop-api.example/np/restf/np-address-update", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					private ProgressDialog pd;

					// Creates the dialog on the first progress callback. It is shown while the
					// request body is uploading and dismissed on any non-upload progress.
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						if (pd == null) {
							pd = new ProgressDialog(AdressAddActivity.this);
							pd.setMessage("loading...");
						}
						if (isUploading) {
							if (!pd.isShowing()) {
								pd.show();
							}
						} else {
							pd.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", "收货地址更新成功！！！");
						// On success the screen closes without setting a result.
						AdressAddActivity.this.finish();
					}

				});
			} else {
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop-api.example/np/restf/np-address-add", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure is only logged; the form stays open with its entered values.
						Log.i("aaa", arg1 + "----添加失败！！！");

					}

					private ProgressDialog pd;

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						if (pd == null) {
							pd = new ProgressDialog(AdressAddActivity.this);
							pd.setMessage("loading...");
						}
						if (isUploading) {
							if (!pd.isShowing()) {
								pd.show();
							}
						} else {
							pd.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result + "----添加成功！！！");
						AdressAddActivity.this.finish();
					}

				});
			}
			break;
		default:
			break;
		}

	}

	// ---------------------底部地址选择
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case USER_LOCATION:
			// If the picker returns no data, the previously chosen region stays in place.
			if (data == null) {
				break;
			}
			cityId = data.getStringExtra("cityId");
			cityName = data.getStringExtra("cityName");
			mLocationSelect.setText(cityName);
			break;
		}
	}
}
