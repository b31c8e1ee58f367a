/*
 * Shows a user's total input funds and withdrawable cash, and leads on to a withdrawal form. Each
 * time the screen resumes, cash is reset to zero and a POST with the stored yhId fetches both
 * figures. The success callback fills the two text views and adds a RingView whose angle comes
 * from the cash-to-total ratio. The withdraw button passes the current cash to TakingCash2Activity
 * as the "num" extra, so a failed or unfinished fetch sends 0.
 */
package com.velvatec.niupai.takeingcash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.CalculationTools;
import com.velvatec.niupai.view.RingView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 * 
 */
public class TakingCachActivity extends Activity implements View.OnClickListener {

	private HttpUtils mHttpUtils;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	/**
	 * Latest withdrawable amount from the server, forwarded to the next screen when the button is
	 * pressed.
	 */
	private double cash = 0;
	private LinearLayout.LayoutParams params1;
	private RingView ringView;
	/**
	 * Container that receives a RingView after each successful fetch.
	 */
	private FrameLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeing_cach);
		 // 隐藏标题栏
		getActionBar().hide();
		//设置点击事件
		findViewById(R.id.taking_cach_back_image).setOnClickListener(this);
		findViewById(R.id.taking_cach_back_text).setOnClickListener(this);
		findViewById(R.id.taking_cash_button).setOnClickListener(this);
		//文本控件
		mText1 = (TextView) findViewById(R.id.taking_cash_text1);
		mText2 = (TextView) findViewById(R.id.taking_cash_text2);
		mText3 = (TextView) findViewById(R.id.taking_cash_text3);
		// 通过Xutils网络请求
		mHttpUtils = new HttpUtils();
		layout = (FrameLayout) findViewById(R.id.taking_cach_layout);
		params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset before every fetch so a request that fails, or a click made before the response
		// arrives, forwards 0 and the next screen reports that nothing can be withdrawn.
		cash = 0;
		getAccountCount();
	}

	/**
	 * Posts the yhId read through AllDBUtiltools, then updates both amount texts, the ring and the
	 * cash field on success. A ProgressDialog stays up from onStart until either callback ends.
	 */
	private void getAccountCount() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		Log.i("aaa", "https://app.market.example/np/restf/np-account-count");
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.market.example/np/restf/np-account-count", params,
				new RequestCallBack<String>() {

					// Created in onStart and dismissed on each outcome path below.
					private ProgressDialog pd;

					@SuppressWarnings("deprecation")
					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(TakingCachActivity.this);
						pd.setMessage("loading...");
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", "lose22222=" + arg1);
						// Only mText1 is changed on failure, so mText2 keeps whatever it showed
						// before.
						mText1.setText("还没有总输入!");
						pd.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", "总额=" + responseInfo.result);

						String json = responseInfo.result;
						// 解析JSON 格式数据
						try {
							// The body must be a JSON array whose first object holds numeric
							// "total" and "cash". If either is missing, getDouble throws
							// JSONException, which skips the UI updates but still dismisses the
							// dialog.
							JSONObject jsonObject = new JSONArray(json)
									.getJSONObject(0);

							// 总输入资金
							double total = CalculationTools.add(
									jsonObject.getDouble("total"), 0);

							// 可提现资金
							cash = CalculationTools.add(
									jsonObject.getDouble("cash"), 0);

							// 设置资金
							mText1.setText("￥" + total);
							// The doubles are concatenated directly, so 12.5 shows as ￥12.5 and
							// 100 shows as ￥100.0.
							mText2.setText("￥" + cash);

							// 设置自定义圆环角度
							ringView = new RingView(TakingCachActivity.this);
							try {
								// Only a positive cash sets an angle; with cash 0 the ring is
								// added at its starting angle. For cash 30 and total 120 the
								// argument is CalculationTools.div(30, 120, 2).
								if (cash > 0) {
									ringView.setAngle(CalculationTools.div(
											cash, total, 2));
								}
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
							layout.addView(ringView, params1);

							pd.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							pd.dismiss();
						}
					}
				});
	}

	/**
	 * 可提现金额
	 */
	private void getAccountCash() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		Log.i("aaa", "https://app.market.example/np/restf/np-account-cash");
		// On success the body is only logged; on failure a message is written into mText2.
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.market.example/np/restf/np-account-cash", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mText2.setText("还没有可提现额度!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", "提现总额=" + responseInfo.result);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.takeing_cach, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls share one case and close the screen.
		case R.id.taking_cach_back_image:
		case R.id.taking_cach_back_text:
			finish();
			break;

		case R.id.taking_cash_button:
			Log.i("aaa", "点击了Button");
			Intent intent = new Intent(this, TakingCash2Activity.class);
			// Sent as a double extra, which the receiver reads with -1 as its default.
			intent.putExtra("num", cash);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
