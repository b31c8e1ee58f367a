/*
 * Lets the user pick a resource category from a list fetched by one POST request, and hands the
 * choice back to the launching activity as parentId, id and name extras on its own starting
 * intent. onCreate builds the list over mZyDaLeis, and getDataFromNet fills that list
 * asynchronously. A row whose haschildren is "0" is returned at once; any other row opens
 * ZyTypeList2Activity, and whatever that screen returns is passed straight up. Leaving by back
 * returns the first loaded row when there is one.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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

/**
 * 功能:资源大类
 * 
 * */
public class ZyTypeListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener{
	private ZyDaLeiAdapter mAdapter;
	private ListView mListView;
	private HttpUtils mHttpuUtils;
	/**
	 * Filled only by the network callback; list positions index it directly, and backPressed reads
	 * element 0.
	 */
	private ArrayList<ZyTypeListDaLei> mZyDaLeis;
	/**
	 * The intent that started this activity, reused as the result intent so the caller receives
	 * the chosen category's extras.
	 */
	private Intent mIntent;
	/**
	 * Request code for the child-category screen; onActivityResult does not check it, so any
	 * non-null result is accepted.
	 */
	private static final int DALEI = 11;// 大类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zy_type_list);
		getActionBar().hide();
		
		findViewById(R.id.resource_zytype_head_back_button).setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.resource_zytype_listView);
		
		mZyDaLeis = new ArrayList<>();
		mAdapter = new ZyDaLeiAdapter(mZyDaLeis, this);
		
		//接收启动本页时传入的Intent,用于返回结果
		mIntent = getIntent();
		
		//获取网络数据
		getDataFromNet();
		// This second adapter also wraps mZyDaLeis and replaces the field, so it is the one
		// installed on the list below.
		mAdapter = new ZyDaLeiAdapter(mZyDaLeis, this);
		
		//添加资源类型标题
		mListView.setOnItemClickListener(this);
		LayoutInflater inflate = LayoutInflater.from(this);
		View headView = inflate.inflate(R.layout.user_location_item_textview_image, null);
		TextView textView = (TextView) headView.findViewById(R.id.user_location_item_textview);
		textView.setText("添加资源类型");
		
		mListView.setAdapter(mAdapter);
	}
	
	private void getDataFromNet(){
		mHttpuUtils = new HttpUtils();
		String address = "http://app.market-server.example/np/restf/np-zy-types-list";
		mHttpuUtils.send(HttpRequest.HttpMethod.POST,address, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result+"---大类list---");
				String reslut = arg0.result;
				try {
					// The body must be a JSON array whose first object carries result and, when
					// result is "1", a zyTypes array; any other result leaves the list empty but
					// still refreshes it.
					JSONArray array = new JSONArray(reslut);
					JSONObject jsonObject = array.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONArray jsonArray = jsonObject.getJSONArray("zyTypes");
						Log.i("aaa", result+"---------result");
						for(int i = 0;i<jsonArray.length();i++){
							Log.i("aaa", i+"--i");
							JSONObject object = jsonArray.getJSONObject(i);
							// getString throws when any of the five fields is missing, which skips
							// the remaining rows and the notifyDataSetChanged below, while rows
							// already added stay in mZyDaLeis.
							String id = object.getString("id");
							String parentId = object.getString("parentId");							
							String haschildren = object.getString("haschildren");
							String xh = object.getString("xh");
							String name = object.getString("name");
							Log.i("aaa", name+"-----111----name");
							mZyDaLeis.add(new ZyTypeListDaLei(id, parentId, haschildren, xh, name));
							Log.i("aaa", name+"------2222---name");		
												 				
						}						
					}
					mAdapter.notifyDataSetChanged();
					Log.i("aaa", "----解析完成");
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
				
			}
			
			// A failed request leaves the list empty, so backPressed later finishes without
			// setting a result.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zy_type_list, menu);
		return true;
	}

	/**
	 * 点击事件
	 * 
	 * */
	@Override
	public void onClick(View v) {
		   switch (v.getId()) {
		   //点击返回到上一个Activity
		case R.id.resource_zytype_head_back_button:
			// The on-screen back button shares backPressed with the hardware back key, so both
			// return the first loaded row.
			backPressed();
			break;
		case R.id.user_location_item_textview:
			Log.i("aaa", "textView---------------lalal");
			break;
		default:
			break;
		}
	   
	}
	
	/**
	 * back键实现的方法
	 * */
	@Override
	public void onBackPressed() {
		backPressed();
	}
	
	/**
	 * back键实现的方法:返回第一项作为结果
	 * */
	private void backPressed(){
		// With nothing loaded no result is set, and the caller gets the default cancelled result.
		if (!mZyDaLeis.isEmpty()) {
			mIntent.putExtra("parentId", mZyDaLeis.get(0).getParentId());
			mIntent.putExtra("id", mZyDaLeis.get(0).getId());
			mIntent.putExtra("name", mZyDaLeis.get(0).getName());
			setResult(RESULT_OK, mIntent);
		}
		finish();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("aaa", position+"---------position");
		// haschildren is compared as the string "0": such a row is a leaf and is returned at once,
		// while any other value opens the next level with this row's id.
		if(mZyDaLeis.get(position).getHasChildren().equals("0")){
			mIntent.putExtra("parentId", mZyDaLeis.get(position).getParentId());
			mIntent.putExtra("id", mZyDaLeis.get(position).getId());
			mIntent.putExtra("name", mZyDaLeis.get(position).getName());
			setResult(RESULT_OK, mIntent);
			finish();
		}else{
			Intent intent =new Intent(this,ZyTypeList2Activity.class);
			intent.putExtra("id", mZyDaLeis.get(position).getId());
			startActivityForResult(intent, DALEI);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The local name holds the child's id and name2 its name; all three values are copied into
		// mIntent and this screen closes too.
		if(data!=null){
			String name = data.getStringExtra("id");
			String parentId = data.getStringExtra("parentId");
			String name2 = data.getStringExtra("name");
			mIntent.putExtra("parentId", parentId);
			mIntent.putExtra("id", name);
			mIntent.putExtra("name", name2);
			setResult(RESULT_OK,mIntent);
			finish();
		}
	}
	
}
