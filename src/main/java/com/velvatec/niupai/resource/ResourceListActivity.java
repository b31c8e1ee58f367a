/*
 * Shows the signed-in user's own resources or favourite resources in a pull-to-refresh list. Rows
 * are fetched 20 per page by POST from the endpoint named in url. The radio tabs, pull gestures
 * and onResume each set or advance mPage, then call getDataFromNet or getFavoriteFromNet, chosen
 * by isResource. Both loaders replace datas on page 1, append on later pages and then notify
 * mAdapter. Tapping a row opens a dialog whose buttons carry the row position and route back into
 * onClick, which opens view or edit screens, changes listing status, or deletes and reloads page
 * 1.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.velvatec.niupai.adapter.ResourceListAdapter;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.PullToEndTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mAddNew;
	private LinearLayout mLine;
	/**
	 * Screen width in pixels; half of it becomes the width of the tab indicator line.
	 */
	private int width;
	/**
	 * Layout params of the indicator line. Its width is half the screen, and its left margin is 0
	 * or one width to sit under the first or second tab.
	 */
	private LinearLayout.LayoutParams lp;
	private PullToRefreshListView mPullTo;
	private ListView mListView;
	private ArrayList<ResourceMessage> datas;
	private ResourceListAdapter mAdapter;
	/**
	 * One-based page number of the last page requested. The loaders' failure callbacks step it
	 * back one so a retry asks for the same page.
	 */
	private int mPage;
	/**
	 * Endpoint suffix appended to the base path, either the resource list or the favourite list.
	 */
	private String url;
	/**
	 * Set after each successful load. Once true, a pull-up shows a toast instead of requesting
	 * mPage + 1.
	 */
	private boolean isEnd;
	/**
	 * Dialog opened by the most recent row tap. The onClick branches and async callbacks dismiss
	 * it, so it must exist before any dialog button is pressed.
	 */
	private AlertDialog mShow;
	private DbUtils mDbUtils;
	private RadioGroup mRadioGroup;
	private RadioButton mResource;
	private RadioButton mFavorite;
	/**
	 * True while the resources tab is selected. It decides which loader the pull gestures and
	 * onResume call.
	 */
	private boolean isResource;
	/**
	 * Replaced by every list load, then reused by the delete, favourite-delete and listing-status
	 * requests.
	 */
	private HttpUtils mHttpUtils;
	
	
	// 空视图
	private LinearLayout emptyLayout;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_list);
		getActionBar().hide();

		findViewById(R.id.resource_list_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.resource_list_head_back_textview)
				.setOnClickListener(this);
		mAddNew = (TextView) findViewById(R.id.resource_list_add_resource);
		mAddNew.setOnClickListener(this);
		mLine = (LinearLayout) findViewById(R.id.resource_list_line);
		// 获取屏幕的宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		mDbUtils = AllDBUtiltools.getDbUtils(this);
		int hight = metric.heightPixels; // 屏幕高度（像素）
		// Halving the width lets the indicator cover exactly one of the two tabs; for example, a
		// 1080 px screen gives a 540 px line.
		lp = (LinearLayout.LayoutParams) mLine.getLayoutParams();
		lp.width = width / 2;
		mLine.setLayoutParams(lp);
		mPullTo = (PullToRefreshListView) findViewById(R.id.resource_listView);
		mListView = mPullTo.getRefreshableView();
		
		isResource = true;
		
		mRadioGroup = (RadioGroup) findViewById(R.id.resource_list_radioGroup);
		mResource = (RadioButton) mRadioGroup.getChildAt(0);
		mFavorite = (RadioButton) mRadioGroup.getChildAt(1);
		
		// The first tab is checked before its listener is attached below, so no fetch starts here;
		// the first load comes from onResume.
		mResource.setChecked(true);
		
		//创建空视图
		emptyLayout = (LinearLayout) LayoutInflater.from(ResourceListActivity.this).inflate(R.layout.empty_order, null);
		emptyText = (TextView) emptyLayout.findViewById(R.id.empty_order_text);
		
		emptyText.setText("您有丰富的资源么？\n赶快添加吧！");
		
		// Only the first button has a listener. Checking the second tab unchecks the first, which
		// fires this listener with isChecked false and switches everything to favourites.
		mResource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					
					emptyText.setText("您有丰富的资源么？\n赶快添加吧！");
					// A margin of width*0 puts the line under the first tab; the favourites branch
					// uses width*1, e.g. 540 px, to move it under the second.
					lp.setMargins(lp.width*0, 0, 0, 0);
					mLine.setLayoutParams(lp);
					mAddNew.setVisibility(View.VISIBLE);
					isResource = true;
					//设置资源
					mPage = 1;
					url = "np-zy-list";
					getDataFromNet(mPage, url);
				} else {
					emptyText.setText("您还没有收藏资源，请到周边资源进行收藏！");
					
					lp.setMargins(lp.width*1, 0, 0, 0);
					mLine.setLayoutParams(lp);
					mAddNew.setVisibility(View.INVISIBLE);
					
					isResource = false;
					//设置收藏
					mPage = 1;
					url = "np-favorite-list";
					getFavoriteFromNet(mPage, url);
				}
			}
		});
		// A launch intent with tag 102 jumps straight to the revise screen for the given zyId. The
		// tag is then overwritten with 1 so later reads of this intent no longer see 102.
		Intent mIntent = getIntent();
		Intent intent = new Intent();
		if (mIntent.getIntExtra("tag", -1) == 102) {
			intent.setClass(ResourceListActivity.this,
					ResourceReviseActivity.class);
			intent.putExtra("zyId", mIntent.getStringExtra("zyId"));
			startActivity(intent);
			mIntent.putExtra("tag", 1);
		}
		datas = new ArrayList<ResourceMessage>();
		mPage = 1;

		url = "np-zy-list";
		
		

		mAdapter = new ResourceListAdapter(datas, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// 设置模式----为双端刷新
		mPullTo.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新的数据源
		ILoadingLayout startLabels = mPullTo
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚开始下拉的时候
		startLabels.setRefreshingLabel("正在载入...");// 开始加载
		startLabels.setReleaseLabel("放开刷新...");// 放下的时候

		// 底部刷新
		ILoadingLayout endLabels = mPullTo
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚开始上拉的时候
		endLabels.setRefreshingLabel("正在载入...");// 开始加载
		endLabels.setReleaseLabel("放开刷新...");// 放下的时候

		mPullTo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 1, and the loader clears datas when it sees
				// page 1.
				mPage = 1;
				if (isResource) {
					getDataFromNet(mPage, url);
				} else {
					getFavoriteFromNet(mPage, url);
				}
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When isEnd is set, no request is made and PullToEndTask is given the view
				// instead, so mPage is not advanced past the last page.
				if (isEnd == true) {
					Toast.makeText(ResourceListActivity.this, "到底了~~",
							Toast.LENGTH_SHORT).show();
					new PullToEndTask(mPullTo).execute();
				} else {
					// mPage is raised before the request. If it then fails, onFailure lowers it
					// back by one.
					mPage++;
					if (isResource) {
						getDataFromNet(mPage, url);
					} else {
						getFavoriteFromNet(mPage, url);
					}
				}
			}

		});

		// 保存一条空记录以创建数据库表
		try {
			mDbUtils.save(new ResourceMessage());
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	// 资源列表
	private void getDataFromNet(final int ppage, String purl) {
		// Posts the user id from the local DB, a fixed page size of 20 and the one-based page.
		// ppage is final so the callbacks can tell a first page from a later one.
		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("currentPage", ppage + "");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.resources.example/np/restf/" + purl,
				params, new RequestCallBack<String>() {

					// Created in onStart, so onFailure and onSuccess depend on onStart having run
					// first for this request.
					private ProgressDialog pd;

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						mPullTo.onRefreshComplete();
						// Rolls back the optimistic increment; for example, a failed page 3 sets
						// mPage to 2, so the next pull-up asks for 3 again. A failed page 1 leaves
						// mPage at 1.
						if (ppage > 1) {
							mPage = ppage - 1;
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(ResourceListActivity.this);
						pd.setMessage("正在下载资源列表。。。");
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Log.i("aaa", result.result + "---资源列表获取成功--");
						String json = result.result;
						try {

							// The reply is a JSON array whose first object carries a result flag.
							// Only "1" changes datas; any other value still refreshes the adapter
							// and closes the dialog.
							JSONArray jsonArray = new JSONArray(json);
							JSONObject obj = jsonArray.getJSONObject(0);
							String result1 = obj.getString("result");
							if (result1.equals("1")) {
								// Page 1 replaces the list; later pages are appended to what is
								// already shown.
								if (ppage == 1) {
									datas.clear();
								}
								JSONObject object = obj.getJSONObject("page");
								JSONArray results = object
										.getJSONArray("results");
								boolean nextPage = object
										.getBoolean("nextPage");
								
								int totalRows = object.getInt("totalRows");
								
								// The empty view is attached only when the server reports zero
								// rows in total.
								if (totalRows == 0) {
									// 显示空视图
									mListView.setEmptyView(emptyLayout);
								}
								
								// The server's nextPage flag decides whether pull-up may request
								// more.
								isEnd = !nextPage;
								for (int i = 0; i < results.length(); i++) {
									ResourceMessage resource = new ResourceMessage();
									object = results.getJSONObject(i);
									// The xh value is stored with setXh and the zyId value with
									// setZyId. onClick later uses getZyId for viewing, deleting
									// and status changes.
									String zyId = object.getString("xh");
									String zytd = object.getString("zytd");
									String title = object.getString("title");
									String yhId = object.getString("yhId");
									String zyId2 = object.getString("zyId"); // 资源id
									String shzt = object.getString("shzt");
									String dw = object.getString("dw");
									String isMianyi = object
											.getString("isMianyi");
									String zjhjId = object.getString("zjhjId");
									String scbj = object.getString("scbj");
									String typeName = object
											.getString("typeName");
									String zjhjName = object
											.getString("zjhjName");
									String typeId = object.getString("typeId"); // 类型id
									String zydj = object.getString("zydj"); // 资源单价
									resource.setXh(zyId);
									resource.setZyId(zyId2);
									resource.setTitle(title);
									resource.setYhId(yhId);
									resource.setZytd(zytd);
									resource.setShzt(shzt);
									resource.setDw(dw);
									resource.setIsMianyi(isMianyi);
									resource.setZjhjId(zjhjId);
									resource.setScbj(scbj);
									resource.setTypeName(typeName);
									resource.setZjhjName(zjhjName);
									resource.setTypeId(typeId);
									resource.setZydj(zydj);
									datas.add(resource);
								}
							}
							mAdapter.notifyDataSetChanged();
							pd.dismiss();
							mPullTo.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	
	//获取资源收藏列表
	private void getFavoriteFromNet(final int ppage, String purl) {
		// Same request shape as getDataFromNet, but the reply carries a favorites array instead of
		// a page object.
		mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("currentPage", ppage + "");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.resources.example/np/restf/" + purl,
				params, new RequestCallBack<String>() {

					private ProgressDialog pd;

					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(ResourceListActivity.this);
						pd.setMessage("正在下载收藏资源。。。");
						pd.show();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						mPullTo.onRefreshComplete();
						if (ppage > 1) {
							mPage = ppage - 1;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						
						String json = result.result;
						// Here the progress dialog is closed before parsing, while getDataFromNet
						// closes it after.
						pd.dismiss();
						try {
							
							JSONArray jsonArray = new JSONArray(json);
							JSONObject obj = jsonArray.getJSONObject(0);
							String result1 = obj.getString("result");
							if (result1.equals("1")) {
								if (ppage == 1) {
									datas.clear();
								}
								JSONArray jsonArray2 = obj.getJSONArray("favorites");
								// This reply has no nextPage flag, so a short page marks the end.
								// For example, 20 entries leave isEnd false and 13 set it true.
								// The count is taken before skipping entries, so skipped ones
								// still count.
								isEnd = jsonArray2.length() < 20;
								for (int i = 0; i < jsonArray2.length(); i++) {
									obj = jsonArray2.getJSONObject(i);
									String id = obj.getString("id");
									String zyId = obj.getString("zyId");
									// Favourites whose npZy is null are left out of the list.
									if (obj.isNull("npZy")) {
										continue;
									}
									JSONObject obj2 = obj.getJSONObject("npZy");
									
									String zytd = obj2.getString("zytd");
									String title = obj2.getString("title");
									ResourceMessage message = new ResourceMessage();
									// The favourite record id goes into xh, and the
									// favourite-delete branch of onClick sends it back as id.
									message.setXh(id);
									message.setZyId(zyId);
									message.setZytd(zytd);
									message.setTitle(title);
									// Status "10" tags the row as a favourite, so onItemClick
									// shows the two-button favourite dialog for it.
									message.setShzt("10");
									datas.add(message);
								}
							}
							mAdapter.notifyDataSetChanged();
							mPullTo.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.resource_list, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return from another screen, so the current tab is
		// reloaded from page 1 each time. Without a stored user id, it goes to login and closes
		// this screen.
		String yhId = AllDBUtiltools.getYhIdByDb();
		if (TextUtils.isEmpty(yhId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			mPage = 1;
			if (isResource) {
				url = "np-zy-list";
				getDataFromNet(mPage, url);
			} else {
				url = "np-favorite-list";
				getFavoriteFromNet(mPage, url);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Every row-dialog button carries the ListView position as its tag. Each branch subtracts
		// 1 to get the datas index, as onItemClick does; for example, tag 1 reads datas[0].
		Intent intent = new Intent();
		String zyId = null;
		switch (v.getId()) {
		case R.id.resource_list_head_back_button:
		case R.id.resource_list_head_back_textview:

			finish();

			break;
		case R.id.resource_list_add_resource:// 添加资源按钮

			intent.setClass(this, AddResourceThreeActivity.class);

			try {
				// Resets the shared picture state in Bimp before the add screen opens.
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				AllDBUtiltools.getResourcesMessageFromDBUtils(this);

				// Overwrites the listed columns of the row with id 1 with the values of a fresh
				// ResourceMessage, so the add screen reads an empty resource.
				mDbUtils.update(new ResourceMessage(), WhereBuilder.b("id", "=",
						"1"), "xh", "yhId", "shzt", "dw", "isMianyi", "zytd",
						"zjhjId", "scbj", "typeName", "zyId", "title",
						"zjhjName", "typeId", "zydj");

			} catch (DbException e) {
				e.printStackTrace();
			}

			startActivity(intent);

			break;

		// ------------跳转到资源浏览界面
		case R.id.item_list_one:

			intent.setClass(ResourceListActivity.this,
					ResourceWebActivity.class);
			intent.putExtra("zyId",
					datas.get((Integer) v.getTag() - 1).getZyId());
			intent.putExtra("tag", 10);
			startActivity(intent);
			mShow.dismiss();
			break;
		// -----------------跳转到编辑资源
		case R.id.item_list_two:
			// The selected row is copied into the row with id 1 for the edit screen. Stored
			// UpdatePictureMessage rows are then deleted, and the edit screen opens with tag 101.
			ResourceMessage resMessage = datas.get((Integer) v.getTag() - 1);
			intent.setClass(ResourceListActivity.this,
					AddResourceThreeActivity.class);
			intent.putExtra("zyId", zyId);
			intent.putExtra("tag", 101);

			try {

				// 把数据保存到数据库用于修改
				mDbUtils.update(resMessage, WhereBuilder.b("id", "=", "1"),
						"xh", "yhId", "shzt", "dw", "isMianyi", "zytd",
						"zjhjId", "scbj", "typeName", "zyId", "title",
						"zjhjName", "typeId", "zydj");

				List<UpdatePictureMessage> mUpdatePictureMessages = mDbUtils
						.findAll(UpdatePictureMessage.class);
				mDbUtils.deleteAll(mUpdatePictureMessages);

			} catch (DbException e) {
				e.printStackTrace();
			}

			startActivity(intent);
			mShow.dismiss();
			break;
		// ----------------上架/下架
		case R.id.item_list_five:

			// Status selects the action: 0 and 4 call puUp, 3 calls puDown, and 1 or 2 send
			// nothing. The dialog closes in every case.
			int positon = (Integer) v.getTag() - 1;
			final ResourceMessage message = datas.get(positon);
			if (message.getShzt().equals("0")) {
				puUp(message);
			} else if (message.getShzt().equals("1")
					|| message.getShzt().equals("2")) {

			} else if (message.getShzt().equals("3")) {// 当在已上架的时候
				puDown(message);
			} else if (message.getShzt().equals("4")) {
				puUp(message);
			}
			mShow.dismiss();
			break;
		case R.id.item_list_three:
			// -----------------删除方法-----------------

			final String zyId1 = datas.get((Integer) v.getTag() - 1).getZyId();

			// The position and zyId are captured as finals, so the confirm callback deletes the
			// row that was tapped even if the list changes meanwhile.
			final int position = (Integer) v.getTag() - 1;

			new AlertDialog.Builder(ResourceListActivity.this)
					.setTitle("对话框标题")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("对话框内容")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									deleteResource(zyId1, position);

								}
							})
					.setNeutralButton("中间",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									mShow.dismiss();
								}
							}).show();

			break;
		case R.id.item_list_four:
			// ------------取消方法

			mShow.dismiss();
			break;
		case R.id.two_item_list_one:
			// ------------收藏查看
			zyId = datas.get((Integer) v.getTag() - 1).getZyId();
			intent.setClass(this, ResourceWebActivity.class);
			intent.putExtra("zyId", zyId);
			intent.putExtra("tag", 10);
			startActivity(intent);

			mShow.dismiss();
			break;
		case R.id.two_item_list_two:
			// -----------收藏删除
			String id = datas.get((Integer) v.getTag() - 1).getXh();
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://api.resources.example/np/restf/np-favorite-delete", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					
					url = "np-favorite-list";
					getFavoriteFromNet(mPage = 1, url);
					mShow.dismiss();
					
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}
			});

			
			break;

		}
	}

	// ------------删除资源
	private void deleteResource(final String zyId1, final int position) {
		// On success, the row is removed locally so the list updates at once, then page 1 of url
		// is reloaded, which replaces datas. Failure leaves both the list and the dialog
		// unchanged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("zyId", zyId1);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.resources.example/np/restf/np-zy-delete", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> result) {

						datas.remove(position);
						mAdapter.notifyDataSetChanged();
						getDataFromNet(mPage = 1, url);
						mShow.dismiss();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	// --------------上架资源
	private void puUp(ResourceMessage message) {
		// Asks the server to put the resource on sale. Success reloads page 1 so the row shows its
		// new status; failure is ignored.
		RequestParams param = new RequestParams();
		param.addBodyParameter("zyId", message.getZyId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.resources.example/np/restf/np-zy-put-on", param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						getDataFromNet(mPage = 1, url);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	// ---------------下架资源
	private void puDown(ResourceMessage message) {
		// Takes the resource off sale. Success reloads page 1, as in puUp; failure is ignored.
		RequestParams param = new RequestParams();
		param.addBodyParameter("zyId", message.getZyId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.resources.example/np/restf/np-zy-put-off", param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						getDataFromNet(mPage = 1, url);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		// The ListView position is offset by one from datas; for example, position 1 maps to
		// datas[0].
		ResourceMessage message = datas.get(position - 1);
		
		View view;
		TextView bt1, bt2, bt3, bt4, bt5;
		// Favourite rows, marked "10" by getFavoriteFromNet, get a dialog with only view and
		// delete.
		if (message.getShzt().equals("10")) {//收藏
			view = getLayoutInflater().inflate(R.layout.two_item_list_select,
					null);
			bt1 = (TextView) view.findViewById(R.id.two_item_list_one);
			bt2 = (TextView) view.findViewById(R.id.two_item_list_two);
			findViewById(R.id.two_item_list_view1);
			bt1.setVisibility(View.VISIBLE);
			bt2.setVisibility(View.VISIBLE);
			if (message.getShzt().equals("0")) {

			} else if (message.getShzt().equals("1")) {
				bt2.setVisibility(View.GONE);
			} else if (message.getShzt().equals("2")) {

			} else if (message.getShzt().equals("3")) {
				bt2.setVisibility(View.GONE);
			} else if (message.getShzt().equals("4"))
				;
			bt1.setText("查看");
			bt2.setText("删除");
			// Both buttons carry the same position so onClick can find the row again.
			bt1.setTag(position); // 为按钮加上标记
			bt2.setTag(position);
			bt1.setOnClickListener(ResourceListActivity.this);
			bt2.setOnClickListener(ResourceListActivity.this);
			mShow = new AlertDialog.Builder(ResourceListActivity.this)
					.setView(view).setTitle("收藏编辑").show(); // 弹出对话框
			mShow.setCancelable(true);
		} else {
			view = getLayoutInflater().inflate(R.layout.items_list, null);
			bt1 = (TextView) view.findViewById(R.id.item_list_one);
			bt2 = (TextView) view.findViewById(R.id.item_list_two);
			bt5 = (TextView) view.findViewById(R.id.item_list_five);
			bt3 = (TextView) view.findViewById(R.id.item_list_three);
			bt4 = (TextView) view.findViewById(R.id.item_list_four);
			findViewById(R.id.item_list_view1);
			findViewById(R.id.item_list_view2);
			findViewById(R.id.item_list_view3);
			findViewById(R.id.item_list_view4);
			bt1.setVisibility(View.VISIBLE);
			bt2.setVisibility(View.VISIBLE);
			bt3.setVisibility(View.VISIBLE);
			bt4.setVisibility(View.VISIBLE);
			bt5.setVisibility(View.VISIBLE);
	
			// Status decides which actions are offered. For 1, edit, delete and the status button
			// are hidden. For 3, edit and delete are hidden and the status button offers taking it
			// off sale. For 0 and 4 it offers putting it on sale. For 2, all buttons stay visible.
			if (message.getShzt().equals("0")) {// 当在新增的时候
				bt5.setText("上架");
			} else if (message.getShzt().equals("1")) {// 当在审核中的时候
				bt2.setVisibility(View.GONE);
				bt5.setVisibility(View.GONE);
				bt3.setVisibility(View.GONE);
	
			} else if (message.getShzt().equals("2")) {// 当审核未通过的时候
	
			} else if (message.getShzt().equals("3")) {// 当在已上架的时候
				bt2.setVisibility(View.GONE);
				bt3.setVisibility(View.GONE);
				bt5.setText("下架");
			} else if (message.getShzt().equals("4")) {// 当在已下架的时候
				bt5.setText("上架");
			}
			
			bt1.setText("查看");
			bt2.setText("编辑");
			bt3.setText("删除");
			bt4.setText("取消");
			// Every button gets the same position tag, which onClick turns back into a datas
			// index.
			bt1.setTag(position); // 为按钮加上标记
			bt2.setTag(position);
			bt3.setTag(position);
			bt4.setTag(position);
			bt5.setTag(position);
			bt1.setOnClickListener(ResourceListActivity.this);
			bt2.setOnClickListener(ResourceListActivity.this);
			bt3.setOnClickListener(ResourceListActivity.this);
			bt4.setOnClickListener(ResourceListActivity.this);
			bt5.setOnClickListener(ResourceListActivity.this);
			mShow = new AlertDialog.Builder(ResourceListActivity.this)
					.setView(view).setTitle("资源编辑").show(); // 弹出对话框
			// The dialog can be closed with back, and mShow is kept so onClick and the async
			// callbacks can close it.
			mShow.setCancelable(true);
		}
		
	}

}
