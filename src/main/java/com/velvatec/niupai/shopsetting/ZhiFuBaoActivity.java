/*
 * Lets the user enter an account number and holder name for account type "1" and sends them to the
 * server. When the screen is created, it posts the locally stored user id to the account-list
 * endpoint and keeps the first returned account id in idFromNet. The OK button posts the entered
 * fields together with idFromNet to either the add or the update endpoint, and closes the screen
 * when that request succeeds. Both back controls just close the screen.
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.tools.AllDBUtiltools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiFuBaoActivity extends Activity implements View.OnClickListener {

	private EditText mAccount;
	private EditText mName;
	private HttpUtils mHttpUtils;
	/**
	 * Id of the first account in the list response. It stays null until that request succeeds with
	 * result "1" and a non-empty accountList.
	 */
	protected String idFromNet;
	/**
	 * Taken from the intent extra "id". In onClick a non-null value selects the np-account-add
	 * endpoint and null selects np-account-update.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_fu_bao);
		getActionBar().hide();

		findViewById(R.id.shop_zhifubao_head_back_image).setOnClickListener(this);
		findViewById(R.id.shop_zhifubao_head_back_text).setOnClickListener(this);

		// 确定按钮
		findViewById(R.id.shop_zhifubao_ok_button).setOnClickListener(this);

		mAccount = (EditText) findViewById(R.id.shop_zhifubao_account);
		mName = (EditText) findViewById(R.id.shop_zhifubao_name);

		id = getIntent().getStringExtra("id");

		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("accountTypeId", "1");
		// The request is asynchronous and failures are ignored, so idFromNet can still be null
		// when the user presses OK.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.market.example/np/restf/np-account-list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result);
				String json = arg0.result;
				try {
					// The response is expected to be an array whose first object holds the fields.
					// For example, [{"result":"1","accountList":[{"id":"7"}]}] sets idFromNet to
					// "7". Any other result, or an empty list, leaves it unchanged.
					JSONArray jsonArray = new JSONArray(json);
					JSONObject json2 = jsonArray.getJSONObject(0);
					String result = json2.getString("result");
					if (result.equals("1")) {
						JSONArray accountList = json2.getJSONArray("accountList");
						if (accountList.length() != 0) {
							JSONObject obj = accountList.getJSONObject(0);
							idFromNet = obj.getString("id");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zhi_fu_bao, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_zhifubao_head_back_image:
		case R.id.shop_zhifubao_head_back_text:
			finish();
			break;
		case R.id.shop_zhifubao_ok_button:
			final String account = mAccount.getText().toString();
			String name = mName.getText().toString();
			// Both fields must be non-empty. Otherwise the click does nothing and shows no
			// message.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(name)) {
				RequestParams params = new RequestParams();
				// The id is sent for both add and update, and is null if the list response has not
				// arrived.
				params.addBodyParameter("id", idFromNet);
				params.addBodyParameter("accountNo", account);
				params.addBodyParameter("accountName", name);
				params.addBodyParameter("accountTypeId", "1");
				params.addBodyParameter("isSelected", "1");
				params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
				String url;
				if (id != null) {
					url = "np-account-add";
					Log.i("aaa", "添加账户");
				} else {
					Log.i("aaa", "更新账户");
					url = "np-account-update";
				}
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.market.example/np/restf/" + url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						// The screen closes on any successful HTTP response, whatever the body
						// says. On failure it stays open.
						finish();
					}
				});
			}
			break;

		}

	}

}
