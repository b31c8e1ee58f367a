/*
 * Edits a product's self-pickup address and then hands off to the map picker. The "title" and "id"
 * extras fill the text field and identify the record on the server. Confirming a non-empty text
 * posts it as ztdz; on success the local ProductMessage row is updated and the same incoming
 * intent is reused to start BaiDuMapActivity with request code 100. Whatever that activity
 * returns, onActivityResult adds the edited text as "position" and finishes with RESULT_OK.
 */
package com.velvatec.niupai.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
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

public class ProductLocationActivity extends Activity implements
		View.OnClickListener {

	private EditText mEditText;
	private Intent intent;
	private String id;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_location);
		getActionBar().hide();
		findViewById(R.id.location_name_head_back_button).setOnClickListener(
				this);
		findViewById(R.id.location_name_head_back_layout).setOnClickListener(
				this);
		findViewById(R.id.location_name_positive_button).setOnClickListener(
				this);

		mEditText = (EditText) findViewById(R.id.location_name_editText);
		intent = getIntent();
		String title = intent.getStringExtra("title");
		id = intent.getStringExtra("id");
		mEditText.setText(title);
		// The "title" extra must be present, since its length is read here; the cursor is placed
		// after the last character.
		mEditText.setSelection(title.length());

		mHttpUtils = new HttpUtils();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_location, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_name_head_back_layout:
		case R.id.location_name_head_back_button:
			finish();
			break;
		case R.id.location_name_positive_button:
			// Final so the callback stores exactly the text that was sent, even if the field is
			// edited while the request runs.
			final String title = mEditText.getText().toString();
			if (!TextUtils.isEmpty(title)) {

				RequestParams params = new RequestParams();
				params.addBodyParameter("ztdz", title);
				params.addBodyParameter("id", id);

				mHttpUtils.send(HttpRequest.HttpMethod.POST,
						"http://app.shop.example/np/restf/np-shop-update",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								
								//更新数据库
								DbUtils mDbUtils = AllDBUtiltools.getDbUtils(ProductLocationActivity.this);
								// A fresh object carries only addressSelf, and the update writes
								// just that column on the row with id 1, so the other stored
								// fields keep their values.
								ProductMessage prodMessage = new ProductMessage();
								prodMessage.setAddressSelf(title);
								
									try {
										mDbUtils.update(prodMessage, WhereBuilder.b("id", "=", 1), "addressSelf");
									} catch (DbException e) {
										e.printStackTrace();
									}
								
								// Reusing the received intent keeps its extras, including id,
								// while title is overwritten with the current text.
								intent.setClass(ProductLocationActivity.this,
										BaiDuMapActivity.class);
								intent.putExtra("title", mEditText.getText().toString());
								startActivityForResult(intent, 100);
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(ProductLocationActivity.this, "自提地址修改失败!", Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				Toast.makeText(this, "请输入自提地址!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so backing out of the map still returns
		// RESULT_OK with "position" set.
		super.onActivityResult(requestCode, resultCode, data);

		intent.putExtra("position", mEditText.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
