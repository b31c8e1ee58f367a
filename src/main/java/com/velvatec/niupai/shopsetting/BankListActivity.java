/*
 * Shows a list of banks fetched from the server and returns the tapped bank's id and name to the
 * calling activity. onCreate binds the adapter to names and starts the request. The success
 * callback fills ids and names in step, and onItemClick reads the same position from both lists.
 * The list stays empty if the request fails or the reply does not carry result "1".
 */
package com.velvatec.niupai.shopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.velvatec.niupai.R;
import com.velvatec.niupai.finals.UrlFinals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行列表，选中后把 bankId、bankName 返回给 BankCardActivity
 */
public class BankListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * ids and names are parallel: index i of each describes the same bank.
	 */
	private ArrayList<String> ids;
	private ArrayList<String> names;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		getActionBar().hide();
		findViewById(R.id.shop_bank_list_head_back_image).setOnClickListener(this);
		findViewById(R.id.shop_bank_list_head_back_text).setOnClickListener(this);
		ListView mListView = (ListView) findViewById(R.id.shop_bank_list);
		ids = new ArrayList<String>();
		names = new ArrayList<String>();
		// The adapter wraps the names list itself, so adding to names and calling
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		getDataFromNet();
	}

	private void getDataFromNet() {
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpMethod.POST,
				"http://app.shop-service.example/np/restf/" + UrlFinals.PAY_GET_BANK_LIST,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", responseInfo.result);
						try {
							// The reply is read as a JSON array whose first object holds a
							// "result" flag and a "banks" array of objects with "id" and "name". A
							// missing key throws JSONException, which stops parsing at that point
							// and is only printed.
							JSONArray array = new JSONArray(responseInfo.result);
							JSONObject object = array.getJSONObject(0);
							if (object.getString("result").equals("1")) {
								JSONArray banks = object.getJSONArray("banks");
								for (int i = 0; i < banks.length(); i++) {
									JSONObject bank = banks.getJSONObject(i);
									ids.add(bank.getString("id"));
									names.add(bank.getString("name"));
								}
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_bank_list_head_back_image:
		case R.id.shop_bank_list_head_back_text:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Callers read bankId and bankName from the result. The position matches both lists
		// because they were filled together.
		Intent intent = new Intent();
		intent.putExtra("bankId", ids.get(position));
		intent.putExtra("bankName", names.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
