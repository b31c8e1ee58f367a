/*
 * Shows the current user's shop settings and routes each setting row to its own editing screen.
 * Every onResume posts the user id from the local database to the shop endpoint. A successful
 * reply fills the row texts and mShopMessage, and the shop title is written back to the local user
 * record. Taps then start the matching editor, passing the shop id and current values from
 * mShopMessage. Because the fetch reruns on each resume, returning from an editor reloads the data
 * from the server.
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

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
import com.velvatec.niupai.bean.ShopSettingMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.map.ProductLocationActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.usermessage.UserNameActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSettingActivity extends Activity implements View.OnClickListener {

	private TextView mName;
	private TextView mContent;
	private TextView mTakePic;
	private TextView mAccount;
	private TextView mLocation;
	private HttpUtils mHttpUtils;
	/**
	 * Replaced by a new dialog on every fetch, so each request shows and dismisses its own dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Holds id, title, content and region from the last successful fetch; until one arrives, the
	 * intents carry whatever a freshly constructed instance returns.
	 */
	private ShopSettingMessage mShopMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_setting);
		getActionBar().hide();

		// 头部
		findViewById(R.id.shop_setting_head_back_image).setOnClickListener(this);
		findViewById(R.id.shop_setting_head_back_text).setOnClickListener(this);

		// 名字
		findViewById(R.id.shop_setting_name_layout).setOnClickListener(this);
		// Each row registers its layout, label and value text with the same listener, so a tap
		// anywhere in the row reaches the same case in onClick.
		findViewById(R.id.shop_setting_name_text1).setOnClickListener(this);
		mName = (TextView) findViewById(R.id.shop_setting_name_text2);
		mName.setOnClickListener(this);

		// 主页内容
		findViewById(R.id.shop_setting_content_layout).setOnClickListener(this);
		findViewById(R.id.shop_setting_content_text1).setOnClickListener(this);
		mContent = (TextView) findViewById(R.id.shop_setting_content_text2);
		mContent.setOnClickListener(this);

		// 拍照
		findViewById(R.id.shop_setting_takepic_layout).setOnClickListener(this);
		findViewById(R.id.shop_setting_takepic_text1).setOnClickListener(this);
		mTakePic = (TextView) findViewById(R.id.shop_setting_takepic_text2);
		mTakePic.setOnClickListener(this);

		// 收款账号
		findViewById(R.id.shop_setting_account_layout).setOnClickListener(this);
		findViewById(R.id.shop_setting_account_text1).setOnClickListener(this);
		mAccount = (TextView) findViewById(R.id.shop_setting_account_text2);
		mAccount.setOnClickListener(this);

		// 位置
		findViewById(R.id.shop_setting_location_layout).setOnClickListener(this);
		findViewById(R.id.shop_setting_location_text1).setOnClickListener(this);
		mLocation = (TextView) findViewById(R.id.shop_setting_location_text2);
		mLocation.setOnClickListener(this);

		mHttpUtils = new HttpUtils();
		mShopMessage = new ShopSettingMessage();

	}

	/**
	 * Sends a POST with the user id and expects a JSON array whose first object carries a string
	 * result field and, on success, an npShop object.
	 */
	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		pd = new ProgressDialog(this);
		// The callbacks run after send returns, so every view update below happens asynchronously.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.market.example/np/restf/np-shop-list", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

				pd.setMessage("loading...");
				pd.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pd.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result);
				String json = arg0.result;
				try {
					JSONArray jsonArray = new JSONArray(json);
					// An empty array or a missing key throws JSONException, which skips the rest
					// of the parsing and lands in the catch below.
					JSONObject json2 = jsonArray.getJSONObject(0);
					String result = json2.getString("result");
					// The server flag is compared as the string "1"; any other value leaves the
					// views and mShopMessage unchanged.
					if (result.equals("1")) {
						JSONObject npShop = json2.getJSONObject("npShop");
						String id = npShop.getString("id");
						String shopContent = npShop.getString("content");
						String shopTitle = npShop.getString("title");
						String shopLocation = npShop.getString("regionName");
						String shopDizhi = npShop.getString("ztdz");
						JSONArray picList = npShop.getJSONArray("shopAttacheFiles");
						int picCount = npShop.getInt("attacheCount");

						// The count is shown directly, e.g. attacheCount 3 becomes "3张照片".
						mTakePic.setText(picCount + "张照片");

						// 判断账户是否为空
						if (!npShop.isNull("defaultAccount")) {
						}

						// 将店铺名称存到数据库
						saveShopToDB(shopTitle);

						mShopMessage.setShopId(id);
						mShopMessage.setContent(shopContent);
						mShopMessage.setTitle(shopTitle);
						mShopMessage.setRegionName(shopLocation);

						mName.setText(shopTitle);
						// Only a non-empty value replaces the text with "已设置"; an empty value
						// leaves the text the layout gave this row.
						if (!TextUtils.isEmpty(shopContent)) {
							mContent.setText("已设置");
						}
						if (!TextUtils.isEmpty(shopDizhi)) {
							mLocation.setText(shopDizhi);
						}
						// isNull is true both when the key is absent and when it holds JSON null,
						// so either case leaves the account text as it was.
						if (!npShop.isNull("defaultAccount")) {
							mAccount.setText("已设置");
						}
					}
					pd.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching here rather than in onCreate picks up edits made in the screens started from
		// onClick.
		getDataFromNet();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_setting, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent per click keeps extras from one row out of another row's launch.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.shop_setting_head_back_image:
		case R.id.shop_setting_head_back_text:
			finish();
			break;

		case R.id.shop_setting_name_layout:
		case R.id.shop_setting_name_text1:
		case R.id.shop_setting_name_text2:

			intent.setClass(this, UserNameActivity.class);
			intent.putExtra("flag", "shop");
			// The editor is shared with user-name editing, so the "shop" flag tells it which
			// record it is changing.
			intent.putExtra("name", mShopMessage.getTitle());
			intent.putExtra("id", mShopMessage.getShopId());
			startActivity(intent);
			break;

		case R.id.shop_setting_content_layout:
		case R.id.shop_setting_content_text1:
		case R.id.shop_setting_content_text2:
			intent.setClass(this, ShopContentActivity.class);
			intent.putExtra("content", mShopMessage.getContent());
			intent.putExtra("id", mShopMessage.getShopId());
			startActivity(intent);

			break;
		case R.id.shop_setting_takepic_layout:
		case R.id.shop_setting_takepic_text1:
		case R.id.shop_setting_takepic_text2:
			intent.setClass(this, ShopPicActivity.class);
			intent.putExtra("id", mShopMessage.getShopId());
			startActivity(intent);

			break;
		case R.id.shop_setting_account_layout:
		case R.id.shop_setting_account_text1:
		case R.id.shop_setting_account_text2:
			intent.setClass(this, ShopAccountActivity.class);
			intent.putExtra("id", mShopMessage
					.getShopId());
			startActivity(intent);

			break;
		case R.id.shop_setting_location_layout:
		case R.id.shop_setting_location_text1:
		case R.id.shop_setting_location_text2:
			intent.setClass(this, ProductLocationActivity.class);
			// When the location row still shows the placeholder "未设置", an empty title is sent, so
			// the map screen never receives the placeholder as an address.
			if (mLocation.getText().toString().equals("未设置")) {
				intent.putExtra("title", "");
			} else {
				intent.putExtra("title", mLocation.getText().toString());
			}
			intent.putExtra("id", mShopMessage.getShopId());
			// Started for a result with request code 100, unlike the other rows, which use plain
			// startActivity.
			startActivityForResult(intent, 100);

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String position = data.getStringExtra("position");
		}

	}

	/**
	 * Copies the fetched shop title into the locally stored user record.
	 */
	private void saveShopToDB(String shopTitle) {

		DbUtils dbUtils = AllDBUtiltools.getDbUtils(ShopSettingActivity.this);
		UserMessage messageFromDBUtils = AllDBUtiltools.getMessageFromDBUtils(ShopSettingActivity.this);
		messageFromDBUtils.setShopName(shopTitle);
		try {
			// Updates only the shopName column of the row with id 1, leaving the record's other
			// columns untouched; a database failure is only printed.
			dbUtils.update(messageFromDBUtils, WhereBuilder.b("id", "=", 1), "shopName");
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
}
