/*
 * Shows a read-only preview of a shop's payout account, built from extras on the launching intent,
 * and lets the user go back or open an edit screen. Whether a bank id was passed decides both the
 * account label shown and which edit screen opens.
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.velvatec.niupai.R;

public class AccountPreviewActivity extends Activity implements
		OnClickListener {
	private TextView mName;
	private TextView mAccounName;
	private TextView mNo;
	private Intent mIntent;
	/**
	 * Null when no bank id extra was passed, which marks a non-bank account in both onCreate and
	 * onClick.
	 */
	private String bankId;
	private String accountTypeId;
	private String bankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_preview);
		getActionBar().hide();
		findViewById(R.id.shop_account_pre_head_back_image)
				.setOnClickListener(this);
		findViewById(R.id.shop_account_pre_head_back_text)
				.setOnClickListener(this);
		findViewById(R.id.shop_account_pre_revice).setOnClickListener(this);
		mName = (TextView) findViewById(R.id.account_pre_name);
		mAccounName = (TextView) findViewById(R.id.account_pre_bankName);
		mNo = (TextView) findViewById(R.id.account_pre_no);
		mIntent = getIntent();
		String name = mIntent.getStringExtra("accountName");
		String no = mIntent.getStringExtra("accountNo");
		accountTypeId = mIntent.getStringExtra("accountTypeId");
		bankId = mIntent.getStringExtra("bankId");
		bankName = mIntent.getStringExtra("bankName");
		Log.i("aaa", accountTypeId + "=accountTyptId");
		// A null bank id shows the fixed label, so bankName is displayed only for bank accounts.
		if (bankId == null) {
			mAccounName.setText("支付宝收款账户");
		} else {
			mAccounName.setText(bankName);
		}
		mName.setText(name);
		mNo.setText(no);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_preview, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Both back controls fall through to the same finish.
		case R.id.shop_account_pre_head_back_image:
		case R.id.shop_account_pre_head_back_text:
			this.finish();
			break;
		case R.id.shop_account_pre_revice:
			// This repeats the null test from onCreate, so the edit screen opened matches the
			// label shown; the new intent carries no extras.
			if (bankId == null) {
				intent = new Intent(this, ZhiFuBaoActivity.class);
			} else {
				intent = new Intent(this, BankCardActivity.class);
			}
			startActivity(intent);
			// Finishing removes this preview from the back stack, so leaving the edit screen does
			// not return to the old values.
			finish();
			break;
		default:
			break;
		}

	}

}
