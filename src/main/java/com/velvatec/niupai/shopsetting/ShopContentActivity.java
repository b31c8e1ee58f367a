/*
 * Edits a shop's description. The intent supplies the shop record id and the current text, which
 * prefills the edit box. The confirm button posts yhId, id and the new text to the shop-update
 * endpoint and closes the screen once the request succeeds.
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.velvatec.niupai.R;
import com.velvatec.niupai.tools.AllDBUtiltools;

public class ShopContentActivity extends Activity implements OnClickListener {
	private EditText mContent;
	/**
	 * Shop record id from the intent, sent unchanged as "id" in the update.
	 */
	private String id;
	private String content;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_content);
		getActionBar().hide();
		findViewById(R.id.shop_content_head_back_image)
				.setOnClickListener(this);
		findViewById(R.id.shop_content_head_back_text)
				.setOnClickListener(this);
		findViewById(R.id.shop_content_ok).setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.shop_content_edit);
		Intent mIntent = getIntent();
		id = mIntent.getStringExtra("id");
		content = mIntent.getStringExtra("content");
		// Without a "content" extra the box keeps whatever text the layout gives it.
		if (content != null) {
			mContent.setText(content);
		}
		mHttpUtils = new HttpUtils();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_content, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_content_head_back_image:
		case R.id.shop_content_head_back_text:
			this.finish();
			break;
		case R.id.shop_content_ok:
			int length = mContent.getText().toString().length();
			// At most 180 characters, counted by String.length: 180 is sent, while 181 shows the
			// limit toast and sends nothing.
			if (length >= 181) {
				Toast.makeText(this, "字数限制180个字", Toast.LENGTH_SHORT).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			params.addBodyParameter("id", id);
			params.addBodyParameter("content", mContent.getText().toString());
			mHttpUtils.send(HttpMethod.POST,
					"https://app.shop-service.example/np/restf/np-shop-update", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a network failure the screen stays open with the typed text kept,
							// so the user can tap confirm again.
							Toast.makeText(ShopContentActivity.this, "保存失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("aaa", responseInfo.result);
							// Closes on any HTTP success without checking the response body.
							finish();
						}
					});
			break;
		default:
			break;
		}

	}

}
