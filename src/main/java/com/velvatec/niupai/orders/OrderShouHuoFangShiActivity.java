/*
 * Lets the user pick one of up to three delivery options described by the PersonOrderSHFS passed
 * in the launching Intent. onCreate hides all three option rows, then shows each row whose flag on
 * shfs equals 1, filling in its text and the yf amount. Each click or back press adds a "tag" code
 * to the launching Intent: 0 for back, and 1, 2 or 3 for the options. It then sets RESULT_OK on
 * that Intent and finishes. Because the launching Intent is reused, its incoming extras travel
 * back with the new ones.
 */
package com.velvatec.niupai.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.PersonOrderSHFS;

public class OrderShouHuoFangShiActivity extends Activity implements
		View.OnClickListener {
	private PersonOrderSHFS shfs;
	private TextView mZiti, mPeisong, mKuaidi;
	private LinearLayout mZitiLayout, mPeisongLayout, mKuaidiLayout;
	private Intent mIntent;
	/**
	 * Holds the amount of the last delivery flag checked; if both flags are 1, the Tc value wins
	 * because it is checked second, e.g. Qgyf 10 and Tcyf 6 give 6.
	 */
	private double yf;
	private String id;
	/**
	 * Defaults to -1 when the launcher sends no "group"; it is echoed back unchanged for any
	 * option choice.
	 */
	private int group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_shou_huo_fang_shi);
		getActionBar().hide();
		findViewById(R.id.order_shouhuo_fangshi_head_back_image)
				.setOnClickListener(this);
		findViewById(R.id.order_shouhuo_fangshi_head_back_text)
				.setOnClickListener(this);
		findViewById(R.id.order_ziti_text1).setOnClickListener(this);
		findViewById(R.id.order_peisong_text1).setOnClickListener(this);
		findViewById(R.id.order_kuaidi_textview1).setOnClickListener(this);
		findViewById(R.id.order_ziti_layout).setOnClickListener(this);
		findViewById(R.id.order_peisong_layout).setOnClickListener(this);
		findViewById(R.id.order_kuaidi_layout).setOnClickListener(this);
		mZitiLayout = (LinearLayout) findViewById(R.id.order_ziti_layout);
		mPeisongLayout = (LinearLayout) findViewById(R.id.order_peisong_layout);
		mKuaidiLayout = (LinearLayout) findViewById(R.id.order_kuaidi_layout);
		mZiti = (TextView) findViewById(R.id.order_ziti_edittext2);
		mPeisong = (TextView) findViewById(R.id.order_peisong_edittext2);
		mKuaidi = (TextView) findViewById(R.id.order_kuiadi_edittext2);
		mZiti.setOnClickListener(this);
		mPeisong.setOnClickListener(this);
		mKuaidi.setOnClickListener(this);

		// Hiding every row first ensures that only the rows flagged below become visible.
		mZitiLayout.setVisibility(View.GONE);
		mPeisongLayout.setVisibility(View.GONE);
		mKuaidiLayout.setVisibility(View.GONE);

		mIntent = getIntent();
		id = mIntent.getStringExtra("id");
		group = mIntent.getIntExtra("group", -1);
		// Requires a serializable "shfs" extra; every branch below dereferences it.
		shfs = (PersonOrderSHFS) mIntent.getExtras().getSerializable("shfs");

		if (shfs.getIsSelf() == 1) {
			mZitiLayout.setVisibility(View.VISIBLE);
			mZiti.setText(shfs.getIsSelfAddress());
		}
		if (shfs.getIsSend() == 1) {
			mPeisongLayout.setVisibility(View.VISIBLE);
		}
		// Both delivery flags share the one row, so only a single amount is ever shown and
		// returned.
		if (shfs.getIsQgDelivery() == 1 || shfs.getIsTcDelivery() == 1) {
			mKuaidiLayout.setVisibility(View.VISIBLE);
			if (shfs.getIsQgDelivery() == 1) {
				mKuaidi.setText("运费：" + shfs.getQgyf());
				yf = shfs.getQgyf();
			}
			if (shfs.getIsTcDelivery() == 1) {
				mKuaidi.setText("运费：" + shfs.getTcyf());
				yf = shfs.getTcyf();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_shou_huo_fang_shi, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_shouhuo_fangshi_head_back_image:
		case R.id.order_shouhuo_fangshi_head_back_text:
			// Back reports tag 0 and group -1 in place of the incoming group, while still using
			// RESULT_OK, so the receiver must tell a cancel apart by these values.
			mIntent.putExtra("tag", 0);
			mIntent.putExtra("group", -1);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.order_ziti_text1:
		case R.id.order_ziti_layout:
		case R.id.order_ziti_edittext2:
			mIntent.putExtra("tag", 1);
			mIntent.putExtra("group", group);
			mIntent.putExtra("addself", shfs.getIsSelfAddress());
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.order_peisong_text1:
		case R.id.order_peisong_layout:
		case R.id.order_peisong_edittext2:
			mIntent.putExtra("group", group);
			mIntent.putExtra("tag", 2);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.order_kuaidi_textview1:
		case R.id.order_kuaidi_layout:
		case R.id.order_kuiadi_edittext2:
			mIntent.putExtra("group", group);
			mIntent.putExtra("tag", 3);
			// The cast truncates toward zero, so an amount of 12.8 is returned as 12.
			mIntent.putExtra("yf", (int) yf);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The system back key takes the same path as the header back controls, so it never leaves the
	 * result unset.
	 */
	@Override
	public void onBackPressed() {
		mIntent.putExtra("tag", 0);
		mIntent.putExtra("group", -1);
		setResult(RESULT_OK, mIntent);
		finish();
	}

}
