/*
 * Links selected orders to a personal product and a warehouse. On create it loads orders grouped
 * by shop into the expandable list through getDataFromNet2 (status "3", page 1), while pull
 * gestures on the pull-to-refresh list reload a flat order list through getDataFromNet. Tapping a
 * group's mark toggles its tag between 0 and 1. The ensure button first makes sure a product id
 * exists, creating the product on the server and copying it into the local product row when the
 * stored id is empty; updateOrder then posts one request per group whose tag is 1. The methods
 * share mShopCounts, datas, mPage and firstVisiItem, the last scroll position, which is restored
 * whenever the expandable list is rebuilt.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.velvatec.niupai.adapter.MyOrderListAdapter;
import com.velvatec.niupai.adapter.ProductOrderAdapter;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.OrderDetailMessage;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.view.MainExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, item-click, adapter-callback, refresh and scroll listener interfaces
 * itself, so this one instance is handed to its own views and to both adapters as their listener.
 */
public class ProductOrderActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ProductOrderAdapter.CallBackClick, MyOrderListAdapter.OnBackCall1,
		MainExpandableListView.OnRefreshListener, AbsListView.OnScrollListener {

	private PullToRefreshListView mPullTo;
	private ListView mListView;

	private ProductOrderAdapter mAdapter;
	/**
	 * Rows of the flat order list; cleared when page 1 is requested and appended to for later
	 * pages.
	 */
	private ArrayList<OrderDetailMessage> datas;
	private HttpUtils mHttpUtils;
	/**
	 * Page number for getDataFromNet; reset to 1 on pull-down and increased by one on pull-up.
	 */
	private int mPage;
	/**
	 * Status filter sent with both list requests; set once in onCreate before the first load.
	 */
	private String status;

	/**
	 * 获取需要更改的订单id
	 */
	private ArrayList<String> ids;
	/**
	 * 产品 id
	 */
	protected String mCpId;
	/**
	 * Assigned only after a product has been created on the server, just before that product is
	 * written to the local database.
	 */
	protected DbUtils mDbUtils;
	/**
	 * Empty-state view shared by both loaders; shown when the server reports zero rows.
	 */
	private LinearLayout emptyLayout;


	/**
	 * 仓库id
	 */
	private String mZjhjId;

	/**
	 * 自定义ExpandableListView
	 */
	private MainExpandableListView mExpandView;
	/**
	 * 进货订单详情列表
	 */
	private ArrayList<JinHuoCountMessageShop> mShopCounts;
	/**
	 * Adapter over mShopCounts; it is set on mExpandView again after each load and each mark
	 * toggle, which redraws the groups.
	 */
	private MyOrderListAdapter mAdapter2;
	private ProgressDialog pd;
	/**
	 * Negation of the server's nextPage flag, so true means the last page has been loaded.
	 */
	private boolean isEnd;
	/**
	 * First visible row of the expandable list, kept up to date by onScroll and applied again
	 * after the adapter is reset; set to 0 when page 1 loads.
	 */
	protected int firstVisiItem=0;

	/**
	 * Wires the header controls, builds both lists and their adapters, then starts the first
	 * grouped load. mShopCounts and mAdapter2 are created before that request, so its callback
	 * finds them ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order);
		getActionBar().hide();
		findViewById(R.id.product_order_head_back_image)
				.setOnClickListener(this);
		findViewById(R.id.product_order_head_back_text)
				.setOnClickListener(this);
		findViewById(R.id.product_order_ensure).setOnClickListener(this);
		mHttpUtils = new HttpUtils();

		mPullTo = (PullToRefreshListView) findViewById(R.id.product_order_list_listView);
		mListView = mPullTo.getRefreshableView();
		
		
	mExpandView = (MainExpandableListView) findViewById(R.id.product_order_list_expandableListView);

	mShopCounts=new ArrayList<>();
	mAdapter2=new MyOrderListAdapter(this, mShopCounts, this);
	mExpandView.setOnRefreshListener(this);
	mExpandView.setOnScrollListener(this);
		
		
		pd=new ProgressDialog(this);
		pd.setMessage("loading...");

		datas = new ArrayList<OrderDetailMessage>();
		ids = new ArrayList<String>();

		mAdapter = new ProductOrderAdapter(datas, this, this);

		// Warehouse id from the launching intent; getStringExtra gives null when the extra is
		// absent, and the value is sent unchanged in updateOrder.
		mZjhjId = getIntent().getStringExtra("zjhjId");
		mPage = 1;
		status = "3";
		// The first load fills the expandable, shop-grouped list; the flat list is filled only by
		// pull gestures.
		getDataFromNet2(status, mPage);
		// 设置适配器
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Labels for the top pull indicator; the proxy after these covers the bottom one.
		ILoadingLayout startLabels = mPullTo.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = mPullTo
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		// Inflated without a parent, so it has no layout parent until a loader hands it to
		// mListView as the empty view.
		emptyLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.empty_order, null);
		((TextView) emptyLayout.findViewById(R.id.empty_order_text)).setText("没有已完成的订单");

		mPullTo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				mPage = 1;
				// The same adapter is set again before loading. Page 1 makes getDataFromNet clear
				// datas before it sends the request.
				mListView.setAdapter(mAdapter);
				getDataFromNet(status, mPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				mPage=mPage+1;
				// Pull-up asks for the next page and its rows are appended, so after pages 1 and 2
				// datas holds the rows of both pages.
				mListView.setAdapter(mAdapter);
				getDataFromNet(status, mPage);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_order, menu);
		return true;
	}

	/**
	 * Back image and back text both close the screen. The ensure button links the selected orders
	 * to a product, creating the product first when no id is stored locally.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_order_head_back_image:
		case R.id.product_order_head_back_text:
			finish();
			break;
		case R.id.product_order_ensure:
			mCpId = AllDBUtiltools.getCpIdByDb();
			// No stored product id, so one is created on the server. mCpId only receives the new
			// goods id when the response's result is "1".
			if (TextUtils.isEmpty(mCpId)) {
				// 添加个人产品并且更新本地产品信息
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-person-goods-add",
						new RequestCallBack<String>() {

							// Nothing runs on failure, so no order is updated and the screen stays
							// open.
							@Override
							public void onFailure(HttpException arg0, String arg1) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("aaa", "添加个人产品" + arg0.result);
								String json = arg0.result;
								try {
									// The response is a JSON array whose first object holds result
									// and, on success, the goods record.
									JSONArray array = new JSONArray(json);
									JSONObject object = array.getJSONObject(0);
									String result = object.getString("result");
									if (result.equals("1")) {
										// 添加产品成功
										JSONObject goods = object
												.getJSONObject("goods");
										double lo = goods.getDouble("lo");
										String dw = goods.getString("dw");
										String cityName = goods
												.getString("cityName");
										int state = goods.getInt("state");
										String discription = goods
												.getString("discription");
										String endTime = goods
												.getString("endTime");
										String startTime = goods
												.getString("startTime");
										String gybz = goods.getString("gybz");
										mCpId = goods.getString("id");
										String title = goods.getString("title");
										double jg = goods.getDouble("jg");
										String yhId = goods.getString("yhId");
										double cl = goods.getDouble("cl");
										String gg = goods.getString("gg");
										double la = goods.getDouble("la");
										int scBj = goods.getInt("scBj");
										String typeId = goods
												.getString("typeId");
										// Each field from the response is copied onto the locally
										// stored product so that it can be written back.
										ProductMessage pm = AllDBUtiltools
												.getProductMessageFromDBUtils(ProductOrderActivity.this);
										pm.setLo(lo);
										pm.setDw(dw);
										pm.setCityName(cityName);
										pm.setState(state);
										pm.setDiscription(discription);
										pm.setEndTime(endTime);
										pm.setStartTime(startTime);
										pm.setGybz(gybz);
										pm.setCpId(mCpId);
										pm.setTitle(title);
										pm.setJg(jg);
										pm.setYhId(yhId);
										pm.setCl(cl);
										pm.setGg(gg);
										pm.setLa(la);
										pm.setScBj(scBj);
										pm.setTypeId(typeId);

										Log.i("aaa", typeId + "-----typeId");

										mDbUtils = AllDBUtiltools.getDbUtils(ProductOrderActivity.this);
										// Updates only the listed columns of the row whose id is
										// 1; any other columns of that row keep their values.
										mDbUtils.update(
												pm,
												WhereBuilder.b(
														"id",
														"=",
														Integer.valueOf(1)),
												"lo", "dw", "cityName",
												"state", "discription",
												"endTime", "startTime", "gybz",
												"cpId", "title", "jg", "yhId",
												"cl", "gg", "la", "scBj",
												"typeId");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Reached after success and after JSON or database errors alike.
								// Orders are updated whenever an id was obtained, even if the
								// database write then failed, because mCpId is set before the
								// write.
								if (!TextUtils.isEmpty(mCpId)) {
									updateOrder();
								}
							}

						});
			} else {
				// A product id already exists, so the orders are linked right away.
				updateOrder();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 更新订单信息
	 */
	private void updateOrder() {
		// （1）订单ID，（2）我的产品ID，（3）用户ID，（4）仓库ID
		for (int i = 0; i < mShopCounts.size(); i++) {
			// Only groups whose tag is 1 are sent; onMarkCheck1 sets that tag. Groups start at 0,
			// and goods children carry tag 2 inside each group's own list, so this loop never
			// reaches them.
			JinHuoCountMessageShop jhm=mShopCounts.get(i);
			if (jhm.getTag()==1) {//选中状态
				String orId=jhm.getOrderId();
				RequestParams params = new RequestParams();
				params.addBodyParameter("goodsId", mCpId);
				params.addBodyParameter("orderId", orId);
				params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
				params.addBodyParameter("zjhjId", mZjhjId);
				// One POST per selected group, each with its own callback; three selected groups
				// send three requests.
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/person/restf/np-goodsOrder-add",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								Log.i("aaa", "数据更新失败" + error.toString());
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("aaa", "数据更新成功" + arg0.result);
								// finish is called from every success callback, so the screen
								// closes on the first successful response.
								finish();
							}

						});				
			}
		}
		
		
		
	}

	/**
	 * 网络请求获取数据
	 * 
	 * @param status
	 * @param page
	 */
	private void getDataFromNet(String status, int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("status", status);
		params.addBodyParameter("currentPage", page + "");
		// datas is cleared before the request is sent, so a failed page-1 request leaves the list
		// data empty.
		if (page == 1) {
			datas.clear();
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-orders-list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
						// The refresh indicator is reset on failure too, not only after a parsed
						// response.
						mPullTo.onRefreshComplete();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Log.i("aaa", "Loding....." + total + "---------"
								+ current);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						try {
							JSONArray array = new JSONArray(json);
							JSONObject object = array.getJSONObject(0);
							String result = object.getString("result");
							if (result.equals("1")) {
								JSONObject page = object.getJSONObject("page");
								page.getInt("totalPages");
								// Zero rows installs the empty view; the results array then yields
								// no rows.
								if (page.getInt("totalRows") == 0) {
									// 暂无数据
									mListView.setEmptyView(emptyLayout);
								}
								JSONArray results = page
										.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject order = results
											.getJSONObject(i);
									String goodsId = order
											.getString("goodsId");
									String other = order.getString("other");
									int state = order.getInt("state");
									String tryq = order.getString("tryq");
									String id = order.getString("id");
									String shrName = order
											.getString("shrName");
									String shrPhone = order
											.getString("shrPhone");
									int isSend = order.getInt("isSend");
									int isSelf = order.getInt("isSelf");
									double totalPrice = order
											.getDouble("totalPrice");
									String tradeStatus = order
											.getString("tradeStatus");
									int yf = order.getInt("yf");
									String tradeNo = order
											.getString("tradeNo");
									String time = order.getString("time");
									int isDelivery = order
											.getInt("isDelivery");
									int num = order.getInt("num");
									double price = order.getDouble("price");
									String fhTime = order
											.getString("fhTime");
									String address = order
											.getString("address");
									int scBj = order.getInt("scBj");
									String payTypeId = order
											.getString("payTypeId");
									String addressSelf = order
											.getString("addressSelf");

									// Orders whose goods object is null are skipped, so datas can
									// grow by fewer rows than results holds: 10 results with 2
									// missing goods add 8 rows.
									if (!order.isNull("goods")) {
										JSONObject goods = order
												.getJSONObject("goods");
										String title = goods
												.getString("title");
										Double lo = goods
												.getDouble("lo");
										Double la = goods
												.getDouble("la");
										String cityName = goods
												.getString("cityName");
										int goodsState = goods
												.getInt("state");
										String goodsDw = goods
												.getString("dw");
										int goodsJg = goods
												.getInt("jg");
										String goodsGg = goods
												.getString("gg");

										// 获取用户信息
										JSONObject xtyh = goods
												.getJSONObject("tXtYh");
										String xtyhPhone = xtyh
												.getString("phone");
										String xtyhYhDm = xtyh
												.getString("yhDm");
										String xtyhAttPath = xtyh
												.getString("photoPath");

										OrderDetailMessage om = new OrderDetailMessage();
										om.setGoodsId(goodsId);
										om.setOther(other);
										om.setState(state);
										om.setTryq(tryq);
										om.setId(id);
										om.setShrName(shrName);
										om.setShrPhone(shrPhone);
										om.setIsSend(isSend);
										om.setIsSelf(isSelf);
										om.setTotalPrice(totalPrice);
										om.setTradeStatus(tradeStatus);
										om.setYf(yf);
										om.setTradeNo(tradeNo);
										om.setTime(time);
										om.setIsDelivery(isDelivery);
										om.setNum(num);
										om.setPrice(price);
										om.setAddress(address);
										om.setScBj(scBj);
										om.setPayTypeId(payTypeId);
										om.setAddressSelf(addressSelf);
										om.setFhTime(fhTime);
										om.setGoodsTitle(title);
										om.setLa(la);
										om.setLo(lo);
										om.setCityName(cityName);
										om.setGoodsState(goodsState);
										om.setGoodsDw(goodsDw);
										om.setGoodsJg(goodsJg);
										om.setGoodsGg(goodsGg);
										om.setGoodsGg(goodsGg);
										om.setXtyhPhone(xtyhPhone);
										om.setXtyhYhDm(xtyhYhDm);
										om.setXtyhAttPath(xtyhAttPath);
										datas.add(om);

									}
								}
							}
							Log.i("aaa", datas.size() + "");
							// The adapter is told about the new rows before the pull indicator is
							// reset.
							mAdapter.notifyDataSetChanged();
							mPullTo.onRefreshComplete();
						} catch (JSONException e) {
							// On a parse error only the indicator is reset; no data change is
							// reported to the adapter.
							e.printStackTrace();
							mPullTo.onRefreshComplete();
						}
					}


				});

	}

	/**
	 * Toggles the tapped row's checkbox and adds or removes its order id in ids. The position is
	 * reduced by one before indexing, so a tap at position 1 reads datas index 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OrderDetailMessage om = datas.get(position-1);
		LinearLayout layout = (LinearLayout) view;
		CheckBox mark = (CheckBox) layout
				.findViewById(R.id.product_order_list_checkbox);
		if (mark.isChecked()) {
			mark.setChecked(false);
			// ids.remove with a String removes only the first matching entry.
			ids.remove(om.getId());
		} else {
			mark.setChecked(true);
			ids.add(om.getId());
		}
	}

	/**
	 * Does nothing; selection in the flat list is kept by onItemClick and in the grouped list by
	 * onMarkCheck1.
	 */
	@Override
	public void markClick(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * 获取按商户分组的订单列表
	 * @param param
	 * @param page
	 */
	private void getDataFromNet2(String param, int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		// 网络接口
		String url="person/np-orders-list";
		params.addBodyParameter("status", param);
		params.addBodyParameter("currentPage", page + "");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/"+url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
						// The progress dialog is shown in onStart and closed in both result
						// callbacks.
						pd.cancel();
					}

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pd.dismiss();
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						// mShopCounts is cleared only once the response arrives, unlike datas in
						// getDataFromNet, so the old groups stay in the list while the request
						// runs.
						if (page==1) {
							mShopCounts.clear();
						}
						try {
							JSONArray array = new JSONArray(json);
							JSONObject object = array.getJSONObject(0);
							String result = object.getString("result");
							if (result.equals("1")) {
								JSONObject page = object.getJSONObject("page");
								page.getInt("totalPages");
								int emptyFlag=page.getInt("totalRows");// 判断是否时空数据

								boolean nextPage=page.getBoolean("nextPage");//是否有下一页
								//True是有下一页，false时末页   所以bool值取反表示是否是末页
								isEnd=!nextPage;
								// Zero rows shows the empty view and a toast; any other count
								// hides the empty view.
								if (emptyFlag == 0) {
									// 暂无数据
									
									emptyLayout.setVisibility(View.VISIBLE);
									mListView.setEmptyView(emptyLayout);
									Toast.makeText(ProductOrderActivity.this, "没有数据。。。", Toast.LENGTH_SHORT).show();
								} else {
									
									emptyLayout.setVisibility(View.GONE);
								}
								JSONArray results = page
										.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject order = results
											.getJSONObject(i);
									String title="";
									// Orders without a shop object keep an empty title.
									if (!order.isNull("shop")) {//部分订单没有商户信息
										// 商户信息
										JSONObject shop = order.getJSONObject("shop");
										title = shop.getString("title");// 商户名称									
									}
									
									int status = order.getInt("status");// 订单状态
									double totalPrice = order.getDouble("totalPrice");// 价钱
									String typeId = order.getString("typeId");
									String tradeStatus = order
											.getString("tradeStatus");
									String tradeNo = order
											.getString("tradeNo");// 交易编号
									String orderId = order.getString("id");

									// One group row per order, holding the order's id, status
									// flag, price and trade fields. Tag 0 marks it as unselected.
									JinHuoCountMessageShop mJc = new JinHuoCountMessageShop();
									mJc.setTitle(title);
									mJc.setFlag(status);
									mJc.setPrice(totalPrice);
									mJc.setTypeId(typeId);
									mJc.setTradeStatus(tradeStatus);
									mJc.setOrderId(orderId);
									mJc.setTradeNo(tradeNo);// 交易编号
									// 设置默认标示
									mJc.setTag(0);
									// 获取Json数据数组
									ArrayList<JinHuoCountMessageShop> mJList = new ArrayList<JinHuoCountMessageShop>();
									JSONArray personOrderGoodsList = order
											.getJSONArray("personOrderGoodsList");

									for (int j = 0; j < personOrderGoodsList
											.length(); j++) {

										JSONObject o = personOrderGoodsList
												.getJSONObject(j);
										String id = o.getString("goodsId");
										int num = o.getInt("num");
										// 商品消失
										if (o.isNull("goods")) {
											// A null goods entry becomes a placeholder child with
											// price 0 and an empty unit and image, so the order
											// still lists every goods id.
											JinHuoCountMessageShop goodsTwo = new JinHuoCountMessageShop();
											goodsTwo.setTitle("商品消失");
											goodsTwo.setId(id);
											goodsTwo.setNum(num);
											goodsTwo.setDw("");
											goodsTwo.setPrice(0);
											goodsTwo.setOrderId(orderId);
											goodsTwo.setAttPath("");
											goodsTwo.setFlag(1);// 默认为1；
											goodsTwo.setIsDiscut(0);// 为0；
											goodsTwo.setTag(2);// 表示为商品子项
											mJList.add(goodsTwo);
										} else {
											// 添加商品
											JSONObject goods = o
													.getJSONObject("goods");
											double price = goods
													.getDouble("jg");
											String dw = goods
													.getString("dw");
											String title1 = goods
													.getString("title");

											// A null isDiscut counts as 0.
											int isDiscut = 0;
											// 部分数据为null值
											if (goods.isNull("isDiscut")) {
												isDiscut = 0;
											} else {
												isDiscut = goods
														.getInt("isDiscut");// 能否还价
											}
											// The image path is the attPath of the first attached
											// file, or empty when the list is null or has no
											// entries.
											String attPath = "";
											// 部分数据为空值
											if (!goods
													.isNull("attacheFiles")) {
												JSONArray attPaths = goods
														.getJSONArray("attacheFiles");
												if (attPaths.length() > 0) {
													JSONObject attr = attPaths
															.getJSONObject(0);
													attPath = attr
															.getString("attPath");// 图片路径
												}
											}

											JinHuoCountMessageShop goodsOne = new JinHuoCountMessageShop();
											goodsOne.setTitle(title1);
											goodsOne.setId(id);
											goodsOne.setNum(num);
											goodsOne.setDw(dw);
											goodsOne.setPrice(price);
											goodsOne.setOrderId(orderId);
											goodsOne.setAttPath(attPath);
											goodsOne.setFlag(1);// 默认为1；
											goodsOne.setIsDiscut(isDiscut);

											// Tag 2 marks a child row; updateOrder only sends
											// groups tagged 1.
											goodsOne.setTag(2);// 表示为商品子项
											mJList.add(goodsOne);
										}

									}
									// 添加List集合
									mJc.setList(mJList);
									mShopCounts.add(mJc);
								}
							}
							// Setting the adapter again and expanding every group shows all goods
							// under their orders; with 3 groups, groups 0, 1 and 2 are expanded.
							mExpandView.setAdapter(mAdapter2);
							for (int k = 0; k < mShopCounts.size(); k++) {
								mExpandView.expandGroup(k);// 默认展开
							}
							 // Page 1 resets the saved scroll position, so a fresh load starts at
							 // the top.
							 if (page == 1) {
								firstVisiItem=0;
								}
							mListView.setSelection(firstVisiItem);
							Log.i("aaa", mShopCounts.size() + "");
							// The order ids are collected only for the log line.
							ArrayList<String> orderIDS = new ArrayList<String>();
							for (int j = 0; j < mShopCounts.size(); j++) {
								orderIDS.add(mShopCounts.get(j).getOrderId());
							}
							Log.i("aaa", orderIDS.toString());
							return;
						} catch (JSONException e) {
							// On a parse error the dialog has already been dismissed, and on page
							// 1 mShopCounts has already been cleared.
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * The tapped view's tag holds a LocationTag whose position picks the group in mShopCounts.
	 * That group's tag flips between 0 and 1: the first tap turns 0 into 1 and a second tap turns
	 * it back to 0.
	 */
	@Override
	public void onMarkCheck1(View v) {
LocationTag mTag=(LocationTag) v.getTag();
mTag.getTags();
int position_two=mTag.getPosition();
mTag.getPositionTwo();

JinHuoCountMessageShop mode=mShopCounts.get(position_two);
	
if (mode.getTag()==1) {
	mode.setTag(0);
}else {
	mode.setTag(1);
}
// Setting the adapter again redraws the marks but leaves all groups collapsed, so every group is
// expanded again and the row saved by onScroll is selected.
mExpandView.setAdapter(mAdapter2);
// 展开
for (int k = 0; k < mShopCounts.size(); k++) {
	mExpandView.expandGroup(k);// 默认展开
}
mExpandView.setSelection(firstVisiItem);

	}

	
	/**
	 * Text-change callback of the grouped adapter; it has no effect here.
	 */
	@Override
	public void onEditTextChange(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Only logs; a refresh gesture on the expandable list does not reload any data.
	 */
	@Override
	public void onRefresh() {
		Log.i("aaa", "刷新");
		
		
	}

	/**
	 * Records the expandable list's first visible row for onMarkCheck1 and the grouped loader.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisiItem=firstVisibleItem;
		
	}

	/**
	 * Scroll-state changes are ignored; only the position from onScroll is used.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
