/*
 * Shows a menu of six editing steps for an existing product. Each step button opens the matching
 * AddProduct*Activity with a "tag" of 100. The back button, the back text and system back all
 * reopen ProductListActivity and close this screen.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.velvatec.niupai.R;

public class ProductReviseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_revise);
		getActionBar().hide();

		// The header back button and its text label share one branch in onClick, so both behave
		// the same way.
		findViewById(R.id.product_revise_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.product_revise_head_back_textview)
				.setOnClickListener(this);
		// 点击第一步
		findViewById(R.id.resource_revise_step_one).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_two).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_three).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_four).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_five).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_six).setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_revise, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// A fresh intent is built for each click, and the tag extra is set before the switch, so
		// every target gets it, including the product list.
		final Intent mIntent = new Intent();
		mIntent.putExtra("tag", 100);// 100代表修改

		switch (v.getId()) {
		case R.id.product_revise_head_back_button:
		case R.id.product_revise_head_back_textview:
			mIntent.setClass(this, ProductListActivity.class);
			startActivity(mIntent);
			// Finishing here removes this screen once the list has been started.
			finish();
			break;
		// 中间情况
		case R.id.resource_revise_step_one:// 第一步
			// Step screens open without finishing this one, so pressing back inside them returns
			// to this menu.
			mIntent.setClass(this, AddProductOneActivity.class);
			startActivity(mIntent);
			break;
		case R.id.resource_revise_step_two:// 第二步
			mIntent.setClass(this, AddProductTwoActivity.class);
			startActivity(mIntent);
			break;
		case R.id.resource_revise_step_three:// 第三步
			mIntent.setClass(this, AddProductThreeActivity.class);
			startActivity(mIntent);
			break;
		case R.id.resource_revise_step_four:// 第四步
			mIntent.setClass(this, AddProductFourActivity.class);
			startActivity(mIntent);
			break;
		case R.id.resource_revise_step_five:// 第五步
			mIntent.setClass(this, AddProductFiveActivity.class);
			startActivity(mIntent);
			break;
		case R.id.resource_revise_step_six:// 第六步
			mIntent.setClass(this, AddProductSixActivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike the header back path, this intent carries no tag extra.
		Intent mIntent = new Intent(this, ProductListActivity.class);
		startActivity(mIntent);
		finish();
	}
}
