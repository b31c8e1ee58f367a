/*
 * Shows the entries fetched from the server for the current user and hands the chosen one back to
 * the screen that started this one. onCreate binds an empty list to the adapter and starts an
 * asynchronous POST. The success callback parses the JSON reply, appends entries to that same list
 * and refreshes the adapter. The back button, system Back and an item tap all go through
 * backPressed. backPressed puts the chosen entry's id and name into the launching intent, sets
 * RESULT_OK and finishes.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.ResourceServiceAdapter;
import com.velvatec.niupai.bean.ZjhjListMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceServiceListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private Intent mIntent;
	/**
	 * The network callback appends to this list and backPressed reads from it. The adapter is
	 * built on the same list, so rows match its indexes.
	 */
	private ArrayList<ZjhjListMessage> zjhjlists;
	private ResourceServiceAdapter mResourceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_service_list);
		
		getActionBar().hide();
		
		findViewById(R.id.resource_service_head_back_button).setOnClickListener(this);
		findViewById(R.id.resource_service_head_back_button).setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.resource_service_listView);
		
		// The launching intent is reused as the result intent, so any extras the caller sent come
		// back along with zjhjId and fwfl.
		mIntent = getIntent();
		zjhjlists = new ArrayList<ZjhjListMessage>();
		mResourceAdapter = new ResourceServiceAdapter(zjhjlists, this);
		mListView.setAdapter(mResourceAdapter);
		// The request is asynchronous, so the list stays empty until onSuccess runs.
		getDataFromNet();
		mListView.setOnItemClickListener(this);
	}

	private void getDataFromNet() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-zjhj-list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				Log.i("aaa", responseInfo.result+"------");
				
				String json = responseInfo.result;
				try {
					// The reply must be a JSON array whose first object has "result" and, when
					// result is "1", a "zjhjList" array. A missing key or malformed JSON throws
					// JSONException, caught below, and entries appended before the throw stay in
					// the list.
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONArray zjhjListJsonArray = jsonObject.getJSONArray("zjhjList");
						
						for(int i=0 ; i<zjhjListJsonArray.length() ; i++){
							JSONObject zjhjListMessage = zjhjListJsonArray.getJSONObject(i);
							String name = zjhjListMessage.getString("name");
							String id = zjhjListMessage.getString("id");
							String xh = zjhjListMessage.getString("xh");
							ZjhjListMessage list = new ZjhjListMessage();
							list.setId(id);
							list.setName(name);
							list.setXh("0");
							// Entries are appended in reply order, so the position onItemClick
							// receives indexes this list directly.
							zjhjlists.add(new ZjhjListMessage(id, xh, "", name, ""));
							mResourceAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.resource_service_list, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resource_service_head_back_button:
			backPressed(0);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		backPressed(0);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		backPressed(position);
		
	}

	private void backPressed(int position) {
		
		// The list is empty when the request is pending, failed or returned no items. A fallback
		// entry with id "1" is then added so that get(0) from Back has something to return.
		if(zjhjlists.size()==0){
			zjhjlists.add(new ZjhjListMessage("1", "1", "", "商品", ""));
		}
		
		ZjhjListMessage zjhjListMessage = zjhjlists.get(position);
		// zjhjId carries the entry's id and fwfl its name. Both are read back by the caller from
		// the result intent.
		mIntent.putExtra("zjhjId", zjhjListMessage.getId());
		mIntent.putExtra("fwfl", zjhjListMessage.getName());
		setResult(RESULT_OK, mIntent);
		finish();
	}

}
