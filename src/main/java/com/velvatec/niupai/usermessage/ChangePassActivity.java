/*
 * Screen that changes the user's password: the confirm button reads the old password and the new
 * one typed twice, checks them locally, then POSTs the stored user id with both passwords and
 * reports the server's answer in a toast. The three EditText fields are bound in onCreate and read
 * on each confirm click. The request callback shows a progress dialog from the start of the
 * request until a failure or a parsed reply. The screen closes itself only when the server answers
 * "1".
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.app.ProgressDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @位置： 用户界面--》用户设置--》安全设置--》更改密码
 * @功能： 进行更改用户密码
 * @由谁开启的： 个人用户--》安全设置
 * @完成情况: 完成--
 */
public class ChangePassActivity extends Activity implements View.OnClickListener {
	/**
	 * Bound in onCreate and read in onClick, so no click may be handled before onCreate has run.
	 */
	private EditText mOld;
	private EditText mNew1;
	private EditText mNew2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		getActionBar().hide();
		findViewById(R.id.change_pass_back_text).setOnClickListener(this);
		findViewById(R.id.change_pass_back_button).setOnClickListener(this);
		findViewById(R.id.change_pass_ensure_button).setOnClickListener(this);

		// These lookups need setContentView to have run first, or findViewById returns no fields
		// from this layout.
		mOld = (EditText) findViewById(R.id.change_pass_old_password);
		mNew1 = (EditText) findViewById(R.id.change_pass_password1);
		mNew2 = (EditText) findViewById(R.id.change_pass_password2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_pass, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pass_back_button:
			finish();
			break;
		case R.id.change_pass_back_text: // 返回上一界面
			finish();
			break;
		case R.id.change_pass_ensure_button:
			String old = mOld.getText().toString();
			String new1 = mNew1.getText().toString();
			String new2 = mNew2.getText().toString();
			// Checks run in order, and the first failure shows its toast and breaks out of the
			// switch before any request is sent. Example: old "a", new1 "b", new2 "c" passes the
			// first two checks and stops on the mismatch.
			if (TextUtils.isEmpty(old)) {
				Toast.makeText(ChangePassActivity.this, "输入原密码", Toast.LENGTH_SHORT).show();
				break;
			} else if (TextUtils.isEmpty(new1)) {
				Toast.makeText(ChangePassActivity.this, "输入新密码", Toast.LENGTH_SHORT).show();
				break;
			} else if (!new1.equals(new2)) {
				Toast.makeText(ChangePassActivity.this, "输入两次密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The server receives the form fields "yhId", "mm" (old password) and "newmm" (new
			// password), with the user id read from the local database.
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			params.addBodyParameter("mm", old);
			params.addBodyParameter("newmm", new1);

			mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop-api.example/np/restf/np-user-updateMM", params, new RequestCallBack<String>() {
				// Created in onStart, then cancelled by both onFailure and onSuccess.
				private ProgressDialog pd;

				@Override
				public void onStart() {
					super.onStart();
					pd = new ProgressDialog(ChangePassActivity.this);
					pd.setMessage("请等待...");
					pd.show();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(ChangePassActivity.this, "更改失败！", Toast.LENGTH_SHORT).show();
					pd.cancel();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					Log.i("aaa", json);
					try {
						// The reply must be a JSON array whose first object holds a "result"
						// string. For example, [{"result":"-1"}] shows the wrong-old-password
						// toast. A value other than "1", "2" or "-1" shows no toast, but the
						// dialog is still cancelled.
						JSONArray json1 = new JSONArray(json);
						JSONObject json2 = json1.getJSONObject(0);
						String result = json2.getString("result");
						if (result.equals("1")) {
							Toast.makeText(ChangePassActivity.this, "更改密码成功！", Toast.LENGTH_SHORT).show();
							ChangePassActivity.this.finish();
						} else if (result.equals("2")) {
							Toast.makeText(ChangePassActivity.this, "更改失败！", Toast.LENGTH_SHORT).show();
						} else if (result.equals("-1")) {
							Toast.makeText(ChangePassActivity.this, "原始密码错误！", Toast.LENGTH_SHORT).show();
						}
						pd.cancel();

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			});
			break;
		default:
			break;
		}

	}

}
