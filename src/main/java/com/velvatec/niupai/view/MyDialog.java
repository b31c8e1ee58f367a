/*
 * Shows a full-screen, transparent, untitled dialog with a phone number and a call icon. onCreate
 * inflates the layout, then initView shows the number and initListener attaches the click handler.
 * Tapping the number dismisses the dialog, tapping the icon dials it, and any touch the dialog's
 * views don't consume closes it.
 */
package com.velvatec.niupai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatec.niupai.R;

public class MyDialog extends Dialog implements View.OnClickListener{
	View dialogView;
Context context=null;
private TextView phone;
private ImageView callButton;
/**
 * May be null; the call icon then shows a toast instead of dialing.
 */
private String phoneNumb=null;
	public String getPhoneNumb() {
	return phoneNumb;
}
/**
 * Only changes the number used for dialing; the shown text is set once in initView and is not
 * refreshed here.
 */
public void setPhoneNumb(String phoneNumb) {
	this.phoneNumb = phoneNumb;
}
	public MyDialog(Context context,String phoneNumb) {
		super(context);
		this.phoneNumb=phoneNumb;
		this.context=context;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features can't be requested once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogView=this.getLayoutInflater().inflate(R.layout.surround_phone_layout, null);
		dialogView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.surround_phone_dialog_in));//加载显示dialog的动画
		setContentView(dialogView);
		// The transparent window covers the whole screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// initView must run first so phone and callButton are non-null when initListener attaches
		// the handler.
		initView();
		initListener();
	}
//dialog的消失方法
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dismisses before delegating, so the dialog closes whatever super returns.
		this.dismiss();
		return super.onTouchEvent(event);
	}
	//监听事件
	private void initListener(){
		phone.setOnClickListener(this);
		callButton.setOnClickListener(this);		
	}
	//初始化dialog的控件
	private void initView() {
		phone=(TextView) dialogView.findViewById(R.id.dialog_phone_numb);
		callButton=(ImageView) dialogView.findViewById(R.id.dialog_phone_call);
		phone.setText(phoneNumb);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_phone_numb://点击电话号码		
			dismiss();			
			break;

		case R.id.dialog_phone_call://点击拨打电话			
			Intent intent=new Intent();
			if(phoneNumb!=null){
				intent.setAction(Intent.ACTION_CALL);
				// For example 12345 becomes tel:12345; ACTION_CALL dials directly and needs the
				// CALL_PHONE permission.
				intent.setData(Uri.parse("tel:"+phoneNumb));
				context.startActivity(intent);				
			}else{
				Toast.makeText(context, "没有电话号码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}
	
}
