/*
 * Lets the user walk down a resource-type tree one level per screen and returns the chosen type to
 * the caller. Each instance fetches the children of its "id" extra and lists them. Tapping a node
 * that has children opens another instance for it; tapping any other node returns its parentId, id
 * and name. When a deeper instance returns data, this one copies it into its own result intent and
 * finishes. The choice thus passes up the whole stack of instances to the first caller.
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
import com.velvatec.niupai.adapter.ZyDaLeiAdapter;
import com.velvatec.niupai.bean.ZyTypeListDaLei;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZyTypeList2Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Intent mIntent;
	private ListView mListView;
	private ArrayList<ZyTypeListDaLei> mZyDaLeis;
	private ZyDaLeiAdapter mAdapter;
	/**
	 * Request code used when opening a child level. onActivityResult does not check it.
	 */
	private static final int DALEI = 11;
	private HttpUtils mHttpuUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zy_type_list2);
		
		getActionBar().hide();
		
		findViewById(R.id.resource_zytype2_head_back_button).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.resource_zytype2_listView);
		
		
		mZyDaLeis = new ArrayList<ZyTypeListDaLei>();
		mAdapter = new ZyDaLeiAdapter(mZyDaLeis, this);
		mListView.setAdapter(mAdapter);
		mIntent = getIntent();
		String id = mIntent.getStringExtra("id");
		// Asynchronous: mZyDaLeis is filled later, in the success callback.
		getDataFromNet(id);
		mAdapter = new ZyDaLeiAdapter(mZyDaLeis, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.zy_type_list2, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.resource_zytype2_head_back_button://返回
			backPressed(0);
			break;

		default:
			break;
		}
		
	}
	private void getDataFromNet(String id) {
		mHttpuUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		mHttpuUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-zy-types-getChildren", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", responseInfo.result+"---小类list---");
				String json = responseInfo.result;
				
				try {
					// The reply must be a JSON array whose first object has "result" and, when
					// result is "1", a "zyTypes" array. Each item's lowercase "haschildren" key is
					// stored as hasChildren.
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONArray zyTypes = jsonObject.getJSONArray("zyTypes");
						Log.i("aaa", result+"---------result");
						for(int i=0 ; i<zyTypes.length();i++){
							Log.i("aaa", i+"--i");
							
							JSONObject zyType = zyTypes.getJSONObject(i);
							String id = zyType.getString("id");
							String parentId = zyType.getString("parentId");
							String hasChildren = zyType.getString("haschildren");
							String xh = zyType.getString("xh");
							String name = zyType.getString("name");
							Log.i("aaa", name+"---------name");
							ZyTypeListDaLei dalei = new ZyTypeListDaLei(id, parentId, hasChildren, xh, name);
							mZyDaLeis.add(dalei);
						}
					}
					// Runs whether or not result was "1". If a JSONException is thrown mid-loop,
					// this call is skipped, though items added before the throw stay in the list.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("aaa", position+"---------position");
		// Any hasChildren other than "0" counts as a branch. For example, "1" opens a new level
		// for this node's id, while "0" returns the node.
		if(!mZyDaLeis.get(position).getHasChildren().equals("0")){
			Intent intent = new Intent(this, ZyTypeList2Activity.class);
			intent.putExtra("id", mZyDaLeis.get(position).getId());
			startActivityForResult(intent, DALEI);
		}else{
			// The launching intent is reused as the result, so the caller's own extras come back
			// with these three.
			mIntent.putExtra("parentId", mZyDaLeis.get(position).getParentId());
			mIntent.putExtra("id", mZyDaLeis.get(position).getId());
			mIntent.putExtra("name", mZyDaLeis.get(position).getName());
			setResult(RESULT_OK, mIntent);
			finish();
		}
		
	}
	/**
	 * Back returns the first entry only when it is not marked "1"; otherwise, or when the list is
	 * empty, the screen closes without a result.
	 */
	private void backPressed(int position) {
		// Covers an empty list, before the reply arrives or after a failed or empty one, so get
		// below cannot go out of range.
		if(position >= mZyDaLeis.size()){
			finish();
			return;
		}
		ZyTypeListDaLei zyTypeListDaLei = mZyDaLeis.get(position);
		// The check here is against "1" while onItemClick checks "0". A value such as "2" is
		// therefore returned here on Back but opened as a branch on tap.
		if(!zyTypeListDaLei.getHasChildren().equals("1")){
			mIntent.putExtra("parentId", zyTypeListDaLei.getParentId());
			mIntent.putExtra("id", zyTypeListDaLei.getId());
			mIntent.putExtra("name", zyTypeListDaLei.getName());
			setResult(RESULT_OK, mIntent);
			finish();
		}else{
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		backPressed(0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is forwarded whatever the result code. A child that closes without
		// setting a result gives null data, and this level then stays open.
		if(data != null){
			String id = data.getStringExtra("id");
			String parentId = data.getStringExtra("parentId");
			String name = data.getStringExtra("name");
			mIntent.putExtra("parentId", parentId);
			mIntent.putExtra("id", id);
			mIntent.putExtra("name", name);
			setResult(RESULT_OK, mIntent);
			finish();
		}
		
	}
}
