/*
 * Shows the locally stored nickname and phone number, and opens the screens for changing the
 * nickname or password. The values are read in onResume rather than onCreate, so returning from
 * either screen shows what is now stored.
 */
package com.velvatec.niupai.usermessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

/**
 * 个人信息：显示本地保存的昵称与手机号，可修改昵称和密码
 */
public class UserMessageActivity extends Activity implements View.OnClickListener {
	private TextView mNiCheng;
	private TextView mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		getActionBar().hide();
		// Both the back button and its surrounding layout finish the screen.
		findViewById(R.id.user_message_head_back_button).setOnClickListener(this);
		findViewById(R.id.user_message_head_back_layout).setOnClickListener(this);
		findViewById(R.id.user_message_nicheng).setOnClickListener(this);
		findViewById(R.id.user_message_change_password_layout).setOnClickListener(this);
		mNiCheng = (TextView) findViewById(R.id.user_message_user_nicheng);
		mPhone = (TextView) findViewById(R.id.user_message_user_phone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改昵称后 UserNameActivity 已写入本地数据库，回到本页时重新读取
		UserMessage message = AllDBUtiltools.getMessageFromDBUtils(this);
		// The nickname label shows the stored yhDm value.
		mNiCheng.setText(message.getYhDm());
		mPhone.setText(message.getPhone());
	}

	@Override
	public void onClick(View v) {
		// One intent is prepared for every case; the back cases ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_message_head_back_button:
		case R.id.user_message_head_back_layout:
			finish();
			break;
		case R.id.user_message_nicheng:
			intent.setClass(this, UserNameActivity.class);
			intent.putExtra("flag", "nicheng");
			intent.putExtra("nicheng", mNiCheng.getText().toString());
			startActivity(intent);
			break;
		case R.id.user_message_change_password_layout:
			intent.setClass(this, ChangePassActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
