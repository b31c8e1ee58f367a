/*
 * Lists resources for the current user, either the user's own resources or their favorites, chosen
 * by the tag in the launching intent. Each onResume picks the title, the add button's visibility
 * and the endpoint from that tag, posts a page request, and binds a fresh adapter to the shared
 * datas list, which the response callback refills before notifying the adapter. Row clicks come
 * back through markClick, which opens either a resource web view or a task selection screen
 * carrying the ids received at launch. The add button resets shared picture state and a stored
 * resource row before opening the add-resource screen.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.velvatec.niupai.adapter.ProductResourceAdapter;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.resource.AddResourceThreeActivity;
import com.velvatec.niupai.resource.ResourceWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallBackClick so the adapter can hand row button clicks back to markClick.
 */
public class ProductResourceListActivity extends Activity implements View.OnClickListener,ProductResourceAdapter.CallBackClick{
	private TextView mAddNew,mTitle;
	/**
	 * Only ever set to 1, so every request asks for the first page of 20 rows.
	 */
	private int mPage;
	private ListView mListView;
	private HttpUtils mHttpUtils;
	private String mCpId;
	/**
	 * Backing list shared by every adapter created here; the callbacks clear and refill it in
	 * place, so each adapter's reference stays valid.
	 */
	private ArrayList<ResourceMessage> datas;
	private ProductResourceAdapter mAdapter;
	/**
	 * Launch tag: 11 or 106 shows the user's own resources, 12 or 107 shows favorites; it is also
	 * passed unchanged to the task selection screen.
	 */
	private int mTag;
	/**
	 * zjhjId, zjhjName and mCpId are read once from the intent and only forwarded in markClick.
	 */
	private String mZjhjId;
	private String mZjhjName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_resource_list);
		getActionBar().hide();
		findViewById(R.id.product_resource_head_back_button).setOnClickListener(this);
		findViewById(R.id.product_resource_head_back_text).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.product_resource_head_title);
		mAddNew = (TextView) findViewById(R.id.product_resource_head_add_new);
		mAddNew.setOnClickListener(this);
		Intent mIntent = getIntent();
		mCpId = mIntent.getStringExtra("cpId");
		mTag = mIntent.getIntExtra("tag",-1);
		mZjhjId = mIntent.getStringExtra("zjhjId");
		mZjhjName = mIntent.getStringExtra("zjhjName");
		Log.i("aaa", mZjhjId + "-------mZjhjId---------");
		Log.i("aaa", mCpId + "-------mCpId---------");
		Log.i("aaa", mTag + "-------mTag---------");
		mHttpUtils = new HttpUtils();
		mListView = (ListView) findViewById(R.id.product_resource_listView);
		datas = new ArrayList<ResourceMessage>();
		mPage = 1;	
		mAdapter = new ProductResourceAdapter(datas, this, this);
		mListView.setAdapter(mAdapter);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		String url;
		// Any tag other than the four handled values sends no request, leaves the title as laid
		// out and shows datas as it stands.
		if(mTag ==11){
			Log.i("aaa", "资源");
			mTitle.setText("我的资源");
			mAddNew.setVisibility(View.VISIBLE);
			url = "http://app.market.example/np/restf/np-zy-list";
			getDataFromNet(mPage,url);
		}else if(mTag ==12){
			Log.i("aaa", "收藏---");
			mTitle.setText("收藏资源");
			mAddNew.setVisibility(View.INVISIBLE);
			url = "http://app.market.example/np/restf/np-favorite-list";
			getFavoriteFromNet(mPage,url);
		}else if(mTag ==106){
			Log.i("aaa", "资源");
			mTitle.setText("我的资源");
			mAddNew.setVisibility(View.VISIBLE);
			url = "http://app.market.example/np/restf/np-zy-list";
			getDataFromNet(mPage,url);
		}else if(mTag ==107){
			Log.i("aaa", "收藏---");
			mTitle.setText("收藏资源");
			mAddNew.setVisibility(View.INVISIBLE);
			url = "http://app.market.example/np/restf/np-favorite-list";
			getFavoriteFromNet(mPage,url);
		}
		// The adapter is replaced after the request is sent; the callbacks read the mAdapter field
		// when they run, so they notify this newest adapter.
		mAdapter = new ProductResourceAdapter(datas, this, this);
		mListView.setAdapter(mAdapter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_resource_list, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_resource_head_back_button://返回
		case R.id.product_resource_head_back_text://返回
			this.finish();
			break;
		case R.id.product_resource_head_add_new:
			Intent intent = new Intent(this,AddResourceThreeActivity.class);
			intent.putExtra("tag", 106);
			// Before the add screen opens, Bimp's static picture lists are emptied and max reset
			// to 0, then the listed columns of the stored ResourceMessage row with id 1 are
			// overwritten with the values of a newly constructed ResourceMessage. A DbException is
			// printed and skips the remaining steps, but the add screen still opens.
			DbUtils mDbUtils = AllDBUtiltools.getDbUtils(this);
			try {
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				AllDBUtiltools.getResourcesMessageFromDBUtils(this);
				mDbUtils.update(new ResourceMessage(), WhereBuilder.b("id", "=", "1"), "xh","yhId","shzt","dw","isMianyi","zytd","zjhjId","scbj","typeName","zyId","title","zjhjName","typeId","zydj");
			} catch (DbException e) {
				e.printStackTrace();
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the user id, page size 20 and page number; on success the list is cleared and rebuilt
	 * from page.results. The adapter is notified even when result is not "1" or parsing fails,
	 * showing an empty list or the rows read before the failure.
	 */
	private void getDataFromNet(int page,String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("currentPage", page+"");
		
		Log.i("aaa", "-----kaishi--------");
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				datas.clear();
				try {
					
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONObject page = jsonObject.getJSONObject("page");
						JSONArray results = page.getJSONArray("results");
						// Each row needs all six string keys; a missing key throws JSONException,
						// which ends the loop with earlier rows kept.
						for(int i=0;i<results.length();i++) {
							ResourceMessage resource = new ResourceMessage();
							JSONObject resourceMessage = results.getJSONObject(i);
							String xh = resourceMessage.getString("xh");
							String zytd = resourceMessage.getString("zytd");
							String title = resourceMessage.getString("title");
							String yhId = resourceMessage.getString("yhId");
							String zyId = resourceMessage.getString("zyId");
							String shzt = resourceMessage.getString("shzt");
							resource.setXh(xh);
							resource.setZyId(zyId);
							resource.setTitle(title);
							resource.setYhId(yhId);
							resource.setZytd(zytd);
							resource.setShzt(shzt);
							Log.i("aaa", shzt + "-----审核状态");
							datas.add(resource);
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	/**
	 * Favorites variant: it builds its own HttpUtils and clears datas before sending when page is
	 * 1, then clears it again when the response arrives.
	 */
	private void getFavoriteFromNet(int page, String url) {
		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("currentPage", page+"");
		Log.i("aaa", "-----kaishi--------");
		if(page == 1)
		datas.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", "-----1111111-------");
						Log.i("aaa", arg0.result+"---收藏列表获取成功--");
						String json = arg0.result;
						datas.clear();
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");
							if(result.equals("1")){
								JSONArray favorites = jsonObject.getJSONArray("favorites");
								for(int i=0;i<favorites.length();i++){
									JSONObject favorite = favorites.getJSONObject(i);
									String id = favorite.getString("id");
									String zyId = favorite.getString("zyId");
									// Favorites whose npZy is null are skipped, so the list can be
									// shorter than favorites; the favorite's own id goes into xh,
									// and shzt is set to "10" for every entry.
									if(!favorite.isNull("npZy")){
										JSONObject npZy = favorite.getJSONObject("npZy");
										String zytd = npZy.getString("zytd");
										String title = npZy.getString("title");
										ResourceMessage message = new ResourceMessage();
										message.setXh(id);
										message.setZyId(zyId);
										message.setZytd(zytd);
										message.setTitle(title);
										message.setShzt("10");
										datas.add(message);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void markClick(View v) {
		LocationTag tag = (LocationTag) v.getTag();
		Intent intent = new Intent();
		int tags = tag.getTags();
		int position = tag.getPosition();
		if(tags==1){
			intent.setClass(this,ResourceWebActivity.class);
			intent.putExtra("tag", 10);
			intent.putExtra("zyId", datas.get(position).getZyId());
			startActivity(intent);
		}else if(tags == 2){
			intent.setClass(this,ProductTaskSelectActivity.class);
			intent.putExtra("zyId", datas.get(position).getZyId());
			intent.putExtra("cpId", mCpId);
			intent.putExtra("tag", mTag);
			intent.putExtra("zjhjId", mZjhjId);
			intent.putExtra("zjhjName", mZjhjName);
			intent.putExtra("zyName", datas.get(position).getTitle());
			Log.i("aaa", mCpId +"-------mCpId---------");
			startActivity(intent);
		}
	}

	
}
