/*
 * Shows one order that arrives in the launching Intent as a serialized OrderDetailMessage under
 * "order", along with an int "tag" that decides which phone number the contact view dials.
 * onCreate binds every view and then fills them from the message: a status label from the numeric
 * state, a delivery method from three flags, and plain fields such as prices, address and times.
 * The head image is fetched with BitmapUtils into a hidden, throwaway ImageView and copied into
 * the round view once loading completes. onClick either closes the screen or starts a call to a
 * number chosen by the same tag.
 */
package com.velvatec.niupai.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.OrderDetailMessage;
import com.velvatec.niupai.view.RoundImageView;

public class OrderDetailActivity extends Activity implements
		android.view.View.OnClickListener {
	private RoundImageView mHead;
	private Button mSureButton;
	private TextView mState, mUserTitle, mTotalPrice, mProductTitle,
			mProductNum, mProductPrice, mProductYf, mProductAddress,
			mProductFhTime, mProductPayState, mFaHuoFangShi, mProductShrName,
			mProductContent, mProductShrPhone, mOrderTime, mOrderID;
	/**
	 * Set once in onCreate and read again in onClick, so a contact click relies on it being
	 * non-null.
	 */
	private OrderDetailMessage message;
	/**
	 * Only 1 and 2 have meaning; any other value, including the -1 default, leaves the contact
	 * label as the layout defines it and makes its click do nothing.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		getActionBar().hide();
		findViewById(R.id.order_detail_back_image).setOnClickListener(this);
		findViewById(R.id.order_detail_back_text).setOnClickListener(this);
		TextView mContact = (TextView) findViewById(R.id.order_detail_contact);
		mContact.setOnClickListener(this);
		mSureButton = (Button) findViewById(R.id.order_detail_button);
		// The confirm button is hidden for every order this screen shows.
		mSureButton.setVisibility(View.GONE);
		mState = (TextView) findViewById(R.id.order_detail_state);
		mHead = (RoundImageView) findViewById(R.id.order_detail_detail_image);
		mUserTitle = (TextView) findViewById(R.id.order_detail_user_title);
		mTotalPrice = (TextView) findViewById(R.id.order_detail_product_total_price);
		mProductTitle = (TextView) findViewById(R.id.order_detail_product_title);
		mProductNum = (TextView) findViewById(R.id.order_detail_product_num);
		mProductPrice = (TextView) findViewById(R.id.order_detail_product_price);
		mProductYf = (TextView) findViewById(R.id.order_detail_product_yf);
		mProductAddress = (TextView) findViewById(R.id.order_detail_product_address);
		mProductFhTime = (TextView) findViewById(R.id.order_detail_product_fhTime);
		mProductPayState = (TextView) findViewById(R.id.order_detail_product_pay_state);
		mProductShrName = (TextView) findViewById(R.id.order_detail_product_shrName);
		mProductShrPhone = (TextView) findViewById(R.id.order_detail_product_shrPhone);
		mProductContent = (TextView) findViewById(R.id.order_detail_product_content);
		mOrderTime = (TextView) findViewById(R.id.order_detail_product_order_time);
		mOrderID = (TextView) findViewById(R.id.order_detail_product_order_num);
		mFaHuoFangShi = (TextView) findViewById(R.id.order_detail_product_fahuo_state);
		Intent intent = getIntent();
		message = (OrderDetailMessage) intent.getSerializableExtra("order");
		BitmapUtils mBitmapUtils = new BitmapUtils(this);
		tag = intent.getIntExtra("tag", -1);
		if(tag == 1){
			mContact.setText("联系买家");
		}else if(tag == 2){
			mContact.setText("联系卖家");
		}
		Log.i("aaa", message.getState()+"=state");
		// Each state writes the same text to both views; a state outside 0 to 8 leaves both with
		// their layout text.
		if (message.getState() == 0) {
			mState.setText("已下单");
			mProductPayState.setText("已下单");
		} else if (message.getState() == 1) {
			// State 1 splits on pay type: only the string "1" gets the paid label, and any other
			// value gets the face-to-face label. payTypeId must not be null here, because equals
			// is called on it.
			if (message.getPayTypeId().equals("1")) {
				mState.setText("已支付");
				mProductPayState.setText("已支付");
			} else {
				mState.setText("当面付");
				mProductPayState.setText("当面付");
			}
		} else if (message.getState() == 2) {
			mState.setText("待收货");
			mProductPayState.setText("待收货");
		} else if (message.getState() == 3) {
			mState.setText("已收货");
			mProductPayState.setText("已收货");
		} else if (message.getState() == 4) {
			mState.setText("申请退货");
			mProductPayState.setText("申请退货");
		} else if (message.getState() == 5) {
			mState.setText("已退货");
			mProductPayState.setText("已退货");
		} else if (message.getState() == 6) {
			mState.setText("申请退货失败");
			mProductPayState.setText("申请退货失败");
		} else if (message.getState() == 7) {
			mState.setText("正在退款");
			mProductPayState.setText("正在退款");
		} else if (message.getState() == 8) {
			mState.setText("买家已取消");
			mProductPayState.setText("买家已取消");
		}
		// The three checks run in order and each overwrites the last, so the later flag wins; with
		// isDelivery=1 and isSend=1 the door-delivery label is shown. If no flag is 1, the view
		// keeps its layout text.
		if (message.getIsDelivery() == 1) {
			mFaHuoFangShi.setText("快递");
		}
		if (message.getIsSelf() == 1) {
			mFaHuoFangShi.setText("自提");
		}
		if (message.getIsSend() == 1) {
			mFaHuoFangShi.setText("配送上门");
		}
		mUserTitle.setText(message.getXtyhYhDm());
		// Prices get a yuan sign prefix and otherwise appear exactly as the getter returns them.
		mTotalPrice.setText("￥" + message.getTotalPrice());
		mProductTitle.setText(message.getGoodsTitle());
		mProductNum.setText("X " + message.getNum());
		mProductPrice.setText("￥" + message.getPrice());
		mProductYf.setText("￥" + message.getYf());
		mProductAddress.setText(message.getAddress());
		// A shipping time that arrives as the literal text "null" is shown blank. getFhTime must
		// not return null, because equals is called on it.
		if (message.getFhTime().equals("null")) {
			mProductFhTime.setText("");
		} else {
			mProductFhTime.setText(message.getFhTime());
		}
		mProductShrName.setText(message.getShrName());
		mProductShrPhone.setText(message.getShrPhone());
		Log.i("aaa", message.getShrPhone()+"shrPhone");
		mProductContent.setText(message.getTryq());
		mOrderTime.setText(message.getTime());
		mOrderID.setText(message.getId());
		// This view is never added to the layout and only serves as a load target; the bitmap is
		// set on mHead by hand when loading completes.
		ImageView imageView = new ImageView(this);
		imageView.setVisibility(View.GONE);
		mBitmapUtils.display(imageView,
				"http://server.example" + message.getXtyhAttPath(),
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadFailed(ImageView arg0, String arg1,
											 Drawable arg2) {
						
					}

					@Override
					public void onLoadCompleted(ImageView image,
							String imageUrl, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom source) {
						mHead.setImageBitmap(bitmap);
						
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.order_detail_back_image:
		case R.id.order_detail_back_text:
			finish();
			break;
		case R.id.order_detail_contact:
			// tag 1 dials the receiver phone stored on the order, and tag 2 dials xtyhPhone.
			// ACTION_CALL dials straight away and needs the call-phone permission.
			if(tag == 1){
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + message.getShrPhone()));
				startActivity(intent);
			}else if(tag == 2){
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + message.getXtyhPhone()));
				startActivity(intent);
			}

		// The contact case has no break and falls through into default, which only breaks, so
		// nothing extra runs.
		default:
			break;
		}

	}

}
