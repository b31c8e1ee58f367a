/*
 * Shows the user's two payout accounts, type 1 (the ZhiFuBao radio button) and type 2 (bank card),
 * and lets the user choose which one is selected. onCreate loads the account types into datas,
 * then requests each type's account list. Each callback copies that account's id, number, name and
 * selection flag into the fields numbered 1 or 2 and checks the matching radio button. The two
 * buttons act as a pair: checking one unchecks the other and posts isSelected updates for both
 * stored record ids. Tapping a row opens the entry screen when no account number is loaded,
 * otherwise a preview screen with the stored details.
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.AccountMessage;
import com.velvatec.niupai.bean.ShopAccountMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAccountActivity extends Activity implements OnClickListener {

	private Intent intent;
	private HttpUtils mHttpUtils;
	private ArrayList<ShopAccountMessage> datas;
	private ArrayList<AccountMessage> accounts;
	private RadioButton mZhiFuBao;
	private RadioButton mBank;
	private int mFlag;
	/**
	 * Fields ending in 1 describe the first type-1 account record and those ending in 2 the first
	 * type-2 record. Each group is filled only when getSelectDateFromNet succeeds for that type
	 * with a non-empty list.
	 */
	private String idFromNet1;
	private String idFromNet2;
	private int isSelected1;
	private int isSelected2;
	private String accountName1;
	private String accountName2;
	private String accountNo1;
	private String accountNo2;
	private String accountTypeId;
	private String accountTypeId1;
	private String accountTypeId2;
	private String bankId;
	private String bankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_account);
		getActionBar().hide();
		findViewById(R.id.shop_account_back_image).setOnClickListener(this);
		findViewById(R.id.shop_account_back_text).setOnClickListener(this);
		findViewById(R.id.shop_account_zhifubao_layout).setOnClickListener(
				this);
		findViewById(R.id.shop_account_zhifubao_textview1).setOnClickListener(
				this);
		mZhiFuBao = (RadioButton) findViewById(R.id.shop_account_zhifubao_radiobutton);
		findViewById(R.id.shop_account_bankcard_layout).setOnClickListener(
				this);
		findViewById(R.id.shop_account_backcard_textview1).setOnClickListener(
				this);
		mBank = (RadioButton) findViewById(R.id.shop_account_backcard_radiobutton);
		intent = new Intent();
		// Start from the no-account state; onClick reads a null account number as meaning that
		// type has no account yet.
		isSelected1 = 0;
		isSelected2 = 0;
		accountName1 = null;
		accountName2 = null;
		accountNo1 = null;
		accountNo2 = null;
		accountTypeId = null;

		// Receives one ShopAccountMessage per account type the server returns.
		datas = new ArrayList<ShopAccountMessage>();
		mHttpUtils = new HttpUtils();
		// Unlike the other requests here, this one sends no body parameters.
		mHttpUtils.send(HttpMethod.POST,
				"https://app.shop-service.example/np/restf/np-account-type-list",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaa", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
						String json = responseInfo.result;
						JSONArray array;
						JSONObject object;
						try {
							array = new JSONArray(json);
							object = array.getJSONObject(0);
							if (object.getString("result").equals("1")) {
								JSONArray jsonArray = object
										.getJSONArray("accountTypes");
								if (jsonArray.length() != 0) {
									// Each entry must carry string "id", "xh" and "name". A
									// missing key throws and ends the loop, but entries already
									// added stay in datas.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray
												.getJSONObject(i);
										String id = obj.getString("id");
										String xh = obj.getString("xh");
										String name = obj.getString("name");
										ShopAccountMessage message = new ShopAccountMessage();
										message.setId(id);
										message.setXh(xh);
										message.setName(name);
										datas.add(message);
										Log.i("aaa", datas.size() + "");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

		accounts = new ArrayList<AccountMessage>();
		// Both requests run at once and may finish in either order; each callback writes only the
		// fields for its own flag.
		getSelectDateFromNet(1);
		getSelectDateFromNet(2);

		mZhiFuBao
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the checked transition acts. The mBank.setChecked(false) below
						// fires the bank listener with false, and that listener ignores it.
						if (isChecked) {
							mBank.setChecked(false);
							// Both records are posted so that the server marks exactly this
							// account as selected and the other as not.
							updateIsSelected(idFromNet1, "1");
							updateIsSelected(idFromNet2, "0");

						}
					}
				});
		mBank.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mZhiFuBao.setChecked(false);
					updateIsSelected(idFromNet1, "0");
					updateIsSelected(idFromNet2, "1");
				}
			}
		});

	}

	/**
	 * Posts one isSelected value for a single account record. The response is only logged and
	 * failures are ignored.
	 */
	private void updateIsSelected(String recordId, String selected) {
		RequestParams params2 = new RequestParams();
		params2.addBodyParameter("id", recordId);
		params2.addBodyParameter("isSelected", selected);
		mHttpUtils.send(HttpMethod.POST,
				"https://app.shop-service.example/np/restf/np-account-update", params2,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);

					}
				});

	}

	/**
	 * Loads the first account of type flag (1 or 2) for the stored user into the matching numbered
	 * fields, with a progress dialog shown while the request runs.
	 */
	private void getSelectDateFromNet(final int flag) {
		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("accountTypeId", flag + "");
		mHttpUtils.send(HttpMethod.POST,
				"https://app.shop-service.example/np/restf/np-account-list", params,
				new RequestCallBack<String>() {
					// Each request creates its own dialog, so during onCreate two dialogs can be
					// shown at once.
					private ProgressDialog pd;

					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(ShopAccountActivity.this);
						pd.setMessage("loading...");
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result + "----两次获取的数据");
						String json = responseInfo.result;
						JSONObject object;
						JSONArray array;
						// The dialog is cancelled before parsing so a JSONException cannot leave
						// it showing.
						pd.cancel();
						try {
							array = new JSONArray(json);
							object = array.getJSONObject(0);
							if (object.getString("result").equals("1")) {
								JSONArray accountList = object
										.getJSONArray("accountList");
								if (accountList.length() != 0) {
									JSONObject obj = accountList
											.getJSONObject(0);
									if (flag == 1) {
										idFromNet1 = obj.getString("id");
										isSelected1 = obj.getInt("isSelected");
										accountNo1 = obj.getString("accountNo");
										accountName1 = obj
												.getString("accountName");
										accountTypeId1 = obj
												.getString("accountTypeId");
										Log.i("aaa", accountNo1);
										if (isSelected1 == 1) {
											// Checking the button runs the listener set in
											// onCreate, which unchecks the bank button and posts
											// isSelected updates for both records.
											mZhiFuBao.setChecked(true);
										}
									} else if (flag == 2) {
										idFromNet2 = obj.getString("id");
										isSelected2 = obj.getInt("isSelected");
										accountNo2 = obj.getString("accountNo");
										accountName2 = obj
												.getString("accountName");
										bankId = obj.getString("bankId");
										accountTypeId2 = obj
												.getString("accountTypeId");
										// A type-2 record must contain a nested "bank" object with
										// a "name". Without it, getJSONObject throws and bankName
										// and the radio check are skipped, but the fields assigned
										// above keep their new values.
										JSONObject object2 = obj.getJSONObject("bank");
										bankName = object2.getString("name");
										Log.i("aaa", accountNo2);
										if (isSelected2 == 1) {
											mBank.setChecked(true);
										}
									}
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
		getMenuInflater().inflate(R.menu.shop_account, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent for every tap, so extras set on an earlier tap do not carry over.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.shop_account_back_image:
		case R.id.shop_account_back_text:
			this.finish();
			break;
		case R.id.shop_account_zhifubao_layout:
		case R.id.shop_account_zhifubao_textview1:
			Log.i("aaa", "accountName1=" + accountName1);
			Log.i("aaa", "accountNo1=" + accountNo1);
			// A null number means no type-1 account was loaded, so the entry screen opens with an
			// "id" extra of "1"; otherwise the stored name and number are previewed.
			if (accountNo1 == null) {
				intent.setClass(this, ZhiFuBaoActivity.class);
				intent.putExtra("id", "1");
			} else {
				intent.putExtra("accountName", accountName1);
				intent.putExtra("accountNo", accountNo1);
				intent.setClass(this, AccountPreviewActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.shop_account_bankcard_layout:
		case R.id.shop_account_backcard_textview1:
			Log.i("aaa", "accountName2=" + accountName2);
			Log.i("aaa", "accountNo2=" + accountNo2);
			// With no bank account loaded, the "id" extra "2" makes BankCardActivity post to
			// np-account-add instead of np-account-update.
			if (accountNo2 == null) {
				intent.setClass(this, BankCardActivity.class);
				intent.putExtra("id", "2");
			} else {
				intent.setClass(this, AccountPreviewActivity.class);
				intent.putExtra("accountName", accountName2);
				intent.putExtra("accountNo", accountNo2);
				intent.putExtra("accountTypeId", accountTypeId);
				intent.putExtra("bankId", bankId);
				intent.putExtra("bankName", bankName);
			}
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
