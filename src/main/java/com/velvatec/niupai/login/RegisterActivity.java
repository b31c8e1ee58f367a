/*
 * Drives a phone-number registration screen: the send-code button posts the number to a validation
 * endpoint and, only if that answers result "1", posts it again to a code-sending endpoint; the
 * register button checks the passwords locally and then posts number, code and password. Every
 * response is read as a JSON array of objects whose "result" string picks a toast, a dialog, a
 * field reset or, on success, a local save of the user and a jump to the main screen. While the
 * activity is started, an SMS receiver copies a fixed four-character slice of each incoming
 * message into the code field. Request parameters and the submitted strings live in fields shared
 * by the click handler and the network callbacks.
 */
package com.velvatec.niupai.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Created once in onCreate and used by all three requests, so no click can send anything
	 * before onCreate has run.
	 */
	private HttpUtils mHttpUtils;
	/**
	 * Rebuilt by clickSendSns and by sendRegisteMessage; sendSns builds nothing and sends whatever
	 * clickSendSns left here, which is the single "phone" parameter.
	 */
	private RequestParams mRequestParams;
	private DbUtils mdbDbUtils;
	/**
	 * Copied from the input fields when the register button is pressed and read again in the
	 * response handler to build the stored user, so they hold the values at submit time, not later
	 * edits.
	 */
	private String mRegisterPhoneNumbString,
			mRegisterYanZhengMaString, mEnsurePasswordString;
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	private EditText mRegisterPhoneNumber, mRegisterYanZhengMa, mNewPassword,
			mEnsurePassword;

	/**
	 * System broadcast action for incoming SMS, used as the receiver's filter in onStart.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	protected static final String TAG = "Registe";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getActionBar().hide();
		findViewById(R.id.register_head_imageButton).setOnClickListener(this);
		findViewById(R.id.register_activity_send_yanzhengma)
				.setOnClickListener(this);
		findViewById(R.id.register_activity_loginButton)
				.setOnClickListener(this);
		mRegisterPhoneNumber = (EditText) findViewById(R.id.register_activity_phoneNumb);
		mRegisterYanZhengMa = (EditText) findViewById(R.id.register_activity_yanzhengma);
		mNewPassword = (EditText) findViewById(R.id.register_activity_new_password);
		mEnsurePassword = (EditText) findViewById(R.id.register_activity_ensure_password);
		mHttpUtils = new HttpUtils();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_head_imageButton: // 后退
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register_activity_send_yanzhengma: // 发送验证码
			clickSendSns();
			break;
		case R.id.register_activity_loginButton: // 注册按钮
			mRegisterPhoneNumbString = mRegisterPhoneNumber.getText()
					.toString();
			mRegisterYanZhengMaString = mRegisterYanZhengMa.getText()
					.toString();
			String newPassword = mNewPassword.getText().toString();
			mEnsurePasswordString = mEnsurePassword.getText().toString();
			// Length is checked before the match: "12345" typed twice fails on length, while
			// "123456" against "123457" passes length and fails the match. A request is sent only
			// when both checks pass; phone number and code are not checked here.
			if (newPassword.length() >= 6) {
				if (newPassword.equals(mEnsurePasswordString)) {
					sendRegisteMessage();
				} else {
					Toast.makeText(this, "两次密码不一样，请重新输入！", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				Toast.makeText(this, "密码长度不能少于6个字符！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送注册信息
	 */
	private void sendRegisteMessage() {
		mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("yhDm", mRegisterPhoneNumbString);
		mRequestParams.addBodyParameter("code", mRegisterYanZhengMaString);
		// The confirmation entry goes out as the password; it equals the new password here because
		// onClick calls this method only after equals succeeds.
		mRequestParams.addBodyParameter("mm", mEnsurePasswordString);

		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/np/restf/np-user-regist", mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						String responseResult = response.result;
						toParseRegisteJson(responseResult);

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * 解析注册数据
	 * 
	 * @param responseResult
	 */
	private void toParseRegisteJson(String responseResult) {

		UserMessage userMessage;
		try {
			// Each array element is handled in turn, so two objects in the response produce two
			// reactions. A body that is not an array, or an element without "result", throws
			// JSONException, which is caught below with nothing shown.
			JSONArray jsonArray = new JSONArray(responseResult);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String result = jsonObject.getString("result");
				// Result codes of the registration endpoint: "1" registered, "2" number already
				// taken, "3" wrong code, "0" failed; any other value is ignored.
				if (result.equals("1")) {
					Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
					// 存到数据库，并跳到主界面
					JSONObject jsonUser = jsonObject.getJSONObject("user");
					String yhId = jsonUser.getString("yhId");

					userMessage = new UserMessage();
					userMessage.setYhId(yhId);
					userMessage.setYhDm(mRegisterPhoneNumbString);
					userMessage.setMm(mEnsurePasswordString);

					// The row with id 1 gets the new yhId, number and password only while
					// mdbDbUtils is still null, that is, on the first success in this activity
					// instance; the jump to MainActivity happens either way.
					if (mdbDbUtils == null) {
						mdbDbUtils = DbUtils.create(this, "User.db");
						AllDBUtiltools.getMessageFromDBUtils(this);// 没有用户行时先建第一行：各处都读第一行
						mdbDbUtils.update(userMessage, WhereBuilder.b("id", "=", 1), "yhId", "yhDm", "mm");
					}

					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();

				} else if (result.equals("2")) {

					showExistUserAlertDialog();

					Toast.makeText(this, "该手机号已经注册!", Toast.LENGTH_SHORT)
							.show();
				} else if (result.equals("3")) {
					Toast.makeText(this, "验证码错误!", Toast.LENGTH_SHORT)
							.show();
					// Clears the code and both password fields but keeps the phone number, so a
					// new code can be requested for it straight away.
					initData();
				} else if (result.equals("0")) {
					Toast.makeText(this, "注册失败!", Toast.LENGTH_SHORT)
							.show();

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void initData(){
		mRegisterYanZhengMa.setText("");
		mNewPassword.setText("");
		mEnsurePassword.setText("");
	}

	/**
	 * 检查手机号是否已注册，未注册则发送验证码
	 */
	private void clickSendSns() {
		final String registerPhoneNumb = mRegisterPhoneNumber.getText()
				.toString();
		mRequestParams = new RequestParams();
		// Only the length is checked: any 11 characters pass, while a 10-digit entry is rejected
		// with the toast below and no request.
		if (registerPhoneNumb.length() == 11) {

			mRequestParams.addBodyParameter("phone", registerPhoneNumb);

			mHttpUtils.send(HttpRequest.HttpMethod.POST,
					"https://app.shop.example/np/restf/np-user-validate", mRequestParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							String responseInfo = response.result;
							try {
								JSONArray jsonArray = new JSONArray(
										responseInfo);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String result = jsonObject
											.getString("result");
									// Result "1" from the validation endpoint means the number is
									// free and triggers the code request; every other value is
									// treated as already registered.
									if (result.equals("1")) {
										sendSns();
									} else {
										Toast.makeText(RegisterActivity.this,
												"该号码已经注册过！", Toast.LENGTH_SHORT)
												.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});

		} else {
			Toast.makeText(this, "输入的手机号有误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendSns() {
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/np/restf/np-user-sns", mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						Log.i(TAG, response.result + "-------------");
						String responseResult = response.result;
						try {
							JSONArray jsonArray = new JSONArray(responseResult);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String result = jsonObject.getString("result");
								if (result.equals("1")) {
									
									// Success only shows a dialog; the code itself arrives by SMS
									// and is filled in by the receiver set up in onStart, or typed
									// by hand.
									showYanZhengMaAlertDialog();
								} else {

									Toast.makeText(RegisterActivity.this,
											"验证码发送失败，请重新发送！", Toast.LENGTH_SHORT)
											.show();
									
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}
	private void showYanZhengMaAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("提示");
		alertDialog.setMessage("验证码发送成功，请耐心等待...");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertDialog.show();
	}
	
	private void showExistUserAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("提示");
		alertDialog.setMessage("该手机号已经注册!");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertDialog.show();
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Integer.MAX_VALUE puts this receiver at the highest priority for the ordered SMS
		// broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

					@Override
					public void onReceived(String message) {
						// 从短信中截取验证码，过短的短信忽略
						if (message.length() < 14) {
							return;
						}
						// Takes the characters at indices 10 to 13: a 14-character message yields
						// its last four, a 20-character one yields its 11th to 14th and the rest
						// is dropped. The length check above is what keeps substring from throwing
						// StringIndexOutOfBoundsException.
						String smsCode = message.substring(10, 14);
						mRegisterYanZhengMa.setText(smsCode);
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onStart.
		unregisterReceiver(mSMSBroadcastReceiver);
	}
}
