/*
 * Shows a seller's orders in two tabs: an expandable list of goods orders grouped per order, and a
 * pull-to-refresh list of resource bookings. Data arrives from POST requests sent through xUtils
 * HttpUtils. Each response callback parses a JSON array whose first object carries a result code
 * and a page block, fills the list behind an adapter, and refreshes the view. mPage, isEnd and
 * isLoding are shared by the scroll handler, the pull handlers and the loaders to page through
 * results. Row buttons report back through adapter callbacks, which may confirm with a dialog,
 * change an order's status on the server and then reload page one.
 */
package com.velvatec.niupai.orders;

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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.adapter.MyOrderSaleListAdapter;
import com.velvatec.niupai.adapter.OrderEnsureAdapter;
import com.velvatec.niupai.adapter.OrderSaleListAdapter;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.OrderDetailMessage;
import com.velvatec.niupai.bean.OrderEnsureMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.task.OrderEnsureActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.view.MainExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, adapter button callbacks, item and child clicks, the
 * expandable list's refresh, and scrolling. The intent extras "tag" and "status" choose the title,
 * whether the tab bar shows, and the order status sent with goods loads.
 */
public class MySaleOrderActivity extends Activity implements View.OnClickListener,
	OrderSaleListAdapter.CallBackClick,AdapterView.OnItemClickListener,MyOrderSaleListAdapter.OnBackCall1,
	ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener,
	MainExpandableListView.OnRefreshListener,AbsListView.OnScrollListener{
	private TextView mHead;
	private RadioGroup mRadioGroup;
	/**
	 * Indicator under the two tabs; it is half the screen wide, and its left margin moves it under
	 * the checked tab.
	 */
	private LinearLayout mLine;
	private PullToRefreshListView mPullTo;
	/**
	 * Layout parameters of mLine, kept so the tab listener can change the left margin and apply
	 * them again.
	 */
	private LinearLayout.LayoutParams lp;
	private int width;
	private ArrayList<OrderDetailMessage> datas;//存放订单
	/**
	 * Page number last requested. It starts at 1, every refresh resets it to 1, scroll or pull-up
	 * paging increments it, and getDataFromNet2 rolls it back when a later page fails.
	 */
	private int mPage;//页数
	private ProgressDialog pd;//加载框
	private HttpUtils mHttpUtils;//xutils网络工具类
	private OrderSaleListAdapter mAdapter;
	private ListView mListView;
	private String status;//订单状态
	/**
	 * True only until the first onResume, so that resume does not repeat the load onCreate already
	 * started.
	 */
	private boolean create;
	/**
	 * Read from the intent extra "tag", default -1; values 1, 3 and 4 set the title, and 4 also
	 * shows the tab bar and indicator.
	 */
	private int tag;//代表不同布局
	private LinearLayout emptyLayout;//空布局；
	private OrderEnsureAdapter mAdapter2;//预定列表
	private ArrayList<OrderEnsureMessage> datas2;//存放预定订单
	/**
	 * True while the goods tab is checked; the pull handlers and onItemClick use it to choose
	 * between the two lists.
	 */
	private boolean isGoods=true;
	private MyOrderSaleListAdapter mAdapter3;//商品订单列表适配器
	/**
	 * Groups of the expandable list, one per order; each group holds its own child rows, built in
	 * getDataFromNet2.
	 */
	private ArrayList<JinHuoCountMessageShop> mShops;
	private MainExpandableListView mExpandListView;
	/**
	 * Set when the server reports no further page; onScroll then stops asking for more.
	 */
	private boolean isEnd=false;
	/**
	 * Blocks a second page request while one is in flight; onScroll sets it and both outcomes of
	 * getDataFromNet2 clear it.
	 */
	private boolean isLoding = false;
	/**
	 * Last first-visible position reported by onScroll. getDataFromNet2 restores it after setting
	 * the adapter again, so appending a page does not jump the list back to the top.
	 */
	private int firstVisiItem = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sele_order);
		getActionBar().hide();
		
		//找到头布局控件
		findViewById(R.id.order_sale_list_head_back_image).setOnClickListener(this);
		findViewById(R.id.order_sale_list_head_back_text).setOnClickListener(this);
		mRadioGroup=(RadioGroup) findViewById(R.id.order_sale_list_radioGroup);
		mRadioGroup.setVisibility(View.GONE);
		mHead=(TextView) findViewById(R.id.order_sale_list_head_title);
		
		//屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);// 获取屏幕尺寸
		width = metric.widthPixels;// 屏幕宽度（像素）
		
		
		final int height = metric.heightPixels;// 屏幕高度的（像素）
		mLine=(LinearLayout) findViewById(R.id.order_sale_list_line);
		mLine.setVisibility(View.GONE);
		lp = (LinearLayout.LayoutParams) mLine.getLayoutParams();//获取可移动线的布局参数
		// The two tabs share the screen width, so the indicator spans half of it: on a 1080-pixel
		// screen it is 540 pixels wide.
		lp.width=width/2;//讲可移动线的宽度设置为屏幕宽度的一半
		
		//加载框
		pd=new ProgressDialog(this);
		// One dialog instance is shown by the loaders' onStart and dismissed or cancelled in their
		// callbacks.
		pd.setMessage("loading...");
		
		mHttpUtils=new HttpUtils();
		
		//商品列表
		mExpandListView=(MainExpandableListView) findViewById(R.id.order_sale_list_expandalbe);
		// The expandable list drives goods paging itself: its refresh calls onRefresh and its
		// scroll events reach onScroll.
		mExpandListView.setOnRefreshListener(this);
		mExpandListView.setOnScrollListener(this);
		//资源列表
		mPullTo=(PullToRefreshListView) findViewById(R.id.order_sale_list_listView);
		// The bookings list starts hidden and is shown only when the second tab is checked.
		mPullTo.setVisibility(View.GONE);
		// Adapters and item clicks attach to the inner ListView; the wrapper only handles the pull
		// gestures.
		mListView = mPullTo.getRefreshableView();
		mPage=1;
		status=null;
		create=true;
		datas=new ArrayList<OrderDetailMessage>();//存放订单
		datas2=new ArrayList<OrderEnsureMessage>();
		mShops=new ArrayList<JinHuoCountMessageShop>();
		// Each adapter is built over one of the three lists that the loaders later clear and fill.
		mAdapter3=new MyOrderSaleListAdapter(this,mShops,this);
		mAdapter=new OrderSaleListAdapter(datas,this,this);//订单列表
		mAdapter2=new OrderEnsureAdapter(datas2,this);
		Intent mIntent=getIntent();
		// A missing extra leaves tag at -1, so no title or empty text is set and the tab bar stays
		// hidden.
		tag=mIntent.getIntExtra("tag",-1);
		// May be null when the extra is absent; it is sent as the status body field on goods
		// loads.
		status=mIntent.getStringExtra("status");
		// Tag 4 shows the tab bar and the indicator, applying the half-width set above.
		if (tag==4) {
			mRadioGroup.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
			mLine.setLayoutParams(lp);
		}
		// The start proxy covers the pull-down header and the end proxy covers the pull-up footer;
		// each gets its own labels.
		ILoadingLayout startLabels = mPullTo
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("\u4e0b\u62c9\u5237\u65b0...");// 刚下拉时显示的提示
		startLabels.setRefreshingLabel("\u6b63\u5728\u8f7d\u5165...");// 刷新时显示的提示
		startLabels.setReleaseLabel("\u653e\u5f00\u5237\u65b0...");// 下来达到一定距离时显示的提示

		ILoadingLayout endLabels = mPullTo.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("\u4e0a\u62c9\u5237\u65b0...");// 刚上拉时显示的提示
		endLabels.setRefreshingLabel("\u6b63\u5728\u8f7d\u5165...");// 刷新时显示的提示
		endLabels.setReleaseLabel("\u653e\u5f00\u5237\u65b0...");// 上拉达到一定距离时显示的提示
		emptyLayout=(LinearLayout) findViewById(R.id.order_sale_list_emptyLayout);
		TextView text=(TextView) findViewById(R.id.order_sale_list_empty_text);
		// Only tags 1 and 3 set the empty-list text; tag 4 sets just the title.
		if (tag==1) {
			text.setText("\u4e0d\u7528\u7b49\u4e86\uff0c\u4f60\u6ca1\u6709\u519c\u8d27\u5f85\u53d1\u8d27~");
			mHead.setText("\u5f85\u53d1\u8d27");
		}else if (tag==3) {
			text.setText("\u4f60\u5356\u7684\u519c\u8d27\u90fd\u5f88\u68d2\uff0c\u6ca1\u6709\u9000\u6b3e");
			mHead.setText("\u7533\u8bf7\u9000\u6b3e");
		}else if (tag==4) {
			mHead.setText("\u6240\u6709\u8ba2\u5355");
		}
		
		//资源列表设置适配器
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		//商品订单
		mExpandListView.setAdapter(mAdapter3);
		// Group and child clicks are handled below; group clicks are consumed so groups stay
		// expanded.
		mExpandListView.setOnGroupClickListener(this);
		mExpandListView.setOnChildClickListener(this);
		for (int i = 0; i < mShops.size(); i++) {
			mExpandListView.expandGroup(i);
		}
		
		//准备数据
		getDataFromNet2(status,mPage);
		// Pull gestures act on the bookings list. On the goods tab they only attach mAdapter
		// again, and only the bookings tab fetches a page.
		mPullTo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, which makes getResourceDataFromNet clear datas2
				// before sending.
				mPage = 1;
				if (isGoods) {
					mListView.setAdapter(mAdapter);
				}else {
					mListView.setAdapter(mAdapter2);
					getResourceDataFromNet(mPage);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page, which getResourceDataFromNet appends to datas2.
				mPage++;
				if (isGoods) {
					mListView.setAdapter(mAdapter);
				}else {
					mListView.setAdapter(mAdapter2);
					getResourceDataFromNet(mPage);
				}
			}
			
		});
		
		RadioButton mRadioButton1=(RadioButton) mRadioGroup.getChildAt(0);
		RadioButton mRadioButton2=(RadioButton) mRadioGroup.getChildAt(1);
		// Checked before the listener is attached, so this call starts no load; the goods list is
		// already loading from the call above.
		mRadioButton1.setChecked(true);
		// Only the first button has a listener. Checking the second button unchecks the first
		// through the radio group, so that switch arrives here with isChecked false.
		mRadioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("aaa",isChecked+"------==========");
				if (isChecked) {
					mPullTo.setVisibility(View.GONE);
					mExpandListView.setVisibility(View.VISIBLE);
					// A margin of 0 puts the indicator under the first tab.
					lp.setMargins(lp.width*0, 0, 0, 0);//可移动线横向移动0
					mLine.setLayoutParams(lp);
					isGoods=true;
					mListView.setAdapter(mAdapter);
					getDataFromNet2("", 1);
				}else{
					mPullTo.setVisibility(View.VISIBLE);
					mExpandListView.setVisibility(View.GONE);
					// On a 1080-pixel screen this margin is 540 pixels, which places the indicator
					// under the second tab.
					lp.setMargins(lp.width*1, 0, 0, 0);//可移动线横向移动一个线宽
					mLine.setLayoutParams(lp);
					isGoods=false;
					mListView.setAdapter(mAdapter2);
					// Always fetches bookings page 1, whatever mPage holds.
					getResourceDataFromNet(1);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_sele_order, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The back image and the back text both close the screen.
		switch (v.getId()) {
		case R.id.order_sale_list_head_back_image:
		case R.id.order_sale_list_head_back_text:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取网络订单数据
	 * @param status
	 * 	订单状态
	 * @param page
	 * 	页数
	 */
	private void getDataFromNet(String status,int page) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("status", status);
		params.addBodyParameter("currentPage", page+"");
		// Page 1 clears datas before the request is sent; later pages append to it.
		if (page==1) {
			datas.clear();//清空订单
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-shop-orders-list",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
						pd.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pd.dismiss();
						Log.i("aaa", arg0.result);
						String json=arg0.result;
						try {
							// The reply is a JSON array whose first object holds the result code;
							// "1" means a page block with totals and results follows.
							JSONArray jsonArray=new JSONArray(json);
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							String result=jsonObject.getString("result");
							if (result.equals("1")) {
								JSONObject page=jsonObject.getJSONObject("page");
								int totalPages=page.getInt("totalPages");
								int totalRows=page.getInt("totalRows");
								// Zero total rows hides both lists and attaches the empty layout
								// to the expandable list.
								if (totalRows==0) {
									mExpandListView.setVisibility(View.GONE);
									mListView.setVisibility(View.GONE);
									mExpandListView.setEmptyView(emptyLayout);
								} else {
									mExpandListView.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.VISIBLE);
								}
								JSONArray results=page.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject order=results.getJSONObject(i);
									String goodsId=order.getString("goodsId");
									String other=order.getString("other");
									int state=order.getInt("state");
									String tryq=order.getString("tryq");
									String id=order.getString("id");
									String shrName=order.getString("shrName");
									String shrPhone=order.getString("shrPhone");
									int isSend=order.getInt("isSend");
									int isSelf=order.getInt("isSelf");
									double totalPrice=order.getDouble("totalPrice");
									String tradeStatus=order.getString("tradeStatus");
									String fhTime=order.getString("fhTime");
									int yf=order.getInt("yf");
									String tradeNo=order.getString("tradeNo");
									String time=order.getString("time");
									int isDelivery=order.getInt("isDelivery");
									int num=order.getInt("num");
									double price=order.getDouble("price");
									String address=order.getString("address");
									int scBj=order.getInt("scBj");
									String payTypeId=order.getString("payTypeId");
									String addressSelf=order.getString("addressSelf");
									// Title, coordinates, city, state, unit, price and spec come
									// from the nested goods object. A missing key throws
									// JSONException, which ends parsing with the orders added so
									// far.
									JSONObject goods=order.getJSONObject("goods");
									String title=goods.getString("title");
									Double lo=goods.getDouble("lo");
									Double la=goods.getDouble("la");
									String cityName=goods.getString("cityName");
									int goodsState=goods.getInt("state");
									String goodsDw=goods.getString("dw");
									int goodsJg=goods.getInt("jg");
									String goodsGg=goods.getString("gg");
									
									OrderDetailMessage message=new OrderDetailMessage();
									message.setGoodsId(goodsId);
									message.setOther(other);
									message.setState(state);
									message.setTryq(tryq);
									message.setId(id);
									message.setShrName(shrName);
									message.setShrPhone(shrPhone);
									message.setIsSend(isSend);
									message.setIsSelf(isSelf);
									message.setTotalPrice(totalPrice);
									message.setTradeStatus(tradeStatus);
									message.setFhTime(fhTime);
									message.setYf(yf);
									message.setTradeNo(tradeNo);
									message.setTime(time);
									message.setIsDelivery(isDelivery);
									message.setNum(num);
									message.setPrice(price);
									message.setAddress(address);
									message.setScBj(scBj);
									message.setPayTypeId(payTypeId);
									message.setAddressSelf(addressSelf);
									message.setGoodsTitle(title);
									message.setLa(la);
									message.setLo(lo);
									message.setCityName(cityName);
									message.setGoodsState(goodsState);
									message.setGoodsDw(goodsDw);
									message.setGoodsJg(goodsJg);
									message.setGoodsGg(goodsGg);
									message.setGoodsGg(goodsGg);
									datas.add(message);
								}
							}else{
								mListView.setEmptyView(emptyLayout);
								pd.dismiss();
							}
							Log.i("aaa", datas.size()+"======size()");
							// Runs after both result branches, so the list and the pull indicator
							// update even when no rows were added.
							mAdapter.notifyDataSetChanged();
							mPullTo.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	/**
	 * Loads one page of goods orders for the given status and turns each order into a group in
	 * mShops, with its child rows. Page 1 replaces the groups and later pages append. It is called
	 * from onCreate, onResume, the first tab, orderUpStatus, onRefresh and onScroll.
	 */
	private void getDataFromNet2(String status,int page) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("status", status);
		params.addBodyParameter("currentPage", page+"");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/person/np-shop-orders-list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
						// Clearing isLoding lets a later scroll try again.
						pd.cancel();
						isLoding=false;
						// Rolls back the page number only when this failed request is still the
						// latest. For example, if page 3 fails while mPage is 3, mPage returns to
						// 2 and the next scroll asks for page 3 again.
						if (page > 1 && page == mPage) {
							mPage--;
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Log.i("aaa", "Loding....."+total+"---------"+current);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pd.dismiss();
						Log.i("aaa", arg0.result);
						String json=arg0.result;
						// Groups are cleared only after page 1 has answered, so the old groups
						// stay until then.
						if (page==1) {
							mShops.clear();
						}
						isLoding=false;
						try {
							// As in getDataFromNet, the first array element holds result and, when
							// it is "1", a page block with totals, nextPage and results.
							JSONArray jsonArray=new JSONArray(json);
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							String result=jsonObject.getString("result");
							if (result.equals("1")) {
								JSONObject page=jsonObject.getJSONObject("page");
								int totalPages=page.getInt("totalPages");
								int totalRows=page.getInt("totalRows");
								boolean nextPage = page.getBoolean("nextPage");
								// nextPage false marks the last page, which stops onScroll from
								// asking for more.
								isEnd=!nextPage;
								if (totalRows==0) {
									mExpandListView.setVisibility(View.GONE);
									mExpandListView.setEmptyView(emptyLayout);
								} else {
									mExpandListView.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.VISIBLE);
								}
								JSONArray results=page.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject order=results.getJSONObject(i);
									//获取店铺信息
									JSONObject shop=order.getJSONObject("shop");
									String shopTitle=shop.getString("title");
									int status=order.getInt("status");
									double totalPrice=order.getDouble("totalPrice");
									String typeId=order.getString("typeId");
									String tradeStatus=order.getString("tradeStatus");
									String tradeNo=order.getString("tradeNo");
									String orderId=order.getString("id");
									JinHuoCountMessageShop shopMessage=new JinHuoCountMessageShop();
									shopMessage.setTitle(shopTitle);
									shopMessage.setFlag(status);
									shopMessage.setPrice(totalPrice);
									shopMessage.setTypeId(typeId);
									shopMessage.setTradeStatus(tradeStatus);
									shopMessage.setOrderId(orderId);
									shopMessage.setTradeNo(tradeNo);
									// Child rows of this group, in this order: one per goods item
									// with flag 1, then an optional receiver row with flag 3, then
									// a closing row with flag 2.
									ArrayList<JinHuoCountMessageShop> list=new ArrayList<JinHuoCountMessageShop>();
									JSONArray personOrderGoodsList=order.getJSONArray("personOrderGoodsList");
									for (int j = 0; j < personOrderGoodsList.length(); j++) {
										JSONObject orders=personOrderGoodsList.getJSONObject(j);
										String goodsId=orders.getString("goodsId");
										int num=orders.getInt("num");
										JSONObject goods=orders.getJSONObject("goods");
										double price=goods.getDouble("jg");
										String dw=goods.getString("dw");
										String goodsTitle=goods.getString("title");
										// isDiscut defaults to 0 when the field is absent or null,
										// and the discount is read only when it is 1.
										int isDiscut=0;
										if (!goods.isNull("isDiscut")) {
											isDiscut=goods.getInt("isDiscut");
										}
										// Only the first attached file's path is used; without
										// attacheFiles the path stays empty.
										String attPath="";
										if (!goods.isNull("attacheFiles")) {
											JSONArray attPaths=goods.getJSONArray("attacheFiles");
											JSONObject attacheFile=attPaths.getJSONObject(0);
											attPath=attacheFile.getString("attPath");
										}
										JinHuoCountMessageShop prodMessage=new JinHuoCountMessageShop();
										prodMessage.setTitle(goodsTitle);
										prodMessage.setId(goodsId);
										prodMessage.setNum(num);
										prodMessage.setDw(dw);
										prodMessage.setPrice(price);
										prodMessage.setOrderId(orderId);
										prodMessage.setAttPath(attPath);
										prodMessage.setFlag(1);//FLAG为1 是商品
										prodMessage.setIsDiscut(isDiscut);
										if (isDiscut==1) {
											prodMessage.setDiscount(goods.getDouble("discut"));
										}
										list.add(prodMessage);
									}
										// The receiver row carries the name in title and the phone
										// in content.
										if (!order.isNull("personGoodsAddress")) {
											JSONObject personGoodsAddress=order.getJSONObject("personGoodsAddress");
											String shrName=personGoodsAddress.getString("shrName");
											String shrPhone=personGoodsAddress.getString("shrPhone");
											JinHuoCountMessageShop prodMessage=new JinHuoCountMessageShop();
											prodMessage.setFlag(3);
											prodMessage.setTitle(shrName);
											prodMessage.setContent(shrPhone);
											list.add(prodMessage);
										}
										// The closing row is always last, which is why
										// onChildClick ignores the last child.
										JinHuoCountMessageShop prodMessage=new JinHuoCountMessageShop();
										prodMessage.setFlag(2);//Flag为2 代表最后一行
										list.add(prodMessage);
										shopMessage.setList(list);
										mShops.add(shopMessage);
								}
							}
							// Setting the adapter again and expanding every group rebuilds the
							// whole view, appended pages included; this runs even when result is
							// not "1".
							mExpandListView.setAdapter(mAdapter3);
							for (int i = 0; i < mShops.size(); i++) {
								mExpandListView.expandGroup(i);
							}
							// Scrolls back to the position onScroll last saw, so loading another
							// page keeps the user's place.
							mExpandListView.setSelection(firstVisiItem);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	
	/**
	 * Loads one page of resource bookings into datas2 for the second tab. It shows no progress
	 * dialog, and it ends the pull indicator on failure and after parsing.
	 */
	private void getResourceDataFromNet(int page) {
		// Replaces the shared HttpUtils, so later requests from the other methods use this new
		// instance as well.
		mHttpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("currentPage", page+"");
		// Page 1 empties datas2 before sending; later pages append to it.
		if (page==1) {
			datas2.clear();//清空订单
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://app.shop.example/np/restf/np-ZyOrder-list",params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa","------\u5931\u8d25--------");
						mPullTo.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json=arg0.result;
						try {
							JSONArray jsonArray=new JSONArray(json);
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							Log.i("aaa","--------1---------");
							String result=jsonObject.getString("result");
							if (result.equals("1")) {
								JSONObject page=jsonObject.getJSONObject("page");
								int currentPage=page.getInt("currentPage");
								int totalPages=page.getInt("totalPages");
								int totalRows=page.getInt("totalRows");
								if (totalRows==0) {
									mListView.setEmptyView(emptyLayout);
								}
								// Reaching the last page sets isEnd, the same flag that stops
								// goods paging in onScroll.
								if (currentPage==totalPages) {
									isEnd=true;
								}
								// When mPage is 1 this also clears datas, the list behind
								// mAdapter.
								if (mPage==1) {
									datas.clear();
								}
								JSONArray results=page.getJSONArray("results");
								Log.i("aaa","--------2---------");
								for (int i = 0; i < results.length(); i++) {
									JSONObject orderObject=results.getJSONObject(i);
									Log.i("aaa","--------3---------");
									String goodsId=orderObject.getString("goodsId");
									int state=orderObject.getInt("state");
									String endTime=orderObject.getString("endTime");
									int perTime=orderObject.getInt("perTime");
									String content=orderObject.getString("content");
									String orderId=orderObject.getString("id");
									String startTime=orderObject.getString("startTime");
									String zyId=orderObject.getString("zyId");
									String time=orderObject.getString("time");
									String title=orderObject.getString("title");
									String ownYhId=orderObject.getString("ownYhId");
									String yhName=orderObject.getString("yhName");
									String goodsName=orderObject.getString("goodsName");
									String zyName=orderObject.getString("zyName");
									String yhPhone=orderObject.getString("yhPhone");
									
									OrderEnsureMessage message=new OrderEnsureMessage();
									message.setGoodsId(goodsId);
									message.setState(state);
									message.setEndTime(endTime);
									message.setPerTime(perTime);
									message.setContent(content);
									message.setOrderId(orderId);
									message.setStartTime(startTime);
									message.setZyId(zyId);
									message.setTime(time);
									message.setTitle(title);
									message.setOwnYhId(ownYhId);
									message.setYhName(yhName);
									message.setGoodsName(goodsName);
									message.setZyName(zyName);
									message.setYhPhone(yhPhone);
									datas2.add(message);
								}
							}
							// Notifying after parsing shows the appended bookings, or the cleared
							// list when result is not "1".
							mAdapter2.notifyDataSetChanged();
							mPullTo.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which has already loaded. Each later resume, such as
		// returning from a detail screen, reloads goods page 1 with the status field.
		if (create) {
			create=false;
		}else {
			datas.clear();
			mPage=1;
			getDataFromNet2(status, 1);
		}
	}

	@Override
	public void markClick(View v) {
		LocationTag tags=(LocationTag) v.getTag();
		int position = tags.getPosition();
		tags.getTags();
		OrderDetailMessage message = datas.get(position);
	}
	/**
	 * Asks for the user record with yhId and yhSr from local user data before an order is shipped.
	 * If the returned user has isFullId true, it sets the order to status "2" through
	 * orderUpStatus; otherwise it shows two toasts and leaves the order unchanged.
	 */
	private void getUserMessage(final JinHuoCountMessageShop message){
		RequestParams params = new RequestParams();
		UserMessage Usemessage = AllDBUtiltools.getMessageFromDBUtils(this);
		params.addBodyParameter("yhId", Usemessage.getYhId());
		params.addBodyParameter("yhSr", Usemessage.getYhSr());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/np/restf/np-user-update", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1+"\u9519\u8bef");
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json=arg0.result;
						try {
							JSONArray jsonArray=new JSONArray(json);
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							String result=jsonObject.getString("result");
							if (result.equals("1")) {
								JSONObject user=jsonObject.getJSONObject("user");
								boolean isFullId=user.getBoolean("isFullId");
								if (isFullId) {
									orderUpStatus(message,"2");
								}else {
									// A duration of 0 is Toast.LENGTH_SHORT.
									Toast.makeText(MySaleOrderActivity.this, "\u6dfb\u52a0\u4e2a\u4eba\u8eab\u4efd\u8bc1\u7167\u7247\u540e\u624d\u53ef\u4ee5\u53d1\u8d27", 0).show();
									Toast.makeText(MySaleOrderActivity.this, "\u8bf7\u5230\u4e2a\u4eba\u4e2d\u5fc3\u6dfb\u52a0\u8eab\u4efd\u8bc1\u7167\u7247!", 0).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Posts the order id, the new status and the trade number. On success it reloads goods page 1
	 * so the list shows the changed order; a failure is only logged.
	 */
	private void orderUpStatus(JinHuoCountMessageShop message,String status){
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getOrderId());
		params.addBodyParameter("status", status);
		params.addBodyParameter("tradeNo", message.getTradeNo());
		mHttpUtils
				.send(HttpRequest.HttpMethod.POST,
						"https://app.shop.example/np/restf/person/np-orders-update-status",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Log.i("aaa", "-----" + arg1);

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("aaa", "-----" + arg0.result);
								mPage=1;
								// MySaleOrderActivity.this.status refers to the field, because the
								// parameter named status hides it here.
								getDataFromNet2(MySaleOrderActivity.this.status, 1);
							}
						});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		Log.i("aaa",arg2+"=position");
		// isGoods decides which list the clicked position indexes.
		if (isGoods) {
			
			// Subtracts one from the reported position, so a click at position 3 reads element 2;
			// the refreshable list counts one row ahead of the data.
			OrderDetailMessage message = datas.get(arg2-1);
			Intent intent = new Intent(this,OrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order",message);
			intent.putExtras(bundle);
			intent.putExtra("tag",1);
			startActivity(intent);
		}else {
			OrderEnsureMessage message=datas2.get(arg2-1);
			Intent intent=new Intent();
			intent.setClass(this, OrderEnsureActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order",datas2.get(arg2-1));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	
	//onBackCall1 回调
	@Override
	public void onMarkCheck1(View v) {
		Log.i("aaa","\u70b9\u51fb\u4e86\u6309\u94ae");
		Intent intent=new Intent();
		// The tag on the clicked view tells which button fired and which group and child it
		// belongs to.
		LocationTag tags=(LocationTag) v.getTag();
		int tag = tags.getTags();//按钮类型，3 为全选
		int groupPosition = tags.getPosition();//位置
		int childPosition = tags.getPositionTwo();//位置2;
		JinHuoCountMessageShop message = mShops.get(groupPosition);//此订单
		// statue is the order status that getDataFromNet2 stored in the group's flag.
		int statue=mShops.get(groupPosition).getFlag();//此订单状态
		// Buttons 1 and 2 act according to order type and status. At status 1, button 2 confirms
		// and then calls getUserMessage. At status 4, button 1 sends "5" and button 2 sends "6";
		// types "1" and "3" confirm first, while type "2" sends at once. Status 0 does nothing,
		// and statuses 2 and 3 only log.
		if (tag==1||tag==2) {
			if(message.getTypeId().equals("1")||message.getTypeId().equals("3")){
				if(statue==0){
				}else if(statue==1){
					if (tag!=1) {
						Log.i("aaa", "\u786e\u8ba4\u53d1\u8d27");
						new AlertDialog.Builder(this).setTitle("\u63d0\u793a\uff01").setIcon(R.drawable.ic_launcher).setMessage("\u662f\u5426\u786e\u5b9a\u53d1\u8d27\uff1f")
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getUserMessage(message);
							}
						}).setNegativeButton("\u53d6\u6d88", null).show();
					}
				}else if(statue==2){
					if (tag!=1) {
						Log.i("aaa", "\u3002\u3002\u3001\u3002\u3002");
					}
				}else if(statue==3){
					if (tag==1) {
						Log.i("aaa", "\u3002\u3002\u3001\u3002\u3002");
					}else{
						Log.i("aaa", "\u786e\u8ba4\u5220\u9664");
					}
				}else if(statue==4){
					if (tag==1) {
						new AlertDialog.Builder(this).setTitle("\u63d0\u793a\uff01").setIcon(R.drawable.ic_launcher).setMessage("\u662f\u5426\u786e\u5b9a\u9000\u8d27\uff1f")
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderUpStatus(message,"5");
							}
						}).setNegativeButton("\u53d6\u6d88", null).show();
					}else{
						new AlertDialog.Builder(this).setTitle("\u63d0\u793a\uff01").setIcon(R.drawable.ic_launcher).setMessage("\u662f\u5426\u62d2\u7edd\u9000\u8d27\uff1f")
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderUpStatus(message,"6");
							}
						}).setNegativeButton("\u53d6\u6d88", null).show();
					}
				}
			}else if(message.getTypeId().equals("2")){
				if(statue==0){
				}else if(statue==1){
					if (tag!=1) {
						Log.i("aaa", "\u786e\u8ba4\u53d1\u8d27");
						new AlertDialog.Builder(this).setTitle("\u63d0\u793a\uff01").setIcon(R.drawable.ic_launcher).setMessage("\u662f\u5426\u786e\u5b9a\u53d1\u8d27\uff1f")
											.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													getUserMessage(message);
												}
											}).setNegativeButton("\u53d6\u6d88", null).show();
					}
				}else if(statue==2){
				}else if(statue==3){
					if (tag!=1) {
						Log.i("aaa", "\u786e\u8ba4\u5220\u9664");
					}
				}else if(statue==4){
					if (tag==1) {
						orderUpStatus(message,"5");
					}else{
						orderUpStatus(message,"6");
					}
				}
			}
			
		}
		// Button 3 flips the group's selection and copies it to every child row, the receiver and
		// closing rows included.
		if (tag==3) {//全选 切换选中状态
			if (message.getTag()==0) {
				message.setTag(1);
			}else{
				message.setTag(0);
			}
			for (JinHuoCountMessageShop child : message.getList()) {
				child.setTag(message.getTag());
			}
			// Recomputes every group. flag starts at -1 and counts selected children, so it equals
			// size-1 only when all are selected: 3 of 3 selected gives -1+3 = 2 = 3-1 and marks
			// the group selected.
			for (int i = 0; i < mShops.size(); i++) {
				int flag=-1;
				JinHuoCountMessageShop shop = mShops.get(i);
				ArrayList<JinHuoCountMessageShop> list=shop.getList();
				for (int j = 0; j < list.size(); j++) {
					if(list.get(j).getTag()==1){
						flag++;
					}
				}
				if(flag==list.size()-1){
					shop.setTag(1);
				}else{
					shop.setTag(0);
				}
			}
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onEditTextChange(CharSequence s, int start, int before,
			int count) {
		
	}


	//onGroupClick 回调
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click, so tapping a group cannot collapse it and groups stay
		// as getDataFromNet2 expanded them.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		JinHuoCountMessageShop shop = mShops.get(groupPosition);
		ArrayList<JinHuoCountMessageShop> list = shop.getList();
		// The last child is the closing row and opens nothing. Any other child, a receiver row
		// included, opens ShoppingOrderEnsureActivity with a one-element list holding this order's
		// id, plus tag 1.
		if(childPosition!=list.size()-1){
			Intent intent=new Intent();
			ArrayList<String> strings = new ArrayList<String>();
			strings.add(shop.getOrderId());
			intent.setClass(this, ShoppingOrderEnsureActivity.class);
			intent.putExtra("datas", strings);
			intent.putExtra("tag", 1);
			startActivity(intent);
		}
		return false;
	}
	@Override
	public void onRefresh() {
		// Refresh on the expandable list restarts goods paging at page 1, and mShops is replaced
		// when the answer arrives.
		Log.i("aaa", "\u4e0b\u62c9\u5237\u65b0");
		mPage=1;
		getDataFromNet2(status,1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The position is saved on every event so that getDataFromNet2 can restore it.
		this.firstVisiItem=firstVisibleItem;
		// An empty list never triggers paging.
		if (totalItemCount == 0) {
			return;
		} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!isEnd && !isLoding) {
				// Set before the request so that repeated scroll events at the same position start
				// no further loads.
				isLoding = true;
				mPage++;
				getDataFromNet2(status,mPage);
			}
		}
	}
}
