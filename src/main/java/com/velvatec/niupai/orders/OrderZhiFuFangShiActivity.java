/*
 * Fetches the list of pay types once, in onCreate, shows them through ZjhjListAdapter, and returns
 * the chosen type's name and id to the caller through setResult. The "tag" extra on the launching
 * Intent limits the choices: when it is 3, the row at position 1 is refused with a toast. Back
 * returns the first type if any are loaded, and otherwise closes with no result.
 */
package com.velvatec.niupai.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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

public class OrderZhiFuFangShiActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private ArrayList<ZjhjListMessage> datas;
	private ZjhjListAdapter mAdapter;
	private Intent mIntent;
	/**
	 * Read once from the launching Intent; -1 when the extra is absent.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_zhi_fu_fang_shi);
		getActionBar().hide();
		findViewById(R.id.order_zhifu_fangshi_head_back_image)
				.setOnClickListener(this);
		findViewById(R.id.order_zhifu_fangshi_head_back_text)
				.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.order_zhifu_listView);
		datas = new ArrayList<ZjhjListMessage>();
		mAdapter = new ZjhjListAdapter(datas, this);
		mIntent = getIntent();
		tag = mIntent.getIntExtra("tag", -1);
		getDataFromNet();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void getDataFromNet() {
		HttpUtils mHttpUtils = new HttpUtils();
		// This send overload carries no RequestParams, so the request has no body parameters.
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.shop.example/np/restf/np-pay-type-list",
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("aaa", response.result);
				String json = response.result;
				try {
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					// Only result "1" adds rows; each element of payTypes supplies id, xh and
					// name, read as strings.
					if (result.equals("1")) {
						JSONArray payTypes = jsonObject
								.getJSONArray("payTypes");
						for (int i = 0; i < payTypes.length(); i++) {
							JSONObject type = payTypes.getJSONObject(i);
							String id = type.getString("id");
							String xh = type.getString("xh");
							String name = type.getString("name");
							ZjhjListMessage message = new ZjhjListMessage();
							message.setId(id);
							message.setXh(xh);
							message.setName(name);
							// datas is never cleared, which holds because the fetch runs only once
							// per activity instance.
							datas.add(message);
						}
					}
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
		getMenuInflater().inflate(R.menu.order_zhi_fu_fang_shi, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_zhifu_fangshi_head_back_image:
		case R.id.order_zhifu_fangshi_head_back_text:
			// Without loaded pay types there is nothing to return
			if (datas.size() > 0) {
				returnBack(0);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The check is by position, so it depends on the server's order: with tag 3, tapping row 1
		// shows a toast and the screen stays open, while rows 0 and 2 are returned as usual.
		if (tag == 3) {
			if (position == 1) {
				Toast.makeText(this, "配送方式不支持货到付款！", Toast.LENGTH_SHORT).show();
			} else {
				returnBack(position);
			}
		} else {
			returnBack(position);
		}
	}

	private void returnBack(int position) {
		// Extras are added to the launching Intent, so its incoming values, such as tag, come back
		// alongside name and id.
		ZjhjListMessage message = datas.get(position);
		mIntent.putExtra("name", message.getName());
		mIntent.putExtra("id", message.getId());
		setResult(RESULT_OK, mIntent);
		finish();
	}
}
