/*
 * Shows the user's cart as a paged pull-to-refresh list and supports removing, re-counting and
 * ordering its items. getDataFromNet posts the user id and page number, parses the returned rows
 * into datas and notifies both adapters; page 1 replaces the list while later pages append. The
 * edit checkbox swaps between ShoppingCartAdadpter1 and ShoppingCartAdadpter2 over the same datas
 * and sets isDelete, and in that mode mStrings collects purchase ids chosen through row checkboxes
 * or the select-all box. The delete button sends one delete request per collected id, and each
 * successful delete reloads page 1.
 */
package com.velvatec.niupai.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.velvatec.niupai.adapter.ShoppingCartAdadpter1;
import com.velvatec.niupai.adapter.ShoppingCartAdadpter2;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.ShoppingCartMessage;
import com.velvatec.niupai.orders.OrderPlaceActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:购物车
 * */
public class ShoppingCartActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ShoppingCartAdadpter1.OnBackCall1, ShoppingCartAdadpter2.OnBackCall2 {
	private PullToRefreshListView mPullTo;
	private ShoppingCartAdadpter1 mAdapter1;
	private ShoppingCartAdadpter2 mAdapter2;
	private ListView mListView;
	/**
	 * Page requested last; pull-down resets it to 1 and pull-up adds one before requesting.
	 */
	private int mPage = 1;
	private HttpUtils mHttpUtils;
	/**
	 * Shared by both adapters, so each change to it is followed by notifying both, whichever one
	 * is installed.
	 */
	private ArrayList<ShoppingCartMessage> datas;
	private LinearLayout mBottom;
	private CheckBox mCheckBox;
	private CheckBox mDeleteCheck;
	private boolean isEnd = false;// 是否已无下一页
	/**
	 * True while the edit checkbox is ticked; onItemClick then toggles a row's delete flag instead
	 * of opening its detail page.
	 */
	private boolean isDelete = false;// 判断是否点击了多选框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		getActionBar().hide();
		// 返回图片按钮
		findViewById(R.id.shopping_cart_head_back_image).setOnClickListener(
				this);
		// 返回文字按钮
		findViewById(R.id.shopping_cart_head_back_text).setOnClickListener(
				this);
		// 删除按钮
		findViewById(R.id.shopping_cart_bottom_delete_button)
				.setOnClickListener(this);
		// 点击多选删除按钮后的底栏
		mBottom = (LinearLayout) findViewById(R.id.shopping_cart_bottom_layout);
		mBottom.setVisibility(View.GONE);
		// ListView
		mPullTo = (PullToRefreshListView) findViewById(R.id.shopping_cart_listView);
		// 获取内部的ListView
		mListView = mPullTo.getRefreshableView();
		// 数据集合
		datas = new ArrayList<>();
		// 适配器
		mAdapter1 = new ShoppingCartAdadpter1(datas, this, this);
		mAdapter2 = new ShoppingCartAdadpter2(datas, this, this);
		mStrings = new ArrayList<>();// 判断删除集合
		// Normal mode shows ShoppingCartAdadpter1 first; the edit checkbox later swaps in
		// ShoppingCartAdadpter2 over the same datas.
		mListView.setAdapter(mAdapter1);
		// 获得编辑按钮
		mCheckBox = (CheckBox) findViewById(R.id.shopping_cart_checkBox);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mCheckBox.setText("完成");
					mBottom.setVisibility(View.VISIBLE);
					isDelete = true;
					mListView.setAdapter(mAdapter2);
				} else {
					mCheckBox.setText("编辑");
					mBottom.setVisibility(View.GONE);
					isDelete = false;
					mListView.setAdapter(mAdapter1);
				}
			}
		});
		// 点击全选的CheckBox
		mDeleteCheck = (CheckBox) findViewById(R.id.shopping_cart_bottom_checkBox);
		mDeleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Log.i("aaa", isChecked + "");
							// Selecting all rebuilds mStrings only when it is not already full,
							// e.g. with 2 of 3 rows selected it is cleared, refilled with all 3
							// ids and every row is flagged 1.
							if (mStrings.size() != datas.size()) {
								mStrings.clear();
								for (int i = 0; i < datas.size(); i++) {
									ShoppingCartMessage message = datas.get(i);
									mStrings.add(message.getId());
									message.setDelete(1);
								}
								for (ShoppingCartMessage message : datas) {
									Log.i("aaa",
											"message.deltete()="
													+ message.getDelete());
								}
								mAdapter2.notifyDataSetChanged();
							}
						} else {
							Log.i("aaa", isChecked + "");
							// Clearing happens only when every row was selected; when a single row
							// is unticked, onMarkCheck2 removes that id first and unticks this
							// box, so with 3 rows the size is then 2 and the other two stay
							// selected.
							if (mStrings.size() == datas.size()) {
								for (ShoppingCartMessage message : datas) {
									mStrings.remove(message.getId());
									message.setDelete(0);
									mAdapter2.notifyDataSetChanged();
								}

								for (ShoppingCartMessage message : datas) {
									Log.i("aaa",
											"message.deltete()="
													+ message.getDelete());
								}
							}
						}
					}
				});
		// 下拉刷新
		ILoadingLayout startLabels = mPullTo
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		// 上拉刷新
		ILoadingLayout endLabels = mPullTo.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
		// 进度条
		ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.order_list_progressBar);
		// The progress bar shows whenever the list holds no rows, both while the first page loads
		// and after an empty answer.
		mListView.setEmptyView(mProgressBar);
		// 点击Item事件
		mListView.setOnItemClickListener(this);
		mPullTo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pbar1) {
				mPage = 1;
				getDataFromNet(mPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pbar1) {
				// 加载下一页
				mPage++;
				getDataFromNet(mPage);
			}
		});
		// 请求网络
		mHttpUtils = new HttpUtils();
		getDataFromNet(mPage);
	}

	/**
	 * 从网络获得数据
	 * */
	private void getDataFromNet(final int mPage2) {
		RequestParams params = new RequestParams();
		// yhId is read from the local database; mPage2 is captured by the callback so it can tell
		// a page-1 answer apart.
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("currentPage", mPage2 + "");
		String url = "http://app.market-server.example/np/restf/np-purchase-list";
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String result = arg0.result;
						// Page 1 clears datas when its answer arrives, so reloads that overlap
						// do not append to each other.
						if (mPage2 == 1) {
							// 清空数据
							datas.clear();
						}
						try {
							JSONArray jsonArray1 = new JSONArray(result);
							JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
							String result2 = jsonObject1.getString("result");
							// Only result "1" is parsed; isEnd becomes true when page.nextPage is
							// false.
							if (result2.equals("1")) {
								JSONObject jsonObject = jsonObject1
										.getJSONObject("page");
								boolean nextPage = jsonObject
										.getBoolean("nextPage");
								// 将boolean 的值取反赋值给 isEnd
								isEnd = !nextPage;

								JSONArray jsonArray = jsonObject
										.getJSONArray("results");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject3 = jsonArray
											.getJSONObject(i);
									String purchaseId = jsonObject3
											.getString("id");// 列表ID
									String goodsId = jsonObject3
											.getString("goodsId");// 商品id
									// getInt and getDouble throw when num or jg are missing or not
									// numeric, ending parsing the same way a missing string field
									// does.
									int num = jsonObject3.getInt("num");// 购买数量
									JSONObject jsonObject2 = jsonObject3
											.getJSONObject("goods");

									String title = jsonObject2
											.getString("title");// 商品与服务标题
									String dw = jsonObject2.getString("dw");// 计价单位
									String gg = jsonObject2.getString("gg");// 规格
									double jg = jsonObject2.getDouble("jg");// 单价
									JSONArray jsonArray2 = jsonObject2
											.getJSONArray("attacheFiles");
									// Each item must have at least one attached file. An empty
									// attacheFiles array throws, which abandons the remaining rows.
									JSONObject object = jsonArray2
											.getJSONObject(0);
									String attPath = object.getString("attPath");// 图片地址
									String yhId = object.getString("yhId");// 用户ID
									
									ShoppingCartMessage message = new ShoppingCartMessage();
									message.setAttPath(attPath);
									message.setDw(dw);
									message.setGg(gg);
									message.setGoodsId(goodsId);
									message.setId(purchaseId);
									message.setJg(jg);
									message.setNum(num);
									message.setTitle(title);
									message.setYhId(yhId);
									// New rows start unselected, so a reload drops every row's
									// selection flag even though mStrings keeps its ids.
									message.setDelete(0);
									datas.add(message);
								}

							}
							Log.i("aaa",
									"datas.size()=" + datas.size());
							// 完成下拉刷新
							mPullTo.onRefreshComplete();
							// 更新数据 数据映射
							mAdapter1.notifyDataSetChanged();
							mAdapter2.notifyDataSetChanged();
						} catch (JSONException e) {
							// On a parse error the rows added so far stay, and the refresh
							// indicator is still stopped so the list can be pulled again.
							e.printStackTrace();
							mPullTo.onRefreshComplete();
							mAdapter1.notifyDataSetChanged();
							mAdapter2.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mPullTo.onRefreshComplete();
						Toast.makeText(ShoppingCartActivity.this, "网络请求失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shopping_cart, menu);
		return true;
	}

	/**
	 * 点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_head_back_image:
		case R.id.shopping_cart_head_back_text:
			ShoppingCartActivity.this.finish();
			break;
		case R.id.shopping_cart_bottom_delete_button:// 删除Strings
			// Each id gets its own asynchronous request; the toast appears once the last request
			// is sent, not when the server answers, and an empty mStrings sends nothing and shows
			// no toast.
			for (int i = 0; i < mStrings.size(); i++) {
				deleteShoppingCart(mStrings.get(i));
				if (i == mStrings.size() - 1) {
					Toast.makeText(this, "删除完成", Toast.LENGTH_SHORT).show();
					// 刷新数据
					mPage = 1;
					// The list itself is reloaded from page 1 by each successful delete's callback
					// rather than here.
					mAdapter2.notifyDataSetChanged();
				}
			}
			break;
		 default:
		 break;
	}
}

	/**
	 * 删除购物车列表(服务器)
	 * */
	private void deleteShoppingCart(final String s2) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", s2);
		String url = "http://app.market-server.example/np/restf/np-purchase-delete";
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						// A successful delete drops its id from mStrings and reloads page 1, which
						// clears datas before refilling; a failed delete keeps the id in mStrings
						// for the next press.
						mStrings.remove(s2);
						getDataFromNet(1);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
				});

	}

	/**
	 * 点击Item事件
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("aaa", "购物车列表=" + position);
		Log.i("aaa", isDelete + ":");
		// position is shifted down by one before indexing datas, so the row clicked at position 1
		// is datas[0].
		ShoppingCartMessage message = datas.get(position-1);
		// 点击了编辑键
		if (isDelete) {
			// 切换删除选中状态
			if (message.getDelete() == 0) {
				message.setDelete(1);
			} else {
				message.setDelete(0);
			}
			// In edit mode only the row's delete flag flips; mStrings is not changed here.
			mAdapter1.notifyDataSetChanged();
			mAdapter2.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(ShoppingCartActivity.this,
					SurroundWebActivity.class);
			intent.putExtra("tag", 103);
			// 资源id
			intent.putExtra("id", message.getGoodsId());
			startActivity(intent);
		}
	}

	/**
	 * 多选删除 购物车列表 接口
	 * */
	private ArrayList<String> mStrings;

	/**
	 * Row checkbox callback from ShoppingCartAdadpter2; the LocationTag on the view gives the row
	 * position, used directly as an index into datas.
	 */
	@Override
	public void onMarkCheck2(View v, boolean isCheked) {
		// 获得tag
		LocationTag tags = (LocationTag) v.getTag();
		int tag = tags.getTags();
		int position = tags.getPosition();
		ShoppingCartMessage message = datas.get(position);

		Log.i("aaa", "点击的删除的CheckBox" + isCheked);
		// 如果为true 证明被选中
		if (isCheked) {
			// 点击自己
			if (mStrings.size() == datas.size()) {
				// When mStrings already holds as many ids as there are rows, the select-all box is
				// ticked instead of adding this id; otherwise this row's purchase id is appended.
				mDeleteCheck.setChecked(true);
			} else {
				// 向集合Strings中添加数据
				mStrings.add(message.getId());
			}
		} else {
			// 向集合Strings中删除数据
			mStrings.remove(message.getId());
			// Unticking any row also unticks select-all; its listener then sees fewer ids than
			// rows and leaves the other selections alone.
			mDeleteCheck.setChecked(false);
		}
		Log.i("aaa", "点击的删除的CheckBox中Strings.size()=" + mStrings.size());
		Log.i("aaa", mStrings.toString());
	}

	/**
	 * 点击修改购物车数量或下单
	 * */
	private int num = 0;

	/**
	 * Button callback from ShoppingCartAdadpter1; the LocationTag's tags value picks the action
	 * and its position the row, and any tag other than 1, 2 or 3 does nothing.
	 */
	@Override
	public void onMarkCheck1(View v) {
		// 获得tag
		LocationTag tags = (LocationTag) v.getTag();
		int tag = tags.getTags();
		int position = tags.getPosition();
		ShoppingCartMessage message = datas.get(position);
		// Quantity changes are made only on the local ShoppingCartMessage and no request is sent,
		// so a page-1 reload replaces the row with the server's data.
		num = message.getNum();
		Intent intent = new Intent();
		switch (tag) {
		case 1:// 减少购物车数量
			num = num - 1;
			// The count never drops below 1: with num 1, tag 1 computes 0, restores it to 1 and
			// leaves the row unchanged.
			if (num < 1) {// 如果小于1 恢复原值
				num++;
			} else {
				message.setNum(num);
				mAdapter1.notifyDataSetChanged();
				mAdapter2.notifyDataSetChanged();
			}
			break;
		case 2:// 增加购物车数量
			num++;
			message.setNum(num);
			mAdapter1.notifyDataSetChanged();
			mAdapter2.notifyDataSetChanged();
			break;
		case 3:// 点击跳转到下单页面

			intent.setClass(ShoppingCartActivity.this,
					OrderPlaceActivity.class);
			// 商品的id
			intent.putExtra("cpId", message.getGoodsId());
			// Only the goods id is passed to the order screen, as cpId; the edited quantity is not
			// sent.
			startActivity(intent);
			break;

		}

	}
}
