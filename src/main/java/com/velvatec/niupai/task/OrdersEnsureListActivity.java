/*
 * Lists orders awaiting the user's confirmation in a pull-to-refresh list loaded one page at a
 * time. mPage and isEnd are shared by the refresh listener, the network callback and onResume.
 * Pull-down and every resume after the first reset to page 1, while pull-up advances the page
 * until the server reports the last one. getDataFromNet posts yhId and the page, clears datas only
 * for page 1, appends the parsed orders and ends the refresh indicator. Tapping an order opens
 * OrderEnsureActivity with that order as the "order" extra.
 */
package com.velvatec.niupai.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.OrderEnsureAdapter;
import com.velvatec.niupai.bean.OrderEnsureMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.PullToEndTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersEnsureListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Wraps mListView; its loading header row shifts item positions by one in onItemClick.
	 */
	private PullToRefreshListView mPullToRefresh;
	private ListView mListView;
	private ArrayList<OrderEnsureMessage> datas;
	private OrderEnsureAdapter mAdapter;
	private HttpUtils mHttpUtils;
	/**
	 * Page to request next, starting at 1; pull-up increments it before sending and a failed
	 * request steps it back.
	 */
	private int mPage;
	/**
	 * Set once the server's currentPage equals totalPages, after which pull-up stops requesting;
	 * reset by pull-down and by onResume.
	 */
	private boolean isEnd;
	private LinearLayout emptyLayout;
	/**
	 * False until the first onResume, which is skipped because onCreate has already requested page
	 * 1; later resumes, such as returning from OrderEnsureActivity, reload from page 1.
	 */
	private boolean mHasResumed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders_ensure_list);
		getActionBar().hide();
		
		findViewById(R.id.order_ensure_back_image).setOnClickListener(this);
		findViewById(R.id.order_ensure_back_text).setOnClickListener(this);
		
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.order_ensure_listView);
		// BOTH enables the pull-down refresh header and the pull-up load-more footer handled by
		// the listener below.
		mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLoadingLayout = mPullToRefresh.getLoadingLayoutProxy(true, false);// 获取刷新头的实例对象
		startLoadingLayout.setPullLabel("下拉刷新...");// 下拉刷新
		startLoadingLayout.setRefreshingLabel("正在载入...");// 正在载入数据
		startLoadingLayout.setReleaseLabel("放开刷新...");// 放开刷新
		ILoadingLayout endLoadingLayout = mPullToRefresh.getLoadingLayoutProxy(false, true);// 获取刷新尾的实例对象
		endLoadingLayout.setPullLabel("上拉刷新...");// 上拉刷新
		endLoadingLayout.setRefreshingLabel("正在载入...");// 正在载入数据
		endLoadingLayout.setReleaseLabel("放开刷新...");// 放开刷新
		
		// 设置默认属性
		mPage = 1;
		isEnd = false;
		// 设置适配器
		datas = new ArrayList<OrderEnsureMessage>();
		// datas must exist before this request, since the callback appends to it; the adapter
		// below is given the same list object.
		getDataFromNet(mPage);
		mAdapter = new OrderEnsureAdapter(datas, this);
		// 内部的ListView
		mListView = mPullToRefresh.getRefreshableView();
		
		//设置emptyview
		emptyLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.empty_order, null);
		((TextView) emptyLayout.findViewById(R.id.empty_order_text))
				.setText("没有待确认的订单哟~");
		
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(this);
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						mPage = 1;
						getDataFromNet(mPage);
						isEnd = false;
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// At the last page no request is made; PullToEndTask receives the refresh
						// view instead.
						if (isEnd) {
							Toast.makeText(OrdersEnsureListActivity.this, "到底儿了~", Toast.LENGTH_SHORT).show();
							new PullToEndTask(mPullToRefresh).execute();
						} else {
							// For example, after pages 1 and 2 load, mPage becomes 3; if that
							// request fails it drops back to 2, so the next pull retries page 3.
							mPage++;
							getDataFromNet(mPage);
						}

					}
				});
		
		
	}

	private void getDataFromNet(int page) {
		// A new HttpUtils per call replaces the field; each request has its own callback and
		// dialog.
		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("currentPage",page+"");
		mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://app.shop-service.example/np/restf/np-ZyOrder-forSrue-list", params, 
				new RequestCallBack<String>() {
			// One dialog per request, shown in onStart and dismissed on success, on parse failure
			// and on network failure.
			ProgressDialog pd;
			@Override
			public void onStart() {
				super.onStart();
				pd = new ProgressDialog(OrdersEnsureListActivity.this);
				pd.setMessage("loading...");
				pd.show();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaa", "------失败--------");
				pd.dismiss();
				// Never goes below 1, so a failed first-page load keeps mPage at 1.
				if (mPage > 1) {
					mPage--;
				}
				mPullToRefresh.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				Log.i("aaa", responseInfo.result);
				
				String jsonStr = responseInfo.result;
				try {
					JSONArray jsonArray = new JSONArray(jsonStr);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					Log.i("aaa", "--------1---------");
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONObject pageObject = jsonObject.getJSONObject("page");
						int currentPage = pageObject.getInt("currentPage");
						int totalPages = pageObject.getInt("totalPages");
						int totalRows = pageObject.getInt("totalRows");
						// totalRows 0 attaches the empty view; parsing still continues below,
						// clearing datas for page 1 and adding nothing.
						if(totalRows==0){
							//当前无订单
							mListView.setEmptyView(emptyLayout);
							pd.dismiss();
						}
						// For example, totalPages 3 with currentPage 3 marks the end, so the next
						// pull-up shows the toast instead of requesting page 4.
						if (currentPage == totalPages) {
							isEnd = true;
						}
						// Clearing happens only on a successful page-1 response, so a pull-down
						// replaces the list while pull-ups append, and the old rows stay visible
						// while the request runs.
						if (mPage == 1) {
							datas.clear();
						}
						JSONArray jsonArray2 = pageObject.getJSONArray("results");
						Log.i("aaa", "--------2---------");
						// Every field is required; a missing key or wrong type throws, the catch
						// below skips notifyDataSetChanged, and orders already appended stay in
						// datas.
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject orderObject = jsonArray2.getJSONObject(i);
							Log.i("aaa", "--------3---------");
							//商品id
							String goodsId = orderObject.getString("goodsId");
							//订单状态
							int state = orderObject.getInt("state");
							//任务结束时间
							String endTime = orderObject.getString("endTime");
							//拍照频率
							int perTime = orderObject.getInt("perTime");
							//拍照内容
							String content = orderObject.getString("content");
							//订单id
							String orderId = orderObject.getString("id");
							//任务开始时间
							String startTime = orderObject.getString("startTime");
							//资源id
							String zyId = orderObject.getString("zyId");
							String time = orderObject.getString("time");
							//商品信息title
							String title = orderObject.getString("title");
							//商品所属于谁
							String ownYhId = orderObject.getString("ownYhId");
							//要求拍照的yhname
							String yhName = orderObject.getString("yhName");
							
							//商品名称
							String goodsName = orderObject.getString("goodsName");
							//资源名称
							String zyName = orderObject.getString("zyName");
							//要求拍照者的电话
							String yhPhone = orderObject.getString("yhPhone");
							
							OrderEnsureMessage orderMessage = new OrderEnsureMessage();
							orderMessage.setGoodsId(goodsId);
							orderMessage.setState(state);
							orderMessage.setEndTime(endTime);
							orderMessage.setPerTime(perTime);
							orderMessage.setContent(content);
							orderMessage.setOrderId(orderId);
							orderMessage.setStartTime(startTime);
							orderMessage.setZyId(zyId);
							orderMessage.setTime(time);
							orderMessage.setTitle(title);
							orderMessage.setOwnYhId(ownYhId);
							orderMessage.setYhName(yhName);
							orderMessage.setGoodsName(goodsName);
							orderMessage.setZyName(zyName);
							orderMessage.setYhPhone(yhPhone);
							
							datas.add(orderMessage);
						}
						
					}
					// Reached for any result value; with a result other than "1" nothing is added,
					// but the dialog and refresh indicator are still ended.
					pd.dismiss();
					mAdapter.notifyDataSetChanged();
					mPullToRefresh.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					mPullToRefresh.onRefreshComplete();
				}
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.orders_ensure, menu);
		return true;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_ensure_back_image:
			finish();
			break;
		case R.id.order_ensure_back_text:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasResumed) {
			mPage = 1;
			isEnd = false;
			// Reloading page 1 on return shows any state change made in OrderEnsureActivity.
			getDataFromNet(mPage);
		}
		mHasResumed = true;
		
	}

	@Override
	public void onItemClick(AdapterView<?> view, View arg0, int position,
			long arg3) {
		Log.i("aaa", position+"-----点击了他，是他是他就是他，我们的英雄，小哪吒~~~");
		Intent intent = new Intent();
		intent.setClass(OrdersEnsureListActivity.this, OrderEnsureActivity.class);
		Bundle bundle = new Bundle();
		// PullToRefreshListView adds its loading header as the list's first row, so row position 1
		// maps to datas index 0.
		bundle.putSerializable("order", datas.get(position-1));
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

}
