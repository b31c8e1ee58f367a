/*
 * Serves as the hub for editing an existing resource. On creation it fetches the resource named by
 * the "zyId" extra and merges the returned fields into the ResourceMessage kept in the local
 * database. Four step buttons each open one of the add-resource screens with tag 101. Step one
 * also passes the id; steps two to four get only the tag. The fetch is asynchronous, so a step
 * opened before it completes sees whatever the database held before.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceReviseActivity extends Activity implements View.OnClickListener {

	private Intent mIntent;
	/**
	 * Id from the launching intent. It is sent in the fetch and passed on only to step one.
	 */
	private String mZyId;
	/**
	 * Database handle from AllDBUtiltools, used in the callback to find, insert or update the
	 * stored ResourceMessage.
	 */
	private DbUtils mDbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_revise);
		getActionBar().hide();

		findViewById(R.id.resource_revise_head_back_textview)
				.setOnClickListener(this);
		findViewById(R.id.resource_revise_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.resource_revise_step_one).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_two).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_three).setOnClickListener(this);
		findViewById(R.id.resource_revise_step_four).setOnClickListener(this);

		mIntent = getIntent();
		mZyId = mIntent.getStringExtra("zyId");
		mDbUtils = AllDBUtiltools.getDbUtils(this);

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("zyId", mZyId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-zy-getById",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result + "-----修改页面-");

						String json = responseInfo.result;
						try {
							// Same response shape as the preview screen: an array whose first
							// element has "result" and, when that is "1", an "npZy" object.
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");

							if (result.equals("1")) {
								JSONObject npZy = jsonObject
										.getJSONObject("npZy");

								String dw = npZy.getString("dw");
								// Read as a string here, whereas the preview screen reads it as an
								// int.
								String isMianyi = npZy.getString("isMianyi");
								String zytd = npZy.getString("zytd");
								String zjhjId = npZy.getString("zjhjId");
								String scbj = npZy.getString("scbj");
								String typeName = npZy.getString("typeName");
								String zyId = npZy.getString("zyId");
								String title = npZy.getString("title");
								String zjhjName = npZy.getString("zjhjName");
								String typeId = npZy.getString("typeId");
								String zydj = npZy.getString("zydj");

								// Starts from the record already built from the database, so
								// fields not set below keep their stored values.
								ResourceMessage mResourceMessage = AllDBUtiltools
										.getResourcesMessageFromDBUtils(ResourceReviseActivity.this);

								mResourceMessage.setDw(dw);
								mResourceMessage.setIsMianyi(isMianyi);
								mResourceMessage.setZytd(zytd);
								mResourceMessage.setZjhjId(zjhjId);
								mResourceMessage.setZjhjName(zjhjName);
								mResourceMessage.setScbj(scbj);
								mResourceMessage.setZyId(zyId);
								mResourceMessage.setTitle(title);
								mResourceMessage.setTypeName(typeName);
								mResourceMessage.setTypeId(typeId);
								mResourceMessage.setZydj(zydj);

								List<ResourceMessage> mList = mDbUtils
										.findAll(ResourceMessage.class);
								// When findAll returns null, a new row is saved. Otherwise only
								// the listed columns of the row whose id is "1" are updated, and
								// every other stored column stays untouched.
								if (mList == null) {
									mDbUtils.save(mResourceMessage);
								} else {
									mDbUtils.update(mResourceMessage, WhereBuilder.b("id", "=", "1"),"dw", "isMianyi",
											"zytd", "zjhjId", "scbj", "typeName","zyId","title", "zjhjName","typeId", 
											"zydj");
								}

							}

						} catch (JSONException e) {
							// A parse or database error is only printed, so the stored record
							// keeps its earlier values.
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.resource_revise, menu);
		return true;
	}

	public void onClick(View view) {

		Intent intent = new Intent();

		switch (view.getId()) {

		// Every step is opened with tag 101. Only this one also receives the resource id.
		case R.id.resource_revise_step_one:
			intent.setClass(ResourceReviseActivity.this,
					AddResourceOneActivity.class);
			intent.putExtra("tag", 101);
			intent.putExtra("zyId", mZyId);
			Log.i("aaa", mZyId + "---------------revise--------------------");
			startActivity(intent);
			break;
		case R.id.resource_revise_step_two:
			intent.setClass(ResourceReviseActivity.this,
					AddResourceTwoActivity.class);
			intent.putExtra("tag", 101);
			startActivity(intent);
			break;
		case R.id.resource_revise_step_three:
			intent.setClass(ResourceReviseActivity.this,
					AddResourceThreeActivity.class);
			intent.putExtra("tag", 101);
			startActivity(intent);
			break;
		case R.id.resource_revise_step_four:
			intent.setClass(ResourceReviseActivity.this,
					AddResourceFourActivity.class);
			intent.putExtra("tag", 101);
			startActivity(intent);
			break;
		case R.id.resource_revise_head_back_button:
		case R.id.resource_revise_head_back_textview:
			// Back only closes this screen and leaves the stored record as it is.
			finish();
			break;

		}
	}

}
