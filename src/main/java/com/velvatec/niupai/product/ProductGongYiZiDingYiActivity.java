/*
 * Lets the user type a custom name and posts it to the server with the user id from local storage,
 * closing the screen once the response succeeds. Empty input is rejected with a toast and nothing
 * is sent, while the two back views finish without sending.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.tools.AllDBUtiltools;

public class ProductGongYiZiDingYiActivity extends Activity implements
		View.OnClickListener {

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_gong_yi_zi_ding_yi);
		getActionBar().hide();

		findViewById(R.id.product_gongyi_zidingyi_back_image)
				.setOnClickListener(this);
		findViewById(R.id.product_gongyi_zidingyi_back_text)
				.setOnClickListener(this);
		findViewById(R.id.product_gongyi_zidingyi_positive_button)
				.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.product_gongyi_zidingyi_editText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_gong_yi_zi_ding_yi, menu);
		return true;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_gongyi_zidingyi_back_image:
		case R.id.product_gongyi_zidingyi_back_text:
			finish();
			break;
		case R.id.product_gongyi_zidingyi_positive_button:
			// The raw text is checked without trimming, so input made only of spaces is still
			// sent.
			if (!TextUtils.isEmpty(mEditText.getText().toString())) {
				// A new HttpUtils is created per press, so pressing again before the reply arrives
				// sends another request.
				HttpUtils mHttpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("name", mEditText.getText().toString());
				params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
				mHttpUtils.send(HttpRequest.HttpMethod.POST,
						"http://app.shop.example/np/restf/np-zjhj-add", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("aaa", arg0.result);
								finish();
							}
						});
			} else {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}
}
