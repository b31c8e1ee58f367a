/*
 * Edits one picture record passed in as the serializable "pic" extra. It shows the record's image
 * from its local file path and lets the user step a position number between 1 and the "size"
 * extra. A switch sets the isGt/isSj pair. Confirming posts these values with the record's ids to
 * an update endpoint. The position lives in two places, num and the text of mPosition, and every
 * step changes both together. The switch listener writes isGt and isSj, and the confirm handler
 * reads them.
 */
package com.velvatec.niupai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

public class PictureSoreActivity extends Activity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{
	private Button mMainPic;
	private Switch mSwitch;
	private TextView mPosition;
	private ImageView mImageView;
	private UpdatePictureMessage message;
	private HttpUtils mHttpUtils;
	private int isGt;//0是上架 1是下架
	private int isSj;//0是下架 1是上架
	/**
	 * num mirrors the number shown in mPosition and max is its upper bound; both stay 1 until
	 * onCreate reads the record and the "size" extra.
	 */
	private int num=1;
	private int max=1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_sore);
		getActionBar().hide();
		findViewById(R.id.picture_sore_backtext).setOnClickListener(this);
		findViewById(R.id.picture_sore_backimage).setOnClickListener(this);
		findViewById(R.id.picture_sore_add).setOnClickListener(this);
		findViewById(R.id.picture_sore_sub).setOnClickListener(this);
		findViewById(R.id.picture_sore_head_ensure).setOnClickListener(this);
		findViewById(R.id.picture_sore_ensure_button).setOnClickListener(this);
		
		mMainPic=(Button) findViewById(R.id.picture_sore_mainpic);
		mMainPic.setOnClickListener(this);
		mSwitch=(Switch) findViewById(R.id.picture_sore_switch);
		
		mPosition=(TextView) findViewById(R.id.picture_sore_position);
		mSwitch.setOnCheckedChangeListener(this);
		
		mImageView=(ImageView) findViewById(R.id.picture_sore_iamgeView);
		
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		Log.i("aaa", d.getHeight()+"=="+d.getWidth());
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		// The image is as wide as the display and half as tall; for example, a 1080-pixel-wide
		// display gives 1080×540.
		lp.height=d.getWidth()/2;
		lp.width=d.getWidth();
		mImageView.setLayoutParams(lp);
		Intent mIntent = getIntent();
		// The "pic" extra must be present, because the following lines dereference message
		// straight away.
		message = (UpdatePictureMessage) mIntent.getSerializableExtra("pic");
		isGt = message.getIsGt();
		isSj = message.getIsSj();
		Log.i("aaa", message.toString());
		mHttpUtils = new HttpUtils();
		Bitmap bitmap = BitmapFactory.decodeFile(message.getPictureUrl());
		mImageView.setImageBitmap(bitmap);
		// A null or empty xh falls back to position "1".
		if(!TextUtils.isEmpty(message.getXh())){
			mPosition.setText(message.getXh());
		}else {
			mPosition.setText("1");
		}
		// The switch is only changed when isGt is 1. The listener is already attached, so if the
		// switch was checked this call runs onCheckedChanged, which sets isGt to 1 and isSj to 0.
		if(message.getIsGt()==1){//为下架
			mSwitch.setChecked(false);
		}
		// num starts from the displayed text, so an xh that is not an integer throws
		// NumberFormatException here.
		num = Integer.parseInt(mPosition.getText().toString());
		max=mIntent.getIntExtra("size", 1);
		Log.i("aaa", max+"=max");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.picture_sore, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_sore_backtext:
		case R.id.picture_sore_backimage:
			finish();
			break;
		case R.id.picture_sore_ensure_button:
		case R.id.picture_sore_head_ensure:
			// The request sends the position as currently displayed, and the isGt and isSj values
			// as last set by the switch, all as strings. The activity finishes only in onSuccess;
			// the empty onFailure leaves the screen open.
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", message.getPicId());
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			params.addBodyParameter("goodsIs", message.getGoodsId());
			params.addBodyParameter("xh", mPosition.getText().toString());
			params.addBodyParameter("path", message.getPath());
			params.addBodyParameter("isGt", isGt+"");
			params.addBodyParameter("isSj", isSj+"");
			mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://app.shop.example/np/restf/np-goodsAtt-update",params,new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("aaa", responseInfo.result);
					finish();
				}
				
			});
			break;
		case R.id.picture_sore_sub:
			// Decrement first and undo if the result drops below 1. For example, num 1 becomes 0,
			// is restored to 1 and a toast is shown, so the text is untouched.
			num--;
			if(num<1){
				num++;
				Toast.makeText(this, "不能再减了", Toast.LENGTH_SHORT).show();
			}else {
				mPosition.setText(String.valueOf(num));
			}
			break;
		case R.id.picture_sore_add:
			// Same pattern against max: with max 3, num 3 becomes 4, is restored to 3 and the text
			// stays "3".
			num++;
			if(num > max){
				num--;
				Toast.makeText(this, "不能再加了", Toast.LENGTH_SHORT).show();
			}else {
				mPosition.setText(String.valueOf(num));
			}
			break;
		
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.i("aaa", isChecked+"----");
		// The two flags are always written as opposites, so after any toggle exactly one of them
		// is 1.
		if(isChecked){
			isSj = 1;//为上架状态
			isGt = 0;
		}else {//下架
			isGt = 1;
			isSj = 0;
		}
	}
	
}
