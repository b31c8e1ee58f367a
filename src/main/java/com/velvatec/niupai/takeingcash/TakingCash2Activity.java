/*
 * Collects a withdrawal amount and submits it against the user's default payout account. On create
 * it reads the withdrawable amount passed as "num", then asynchronously fetches shop data whose
 * defaultAccount fills the account fields and sets hasAccount. The submit button checks hasAccount
 * first, then that the input parses, then that num is nonzero and the amount does not exceed num.
 * Only after all of these does it post the withdrawal, and it closes the screen on success.
 */
package com.velvatec.niupai.takeingcash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

public class TakingCash2Activity extends Activity implements View.OnClickListener {

	/**
	 * Withdrawable amount from the previous screen, or -1 when the extra is absent.
	 */
	private double num;
	private EditText mEditView;
	private HttpUtils mHttpUtils;
	/**
	 * Parsed input amount, used only for the limit check.
	 */
	private double price;
	/**
	 * The account fields are filled from defaultAccount by getDataFromNet and sent with the
	 * withdrawal; they stay null until that response arrives.
	 */
	private String accountName;
	private String accountTypeId;
	private String bankId;
	private String accountNo;
	private TextView mTextView;
	/**
	 * Set only by the shop-list response. It stays false if that request fails, if "result" is not
	 * "1", or if parsing throws before defaultAccount is reached, and while false it blocks
	 * submission.
	 */
	private boolean hasAccount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taking_cash2);
		getActionBar().hide();
		findViewById(R.id.takeing_cach2_back_image).setOnClickListener(this);
		findViewById(R.id.takeing_cach2_back_text).setOnClickListener(this);
		findViewById(R.id.takeing_cach2_callPhone).setOnClickListener(this);
		findViewById(R.id.taking_cash2_button).setOnClickListener(this);
		mTextView = (TextView) findViewById(R.id.taking_cash2_text);

		mEditView = (EditText) findViewById(R.id.taking_cash2_edit);

		mHttpUtils = new HttpUtils();
		num = getIntent().getDoubleExtra("num", -1);

		price = 0;

		// The request is asynchronous, so a click before it returns still sees hasAccount as
		// false.
		getDataFromNet();

		// The hint appears only when the amount was actually passed in.
		if (num != -1) {
			mEditView.setHint("可提现金额为" + num);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.taking_cash2, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takeing_cach2_back_image:
		case R.id.takeing_cach2_back_text:
			finish();
			break;

		case R.id.takeing_cach2_callPhone:
			Intent intent = new Intent();
			// ACTION_CALL dials immediately rather than opening the dialer, and it needs the
			// CALL_PHONE permission.
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;

		case R.id.taking_cash2_button:

			// The account check runs first, so no input validation happens while there is no
			// account.
			if(!hasAccount){
				Toast.makeText(this, "您还没有设置默认账户，请去店铺设置收款账户！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			
			
			String str = mEditView.getText().toString();

			Log.i("aaa", (str == null) + "");
			Log.i("aaa", (str == "") + "");
			Log.i("aaa", str.equals("") + "");
			Log.i("aaa", str.equals(null) + "");

			// Empty input goes to the else toast. Non-numeric input such as "abc" throws
			// NumberFormatException and shows the same toast.
			if (!str.equals("")) {
				// 判断
				try {
					price = Double.parseDouble(str);
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Checks run in order: a num of 0 refuses any amount. Otherwise, with num 50, an
				// input of 60 gives price 60 > 50 and is refused, while 50 passes.
				if (num == 0) {
					Toast toast = Toast.makeText(this, "没有可提取额度！",
							Toast.LENGTH_SHORT);
					// 居中显示！
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (price > num) {
					Toast toast = Toast.makeText(this, "没有这么多钱可提！",
							Toast.LENGTH_SHORT);
					// 居中显示！
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					// 上传到服务器
					RequestParams params = new RequestParams();
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
					// Sends the text exactly as typed, e.g. "12.50", not the parsed price.
					params.addBodyParameter("money", mEditView.getText()
							.toString());
					params.addBodyParameter("state", "1");
					params.addBodyParameter("accountTypeId", accountTypeId);
					params.addBodyParameter("bankId", bankId);
					params.addBodyParameter("accountNo", accountNo);
					params.addBodyParameter("accountName", accountName);
					// num is appended as a double string, so 50 is sent as "50.0".
					params.addBodyParameter("totalMoney", num + "");

					mHttpUtils.send(HttpRequest.HttpMethod.POST,
							"https://app.market.example/np/restf/np-withdraw-add",
							params, new RequestCallBack<String>() {
								private ProgressDialog pd;

								@Override
								public void onStart() {
									super.onStart();
									pd = new ProgressDialog(
											TakingCash2Activity.this);
									pd.setMessage("loading...");
									pd.show();

								}

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									// On failure the screen stays open, so the user can try again.
									pd.dismiss();
									Toast.makeText(TakingCash2Activity.this,
											"申请提现失败！", Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									Log.i("aaa", responseInfo.result);
									Toast.makeText(TakingCash2Activity.this,
											"申请提现成功！", Toast.LENGTH_SHORT)
											.show();

									pd.dismiss();

									// The dialog is dismissed before finish, and the screen closes
									// only after a successful response.
									finish();
								}
							});
				}
			} else {
				Toast.makeText(this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 获取默认账户
	 */
	private void getDataFromNet() {
		// Expects a JSON array whose first object has a "result" string; the npShop object is
		// parsed only when that string is "1".
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.market.example/np/restf/np-shop-list", mParams,
				new RequestCallBack<String>() {

					// Failure leaves hasAccount false and mTextView unchanged.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);

						String json = responseInfo.result;

						try {
							JSONObject jsonObject1 = new JSONArray(json)
									.getJSONObject(0);
							String key = jsonObject1.getString("result");
							if (key.equals("1")) {
								// 解析JSON
								// npshop数据格式
								JSONObject jsonObject2 = jsonObject1
										.getJSONObject("npShop");
								// id, content, title, regionName and shopAttacheFiles must all be
								// present. Otherwise getString or getJSONArray throws
								// JSONException, and the catch leaves hasAccount false because
								// defaultAccount is never read.
								String id = jsonObject2.getString("id");
								String content = jsonObject2
										.getString("content");
								String title = jsonObject2.getString("title");
								String regionName = jsonObject2
										.getString("regionName");
								JSONArray jsonArray = jsonObject2
										.getJSONArray("shopAttacheFiles");

								// isNull returns true both for a missing key and for an explicit
								// JSON null.
								if (jsonObject2.isNull("defaultAccount")) {
									mTextView.setText("您还没有设置默认账户，请去店铺设置收款账户！");
									hasAccount = false;
								} else {
									
									hasAccount = true;

									JSONObject jsonObject3 = jsonObject2
											.getJSONObject("defaultAccount");

									accountNo = jsonObject3
											.getString("accountNo");
									accountTypeId = jsonObject3
											.getString("accountTypeId");
									bankId = jsonObject3.getString("bankId");
									accountName = jsonObject3
											.getString("accountName");
									
									// Shows the account number that the withdrawal will be sent
									// to.
									mTextView.setText("提到账户" + accountNo);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
