/*
 * Shows the user's orders as an expandable list: each order is a group, and its children are its
 * goods followed by one footer row. Orders load page by page from a server, filtered by status
 * through a strip of radio tabs. getDataFromNet posts the query, parses the JSON into
 * JinHuoCountMessageShop groups in the shared datas list, rebinds the adapter and expands every
 * group. onScroll asks for the next page; tab changes, pull-to-refresh and onResume reload page
 * one. Row buttons call back into onMarkCheck1, which either posts an order action and reloads, or
 * toggles selection tags that getTongBuCount totals in the bottom bar.
 */
package com.velvatec.niupai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.adapter.MyOrderListAdapter;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.view.MainExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderNewActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		MyOrderListAdapter.OnBackCall1, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, MainExpandableListView.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Pull-to-refresh expandable list; it reports refreshes to onRefresh and scrolling to
	 * onScroll.
	 */
	private MainExpandableListView mListView;

	private View mLine;
	private RadioGroup mRadioGroup;
	private HorizontalScrollView mHorScroView;
	private LinearLayout.LayoutParams lp;

	/**
	 * Last page number requested. onScroll raises it before asking for the next page, a failed
	 * request for that page lowers it back, and any page-one request resets it to 1.
	 */
	private int mPage = 1;
	/**
	 * Starts true, so onScroll fetches no extra page before the first response has arrived; each
	 * successful response sets it from "nextPage".
	 */
	private boolean isEnd = true;
	/**
	 * Set by onScroll while a page request is in flight so further scroll events don't request the
	 * same page again; both the success and failure callbacks clear it.
	 */
	private boolean isLoding = false;
	private HttpUtils mHttpUtils;
	private ProgressDialog pd;
	private LinearLayout emptyLayout;
	/**
	 * Status filter sent with the order-list request; null for the "all" tab, otherwise a code set
	 * in onCheckedChanged.
	 */
	private String status;
	/**
	 * The same list object is handed to the adapter, so the rows it shows are whatever
	 * getDataFromNet and onMarkCheck1 leave in here.
	 */
	private ArrayList<JinHuoCountMessageShop> datas;// 总的datas
	private MyOrderListAdapter mAdapter;
	/**
	 * 1 selects the alternate list endpoint and hides the tab strip; -1, meaning the extra is
	 * missing, hides the bottom sync bar.
	 */
	private int mTags;// 从Intent接收的页面标识
	/**
	 * Latest first visible position recorded by onScroll, used to restore the scroll position
	 * after the adapter is set again.
	 */
	private int firstVisiItem = 0;
	/**
	 * Both counts are recomputed from the selection tags by getTongBuCount, which zeroes them
	 * before counting.
	 */
	private int shopCount = 0;
	private int goodsCount = 0;
	/**
	 * Rebuilt on every sync click as "goodsId,orderId" strings.
	 */
	private ArrayList<String> goodsIds;
	/**
	 * Read only by onRefresh; while false, pull-to-refresh reloads page one.
	 */
	private boolean isReflshing = false;

	private LinearLayout mBottomLayout;
	private TextView mShopCountView, mGoodsCountView;
	private Button mTongBuButton;

	/**
	 * Wires the header, the tab strip, the list and the bottom bar, then picks a layout mode from
	 * the "tags" extra; the first load itself happens in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_new);
		getActionBar().hide();

		// 头布局
		findViewById(R.id.order_list_new_head_back_image).setOnClickListener(this);
		findViewById(R.id.order_list_new_head_back_text).setOnClickListener(this);

		mLine = findViewById(R.id.order_list_new_line);

		mRadioGroup = (RadioGroup) findViewById(R.id.order_list_new_radio_group);
		mHorScroView = (HorizontalScrollView) findViewById(R.id.order_list_new_horizontalScrollView);

		// 设置初始化的页签被选中
		RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
		// Checked before the listener is registered, so this fires no onCheckedChanged and no
		// extra request.
		radioButton.setChecked(true);

		mRadioGroup.setOnCheckedChangeListener(this);

		mHttpUtils = new HttpUtils();

		mListView = (MainExpandableListView) findViewById(R.id.order_list_new_listview);

		mListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);

		// 底部部分
		mShopCountView = (TextView) findViewById(R.id.order_list_new_shop_num);// 店铺
		mGoodsCountView = (TextView) findViewById(R.id.order_list_new_goods_num);// 商品
		mBottomLayout = (LinearLayout) findViewById(R.id.order_list_new_tongbu_layout);
		mTongBuButton = (Button) findViewById(R.id.order_list_new_tongbu_button);
		mTongBuButton.setOnClickListener(this);

		pd = new ProgressDialog(this);
		pd.setMessage("loading...");

		// With tags 1 only the tab views are hidden, so the sync bar stays visible; with -1 only
		// the sync bar is hidden.
		mTags = this.getIntent().getIntExtra("tags", -1);
		if (mTags == 1) {
			mLine.setVisibility(View.GONE);
			mRadioGroup.setVisibility(View.GONE);
			mHorScroView.setVisibility(View.GONE);

		} else if (mTags == -1) {
			mBottomLayout.setVisibility(View.GONE);
		}

		// 同步的ID
		goodsIds = new ArrayList<String>();

		// 设置数据源
		datas = new ArrayList<JinHuoCountMessageShop>();

		// 设置适配器
		mAdapter = new MyOrderListAdapter(this, datas, this);
		// The activity is also passed as the OnBackCall1 callback, so row button taps arrive in
		// onMarkCheck1.
		mListView.setAdapter(mAdapter);

		// datas is still empty here; groups are expanded again after every successful load.
		for (int i = 0; i < datas.size(); i++) {
			// 展开所有
			mListView.expandGroup(i);
		}
		// onGroupClick consumes header taps, so groups cannot be collapsed by the user.
		mListView.setOnGroupClickListener(this);
		mListView.setOnChildClickListener(this);
		// 空数据时显示的布局
		emptyLayout = (LinearLayout) findViewById(R.id.order_list_new_empty_layout);
	}

	/**
	 * Reloads page one of the current filter each time the screen comes to the front; the
	 * order-action success callbacks also call it directly to refresh the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getDataFromNet(status, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_order_new, menu);
		return true;
	}

	// 设置移动
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp = (LinearLayout.LayoutParams) mLine.getLayoutParams();
		switch (checkedId) {
		case R.id.order_list_new_radioButton1:// 全部
			// null means no status filter; the empty-list text is changed only when this tab is
			// chosen.
			status = null;
			((TextView) emptyLayout.findViewById(R.id.empty_order_text)).setText("你居然什么都没有买过，快去找好货吧");
			getDataFromNet(status, 1);
			RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
			// The button is already checked, so this raises no second callback.
			radioButton.setChecked(true);
			// Scroll x that centres the button. Example: left 600, width 200, screen width 1080
			// gives 600 - 540 + 100 = 160.
			int i = radioButton.getLeft() - dm.widthPixels / 2 + radioButton.getWidth() / 2;
			mHorScroView.smoothScrollTo(i, 0);
			// Margin for tab index 0. With a 180 px wide line the third tab gets 2 * 180 = 360.
			lp.setMargins(lp.width * 0, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_new_radioButton2:// 待支付
			status = "0";
			getDataFromNet(status, 1);
			radioButton = (RadioButton) mRadioGroup.getChildAt(1);
			radioButton.setChecked(true);
			i = radioButton.getLeft() - dm.widthPixels / 2 + radioButton.getWidth() / 2;
			mHorScroView.smoothScrollTo(i, 0);
			lp.setMargins(lp.width * 1, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_new_radioButton3:// 待发货
			status = "1";
			getDataFromNet(status, 1);
			radioButton = (RadioButton) mRadioGroup.getChildAt(2);
			radioButton.setChecked(true);
			i = radioButton.getLeft() - dm.widthPixels / 2 + radioButton.getWidth() / 2;
			mHorScroView.smoothScrollTo(i, 0);
			lp.setMargins(lp.width * 2, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_new_radioButton4:// 已发货
			status = "2";
			getDataFromNet(status, 1);
			radioButton = (RadioButton) mRadioGroup.getChildAt(3);
			radioButton.setChecked(true);
			i = radioButton.getLeft() - dm.widthPixels / 2 + radioButton.getWidth() / 2;
			mHorScroView.smoothScrollTo(i, 0);
			lp.setMargins(lp.width * 3, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_new_radioButton5:// 已收货
			status = "3";
			getDataFromNet(status, 1);
			radioButton = (RadioButton) mRadioGroup.getChildAt(4);
			radioButton.setChecked(true);
			i = radioButton.getLeft() - dm.widthPixels / 2 + radioButton.getWidth() / 2;
			mHorScroView.smoothScrollTo(i, 0);
			lp.setMargins(lp.width * 4, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_new_radioButton6:// 已退款
			status = "4";
			getDataFromNet(status, 1);
			radioButton = (RadioButton) mRadioGroup.getChildAt(5);
			radioButton.setChecked(true);
			i = radioButton.getLeft() - dm.widthPixels / 2 + radioButton.getWidth() / 2;
			mHorScroView.smoothScrollTo(i, 0);
			lp.setMargins(lp.width * 5, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_list_new_head_back_image:
		case R.id.order_list_new_head_back_text:
			finish();
			break;

		// Sync sends every selected goods row of every order with the user id; on success it
		// toasts and closes the screen, on failure it only logs.
		case R.id.order_list_new_tongbu_button:
			goodsIds.clear();
			for (int i = 0; i < datas.size(); i++) {
				JinHuoCountMessageShop message = datas.get(i);
				ArrayList<JinHuoCountMessageShop> lists = message.getList();
				// Stops before the last child, which is the footer row the parser appends to each
				// order.
				for (int j = 0; j < lists.size() - 1; j++) {
					JinHuoCountMessageShop messages = lists.get(j);
					if (messages.getTag() == 1) {
						goodsIds.add(messages.getId() + "," + messages.getOrderId());
					}
				}
			}

			Log.i("aaa", goodsIds.toString());
			RequestParams p = new RequestParams();
			p.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			for (int i = 0; i < goodsIds.size(); i++) {
				// The same parameter name is added once per selected goods row, so the body
				// carries a repeated "ids" field.
				p.addBodyParameter("ids", goodsIds.get(i));
			}
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/np/restf/np-orders-synchro", p,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.i("aaa", "同步失败:" + arg1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i("aaa", "同步成功：" + arg0.result);
					Toast.makeText(MyOrderNewActivity.this, "同步成功", Toast.LENGTH_SHORT).show();
					finish();

				}
			});

			break;

		default:
			break;
		}
	}

	/**
	 * Posts one page request and fills datas from the reply. page 1 replaces the list and later
	 * pages append to it; the progress dialog covers the request.
	 */
	private void getDataFromNet(String status, final int page) {
		if (page == 1) {
			mPage = 1;
		}
		RequestParams p = new RequestParams();
		p.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		String useUrl;
		// In tags-1 mode the alternate list endpoint is used and no status is sent.
		if (mTags == 1) {
			useUrl = "person/np-sqd-orders-list";
		} else {
			useUrl = "person/np-orders-list";
			p.addBodyParameter("status", status);
		}
		p.addBodyParameter("currentPage", page + "");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/np/restf/" + useUrl, p,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaa", arg1);
				pd.cancel();
				isLoding = false;
				// Rolls back only if this is still the newest page requested. Example: page 3
				// fails while mPage is 3, so mPage becomes 2 and the next scroll to the bottom
				// asks for page 3 again.
				if (page > 1 && page == mPage) {
					mPage--;
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			};

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pd.dismiss();
				Log.i("aaa", arg0.result);
				String json = arg0.result;
				// Cleared only after a successful reply, so a failed reload leaves the old rows on
				// screen.
				if (page == 1) {
					// 清空数据源
					datas.clear();
				}
				isLoding = false;

				try {
					JSONArray jsonlist = new JSONArray(json);

					// The reply is a JSON array whose first object carries "result"; only "1" is
					// parsed further, otherwise the list is just set again with what datas already
					// holds.
					JSONObject jsonObject = jsonlist.getJSONObject(0);
					String result = jsonObject.getString("result");
					if (result.equals("1")) {
						JSONObject pageItem = jsonObject.getJSONObject("page");
						int totalePages = pageItem.getInt("totalPages");
						int totaleRows = pageItem.getInt("totalRows");
						boolean hasNextPage = pageItem.getBoolean("nextPage");
						isEnd = !hasNextPage;
						// A total of zero rows shows the empty layout and sets it as the list's
						// empty view.
						if (totaleRows == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							mListView.setEmptyView(emptyLayout);
							Toast.makeText(MyOrderNewActivity.this, "没有数据。。。", Toast.LENGTH_SHORT).show();
						} else {
							emptyLayout.setVisibility(View.GONE);
						}

						JSONArray resultson = pageItem.getJSONArray("results");
						// An empty page also ends paging, even if "nextPage" was true.
						if (resultson.length() == 0) {
							isEnd = true;
						}
						for (int i = 0; i < resultson.length(); i++) {
							JSONObject orderItem = resultson.getJSONObject(i);
							shopCount++;

							String shopTitle = "";
							// A null shop leaves the group title empty.
							if (!orderItem.isNull("shop")) {
								JSONObject shop = orderItem.getJSONObject("shop");
								shopTitle = shop.getString("title");
							}
							// The order's status becomes the group's flag and, together with
							// typeId, picks the actions onMarkCheck1 offers.
							int flag = orderItem.getInt("status");
							double totalPrice = orderItem.getDouble("totalPrice");
							String typeId = orderItem.getString("typeId");
							String tradeStatus = orderItem.getString("tradeStatus");
							String tradeNo = orderItem.getString("tradeNo");
							String orderId = orderItem.getString("id");
							JinHuoCountMessageShop message = new JinHuoCountMessageShop();
							message.setTitle(shopTitle);
							message.setFlag(flag);
							message.setPrice(totalPrice);
							message.setTypeId(typeId);
							message.setTradeStatus(tradeStatus);
							message.setOrderId(orderId);
							message.setTradeNo(tradeNo);
							// New orders and goods start tagged 1, so after each load everything
							// counts as selected for sync.
							message.setTag(1);

							// 创建集合，添加子布局的内容
							ArrayList<JinHuoCountMessageShop> lists = new ArrayList<>();

							JSONArray goodsArray = orderItem.getJSONArray("personOrderGoodsList");
							for (int j = 0; j < goodsArray.length(); j++) {
								JSONObject goodsItem = goodsArray.getJSONObject(j);
								goodsCount++;
								// 产品的ID
								String goodsId = goodsItem.getString("goodsId");
								int num = goodsItem.getInt("num");
								// A goods entry whose "goods" is null becomes a placeholder row
								// with price 0 and empty unit and image path.
								if (goodsItem.isNull("goods")) {
									JinHuoCountMessageShop messages = new JinHuoCountMessageShop();
									messages.setTitle("商品消失");
									messages.setId(goodsId);
									messages.setNum(num);
									messages.setDw("");
									messages.setPrice(0);
									messages.setOrderId(orderId);
									messages.setAttPath("");
									messages.setFlag(1);
									messages.setIsDiscut(0);
									messages.setTag(1);
									lists.add(messages);
								} else {
									JSONObject goodsObject = goodsItem.getJSONObject("goods");
									double price = goodsObject.getDouble("jg");
									String dw = goodsObject.getString("dw");
									String title = goodsObject.getString("title");
									int isDiscut = 0;
									// A missing "isDiscut" counts as 0, and "discut" is read only
									// when it is 1.
									if (goodsObject.isNull("isDiscut")) {
										isDiscut = 0;
									} else {
										isDiscut = goodsObject.getInt("isDiscut");
									}
									String attPath = "";
									// Only the first attachment's path is kept.
									if (!goodsObject.isNull("attacheFiles")) {
										JSONArray attArray = goodsObject.getJSONArray("attacheFiles");
										JSONObject attItem = attArray.getJSONObject(0);
										attPath = attItem.getString("attPath");
									}
									JinHuoCountMessageShop messages = new JinHuoCountMessageShop();
									messages.setTitle(title);
									messages.setId(goodsId);
									messages.setNum(num);
									messages.setDw(dw);
									messages.setPrice(price);
									messages.setOrderId(orderId);
									messages.setAttPath(attPath);
									messages.setFlag(1);
									messages.setIsDiscut(isDiscut);
									if (isDiscut == 1) {
										messages.setDiscount(goodsObject.getDouble("discut"));
									}
									messages.setTag(1);
									lists.add(messages);
								}
							}

							// 添加店铺信息
							JinHuoCountMessageShop messagesItem = new JinHuoCountMessageShop();
							messagesItem.setFlag(2);
							messagesItem.setTag(1);
							lists.add(messagesItem);

							message.setList(lists);
							datas.add(message);
						}
					}

					// The adapter is set again and every group expanded, then setSelection
					// restores the recorded position, or the top when page one was loaded.
					mListView.setAdapter(mAdapter);
					for (int i = 0; i < datas.size(); i++) {
						// 展开所有
						mListView.expandGroup(i);
					}
					if (page == 1) {
						firstVisiItem = 0;
					}
					mListView.setSelection(firstVisiItem);
					Log.i("aaa", datas.size() + "");

					// Refreshes the bottom bar counts from the tags the new rows carry.
					getTongBuCount();
					ArrayList<String> infos = new ArrayList<String>();
					for (int i = 0; i < datas.size(); i++) {
						JinHuoCountMessageShop message = datas.get(i);
						infos.add(message.getOrderId());
					}
					Log.i("aaa", infos.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 图片选择点击事件
	@Override
	public void onMarkCheck1(View v) {
		Intent intent = new Intent();
		LocationTag tag = (LocationTag) v.getTag();
		int tags = tag.getTags();
		int position = tag.getPosition();
		int positiontwo = tag.getPositionTwo();

		final JinHuoCountMessageShop message = datas.get(position);
		final int statue = datas.get(position).getFlag();// 订单状态

		if (tags == 1 || tags == 2) {// 订单的操作按钮
			// For typeId "1" or "3" the action depends on the order flag and on which of the two
			// buttons was tapped.
			if (message.getTypeId().equals("1") || message.getTypeId().equals("3")) {
				if (statue == 0) {
					// Button 1 opens ShoppingOrderEnsureActivity with a one-element list holding
					// the order id under "datas"; button 2 asks first and then calls orderDelete.
					if (tags == 1) {
						Log.i("aaa", "付钱咯");
						ArrayList<String> data = new ArrayList<>();
						data.add(message.getOrderId());
						intent.setClass(this, ShoppingOrderEnsureActivity.class);

						intent.putExtra("datas", data);
						startActivity(intent);
					} else {
						Log.i("aaa", "取消订单");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要取消订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderDelete(message);
									}
								}).setNegativeButton("取消", null).show();
					}
				} else if (statue == 1) {
					if (tags == 1) {

					} else {
						Log.i("aaa", "退款");
						// A refund request is offered only for a TRADE_SUCCESS trade; any other
						// trade status offers orderCancle instead.
						if (message.getTradeStatus().equals("TRADE_SUCCESS")) {// 只有交易成功的订单才能申请退款
							new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
									.setMessage("是否要申请退款?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											orderMoneyBack(message);
										}
									}).setNegativeButton("取消", null).show();
						} else {
							new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
									.setMessage("是否要取消订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											orderCancle(message);
										}
									}).setNegativeButton("取消", null).show();
						}

					}

				} else if (statue == 2) {
					if (tags == 1) {

					} else {
						// Flag 2 with button 2 confirms receipt after a warning dialog, through
						// orderEnsureRecive.
						Log.i("aaa", "确认收货");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("请注意收到货再点击确定，避免商品与钱财的损失！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderEnsureRecive(message);
									}
								}).setNegativeButton("取消", null).show();
					}

				} else if (statue == 3) {
					// Flag 3: button 1 asks for a refund and button 2 deletes the order, each
					// after a confirmation dialog.
					if (tags == 1) {
						Log.i("aaa", "申请退款");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要申请退款？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderMoneyBack(message);
									}
								}).setNegativeButton("取消", null).show();
					} else {
						Log.i("aaa", "删除");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderDelete(message);
									}
								}).setNegativeButton("取消", null).show();
					}
				} else if (statue == 4) {

				} else if (statue == 5) {
					// Flag 5 deletes whichever button was tapped.
					Log.i("aaa", "删除");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderDelete(message);
								}
							}).setNegativeButton("取消", null).show();
				} else if (statue == 6) {
					// Flag 6 works the same way as flag 3.
					if (tags == 1) {
						Log.i("aaa", "申请退款");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要申请退款?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderMoneyBack(message);
									}
								}).setNegativeButton("取消", null).show();
					} else {
						Log.i("aaa", "删除");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderDelete(message);
									}
								}).setNegativeButton("取消", null).show();
					}

				} else if (statue == 7) {

				} else if (statue == 8) {
					// Flag 8 deletes whichever button was tapped.
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderDelete(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getTypeId().equals("2")) {
				// For typeId "2" only button 2 acts for flags 0 to 3: cancel for flags 0 and 1,
				// confirm receipt for 2, delete for 3. Flag 8 deletes for either button.
				if (statue == 0) {
					if (tags == 1) {

					} else {
						Log.i("aaa", "已下单");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要取消订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderCancle(message);
									}
								}).setNegativeButton("取消", null).show();
					}
				} else if (statue == 1) {
					if (tags == 1) {

					} else {
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要取消订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderCancle(message);
									}
								}).setNegativeButton("取消", null).show();
					}

				} else if (statue == 2) {
					if (tags == 1) {

					} else {
						Log.i("aaa", "确认收货");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("请注意收到货再点击确定，避免商品跟钱财的损失！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderEnsureRecive(message);
									}
								}).setNegativeButton("取消", null).show();
					}

				} else if (statue == 3) {
					if (tags == 1) {

					} else {
						Log.i("aaa", "删除");
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderDelete(message);
									}
								}).setNegativeButton("取消", null).show();
					}

				} else if (statue == 4) {

				} else if (statue == 5) {

				} else if (statue == 6) {

				} else if (statue == 7) {

				} else if (statue == 8) {
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderDelete(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else {
				// Any other typeId ignores the flag: button 1 goes to payment, button 2 cancels
				// through orderCancle.
				if (tags == 1) {
					Log.i("aaa", "付钱咯");
					ArrayList<String> data = new ArrayList<>();
					data.add(message.getOrderId());
					intent.setClass(this, ShoppingOrderEnsureActivity.class);

					intent.putExtra("datas", data);
					startActivity(intent);
				} else {
					Log.i("aaa", "取消订单");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要取消订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderCancle(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			}

		}

		// Flips the order's tag and copies the new value to every child, including the footer row.
		if (tags == 3) {// 商品全选
			if (message.getTag() == 0) {
				message.setTag(1);
				// 同时通过传递过来的订单信息，将自订单按钮状态更新
				ArrayList<JinHuoCountMessageShop> lists = message.getList();
				for (int i = 0; i < lists.size(); i++) {
					JinHuoCountMessageShop mes = lists.get(i);
					mes.setTag(1);
				}
			} else {
				message.setTag(0);
				// 同时通过传递过来的订单信息，将自订单按钮状态更新
				ArrayList<JinHuoCountMessageShop> lists = message.getList();
				for (int i = 0; i < lists.size(); i++) {
					JinHuoCountMessageShop mes = lists.get(i);
					mes.setTag(0);
				}
			}

			// The list is set up again as after a load, so the groups stay expanded and the scroll
			// position is kept.
			mListView.setAdapter(mAdapter);
			for (int i = 0; i < datas.size(); i++) {
				// 展开所有
				mListView.expandGroup(i);
			}
			mListView.setSelection(firstVisiItem);
			// 刷新数据
			mAdapter.notifyDataSetChanged();
			getTongBuCount();
		} else if (tags == 4) {// 子订单选择
			Log.i("aaa", positiontwo + "=childposition");
			// Starts at -1 because the footer row is counted when its tag is 1. Example: 2 goods
			// plus footer all tagged 1 gives -1 + 3 = 2, which equals size() - 1, so the order is
			// marked selected.
			int selectCount = -1;// 默认为店铺一行
			ArrayList<JinHuoCountMessageShop> lists = message.getList();

			if (lists.get(positiontwo).getTag() == 0) {
				// 同时通过传递过来的订单信息，将自订单按钮状态更新
				lists.get(positiontwo).setTag(1);
			} else {
				lists.get(positiontwo).setTag(0);
			}

			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).getTag() == 1) {
					selectCount++;
				}
			}
			if (selectCount == lists.size() - 1) {
				message.setTag(1);
			} else {
				message.setTag(0);
			}

			mListView.setAdapter(mAdapter);
			for (int i = 0; i < datas.size(); i++) {
				// 展开所有
				mListView.expandGroup(i);
			}
			mListView.setSelection(firstVisiItem);
			// 刷新数据
			mAdapter.notifyDataSetChanged();
			getTongBuCount();

		}

	}

	/**
	 * Counts orders tagged 1 and, in each order, the tagged goods rows before the footer. The
	 * labels are written inside the loop, so with no orders they keep their previous text.
	 */
	private void getTongBuCount() {
		shopCount = 0;
		goodsCount = 0;
		for (int i = 0; i < datas.size(); i++) {
			JinHuoCountMessageShop message = datas.get(i);
			if (message.getTag() == 1) {
				shopCount++;
			}
			for (int j = 0; j < message.getList().size() - 1; j++) {
				JinHuoCountMessageShop messages = message.getList().get(j);
				if (messages.getTag() == 1) {
					goodsCount++;
				}
			}
			mShopCountView.setText("店铺:" + shopCount);
			mGoodsCountView.setText("商品:" + goodsCount);
		}
	}

	@Override
	public void onEditTextChange(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Returning true consumes the tap, which keeps groups from collapsing.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	/**
	 * Tapping a goods row opens ShoppingOrderEnsureActivity for that order with "tag" 1; the
	 * footer row (last child) opens nothing.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		JinHuoCountMessageShop message = datas.get(groupPosition);
		ArrayList<JinHuoCountMessageShop> lists = message.getList();
		if (childPosition != lists.size() - 1) {
			Intent intent = new Intent();
			ArrayList<String> data = new ArrayList<>();
			data.add(message.getOrderId());
			intent.setClass(this, ShoppingOrderEnsureActivity.class);

			intent.putExtra("datas", data);
			intent.putExtra("tag", 1);
			startActivity(intent);
		}

		return false;
	}

	@Override
	public void onRefresh() {
		Log.i("aaa", "下拉刷新");
		if (!isReflshing) {
			getDataFromNet(status, 1);
		}
	}

	/**
	 * Records the first visible row. When the last row is visible, more pages remain and nothing
	 * is loading, it asks for the next page. Example: first 10 plus 5 visible equals a total of
	 * 15, so page mPage + 1 is fetched.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisiItem = firstVisibleItem;
		Log.i("aaa", firstVisiItem + "=firstVisiItem");

		if (firstVisibleItem + visibleItemCount == totalItemCount && !isEnd && !isLoding) {
			isLoding = true;
			mPage++;
			Log.i("aaa", firstVisiItem + "=firstVisiItem");
			getDataFromNet(status, mPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 确认收货
	private void orderEnsureRecive(JinHuoCountMessageShop message) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getOrderId());
		params.addBodyParameter("status", "3");
		params.addBodyParameter("tradeNo", message.getTradeNo());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/np/restf/person/np-orders-update-status", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", "确认收货失败" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", "确认收货!" + arg0.result);
						onResume();
					}
				});
	}

	// 取消订单
	private void orderCancle(JinHuoCountMessageShop message) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getOrderId());
		params.addBodyParameter("status", "8");
		params.addBodyParameter("tradeNo", message.getTradeNo());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/np/restf/person/np-orders-update-status", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", "取消订单失败" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", "取消订单!" + arg0.result);
						onResume();
					}
				});
	}

	// 退款申请
	private void orderMoneyBack(JinHuoCountMessageShop message) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getOrderId());
		params.addBodyParameter("status", "4");
		params.addBodyParameter("tradeNo", message.getTradeNo());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/np/restf/person/np-orders-update-status", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", "申请退款失败" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", "申请退款!" + arg0.result);
						onResume();
					}
				});
	}

	// 删除订单
	private void orderDelete(JinHuoCountMessageShop message) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("id", message.getOrderId());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/np/restf/person/np-orders-delete", p,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						onResume();
					}
				});
	}

}
