/*
 * Takes the order id, title and price from extras, calls AlipayStandIn.pay when the button is
 * tapped, and posts a paid notice to the backend when pay returns a trade number. notifyPaid calls
 * itself: a reply other than "1" from the merged endpoint leads to one more try on the single
 * endpoint, and a network failure turns the pay button into a retry of the same notice. The button
 * stays disabled while a notice is pending. tradeNo is kept in a field so every retry sends the
 * same number.
 */
package com.velvatec.niupai.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.standin.AlipayStandIn;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.finals.UrlFinals;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 支付宝付款。extras："id" 订单号（合并订单号或单个订单号），"goodsId" 订单标题，"totalPrice" 金额。
 * 付款成功后通知后台：先按合并订单（ALIPAY_NEW_NOTIFY），后台不认这个号时再按单个订单（ALIPAY_NOTIFY）。
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private String id;
	private String totalPrice;
	/**
	 * Set on each pay tap; null means pay gave no trade, and nothing is sent to the backend.
	 */
	private String tradeNo;
	private TextView mState;
	private Button mPay;
	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		getActionBar().hide();
		findViewById(R.id.pay_head_back_image).setOnClickListener(this);
		findViewById(R.id.pay_head_back_text).setOnClickListener(this);
		mPay = (Button) findViewById(R.id.pay_button);
		mPay.setOnClickListener(this);
		mState = (TextView) findViewById(R.id.pay_state);
		id = getIntent().getStringExtra("id");
		totalPrice = getIntent().getStringExtra("totalPrice");
		((TextView) findViewById(R.id.pay_title)).setText(getIntent()
				.getStringExtra("goodsId"));
		((TextView) findViewById(R.id.pay_order_id)).setText("订单号：" + id);
		((TextView) findViewById(R.id.pay_total_price)).setText("￥" + totalPrice);
		// One HttpUtils serves every notice and retry.
		mHttpUtils = new HttpUtils();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_head_back_image:
		case R.id.pay_head_back_text:
			finish();
			break;
		case R.id.pay_button:
			tradeNo = AlipayStandIn.pay(id, totalPrice);
			if (tradeNo == null) {
				showState("未支付");
			} else {
				// Disabled before sending, so no second payment can start while the notice is
				// pending.
				mPay.setEnabled(false);
				notifyPaid(UrlFinals.ALIPAY_NEW_NOTIFY, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 告诉后台该订单已付款，后台回答 result 为 "1" 时订单变为已支付
	 */
	private void notifyPaid(final String path, final boolean isMerged) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("tradeNo", tradeNo);
		// The status is fixed; a notice is only sent after pay returned a trade number.
		params.addBodyParameter("tradeStatus", "TRADE_SUCCESS");
		params.addBodyParameter("totalPrice", totalPrice);
		// The full URL is the fixed host followed by path.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example" + path,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// After a failure the next tap repeats this same notice instead of paying
						// again; the retry first restores this activity as listener, so later taps
						// reach onClick as usual.
						mPay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPay.setEnabled(false);
								mPay.setOnClickListener(PayActivity.this);
								notifyPaid(path, isMerged);
							}
						});
						mPay.setEnabled(true);
						showState("已支付，通知后台失败，请点击重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
						// The result stays "" when the reply cannot be parsed, which counts as a
						// refusal.
						String result = "";
						try {
							JSONArray array = new JSONArray(responseInfo.result);
							result = array.getJSONObject(0).getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Trace: the merged endpoint replies "0", so the single endpoint is tried;
						// if it also replies "0", the button is enabled again and "支付失败" shows.
						if (result.equals("1")) {
							showState("支付成功");
						} else if (isMerged) {
							notifyPaid(UrlFinals.ALIPAY_NOTIFY, false);
						} else {
							// Re-enabled so the user can tap again, which starts a new pay call.
							mPay.setEnabled(true);
							showState("支付失败");
						}
					}
				});
	}

	/**
	 * Writes the state to the label and also shows it as a toast.
	 */
	private void showState(String state) {
		mState.setText(state);
		Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
	}
}
