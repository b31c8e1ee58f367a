/*
 * Second step of adding a resource, where the user picks a service category and uploads it before
 * moving on. onCreate reads a "tag" extra, and 101 marks an edit of an existing draft: it loads
 * the stored ResourceMessage and pre-fills its category name. Tapping the name opens
 * ResourceServiceListActivity, and its reply sets mZjhjId and the shown name in onActivityResult.
 * The next button posts the choice to the server, and on a "1" result writes it into the local
 * draft row. Only when adding, not editing, does step three then open.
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
import android.widget.Button;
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
import com.velvatec.niupai.tools.AllDBUtiltools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddResourceTwoActivity extends Activity implements
		View.OnClickListener {

	private Button mNextButton;
	private TextView mServiceListName;
	private static final int SERVICELIST = 11;//服务分类请求码
	private static final int ZYTYPE = 12;

	private Intent mIntent;
	private DbUtils mDbUtils;

	/**
	 * Launch mode from the "tag" extra, -1 when absent; 101 means this screen edits an existing
	 * draft instead of adding one.
	 */
	private int mTag;
	private ResourceMessage mResourceMessage;
	private String mName;
	private String mTypeId;

	/**
	 * Category id from the picker; it stays null until a pick returns, and while null the upload
	 * omits it and the stored value is kept.
	 */
	private String mZjhjId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_resource_two);
		getActionBar().hide();
		
		findViewById(R.id.resource_add_two_head_back_image).setOnClickListener(this);
		findViewById(R.id.resource_add_two_head_back_button).setOnClickListener(this);
		mServiceListName = (TextView) findViewById(R.id.resource_service_name);
		mNextButton = (Button) findViewById(R.id.resource_add_two_next_button);
		mNextButton.setOnClickListener(this);
		
		mIntent = getIntent();
		mTag = mIntent.getIntExtra("tag", -1);
		
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		
		mServiceListName.setOnClickListener(this);
		
		if(mTag == 101){//说明是完善信息进来的
		try {
			// Takes the first stored draft; the back handler later compares the label against its
			// name, so in edit mode this must succeed.
			mResourceMessage = mDbUtils.findAll(ResourceMessage.class).get(0);
			mServiceListName.setText(mResourceMessage.getZjhjName());
			mServiceListName.setTextColor(getResources().getColor(R.color.gray_nine_six));
			mNextButton.setText("确定");
		} catch (DbException e) {
			e.printStackTrace();
		}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_resource_two, menu);
		return true;
	}

	/***
	 * 回退和下一步的监听方法
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.resource_add_two_head_back_button:
		case R.id.resource_add_two_head_back_image:
			// In edit mode, a label still equal to the name loaded in onCreate leaves at once; any
			// other text asks before discarding.
			if(mTag==101){//从完善页面进来的
				if (mServiceListName.getText().toString().equals(mResourceMessage.getZjhjName())) {
					finish();
				}else{
					new AlertDialog.Builder(AddResourceTwoActivity.this).setMessage("确认要放弃本次修改？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						// Cancel only dismisses the dialog and keeps the user on this screen.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
			}else{
				finish();
			}
			break;
		case R.id.resource_service_name:
			intent.setClass(this, ResourceServiceListActivity.class);
			startActivityForResult(intent, SERVICELIST);
			break;
		case R.id.resource_add_two_next_button:
			intent.setClass(this, AddResourceThreeActivity.class);
			// The label still showing its placeholder prompt means no category was picked, so
			// nothing is sent.
			if (mServiceListName.getText().toString()
					.equals("可手动选择（如运输）")) {
				Toast.makeText(AddResourceTwoActivity.this, "信息没有完善，请完善信息！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The upload runs asynchronously: step three opens from the reply, once the
				// draft holds the category; the edit hub's step finishes at once.
				addResourceToNet(intent);
				if(mTag == 101){//说明是完善信息进来的
					finish();
				}
			}
			break;

		default:
			break;
		}
	}

	/***
	 * 这是添加资源是点击下一步，请求网络，先保存到服务器，再保存到本地数据库
	 */
	private void addResourceToNet(final Intent intent) {

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 资源信息封装
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());// 用户ID
		params.addBodyParameter("zyId", AllDBUtiltools.getZyIdByDb());// 资源ID
		// Unset ids are left out of the request rather than sent as empty values.
		if (mZjhjId != null) {
			params.addBodyParameter("zjhjId", mZjhjId);
		}
		if(mTypeId!=null){
			params.addBodyParameter("typeId", mTypeId);
		}

		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-zy-update",
				params, new RequestCallBack<String>() {
					// Separate from the activity's own mResourceMessage field; this one holds the
					// draft read inside the callback.
					private ResourceMessage mResourceMessage;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddResourceTwoActivity.this, "网络请求失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result + "---------baocunxian");
						String json = arg0.result;
						String result;
						try {
							JSONArray array = new JSONArray(json);
							JSONObject obj = array.getJSONObject(0);
							result = obj.getString("result");
							// Only "1" counts as saved; any other result, and any parse or
							// database error, ends here with at most a logged stack trace.
							if (result.equals("1")) {
								// 保存到本地数据库
								mResourceMessage = AllDBUtiltools
										.getResourcesMessageFromDBUtils(AddResourceTwoActivity.this);
								String zjhjname = mServiceListName.getText()
										.toString();
								mResourceMessage.setZjhjName(zjhjname);
								// A null id means no new pick this time, so the draft's existing
								// value is written back unchanged.
								mResourceMessage.setZjhjId(mZjhjId == null ? mResourceMessage.getZjhjId() : mZjhjId);
								mResourceMessage.setTypeId(mTypeId == null ? mResourceMessage.getTypeId() : mTypeId);
								// 存入到数据库中
								if (TextUtils.isEmpty(mResourceMessage
										.getTitle())) {
									 mDbUtils.save(mResourceMessage);
								} else {
									mDbUtils.update(mResourceMessage,
											WhereBuilder.b("id", "=",1),
											"zyId", "typeId","typeName","zjhjName","zjhjId");
								}
								Log.i("aaa", "---------保存到本地数据了已经");
								// The edit path already finished the activity in onClick, so step
								// three opens only when adding.
								if (mTag != 101) {
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that returns without an intent changes nothing.
		if (data != null) {
			switch (requestCode) {
			case SERVICELIST:
				/**
				 * fwfl 服务分类名称
				 */
				mZjhjId = data.getStringExtra("zjhjId");
				String fwfl = data.getStringExtra("fwfl");
				Log.i("aaa", mZjhjId+"----two---"+fwfl);
				mServiceListName.setText(fwfl);

				mServiceListName.setTextColor(getResources().getColor(
						R.color.gray_nine_six));
				break;
			case ZYTYPE:
				// The type id is kept for the typeId parameter of the next upload.
				mTypeId = data.getStringExtra("id");
				String parentId = data.getStringExtra("parentId");
				String name = data.getStringExtra("name");
			
			default:
				break;
			}
		}
	}


}
