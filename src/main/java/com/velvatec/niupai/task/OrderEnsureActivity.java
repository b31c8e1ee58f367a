/*
 * Shows one order received as the "order" extra and lets the user agree to it or decline it.
 * onCreate fills the text views from the OrderEnsureMessage and colors the goods name inside the
 * generated title. The two buttons stay visible only while the order state is 0. Either button
 * calls areYouSure, which posts the order id with the chosen state and closes the screen once the
 * server answers.
 */
package com.velvatec.niupai.task;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.OrderEnsureMessage;

public class OrderEnsureActivity extends Activity implements View.OnClickListener {

	private TextView mTitle;
	private TextView mStartTime;
	private TextView mEndTime;
	private TextView mFrequent;
	private TextView mContent;
	private TextView mMiaoShu;
	private TextView mPhoneNub;
	
	/**
	 * Set in onCreate from the intent extra and read again by areYouSure for the order id; the
	 * screen needs that extra, since onCreate dereferences it at once.
	 */
	private OrderEnsureMessage message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_ensure);
		getActionBar().hide();
		findViewById(R.id.order_ensure_back_image).setOnClickListener(this);
		findViewById(R.id.order_ensure_back_text).setOnClickListener(this);
		
		Button mAgree= (Button)findViewById(R.id.order_ensure_agree_button);
		Button mDisAgree= (Button)findViewById(R.id.order_ensure_disagree_button);
		mAgree.setOnClickListener(this);
		mDisAgree.setOnClickListener(this);
		mTitle=(TextView)findViewById(R.id.order_ensure_title);
		mStartTime=(TextView)findViewById(R.id.order_ensure_startTime);
		mEndTime=(TextView)findViewById(R.id.order_ensure_endTime);
		mFrequent=(TextView)findViewById(R.id.order_ensure_frequent);
		mContent=(TextView)findViewById(R.id.order_ensure_paizhao_content);
		mMiaoShu=(TextView)findViewById(R.id.order_ensure_task_miaoshu);
		mPhoneNub=(TextView)findViewById(R.id.order_ensure_phoneNub);
		
		message = (OrderEnsureMessage)getIntent().getSerializableExtra("order");
		
		String yhName = message.getYhName();
		String goodsName = message.getGoodsName();
		String zyName = message.getZyName();
		
		mTitle.setText(
				yhName+"在他的"+goodsName+"商品中使用了您的"+zyName+"资源，并向您提出了拍照记录的要求，您是否同意?");
		
		// Offsets assume the fixed text "在他的" (3 chars) after yhName and "商品中使用了您的" (8 chars)
		// after goodsName; with yhName "Ann" and goodsName "Cup", the theme color covers chars 6
		// to 9, exactly the goods name.
		SpannableStringBuilder ssbuild = new SpannableStringBuilder(mTitle.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
		ForegroundColorSpan blankSpan = new ForegroundColorSpan(Color.BLACK);
		ssbuild.setSpan(blankSpan, 0, yhName.length()+3, 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssbuild.setSpan(redSpan, yhName.length()+3, yhName.length()+3+goodsName.length(), 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ssbuild.setSpan(blankSpan, yhName.length()+3+goodsName.length(), 
				yhName.length()+3+goodsName.length()+8, 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTitle.setText(ssbuild);
		
		mStartTime.setText(message.getStartTime());
		mEndTime.setText(message.getEndTime());
		// perTime is a day count, so a value of 3 shows as "3天一拍".
		mFrequent.setText(message.getPerTime()+"天一拍");
		mContent.setText(message.getContent());
		mMiaoShu.setText(message.getTitle());
		mPhoneNub.setText(message.getYhPhone());
		
		//1同意，0未确认，2不同意
		if(message.getState()!=0){
			//1和2
			mAgree.setVisibility(View.GONE);
			// Any nonzero state, including values other than 1 and 2, removes both buttons, so
			// only an unconfirmed order can be answered from here.
			mDisAgree.setVisibility(View.GONE);
			if(message.getState()==1){
				
			}else if(message.getState()==2){
				
			}
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.order_ensure, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_ensure_back_image:
			finish();
			break;
		case R.id.order_ensure_back_text:
			finish();
			break;
		case R.id.order_ensure_agree_button:
			// The values sent match the state codes read in onCreate: "1" agrees and "2" declines.
			areYouSure("1");
			break;
		case R.id.order_ensure_disagree_button:
			areYouSure("2");
			break;
		}
		
	}

	/**
	 * Posts at once without a dialog; the request runs asynchronously and only its callbacks touch
	 * the screen.
	 */
	private void areYouSure(String str) {
		 HttpUtils mHttpUtils = new HttpUtils();
		 RequestParams params = new RequestParams();
		 //订单id
		 params.addBodyParameter("id", message.getOrderId());
		 //state
		 params.addBodyParameter("state", str);
		 mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://app.shop-service.example/np/restf/np-ZyOrder-forSrue-set", params, 
				 new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the screen stays open with the buttons still visible, so the user can
				// tap again.
				Toast.makeText(OrderEnsureActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", responseInfo.result);
				// The response body is only logged; any HTTP success closes the screen, and
				// OrdersEnsureListActivity's onResume then reloads page 1 when it comes back to
				// the front.
				OrderEnsureActivity.this.finish();
				
			}
		});
		
	}

}
