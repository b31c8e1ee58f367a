/*
 * Edits a product's price, gybz text and gg value. The screen is prefilled from the local
 * ProductMessage when a gg value is already stored. The gg value comes back from
 * ProductJiLiangListActivity under request code JILIANG. The next button posts the three values to
 * the server, then writes the same three columns to local row 1. It then opens
 * ProductReviseActivity when tag is 100, or AddProductFiveActivity otherwise.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

public class AddProductFourActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request code used when starting ProductJiLiangListActivity, and matched again in
	 * onActivityResult.
	 */
	private static final int JILIANG = 10;
	private EditText mPrice;
	private EditText mGGBZ;
	private TextView mJiliang;
	private TextView mDanWei;
	private TextView mDanWei2;
	private int mTag;
	private HttpUtils mHttpUtils;
	private DbUtils mDbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_productfour);
		getActionBar().hide();
		findViewById(R.id.product_add_head_back_button_four).setOnClickListener(this);
		findViewById(R.id.product_add_head_back_text_four).setOnClickListener(this);
		findViewById(R.id.product_add_four_next_button).setOnClickListener(this);
		mPrice = (EditText) findViewById(R.id.product_four_price);
		mGGBZ = (EditText) findViewById(R.id.product_four_ggbz);
		mJiliang = (TextView) findViewById(R.id.product_four_jiliang);
		mDanWei = (TextView) findViewById(R.id.product_four_danwei);
		mDanWei2 = (TextView) findViewById(R.id.product_four_danwei2);
		mJiliang.setOnClickListener(this);

		mHttpUtils = new HttpUtils();
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		mTag = getIntent().getIntExtra("tag", -1);
		Log.i("aaa", mTag + "=tag-----");
		Button mButton = (Button) findViewById(R.id.product_add_four_next_button);
		// Only tag 100 relabels the button. The success path also branches on the same value.
		if(mTag == 100){
			mButton.setText("保存");
		}
		ProductMessage productMessage = AllDBUtiltools
				.getProductMessageFromDBUtils(this);
		mDanWei.setText(productMessage.getDw());
		mDanWei2.setText(productMessage.getDw());
		
		// Prefill happens only when gg is stored and non-empty. The price is shown by
		// concatenation, so a stored 12.5 appears as "12.5".
		if(!TextUtils.isEmpty(productMessage.getGg())){
			mPrice.setText(productMessage.getJg() + "");
			mGGBZ.setText(productMessage.getGybz());
			mJiliang.setText(productMessage.getGg());
			mJiliang.setTextColor(getResources().getColor(R.color.black_three));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_productfour, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		String price;
		String gybz;
		String guige;
		switch (v.getId()) {
		case R.id.product_four_jiliang:
			intent.setClass(AddProductFourActivity.this,
					ProductJiLiangListActivity.class);
			// Passes tag 140 to the list screen. The meaning of that value lies with
			// ProductJiLiangListActivity.
			intent.putExtra("tag", 140);
			startActivityForResult(intent, JILIANG);
			break;
		case R.id.product_add_head_back_button_four:
		case R.id.product_add_head_back_text_four:
			finish();
			break;
		case R.id.product_add_four_next_button:
			price = mPrice.getText().toString();
			gybz = mGGBZ.getText().toString();
			guige = mJiliang.getText().toString();
			// An empty price or gybz returns silently, with no toast shown.
			if (TextUtils.isEmpty(price) || TextUtils.isEmpty(gybz)) {
				return;
			}
			try {
				// The parse only validates the input. "abc" aborts the save, while "1e3" passes
				// and the original text is still what gets sent.
				Double.parseDouble(price);
			} catch (NumberFormatException e) {
				return;
			}

			RequestParams params = new RequestParams();
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			// The product id from the local DB is sent under the key "id" here, whereas
			// AddProductFiveActivity sends it as "goodsId".
			params.addBodyParameter("id", AllDBUtiltools.getCpIdByDb());
			params.addBodyParameter("jg", price);
			params.addBodyParameter("gybz", gybz);
			params.addBodyParameter("gg", guige);

			mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/np/restf/np-person-goods-update",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(AddProductFourActivity.this, "保存失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							ProductMessage productMessage = AllDBUtiltools
									.getProductMessageFromDBUtils(AddProductFourActivity.this);
							productMessage.setJg(Double
									.parseDouble(price));
							// gybz and gg are read from the widgets again when the response
							// arrives, while the server received the values captured at click
							// time.
							productMessage.setGybz(mGGBZ.getText().toString());
							productMessage
									.setGg(mJiliang.getText().toString());
							try {
								// Writes only the jg, gybz and gg columns of local row 1. A
								// DbException is printed and navigation still proceeds.
								mDbUtils.update(productMessage, WhereBuilder
										.b("id", "=", 1), "jg", "gybz", "gg");
								Log.i("aaa","=======baocunchenggong=====");
							} catch (DbException e) {
								e.printStackTrace();
							}

							if (mTag == 100) {
								startActivity(new Intent(
										AddProductFourActivity.this,
										ProductReviseActivity.class));
								finish();
							} else {
								// The reused intent has no "tag" extra, so AddProductFiveActivity
								// reads -1, skips its initial fetch and always saves through the
								// add URL.
								intent.setClass(AddProductFourActivity.this,
										AddProductFiveActivity.class);
								startActivity(intent);
							}
						}
					});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case JILIANG:
			// no result when the list was left without choosing
			if (data == null) {
				break;
			}
			// The chosen name replaces the placeholder text and takes the same dark color that
			// prefilled values get in onCreate.
			String name = data.getStringExtra("name");
			mJiliang.setText(name);
			mJiliang.setTextColor(getResources()
					.getColor(R.color.black_three));
			break;
		}
	}

}
