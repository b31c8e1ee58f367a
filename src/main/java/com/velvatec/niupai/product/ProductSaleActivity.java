/*
 * Lets the user turn a sale discount on or off, pick one of fourteen rates, and hand the choice
 * back to the caller through setResult. onCreate reads the incoming "isGh" flag and "discut" value
 * and preselects the matching radio button. It also wires the SlideSwitch to show or hide the
 * radio group. The field count holds the current rate; the radio listener updates it and every
 * exit reads it. All three exits reuse the launching intent, rewrite both "discut" and "isGh", and
 * then finish.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velvatec.niupai.R;
import com.velvatec.niupai.tools.CalculationTools;
import com.velvatec.niupai.view.SlideSwitch;

public class ProductSaleActivity extends Activity implements View.OnClickListener {
	private RadioGroup mGroup;
	private SlideSwitch mSlide;
	/**
	 * Current discount rate. The ensure button treats 0 as no rate chosen, and the back paths
	 * treat both 0 and 1 as no discount.
	 */
	private double count;
	/**
	 * The launching intent, kept so that every exit can reuse it as the result intent.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale);
		getActionBar().hide();
		findViewById(R.id.product_sale_back_button).setOnClickListener(this);
		findViewById(R.id.product_sale_back_text).setOnClickListener(this);
		findViewById(R.id.product_sale_ensure).setOnClickListener(this);

		mGroup = (RadioGroup) findViewById(R.id.product_sale_radiogroup);
		mSlide = (SlideSwitch) findViewById(R.id.product_sale_or_not);

		intent = getIntent();
		// This is -1 when the caller omits the flag, which falls into the switch-off branch below,
		// since only 1 turns the switch on.
		int isGh = intent.getIntExtra("isGh", -1);
		// Defaults to 0 (nothing chosen) when the caller sends no discount.
		double discut = intent.getDoubleExtra("discut", 0);

		// When no exception is thrown, count ends up equal to the incoming discut, so leaving
		// without touching the radios sends that value back.
		try {
			count = CalculationTools.div(discut, 10, 1);
			count = discut;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// saleCount, the value CalculationTools.mul returns for discut and 10, is compared exactly
		// against 9.5 down to 3 in steps of 0.5, which picks child 0 through 13. For example, 9
		// picks child 1. Any other value, including the default of 0, leaves mButton null and
		// nothing preselected.
		double saleCount = CalculationTools.mul(discut, 10);

		// 判断是否中头选中折扣信息
		RadioButton mButton = null;
		if (saleCount == 9.5) {
			mButton = (RadioButton) mGroup.getChildAt(0);
		} else if (saleCount == 9) {
			mButton = (RadioButton) mGroup.getChildAt(1);
		} else if (saleCount == 8.5) {
			mButton = (RadioButton) mGroup.getChildAt(2);
		} else if (saleCount == 8) {
			mButton = (RadioButton) mGroup.getChildAt(3);
		} else if (saleCount == 7.5) {
			mButton = (RadioButton) mGroup.getChildAt(4);
		} else if (saleCount == 7) {
			mButton = (RadioButton) mGroup.getChildAt(5);
		} else if (saleCount == 6.5) {
			mButton = (RadioButton) mGroup.getChildAt(6);
		} else if (saleCount == 6) {
			mButton = (RadioButton) mGroup.getChildAt(7);
		} else if (saleCount == 5.5) {
			mButton = (RadioButton) mGroup.getChildAt(8);
		} else if (saleCount == 5) {
			mButton = (RadioButton) mGroup.getChildAt(9);
		} else if (saleCount == 4.5) {
			mButton = (RadioButton) mGroup.getChildAt(10);
		} else if (saleCount == 4) {
			mButton = (RadioButton) mGroup.getChildAt(11);
		} else if (saleCount == 3.5) {
			mButton = (RadioButton) mGroup.getChildAt(12);
		} else if (saleCount == 3) {
			mButton = (RadioButton) mGroup.getChildAt(13);
		}

		if (isGh == 1) {
			mSlide.setState(true);
			// The group is shown and a button checked only when the switch starts on and saleCount
			// matches a button.
			if (mButton != null) {
				mButton.setChecked(true);
				mGroup.setVisibility(View.VISIBLE);
			}
		} else {
			mSlide.setState(false);
		}

		// Toggling the switch only changes the group's visibility, and count keeps its last value
		// across toggles.
		mSlide.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				mGroup.setVisibility(View.VISIBLE);
			}

			@Override
			public void close() {
				mGroup.setVisibility(View.GONE);
			}
		});

		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each of the fourteen radio ids maps to a rate from 0.95 down to 0.3 in steps of
				// 0.05. For example, product_sale_count2 sets 0.9.
				switch (checkedId) {
				case R.id.product_sale_count1:
					count = 0.95;
					break;
				case R.id.product_sale_count2:
					count = 0.9;
					break;
				case R.id.product_sale_count3:
					count = 0.85;
					break;
				case R.id.product_sale_count4:
					count = 0.8;
					break;
				case R.id.product_sale_count5:
					count = 0.75;
					break;
				case R.id.product_sale_count6:
					count = 0.7;
					break;
				case R.id.product_sale_count7:
					count = 0.65;
					break;
				case R.id.product_sale_count8:
					count = 0.6;
					break;
				case R.id.product_sale_count9:
					count = 0.55;
					break;
				case R.id.product_sale_count10:
					count = 0.5;
					break;
				case R.id.product_sale_count11:
					count = 0.45;
					break;
				case R.id.product_sale_count12:
					count = 0.4;
					break;
				case R.id.product_sale_count13:
					count = 0.35;
					break;
				case R.id.product_sale_count14:
					count = 0.3;
					break;

				default:
					break;
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sale, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_sale_back_button:
		case R.id.product_sale_back_text:
			// Header back returns count with isGh 1 only when the switch is on and count is
			// neither 0 nor 1. Otherwise it reports discut 1 with isGh 0.
			intent.setClass(this, NewProductAddOneActivity.class);
			if (mSlide.isSeleced()) {
				if (count != 0 && count != 1) {
					intent.putExtra("discut", count);
					intent.putExtra("isGh", 1);
				} else {
					intent.putExtra("discut", 1);
					intent.putExtra("isGh", 0);
				}
			} else {
				intent.putExtra("discut", 1);
				intent.putExtra("isGh", 0);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.product_sale_ensure:
			// With the switch on and no rate chosen, a toast asks for one, and the break keeps
			// this screen open without setting a result.
			if (mSlide.isSeleced()) {
				if (count == 0) {
					Toast.makeText(this, "请选择折扣价", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			intent.setClass(this, NewProductAddOneActivity.class);
			// Unlike the header back path, turning the switch off here reports discut 0 rather
			// than 1.
			if (mSlide.isSeleced()) {
				intent.putExtra("discut", count);
				intent.putExtra("isGh", 1);
			} else {
				intent.putExtra("discut", 0);
				intent.putExtra("isGh", 0);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// System back runs the same check as header back but reports discut 0 instead of 1 when no
		// discount applies.
		intent.setClass(this, NewProductAddOneActivity.class);
		if (mSlide.isSeleced()) {
			if (count != 0 && count != 1) {
				intent.putExtra("discut", count);
				intent.putExtra("isGh", 1);
			} else {
				intent.putExtra("discut", 0);
				intent.putExtra("isGh", 0);
			}
		} else {
			intent.putExtra("discut", 0);
			intent.putExtra("isGh", 0);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

}
