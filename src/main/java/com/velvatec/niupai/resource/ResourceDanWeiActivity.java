/*
 * Shows the ResourceDanWei entries fetched from the server and returns the one chosen. onCreate
 * posts to the list endpoint and fills datas from the first reply element's danweiList, then
 * refreshes the adapter. Picking a row, pressing back or tapping a header back control all go
 * through returnToFour. That method writes the entry's name and xh into local draft row id 1 and
 * returns them as RESULT_OK extras.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.ResourceDanWeiListAdapter;
import com.velvatec.niupai.bean.ResourceDanWei;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDanWeiActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView mListView;

	private Intent mIntent;
	private ResourceDanWeiListAdapter mAdapter;
	/**
	 * Shared between the network callback, which appends to it, and returnToFour, which reads by
	 * position; it is empty until the reply arrives.
	 */
	private ArrayList<ResourceDanWei> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_dan_wei);
		getActionBar().hide();

		findViewById(R.id.resource_danwei_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.resource_danwei_head_back_layout).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.resource_danwei_listView);

		mIntent = getIntent();
		datas = new ArrayList<ResourceDanWei>();
		// 请求数据添加到集合中去
		HttpUtils mHttpUtils = new HttpUtils();
		// The request runs asynchronously, so its callback comes after onCreate has created
		// mAdapter below.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-dw-list",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						try {
							JSONArray array = new JSONArray(json);
							JSONObject jsonObjectOne = array.getJSONObject(0);

							JSONArray jsonArray = jsonObjectOne
									.getJSONArray("danweiList");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String id = jsonObject.getString("id");

								String xh = jsonObject.getString("xh");
								String name = jsonObject.getString("name");

								// The third constructor argument is always an empty string here.
								datas.add(new ResourceDanWei(id, xh, "", name));
							}

							mAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// 自定义Adapter
		mAdapter = new ResourceDanWeiListAdapter(datas, this);

		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.resource_dan_wei, menu);
		return true;
	}
	

	/***
	 * 点击回退标志
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resource_danwei_head_back_layout:
		case R.id.resource_danwei_head_back_button:
			// Passes position 0, so once the list has loaded the header back controls also pick
			// the first entry.
			returnToFour(0);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Like the header controls, back picks the first entry once data has loaded.
		returnToFour(0);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		returnToFour(arg2);
	}
	
	private void returnToFour(int position){
		// 列表尚未加载时直接退出
		if (datas.isEmpty()) {
			finish();
			return;
		}
		ResourceDanWei danWei = datas.get(position);
		DbUtils mDbUtils = AllDBUtiltools.getDbUtils(this);

		// 将单位和序号存入数据库
		ResourceMessage resourceMessage = new ResourceMessage();
		resourceMessage.setDw(danWei.getName());
		resourceMessage.setXh(danWei.getXh());
		try {
			mDbUtils.update(resourceMessage, WhereBuilder.b("id","=",1), "dw","xh");
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The launching intent is reused as the result, so its original extras go back along with
		// xh and danwei.
		mIntent.putExtra("xh", danWei.getXh());
		// 返回值
		mIntent.putExtra("danwei", danWei.getName());
		setResult(RESULT_OK, mIntent);
		finish();
	}
}
