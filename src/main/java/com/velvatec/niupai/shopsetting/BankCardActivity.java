/*
 * Lets the user enter or edit the bank-card account, which is account type "2". On creation it
 * posts the stored user id to the account-list endpoint and keeps the id of the first returned
 * account. The bank is chosen in BankListActivity and comes back through onActivityResult. The
 * confirm button posts the bank, number and name to the add or update endpoint. idFromNet and
 * bankId are set asynchronously, by the list callback and the picker result, and onClick only
 * reads them.
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.velvatec.niupai.R;
import com.velvatec.niupai.tools.AllDBUtiltools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends Activity implements OnClickListener {
	private TextView mBankFrom;
	private String bankName;
	/**
	 * Bank id chosen in BankListActivity; it stays null until a result for request code 10 comes
	 * back with data.
	 */
	private String bankId;
	private TextView mName;
	private TextView mAccount;
	/**
	 * The "id" intent extra; only whether it is null is used, to choose between the add and update
	 * endpoints.
	 */
	private String id;
	private HttpUtils mHttpUtils;
	/**
	 * Id of the first type-2 account record returned for this user, sent as "id" when saving; it
	 * stays unset if the list is empty or "result" is not "1".
	 */
	private String idFromNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card);
		getActionBar().hide();
		findViewById(R.id.shop_bank_head_back_image).setOnClickListener(this);
		findViewById(R.id.shop_bank_head_back_text).setOnClickListener(this);
		findViewById(R.id.shop_bank_from_name_layout).setOnClickListener(this);
		findViewById(R.id.shop_bank_from_text1).setOnClickListener(this);
		mBankFrom = (TextView) findViewById(R.id.shop_bank_from_text2);
		mName = (TextView) findViewById(R.id.shop_bank_name);
		mAccount = (TextView) findViewById(R.id.shop_bank_account);
		findViewById(R.id.shop_bank_ok_button).setOnClickListener(this);
		id = getIntent().getStringExtra("id");
		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Asks for this user's accounts filtered to account type 2, the same filter the save
		// request uses.
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("accountTypeId", "2");
		mHttpUtils.send(HttpMethod.POST,
				"https://app.shop-service.example/np/restf/np-account-list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
						String json = responseInfo.result;
						JSONObject object;
						JSONArray array;
						try {
							// The body must be a JSON array whose first object holds "result" and
							// "accountList"; any other shape throws JSONException, which is only
							// printed, and idFromNet stays unset.
							array = new JSONArray(json);
							object = array.getJSONObject(0);
							if (object.getString("result").equals("1")) {
								JSONArray accountList = object
										.getJSONArray("accountList");
								if (accountList.length() != 0) {
									JSONObject obj = accountList
											.getJSONObject(0);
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
		getMenuInflater().inflate(R.menu.bank_card, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.shop_bank_head_back_image:
		case R.id.shop_bank_head_back_text:
			this.finish();
			break;
		case R.id.shop_bank_from_name_layout:
		case R.id.shop_bank_from_text1:
		case R.id.shop_bank_from_text2:
			intent = new Intent(this, BankListActivity.class);
			// Request code 10 is matched in onActivityResult to read the chosen bank id and name.
			startActivityForResult(intent, 10);
			break;
		case R.id.shop_bank_ok_button:
			String account = mAccount.getText().toString();
			String name = mName.getText().toString();
			// Both the account number and the name must be non-empty; otherwise the tap does
			// nothing and shows no message.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", idFromNet);
			params.addBodyParameter("bankId", bankId);
			params.addBodyParameter("accountNo", account);
			params.addBodyParameter("accountName", name);
			// A saved card is always marked as the selected account, with type 2 like the list
			// request.
			params.addBodyParameter("isSelected", "1");
			params.addBodyParameter("accountTypeId", "2");
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			// An "id" extra is only passed when no bank account exists yet
			String url;
			if (id != null) {
				// For example, ShopAccountActivity opens this screen with "id" set to "2" when it
				// has no bank account number, so the post goes to np-account-add.
				url = "np-account-add";
			} else {
				url = "np-account-update";
			}
			Log.i("aaa", url);
			mHttpUtils.send(HttpMethod.POST,
					"https://app.shop-service.example/np/restf/" + url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("aaa", responseInfo.result);
							// The screen closes on any HTTP success without reading the body; on
							// failure it stays open with no feedback.
							finish();
						}
					});
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker finishes without a result, such as on back, so the bank
		// shown and bankId keep their previous values.
		if (requestCode == 10 && data != null) {
			bankId = data.getStringExtra("bankId");
			bankName = data.getStringExtra("bankName");
			mBankFrom.setText(bankName);
		}
	}
}
