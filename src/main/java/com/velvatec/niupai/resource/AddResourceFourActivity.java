/*
 * Edits the pricing step of a stored resource draft, choosing between two mutually exclusive slide
 * switches, where only the self-price switch shows a price and unit row, plus a feature text.
 * onCreate fills the screen from the locally stored ResourceMessage when it already has an
 * isMianyi value. A unit picked in ResourceDanWeiActivity comes back through onActivityResult.
 * Saving validates the input in onClick, then toSaveAndPreview posts it to the update endpoint.
 * After a successful reply it writes zytd, zydj and isMianyi into local row id 1 and opens
 * ResourceWebActivity with tag 14.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.view.SlideSwitch;

public class AddResourceFourActivity extends Activity implements View.OnClickListener {

	private SlideSwitch mSlideSwitchOnself;
	private SlideSwitch mSlideSwitchFace;
	private LinearLayout mInputPrice;
	private TextView mDanWeiTextView;
	private Intent mIntent;
	private int mTag;
	private EditText mTeDian;
	private EditText mPrice;
	private HttpUtils mHttpUtils;
	/**
	 * Unit label from the picker; it stays null until a picker result arrives, and while it is
	 * null the save request leaves out dw.
	 */
	private String mDanwei;
	/**
	 * Companion value to mDanwei from the picker, and like it, sent only once it is set.
	 */
	private String mXh;
	/**
	 * Snapshot of the stored draft taken once in onCreate; the back handlers compare the current
	 * inputs against it to decide whether to ask before leaving.
	 */
	private ResourceMessage mMessageFromDBUtils;
	/**
	 * Set to "0" for self-price or "1" otherwise in onClick, just before toSaveAndPreview reads it
	 * for both the request and the local update.
	 */
	private String isMianyi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_resource_four);
		getActionBar().hide();
		findViewById(R.id.resource_add_four_head_back_button).setOnClickListener(this);
		findViewById(R.id.resource_add_four_head_back).setOnClickListener(this);
		findViewById(R.id.resource_add_save_and_look).setOnClickListener(this);
		mSlideSwitchOnself = (SlideSwitch) findViewById(R.id.resource_add_price_by_onself);
		mSlideSwitchFace = (SlideSwitch) findViewById(R.id.resource_add_price_face);
		mInputPrice = (LinearLayout)findViewById(R.id.resource_add_price_input_linearLayout);
		mDanWeiTextView = (TextView)findViewById(R.id.resource_add_price_input_type);
		mTeDian = (EditText)findViewById(R.id.resource_add_feather_input);
		mPrice = (EditText)findViewById(R.id.resource_add_price_input);
		mIntent = getIntent();
		mTag = mIntent.getIntExtra("tag", -1);
		mDanWeiTextView.setOnClickListener(this);
		// Starts with the face switch on and the price row hidden; the stored draft below may
		// change the switch states.
		mSlideSwitchFace.setState(true);
		mInputPrice.setVisibility(View.GONE);
		
		// Keeps the switches opposite: opening this one turns the self-price switch off, and
		// closing it turns that switch on.
		mSlideSwitchFace.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if (mSlideSwitchOnself.isSeleced()) {
					mSlideSwitchOnself.setState(false);
				}
			}

			@Override
			public void close() {
				if (!mSlideSwitchOnself.isSeleced()) {
					mSlideSwitchOnself.setState(true);
				}
			}
		});

		// The self-price switch also drives the price row, showing it when opened and hiding it
		// when closed, and mirrors the face switch the other way.
		mSlideSwitchOnself.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				Log.i("aaa", mSlideSwitchFace.isSeleced()+"------mSlideSwithcFace------");
				mInputPrice.setVisibility(View.VISIBLE);
				if (mSlideSwitchFace.isSeleced()) {
					mSlideSwitchFace.setState(false);
				}
			}

			@Override
			public void close() {
				Log.i("aaa", mSlideSwitchFace.isSeleced()+"------mSlideSwithcFace------");
				mInputPrice.setVisibility(View.GONE);
				if (!mSlideSwitchFace.isSeleced()) {
					mSlideSwitchFace.setState(true);
				}
			}
		});
		mMessageFromDBUtils = AllDBUtiltools.getResourcesMessageFromDBUtils(AddResourceFourActivity.this);
		// The screen is prefilled only when an earlier save stored isMianyi. "1" restores the face
		// state. Any other value restores self-price with the stored price and, if present, the
		// stored unit label.
		if (mMessageFromDBUtils.getIsMianyi()!=null) {
			if (mMessageFromDBUtils.getIsMianyi().equals("1")) {
				mSlideSwitchFace.setState(true);
				mSlideSwitchOnself.setState(false);
			} else {
				mSlideSwitchFace.setState(false);
				mSlideSwitchOnself.setState(true);
				mPrice.setText(mMessageFromDBUtils.getZydj());
				if (mMessageFromDBUtils.getDw()!=null) {
					mDanWeiTextView.setText(mMessageFromDBUtils.getDw());
					mDanWeiTextView.setTextColor(getResources().getColor(R.color.black_three));
				}
			}
			mTeDian.setText(mMessageFromDBUtils.getZytd());
			DbUtils dbUtils = AllDBUtiltools.getDbUtils(this);
			try {
				dbUtils.findAll(UpdatePictureMessage.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_resource_four, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Used only by the unit-picker case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.resource_add_four_head_back_button:
		case R.id.resource_add_four_head_back:
			// With no stored isMianyi there is nothing to compare against, so back closes at once.
			if (mMessageFromDBUtils.getIsMianyi()==null) {
				finish();
				break;
			}
			// For a stored "1" draft, a switch moved off face or a changed feature text counts as
			// an edit and asks first. The negative button only dismisses the dialog.
			if (mMessageFromDBUtils.getIsMianyi().equals("1")) {
				if (!mSlideSwitchFace.isSeleced()||mSlideSwitchOnself.isSeleced()||!mTeDian.getText()
						.toString().equals(
								mMessageFromDBUtils.getZytd())) {
					new AlertDialog.Builder(this)
					.setMessage("确认要放弃本次修改？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
				}else finish();
			} else {
				// For a stored self-price draft, the price text is compared as well; for example,
				// stored zydj "200" against a field holding "250" asks before closing.
				if (mSlideSwitchFace.isSeleced()||!mSlideSwitchOnself.isSeleced()||!mTeDian.getText()
						.toString().equals(
								mMessageFromDBUtils.getZytd())||!mPrice.getText().toString().equals(mMessageFromDBUtils.getZydj())) {
					new AlertDialog.Builder(this)
					.setMessage("确认要放弃本次修改？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
				}else finish();
			}
			break;
		case R.id.resource_add_price_input_type:
			intent.setClass(this, ResourceDanWeiActivity.class);
			// Request code 20; onActivityResult does not check the code and treats every result as
			// a unit choice.
			startActivityForResult(intent, 20);
			break;
		case R.id.resource_add_save_and_look:
			// Self-price needs a non-empty price; an empty field shows a toast and stops before
			// any request is sent.
			if (mSlideSwitchOnself.isSeleced()) {
				isMianyi = "0";
				if (TextUtils.isEmpty(mPrice.getText().toString())) {
					Toast.makeText(AddResourceFourActivity.this, "请输入价格！", Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				isMianyi = "1";
			}
			toSaveAndPreview();
			break;
		default:
			break;
		}
	}
	private void toSaveAndPreview() {
		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("zyId", AllDBUtiltools.getZyIdByDb());
		// dw and xh are sent only after a unit was picked on this screen; a unit restored from the
		// draft at onCreate only fills the label.
		if (mDanwei!=null) {
			params.addBodyParameter("dw", mDanwei);
		}
		if (mXh!=null) {
			params.addBodyParameter("xh", mXh);
		}
		// A feature text longer than 30 characters shows a toast and sends nothing; 30 characters
		// pass, 31 are blocked.
		if (mTeDian.getText().toString().length()>30) {
			Toast.makeText(AddResourceFourActivity.this, "特点限制30个字", Toast.LENGTH_SHORT).show();
		}else {
			params.addBodyParameter("zytd", mTeDian.getText().toString());
			// zydj is sent in both modes with whatever the price field holds.
			params.addBodyParameter("zydj", mPrice.getText().toString());
			params.addBodyParameter("isMianyi",isMianyi );
			mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://app.resource-service.example/np/restf/np-zy-update",params,new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result+"-----第四步完成拉-----");
						DbUtils mDbUtils = AllDBUtiltools.getDbUtils(AddResourceFourActivity.this);
						ResourceMessage resourceMessage = new ResourceMessage();
						if (mDanwei==null) {
							resourceMessage.setDw("头");
						}else {
							resourceMessage.setDw(mDanwei);
						}
						resourceMessage.setZytd(mTeDian.getText().toString());
						resourceMessage.setZydj(mPrice.getText().toString());
						resourceMessage.setIsMianyi(isMianyi);
						try {
							// The update names only zytd, zydj and isMianyi, so only those columns
							// of row id 1 change. The preview opens and this screen finishes only
							// when the update throws no DbException.
							mDbUtils.update(resourceMessage, WhereBuilder.b("id", "=", 1), "zytd","zydj","isMianyi");
							Intent intent = new Intent();
							intent.setClass(AddResourceFourActivity.this, ResourceWebActivity.class);
							intent.putExtra("zyId", AllDBUtiltools.getZyIdByDb());
							intent.putExtra("tag", 14);
							startActivity(intent);
							finish();
						} catch (DbException e) {
							e.printStackTrace();
						}
						Log.i("aaa", arg0.result+"-----要跳转咯-----");
					}
				});
			}
	}
	/**
	 * A null result, such as leaving the picker with back, falls back to unit "份" and xh "1".
	 * Otherwise the "danwei" and "xh" extras are taken, and either way the label turns black.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			mDanwei = "份";
			mXh = "1";
			mDanWeiTextView.setText(mDanwei);
			mDanWeiTextView.setTextColor(getResources().getColor(R.color.black_three));
		}else {
			mDanwei = data.getStringExtra("danwei");
			mXh = data.getStringExtra("xh");
			mDanWeiTextView.setText(mDanwei);
			mDanWeiTextView.setTextColor(getResources().getColor(R.color.black_three));
		}
	}
}
