/*
 * Third step of the add-product flow. It collects start and end dates, a metering unit, a spec
 * unit and a quantity, prefilled from the locally stored ProductMessage. Dates come from a
 * DatePickerDialog, and the two units come back from list screens through onActivityResult. The
 * next button checks all five fields before posting them. Only after the server answers
 * successfully are the same values written into the local product row, and then the screen either
 * returns to ProductReviseActivity (tag 100) or moves on to AddProductFourActivity.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.resource.ResourceDanWeiActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddProductThreeActivity extends Activity implements
		View.OnClickListener {

	private DbUtils mDbUtils;
	private TextView mStartTime1;
	private TextView mStartTime2;
	private TextView mEndTime1;
	private TextView mEndTime2;
	private TextView mJLDanWei;
	private TextView mCount;
	private TextView mGGDanWei;
	private HttpUtils mHttpUtils;

	/**
	 * Request codes for the two picker screens; onClick passes the literals 10 and 11, which must
	 * stay equal to these so onActivityResult routes each result to the right view.
	 */
	private static final int JILIANGLIST = 10;
	private static final int DANWEI = 11;
	/**
	 * Today's date split on "-" into year, month and day strings; refreshed on every
	 * dataSelectDialog call and read both for the picker's initial date and inside onDateSet.
	 */
	private String[] datas;
	/**
	 * Snapshot of the form taken when the next button is pressed; updateDataToNet and its success
	 * callback read these instead of the views, except the metering unit, which is reread from
	 * mJLDanWei.
	 */
	private String startTime;
	private String endTime;
	private String jlDanWei;
	private String ggDanWei;
	private String count;

	private int mTag;// 判断从哪个Activity跳转过来.如果是保存,则返回到编辑界面.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product_three);
		getActionBar().hide();

		findViewById(R.id.product_add_head_back_button_three)
				.setOnClickListener(this);
		findViewById(R.id.product_add_head_back_text_three)
				.setOnClickListener(this);
		findViewById(R.id.product_three_starttime_layout).setOnClickListener(
				this);
		findViewById(R.id.product_three_endtime_layout)
				.setOnClickListener(this);
		findViewById(R.id.product_add_three_next_button).setOnClickListener(
				this);

		mStartTime1 = (TextView) findViewById(R.id.product_three_starttime_textview1);
		mStartTime2 = (TextView) findViewById(R.id.product_three_starttime_edittext2);
		mEndTime1 = (TextView) findViewById(R.id.product_three_endtime_textview1);
		mEndTime2 = (TextView) findViewById(R.id.product_three_endtime_edittext2);
		mJLDanWei = (TextView) findViewById(R.id.product_three_jl_name);
		mCount = (TextView) findViewById(R.id.product_three_count);
		mGGDanWei = (TextView) findViewById(R.id.product_three_gg_name);

		mStartTime1.setOnClickListener(this);
		mStartTime2.setOnClickListener(this);
		mEndTime1.setOnClickListener(this);
		mEndTime2.setOnClickListener(this);
		mJLDanWei.setOnClickListener(this);
		mGGDanWei.setOnClickListener(this);

		mHttpUtils = new HttpUtils();
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		// Defaults to -1 when no tag extra is passed; only 100 changes behaviour here, both the
		// button label and where a successful save navigates.
		mTag = getIntent().getIntExtra("tag", -1);
		Log.i("aaa", mTag + "=tag-----");
		Button mButton = (Button) findViewById(R.id.product_add_three_next_button);

		ProductMessage productMessage = AllDBUtiltools
				.getProductMessageFromDBUtils(this);
		// The stored product holds the literal string "null" as start time when no step-three data
		// has been saved yet, and in that case all fields stay empty.
		if (!productMessage.getStartTime().equals("null")) {
			mStartTime2.setText(productMessage.getStartTime());
			mEndTime2.setText(productMessage.getEndTime());
			// A quantity of 0 is treated as unset and leaves the count blank; other values are
			// shown through string concatenation, e.g. 5.0.
			if (productMessage.getCl() != 0) {
				mCount.setText("" + productMessage.getCl());
			}
			mGGDanWei.setText(productMessage.getDw());
			mJLDanWei.setText(productMessage.getJldw());
		}
		if (mTag == 100) {
			mButton.setText("保存");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_product_three, menu);
		return true;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.product_add_head_back_button_three:
		case R.id.product_add_head_back_text_three:
			finish();
			break;
		// The label, the caption and the value view of each date row all open the same picker,
		// which writes only into the value view.
		case R.id.product_three_starttime_layout:
		case R.id.product_three_starttime_textview1:
		case R.id.product_three_starttime_edittext2:
			// 设置点击开始时间
			dataSelectDialog(mStartTime2);
			break;
		case R.id.product_three_endtime_layout:
		case R.id.product_three_endtime_textview1:
		case R.id.product_three_endtime_edittext2:
			// 设置点击结束时间
			dataSelectDialog(mEndTime2);
			break;
		// Tag 130 tells the list screen to load the metering-unit list; the chosen name comes back
		// under request code 10.
		case R.id.product_three_jl_name:
			intent.setClass(this, ProductJiLiangListActivity.class);
			intent.putExtra("tag", 130);
			startActivityForResult(intent, 10);
			break;
		case R.id.product_three_gg_name:
			intent.setClass(this, ResourceDanWeiActivity.class);
			startActivityForResult(intent, 11);
			break;
		case R.id.product_add_three_next_button:
			startTime = mStartTime2.getText().toString();
			endTime = mEndTime2.getText().toString();
			jlDanWei = mJLDanWei.getText().toString();
			ggDanWei = mGGDanWei.getText().toString();
			count = mCount.getText().toString();
			Log.i("aaa", startTime + "------startTime");
			Log.i("aaa", endTime + "------endTime");

			// Checks run in this order and stop at the first empty field, so one press shows at
			// most one toast; count is checked only for emptiness here.
			if (TextUtils.isEmpty(startTime)) {
				Toast.makeText(this, "请选择开始时间！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(endTime)) {
				Toast.makeText(this, "请选择结束时间！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(jlDanWei)) {
				Toast.makeText(this, "请选择计量单位！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(ggDanWei)) {
				Toast.makeText(this, "请选择单位！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(count)) {
				Toast.makeText(this, "请输入数量！", Toast.LENGTH_SHORT).show();
			} else {
				// The intent created at the top of onClick is handed over so the success callback
				// can reuse it to open the next step.
				updateDataToNet(intent);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新运营时间信息
	 */
	private void updateDataToNet(final Intent intent) {
		// yhId and id are read from local storage; all other values come from the snapshot taken
		// in onClick.
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("id", AllDBUtiltools.getCpIdByDb());
		params.addBodyParameter("startTime", startTime);
		params.addBodyParameter("endTime", endTime);
		params.addBodyParameter("dw", ggDanWei);
		params.addBodyParameter("cl", count);
		params.addBodyParameter("jldw", mJLDanWei.getText().toString());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-person-goods-update",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					// Any successful HTTP response counts as saved and the body is not inspected;
					// the local row is reloaded and only the five listed columns are updated on
					// the row with id 1, so other product columns keep their stored values.
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProductMessage productMessage = AllDBUtiltools
								.getProductMessageFromDBUtils(AddProductThreeActivity.this);
						productMessage.setStartTime(startTime);
						productMessage.setEndTime(endTime);
						productMessage.setDw(ggDanWei);
						productMessage.setJldw(mJLDanWei.getText().toString());
						// count must parse as a double, e.g. "12" is stored as 12.0; otherwise
						// parseDouble throws NumberFormatException inside this callback.
						productMessage.setCl(Double.parseDouble(count));
						try {
							Log.i("aaa", productMessage.getStartTime()
									+ "------startTime");
							Log.i("aaa", productMessage.getEndTime()
									+ "------endTime");
							mDbUtils.update(productMessage,
									WhereBuilder.b("id", "=", 1), "startTime",
									"endTime", "dw", "cl", "jldw");
							Log.i("aaa", "=======baocunchenggong=====");
						} catch (DbException e) {
							e.printStackTrace();
						}
						// With tag 100 the screen returns to the revise screen and closes itself;
						// otherwise it stays on the back stack under step four.
						if (mTag == 100) {
							startActivity(new Intent(
									AddProductThreeActivity.this,
									ProductReviseActivity.class));
							finish();
						} else {
							intent.setClass(AddProductThreeActivity.this,
									AddProductFourActivity.class);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode decides which view receives the returned text; the list screen returns it
		// under "name", the unit screen under "danwei".
		switch (requestCode) {
		case JILIANGLIST:
			String name = data.getStringExtra("name");
			mJLDanWei.setText(name);
			break;
		case DANWEI:
			String danwei = data.getStringExtra("danwei");
			mGGDanWei.setText(danwei);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择时间
	 * 
	 * @param v
	 */
	private void dataSelectDialog(final TextView v) {
		// Today's date in yyyy-MM-dd is split so the picker opens on today; the fixed default
		// array is kept only if the formatted string were empty.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String birthDay = sdf.format(new Date());
		datas = new String[] { "2015", "06", "15" };
		if (!TextUtils.isEmpty(birthDay)) {
			datas = birthDay.split("-");
		}

		DatePickerDialog dpd = null;
		dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			private String mdate;
			private int mTimeYear;
			private int mTimeMonth;
			private int mTimeDay;

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mTimeYear = year;
				mTimeMonth = monthOfYear;
				mTimeDay = dayOfMonth;
				// Rebuilds the chosen date with a one-based month and no zero padding, e.g.
				// monthOfYear 5 and dayOfMonth 9 end in -6-9, which the yyyy-MM-dd parser still
				// accepts.
				mdate = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				Date st;
				try {
					st = sdf.parse(mdate);
					Calendar c1 = Calendar.getInstance();
					c1.setTime(st);
					long startTime = c1.getTimeInMillis();
					long now = System.currentTimeMillis();
					Log.i("aaa", "开始时间====" + c1.getTimeInMillis());
					Log.i("aaa", "现在时间====" + now);
					Log.i("aaa", "-------=" + (now >= startTime));
					// The chosen day at midnight is compared with the current instant: today or
					// any earlier day is replaced by today's date from datas, and only a later day
					// is kept as picked. The month goes through parseInt while the day does not,
					// so month 06 and day 05 show as 6-05.
					if (now >= startTime) {
						Log.i("aaa", "早于今天");
						v.setText(datas[0] + "-"
								+ (Integer.parseInt(datas[1])) + "-" + datas[2]);
					} else {
						Log.i("aaa", "比今天晚。。。");
						v.setText(year + "-" + (monthOfYear + 1) + "-"
								+ (dayOfMonth));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, Integer.parseInt(datas[0]), Integer.parseInt(datas[1]) - 1,
				Integer.parseInt(datas[2]));
		dpd.show();
	}
}
