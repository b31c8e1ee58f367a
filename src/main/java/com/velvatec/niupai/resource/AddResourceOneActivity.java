/*
 * Handles the title step of creating a resource, or of editing one when the intent carries tag
 * 101. In edit mode it shows the first stored ResourceMessage's title, labels the button 保存 and
 * finishes after a successful save. In new mode it first blanks the draft columns of local row id
 * 1 and, after saving, opens AddResourceTwoActivity. Saving posts yhId, title, la, lo and zyId,
 * then copies zjhjId, zyId, title and typeId from the reply's npZy object into the local draft.
 * onResume sends anyone without a stored yhId to LoginActivity.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddResourceOneActivity extends Activity implements View.OnClickListener {

	private Button mNextButton;
	private EditText mName;
	private DbUtils mDbUtils;
	private ResourceMessage mResourceMessage;
	private int mTag;
	private Intent mIntent;
	/**
	 * Every stored ResourceMessage row; edit mode reads only index 0.
	 */
	private List<ResourceMessage> mFindAll;
	/**
	 * Taken from the intent and sent as is, so it is null when the starter gave no zyId.
	 */
	private String mZyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_resource_one);
		getActionBar().hide();
		findViewById(R.id.resource_add_one_head_back_button).setOnClickListener(this);
		mNextButton = (Button)findViewById(R.id.resource_add_one_next_button);
		mNextButton.setOnClickListener(this);
		mName = (EditText)findViewById(R.id.resource_add_one_editText);
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		mIntent = getIntent();
		mTag = mIntent.getIntExtra("tag", -1);
		mZyId = mIntent.getStringExtra("zyId");
		try {
			mFindAll = mDbUtils.findAll(ResourceMessage.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (mTag==101) {
			// Edit mode needs the table to already hold a row, and that row's title drives both
			// the field and the back-press comparison.
			mResourceMessage = mFindAll.get(0);
			mName.setText(mResourceMessage.getTitle());
			// Puts the cursor after the prefilled title.
			mName.setSelection(mResourceMessage.getTitle().length());
			mNextButton.setText("保存");
		}else {
			try {
				// New mode writes the listed columns of row id 1 from a newly constructed
				// ResourceMessage, replacing what a previous draft left there.
				mDbUtils.update(new ResourceMessage(), WhereBuilder.b("id", "=", 1),"dw","isMianyi","zytd","zjhjId","scbj","typeName","zyId","title","zjhjName","typeId");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only on creation, so returning to this screen without a
		// stored yhId also redirects to login.
		String yhId = AllDBUtiltools.getYhIdByDb();
		if (TextUtils.isEmpty(yhId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_resource_one, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resource_add_one_head_back_button:
			if (mTag==101) {
				// In edit mode an unchanged title closes at once; any difference asks for
				// confirmation. In new mode back closes without asking.
				if (mName.getText().toString().equals(mResourceMessage.getTitle())) {
					finish();
				}else {
					new AlertDialog.Builder(this)
					.setMessage("确认要放弃本次修改？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AddResourceOneActivity.this.finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
				}
			}else {
				finish();
			}
			break;
		case R.id.resource_add_one_next_button:
			// The screen closes or moves to step two once the server has saved the title.
			addResourceToNet();
			break;
		default:
			break;
		}
	}

	private void addResourceToNet() {
		UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(this);
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("title", mName.getText().toString());
		// Coordinates are turned into strings by appending them to "".
		params.addBodyParameter("la", userMessage.getLa()+"");
		params.addBodyParameter("lo", userMessage.getLo()+"");
		params.addBodyParameter("zyId", mZyId);
		String url = "http://app.resource-service.example/np/restf/np-zy-add" ;
		// send请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// Shadows the activity's field of the same name, so this callback never
					// touches the edit-mode snapshot.
					private ResourceMessage mResourceMessage;

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddResourceOneActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							// The reply is read as a JSON array whose first object carries
							// "result"; only "1" counts as success and moves on, and anything else
							// leaves the local draft untouched.
							JSONObject jsonObject = new JSONArray(json).getJSONObject(0);
							if (jsonObject.getString("result").equals("1")) {
								JSONObject npZy = jsonObject.getJSONObject("npZy");
								mResourceMessage = AllDBUtiltools
										.getResourcesMessageFromDBUtils(AddResourceOneActivity.this);
								// A stored draft with an empty title is saved as a row first.
								// After the server values are copied in, a still-empty title saves
								// again, and otherwise the four columns of row id 1 are updated.
								if (TextUtils.isEmpty(mResourceMessage.getTitle())) {
									mDbUtils.save(mResourceMessage);
								}
								String zjhjId = npZy.getString("zjhjId");
								String zyId = npZy.getString("zyId");
								String title = npZy.getString("title");
								String typeId = npZy.getString("typeId");
								mResourceMessage.setZjhjId(zjhjId);
								mResourceMessage.setZyId(zyId);
								mResourceMessage.setTitle(title);
								mResourceMessage.setTypeId(typeId);
								if (TextUtils.isEmpty(mResourceMessage.getTitle())) {
									mDbUtils.save(mResourceMessage);
								}else {
									mDbUtils.update(mResourceMessage, WhereBuilder.b("id", "=", 1), "zjhjId","zyId","title","typeId");
								}
								// Edit mode finishes here. New mode opens step two without
								// finishing, so back from step two returns to this screen.
								if (mTag==101) {
									finish();
								}else {
									Intent intent = new Intent(AddResourceOneActivity.this, AddResourceTwoActivity.class);
									startActivity(intent);
								}
							}else {
								Toast.makeText(AddResourceOneActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
		});
	}
}
