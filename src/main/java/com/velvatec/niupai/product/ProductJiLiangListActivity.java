/*
 * Shows a server-supplied list of units and returns the tapped entry's name to the caller. The
 * caller's tag extra picks the endpoint: 130 loads one list, any other value the other. The reply
 * fills datas, which the adapter displays. Tapping a row, the header back views and the system
 * back key all go through backPressed, which puts the name on the incoming intent and finishes
 * with RESULT_OK.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.ZjhjListAdapter;
import com.velvatec.niupai.bean.ZjhjListMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductJiLiangListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private ZjhjListAdapter mAdapter;
	private ArrayList<ZjhjListMessage> datas;
	private HttpUtils mHttpUtils;
	private int mFlags;
	/**
	 * The intent that started this screen, reused as the result intent, so the caller gets its own
	 * extras such as tag back along with name.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_ji_liang_list);
		getActionBar().hide();

		findViewById(R.id.product_jiliang_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.product_jiliang_head_back_text)
				.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.product_jiliang_listview);

		// The adapter is built over this same list, so rows added later in the callback appear
		// once notifyDataSetChanged runs.
		datas = new ArrayList<ZjhjListMessage>();
		mAdapter = new ZjhjListAdapter(datas, this);
		mIntent = getIntent();
		mFlags = mIntent.getIntExtra("tag", -1);
		// The request is asynchronous; datas stays empty until the reply arrives.
		getDataFromNet();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 网络获取单位列表
	 */
	private void getDataFromNet() {
		mHttpUtils = new HttpUtils();
		String url;
		if (mFlags == 130) {
			url = "http://app.shop.example/np/restf/np-jl-list";
		} else {
			url = "http://app.shop.example/np/restf/np-gg-list";

		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					// The reply must be a JSON array whose first object carries result; only
					// result "1" adds rows from danweiList, each needing id and name strings, and
					// any missing key or malformed JSON stops parsing through JSONException.
					JSONObject jsonObject = new JSONArray(json)
							.getJSONObject(0);
					String result = jsonObject.getString("result");
					if (result.equals("1")) {
						JSONArray danweiList = jsonObject
								.getJSONArray("danweiList");
						for (int i = 0; i < danweiList.length(); i++) {
							JSONObject list = danweiList.getJSONObject(i);
							String id = list.getString("id");
							String name = list.getString("name");
							ZjhjListMessage message = new ZjhjListMessage();
							message.setId(id);
							message.setName(name);
							datas.add(message);
						}
					}
					// Called even when result is not "1", in which case the list stays unchanged.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_ji_liang_list, menu);
		return true;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_jiliang_head_back_button:
		case R.id.product_jiliang_head_back_text:
			backPressed(0);
			break;

		default:
			break;
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		backPressed(0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes datas directly, since the adapter is built over that list and no header
		// rows are added.
		backPressed(position);
	}
	
	/**
	 * 当前页面的页面返回控制函数
	 * @param position
	 */
	private void backPressed(int position) {
		// 列表尚未加载时不带名称返回
		if (position < datas.size()) {
			ZjhjListMessage listMessage = datas.get(position);
			mIntent.putExtra("name", listMessage.getName());
		}
		// RESULT_OK is set on every exit path, including back, so the caller always reads the
		// returned intent.
		setResult(RESULT_OK, mIntent);
		finish();
	}
}
