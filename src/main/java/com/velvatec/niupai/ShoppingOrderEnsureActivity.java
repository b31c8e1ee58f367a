/*
 * Shows the orders whose ids arrive in the "datas" extra and lets the user set delivery and
 * payment before confirming them. getOrderMessage turns each returned order into one group in
 * mShopCounts. Each group's child list holds its goods rows, then a delivery row at size-2, then a
 * special-requirement row at size-1, and most methods index into that layout. getSHRMessage loads
 * the default receiver and then getSHFS loads per-order shipping options, which the delivery
 * picker needs. The confirm button posts an address update and an order update for every order,
 * then moves on to PayActivity or MyOrderNewActivity once the last order update has succeeded.
 * totalPrice is shared by all steps: goods amounts plus express fees, with a fee subtracted
 * whenever its delivery row is reset.
 */
package com.velvatec.niupai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.adapter.ShoppingOrderEnsureAdapter;
import com.velvatec.niupai.alipay.PayActivity;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.PersonOrderSHFS;
import com.velvatec.niupai.bean.ZjhjListMessage;
import com.velvatec.niupai.orders.OrderShouHuoDiZhiActivity;
import com.velvatec.niupai.orders.OrderShouHuoFangShiActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：确认订单
 */
public class ShoppingOrderEnsureActivity extends Activity implements View.OnClickListener,
		ShoppingOrderEnsureAdapter.OnBackCall1, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, CompoundButton.OnCheckedChangeListener {
	
	private ExpandableListView mListView;
	private ShoppingOrderEnsureAdapter mAdapter;
	private Button button;
	/**
	 * One entry per order, in the order the server returned them; each entry's list follows the
	 * goods / delivery / requirement layout. Group positions, ordersIds indexes and mSHFSs indexes
	 * are all assumed to line up with this list.
	 */
	private ArrayList<JinHuoCountMessageShop> mShopCounts;
	/**
	 * Set from the order response and sent to PayActivity as the "id" extra.
	 */
	private String mergeId;//合并订单号
	/**
	 * Read from the intent; 1 makes the screen read-only: confirm button hidden, views
	 * unclickable, and neither the default address nor the shipping options are loaded.
	 */
	private int tag;//跳转标志
	
	/**
	 * One dialog shared by the order and address requests: each request shows it in onStart and
	 * dismisses it in its callbacks.
	 */
	private ProgressDialog pd;
	private HttpUtils mHttpUtils;

	private LinearLayout mShrLayout;
	private TextView mShrNameView;
	private TextView mShrAddressView;
	private TextView mTotalPrice;
	private TextView mTotalNum;
	/**
	 * Shows "包含运费" once an express delivery with a fee has been picked; later non-express picks
	 * don't overwrite that text.
	 */
	private TextView mIsYunFei;
	private CheckBox mZhiFuBao;
	private CheckBox mDaoFu;
	private LinearLayout mZhiFuBaoLayout;
	private LinearLayout mDaoFuLayout;
	/**
	 * Made visible only in read-only mode when the order's typeId is neither "1" nor "2".
	 */
	private LinearLayout mKongLayout;
	/**
	 * 1 when mZhiFuBao is chosen, 2 when mDaoFu is chosen. After all updates succeed, 1 leads to
	 * PayActivity and 2 to MyOrderNewActivity.
	 */
	private int mZhiFuFangShi;//支付方式
	
/**
 * Receiver fields are filled by the default-address response, by an order's saved address (only
 * while shrXxdz is still null), or by the address picker result. The confirm step sends
 * districtName+shrXxdz as shAddress.
 */
private String shrName;
private String shrPhone;
private String shrXxdz;
private String districtId;
private String districtName;
/**
 * Sum of goods amounts plus the express fees held in the delivery rows. Example: 2 items at 10.0
 * with discut 0.8 and isDiscut 1 add 16.0, and an express fee of 5 brings it to 21.0.
 */
private double totalPrice = 0.00;//订单总金额
private int totalNum = 0;//件数
/**
 * Starts at -1 and rises by one for each successful order update. With 3 orders it goes -1→0→1→2,
 * and reaching 2 (size-1) triggers navigation.
 */
private int orderNum = -1;//订单计数器
private ArrayList<String> ordersIds;//订单号集合
/**
 * Filled by getSHFS; entry i is handed to the delivery picker for group i.
 */
private ArrayList<PersonOrderSHFS> mSHFSs;//订单收货方式集合
	
/**
 * Request codes that tell onActivityResult whether a result comes from the address picker or the
 * delivery-method picker.
 */
private static final int SHOUHUODIZHI = 10;
private static final int SHOUHUOFANGSHI = 11;
	/**
	 * Wires the views, makes mZhiFuBao the default payment, reads the order ids and mode flag,
	 * then starts the network loads. pd and mHttpUtils must exist before getOrderMessage runs,
	 * because its callbacks use pd.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_order_ensure);
		getActionBar().hide();
		findViewById(R.id.shopping_order_ensure_head_back).setOnClickListener(this);
		findViewById(R.id.shopping_order_ensure_head_back_text).setOnClickListener(this);
		findViewById(R.id.shopping_order_ensure_place_layout).setOnClickListener(this);
		mShrLayout = (LinearLayout)findViewById(R.id.shopping_order_ensure_place_layout);
		mShrNameView = (TextView)findViewById(R.id.shopping_order_ensure_place_name);
		mShrAddressView = (TextView)findViewById(R.id.shopping_order_ensure_place_address);
		mShrNameView.setOnClickListener(this);
		mShrAddressView.setOnClickListener(this);
		mListView = (ExpandableListView)findViewById(R.id.shopping_order_ensure_listview);
		mZhiFuBaoLayout = (LinearLayout)findViewById(R.id.shopping_order_ensure_zhifubao_layout);
		mDaoFuLayout = (LinearLayout)findViewById(R.id.shopping_order_ensure_daofu_layout);
		mZhiFuBao = (CheckBox)findViewById(R.id.shopping_order_ensure_zhifubao);
		mDaoFu = (CheckBox)findViewById(R.id.shopping_order_ensure_daofu);
		mKongLayout = (LinearLayout)findViewById(R.id.shopping_order_ensure_kong_layout);
		mKongLayout.setVisibility(View.GONE);
		// mZhiFuFangShi is set by hand because the checked-change listeners are only registered on
		// the next lines, so this setChecked does not reach onCheckedChanged.
		mZhiFuBao.setChecked(true);
		mZhiFuFangShi = 1;
		mZhiFuBao.setOnCheckedChangeListener(this);
		mDaoFu.setOnCheckedChangeListener(this);
		mTotalPrice = (TextView)findViewById(R.id.shopping_order_ensure_totalprice);
		mTotalNum = (TextView)findViewById(R.id.shopping_order_ensure_totalnum);
		mIsYunFei = (TextView)findViewById(R.id.shopping_order_ensure_yunfei);
		button = (Button)findViewById(R.id.shopping_order_ensure_button);
		findViewById(R.id.shopping_order_ensure_button).setOnClickListener(this);
	
		// 初始化数据集合
		mShopCounts = new ArrayList<JinHuoCountMessageShop>();
		mSHFSs = new ArrayList<PersonOrderSHFS>();
				
		// The adapter gets the same list object that getOrderMessage later fills, and this
		// activity as its callback; setAdapter is called again after loading to show the new rows.
		mAdapter = new ShoppingOrderEnsureAdapter(this,mShopCounts,this);
		mListView.setAdapter(mAdapter);
		mListView.setAdapter(mAdapter);
		// mShopCounts is still empty at this point; groups are expanded again once the order
		// response fills it.
		for (int i = 0; i < mShopCounts.size(); i++) {  
			mListView.expandGroup(i);  
        }  
		
		Intent intent = getIntent();
		// These ids drive the order request, the shipping-option request and the confirm loop.
		ordersIds = intent.getStringArrayListExtra("datas");
		tag = intent.getIntExtra("tag", -1);
		if(tag == 1){
			//隐藏按钮
			button.setVisibility(View.GONE);
		mShrLayout.setClickable(false);
		mShrNameView.setClickable(false);
		mShrAddressView.setClickable(false);
		mListView.setClickable(false);
		mZhiFuBaoLayout.setClickable(false);
		mDaoFuLayout.setClickable(false);
		mZhiFuBao.setClickable(false);
		mDaoFu.setClickable(false);
		}
		
		pd = new ProgressDialog(this);
		pd.setMessage("loading...");
		//http应用
		mHttpUtils = new HttpUtils();
		
		// Both requests run at the same time and both may write the receiver fields. The order
		// response takes its saved address only if shrXxdz has not been set yet.
		getOrderMessage();
		// The default-address success callback chains getSHFS, so shipping options are loaded only
		// in editable mode.
		if(tag != 1){
			getSHRMessage();
		}
		// onGroupClick consumes every group click, so the expanded groups cannot be collapsed.
		mListView.setOnGroupClickListener(this);
		mListView.setOnChildClickListener(this);
		// Sizes the list to its current content height; it runs again after data loads and groups
		// are expanded.
		setListViewHeight(mListView);
	}

	/**
	 * 
	 * 方法名称getOrderMessage void
	 * 功能描述：获取订单信息
	 */
	private void getOrderMessage() {
		// Sends each order id as a repeated "ids" body parameter. The response is a JSON array
		// whose first object holds result, mergeId and personOrders.
		RequestParams params = new RequestParams();
		for (int i = 0; i < ordersIds.size(); i++) {
			params.addBodyParameter("ids", ordersIds.get(i));
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-forsure", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String result) {
							Log.i("aaa", result);
							pd.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pd.dismiss();
						Log.i("aaa",arg0.result);	
						String json = arg0.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");//结果	
							int flag = 0;
							String shAddress;//收货地址
							String addressSelf;//自定义地址
							String shopId;//店铺ID
							String yhId;//用户ID
							double price;//产品单价
							String dw;//单位	
							String discription;//产品描述
							String title;//产品名称
							String goodsId;//产品ID
							double discount;//店铺折扣
							String attPath = "";//图片路径
							int isQgDelivery;//全国配送
							int isTcDelivery;//同城配送
							int isSend;//送货上门
							int isSelf;//自提
							int isDiscut = 0;//是否有折扣
							int num;//数量
							// Only result "1" is parsed; any other value leaves the list empty,
							// and the adapter is still reset below.
							if(result.equals("1")){
								mergeId = jsonObject.getString("mergeId");
								JSONArray personOrders = jsonObject.getJSONArray("personOrders");
								for (int i = 0; i <personOrders.length(); i++) {
									JSONObject personOrder = personOrders.getJSONObject(i);
									JSONObject shop = personOrder.getJSONObject("shop");
									shopId = shop.getString("id");
									yhId = shop.getString("yhId");
									String shopName = shop.getString("title");
									personOrder.getInt("totalNum");
									//设置JinHuoCountMessageShop(店铺一级)对象数据
									JinHuoCountMessageShop shopMessage = new JinHuoCountMessageShop();
									shopMessage.setId(shopId);
									shopMessage.setYhId(yhId);
									shopMessage.setTitle(shopName);
									//创建list集合做为JinHuoCountMessageShop(店铺一级)的集合属性
									ArrayList<JinHuoCountMessageShop> prodList = new ArrayList<JinHuoCountMessageShop>();
									mShopCounts.add(shopMessage);
									//提取产品信息
									JSONArray personOrderGoodsList = personOrder.getJSONArray("personOrderGoodsList");
									for (int j = 0; j < personOrderGoodsList.length(); j++) {
										JSONObject personOrderGood = personOrderGoodsList.getJSONObject(j);
										goodsId = personOrderGood.getString("goodsId");
										String orderId1 = personOrderGood.getString("orderId");
										// The shop row's attPath ends up holding the orderId of
										// its last goods entry.
										shopMessage.setAttPath(orderId1);
										num = personOrderGood.getInt("num");
										// totalNum adds up quantities across all shops, not per
										// shop.
										totalNum = totalNum+num;
										mTotalNum.setText("件数："+totalNum);
										JSONObject goods = personOrderGood.getJSONObject("goods");
										price = goods.getDouble("jg");
										dw = goods.getString("dw");
										discription = goods.getString("discription");
										title = goods.getString("title");
										discount = goods.getDouble("discut");
										// isNull is true both for a missing key and for a JSON
										// null, and either case means no discount.
										if(goods.isNull("isDiscut")){
											isDiscut = 0;
										}else{
											isDiscut = goods.getInt("isDiscut");
										}
										//折扣之后的价格
										double disPrice = CalculationTools.mul(num, CalculationTools.mul(price, discount));
										//未打折的价格
										double allPrice = CalculationTools.mul(num, price);
										if(isDiscut == 1){
											totalPrice = totalPrice + disPrice;
										}else{
											totalPrice = totalPrice + allPrice;
										}
										mTotalPrice.setText(totalPrice+"");
										JSONArray attacheFiles = goods.getJSONArray("attacheFiles");
										// Only the first attached image is used. An empty
										// attacheFiles array throws JSONException and ends the
										// parse.
										JSONObject attache = attacheFiles.getJSONObject(0);
										attPath = attache.getString("attPath");
										JSONObject goodsDelivery = goods.getJSONObject("goodsDelivery");
										isQgDelivery = goodsDelivery.getInt("isqgDelivery");//全国配送
										isTcDelivery = goodsDelivery.getInt("isTcDelivery");//同城配送
										isSend = goodsDelivery.getInt("isSend");//送货上门
										isSelf = goodsDelivery.getInt("isSelf");//自提
										//得到了一系列产品信息
										//建JinHuoCountMessageShop(产品二级信息)对象给其赋值
										JinHuoCountMessageShop prodMessage = new JinHuoCountMessageShop();
										prodMessage.setId(goodsId);
										prodMessage.setNum(num);
										prodMessage.setPrice(price);
										prodMessage.setDw(dw);
										prodMessage.setContent(discription);
										prodMessage.setTitle(title);
										prodMessage.setAttPath(attPath);
										prodMessage.setIsPeiSong(isSend);
										prodMessage.setIsQuanGuo(isQgDelivery);
										prodMessage.setIsTongCheng(isTcDelivery);
										prodMessage.setIsZiTi(isSelf);
										prodMessage.setDiscount(discount);
										prodMessage.setIsDiscut(isDiscut);
										// Flag values used on this screen: 1 for goods rows, 2 for
										// the delivery row, 3 for the special-requirement row.
										prodMessage.setFlag(1);//对应图片
										prodList.add(prodMessage);
										shopMessage.setList(prodList);
									}
									String tsyq = "";//特殊要求
									String id1;
									// A saved address on the order builds the delivery row from
									// it. The label is chosen in priority order isSelf, isSend,
									// isDelivery, and the order's yf fee is counted only for
									// isDelivery == 1.
									if(!personOrder.isNull("personGoodsAddress")){
										JSONObject personGoodsAddress = personOrder.getJSONObject("personGoodsAddress");
										JinHuoCountMessageShop prodMessage1 = new JinHuoCountMessageShop();
										id1 = personGoodsAddress.getString("id");
										shrPhone = personGoodsAddress.getString("shrPhone");
										shrName = personGoodsAddress.getString("shrName");
										shAddress = personGoodsAddress.getString("shAddress");
										// districtName is cleared so that the confirm request,
										// which sends districtName+shrXxdz, sends this shAddress
										// unchanged.
										if(shrXxdz == null){
											districtName = "";
											shrXxdz = shAddress;
										}
										mShrNameView.setText("收货人:"+shrName+"  电话:"+shrPhone);
										mShrAddressView.setText("收货地址:"+shAddress);
										isSelf = personGoodsAddress.getInt("isSelf");
										isSend = personGoodsAddress.getInt("isSend");
										int isDelivery = personGoodsAddress.getInt("isDelivery");
										addressSelf = personGoodsAddress.getString("addressSelf");
										tsyq = personGoodsAddress.getString("tsyq");
										prodMessage1.setId(id1);
										prodMessage1.setIsZiTi(isSelf);
										prodMessage1.setIsPeiSong(isSend);
										// isDelivery is stored in the IsTongCheng field, which the
										// rest of this screen treats as express delivery with its
										// fee in num.
										prodMessage1.setIsTongCheng(isDelivery);
										prodMessage1.setContent(addressSelf);
										prodMessage1.setTitle("请选择");
										if(isSelf == 1){
											prodMessage1.setTitle("俺要自提");
										}else if(isSend == 1){
											prodMessage1.setTitle("给俺送货");
										}else if(isDelivery == 1){
											prodMessage1.setTitle("给俺快递:"+personOrder.getInt("yf")+"元");
										}
										// The delivery row's num carries the express fee. Example:
										// isDelivery 1 and yf 8 set num 8 and add 8 to totalPrice;
										// otherwise num is 0 and the total is unchanged.
										prodMessage1.setNum(isDelivery == 1 ? personOrder.getInt("yf") : 0);
										totalPrice = totalPrice+prodMessage1.getNum();
										mTotalPrice.setText(totalPrice+"");
										flag = 2;//对应箭头
										prodMessage1.setFlag(flag);
										prodList.add(prodMessage1);
									}else{
										if(ShoppingOrderEnsureActivity.this.tag == 1){
											mShrNameView.setVisibility(View.GONE);
											mShrAddressView.setText("请返回点击付钱按钮进行选择付款");
										}
										//如果地址集合对象为空,就建一个对象让用户可以点击填写
										JinHuoCountMessageShop prodMessage1 = new JinHuoCountMessageShop();
										flag=2;
										prodMessage1.setFlag(flag);
										prodMessage1.setTitle("请选择");
										prodMessage1.setNum(0);
										prodList.add(prodMessage1);
									}
									//添加特殊要求对象
									JinHuoCountMessageShop prodMessage2 = new JinHuoCountMessageShop();
									prodMessage2.setFlag(3);
									if(tsyq != ""){
										prodMessage2.setTitle(tsyq);
									}
									prodList.add(prodMessage2);
									
									// typeId "1" selects mZhiFuBao and "2" selects mDaoFu. These
									// setChecked calls do fire onCheckedChanged, which can switch
									// back to mZhiFuBao if an already-loaded delivery row uses
									// express.
									if(!personOrder.isNull("typeId")){
										String typeId = personOrder.getString("typeId");
										if(typeId.equals("1")){
											mZhiFuFangShi = 1;
											mZhiFuBao.setChecked(true);
											if(tag == 1){
												mDaoFuLayout.setVisibility(View.GONE);
											}
										}else if(typeId.equals("2")){
											mZhiFuFangShi = 2;
											mDaoFu.setChecked(true);
											if(tag == 1){
												mZhiFuBaoLayout.setVisibility(View.GONE);
											}
										}else{
											if(tag == 1){
												mZhiFuBaoLayout.setVisibility(View.GONE);
												mDaoFuLayout.setVisibility(View.GONE);
												mKongLayout.setVisibility(View.VISIBLE);
											}
										}
									}
								}
							}
							// Setting the adapter again makes the list reflect the filled
							// mShopCounts. Groups must be expanded before setListViewHeight,
							// because only expanded children are counted.
							mListView.setAdapter(mAdapter);
							for (int i = 0; i < mShopCounts.size(); i++) {  
								mListView.expandGroup(i);  
				            }  
							setListViewHeight(mListView);
							Log.i("aaa", mShopCounts.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shopping_order_ensure, menu);
		return true;
	}
	/**
	 * Adds up the measured height of every flattened item and the dividers between them, then sets
	 * that as the list height; it returns early when there is no adapter. Example: 4 items of
	 * 100px with 2px dividers give 400 + 2*3 = 406.
	 */
	public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { 
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * For an ExpandableListView, getAdapter returns the flattened list of groups plus expanded
	 * children, so the height covers only what is expanded when this is called.
	 */
	private void setListViewHeight(ExpandableListView listView){
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		for(int i=0,l=mAdapter.getCount();i<l;i++){
			View listItem = mAdapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED spec, so each item reports its natural height.
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height=totalHeight+(listView.getDividerHeight() * (mAdapter.getCount()-1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		}
	/**
	 * 
	 * 方法名称getSHRMessage void
	 * 功能描述：收货人信息
	 */
	private void getSHRMessage(){
		// Posts the locally stored user id and, when result is "1", fills the receiver fields and
		// labels. Any parsable response then calls getSHFS, which uses whatever districtId is set
		// by then.
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId",AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-address-default", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
				super.onStart();
				pd.show();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure getSHFS is not called, so mSHFSs stays empty and onChildClick won't
				// open the delivery picker.
				pd.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa","收货地址"+arg0.result);
				String json = arg0.result;
				try {
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONObject locationMessage = jsonObject.getJSONObject("address");
						// These values are read and discarded, but each call still throws if its
						// key is missing, which ends the parse.
						locationMessage.getInt("isEnable");
						locationMessage.getString("other");//有多个地址的时候保留字段
						locationMessage.getString("id");//自增长ID
						shrPhone = locationMessage.getString("shrPhone");//收货人电话
						locationMessage.getString("time");
						districtName = locationMessage.getString("districtName");//所属区
						districtId = locationMessage.getString("districtId");//所属区ID
						shrName = locationMessage.getString("shrName");//收货人名称
						shrXxdz = locationMessage.getString("shrXxdz");//收货人详细地址
						locationMessage.getString("shrYb");//邮编
						locationMessage.getString("yhId");//用户ID
						mShrNameView.setText("收货人："+shrName+"  电话："+shrPhone);
						mShrAddressView.setText("收货地址："+districtName+shrXxdz);
					}
					pd.dismiss();
					getSHFS();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts districtId and every order id, then rebuilds mSHFSs from personOrderSHFSs. It runs
	 * after the default address loads and again after a new address is picked.
	 */
	private void getSHFS(){
		RequestParams params1 =  new RequestParams();
		params1.addBodyParameter("districtId",districtId);
		for (int i = 0; i < ordersIds.size(); i++) {
			params1.addBodyParameter("orderIds",ordersIds.get(i));
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-getSHFS", params1, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("aaa", arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result);
				try {
					// The list is cleared first so options for a previous district don't stay; a
					// parse error can leave it partly filled.
					mSHFSs.clear();
					JSONArray jsonArray = new JSONArray(arg0.result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					PersonOrderSHFS shfs;
					if(result.equals("1")){
						JSONArray personOrderSHFSs = jsonObject.getJSONArray("personOrderSHFSs");
						for (int i = 0; i < personOrderSHFSs.length(); i++) {
						JSONObject personOrder1 = personOrderSHFSs.getJSONObject(i);
						int isQgDelivery = personOrder1.getInt("isQgDelivery");
						int isTcDelivery = personOrder1.getInt("isTcDelivery");
						// The qgyf and tcyf fees travel to OrderShouHuoFangShiActivity inside
						// PersonOrderSHFS.
						double qgyf = personOrder1.getDouble("qgyf");
						String isSelfAddress = personOrder1.getString("isSelfAddress");
						int isSelf = personOrder1.getInt("isSelf");
						int isSend = personOrder1.getInt("isSend");
						double tcyf = personOrder1.getDouble("tcyf");
						String orderId = personOrder1.getString("orderId");
						 shfs = new PersonOrderSHFS();
						shfs.setIsQgDelivery(isQgDelivery);
						shfs.setIsTcDelivery(isTcDelivery);
						shfs.setQgyf(qgyf);
						shfs.setIsSelfAddress(isSelfAddress);
						shfs.setIsSelf(isSelf);
						shfs.setIsSend(isSend);
						shfs.setTcyf(tcyf);
						shfs.setOrderId(orderId);
						mSHFSs.add(shfs);
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		// Picking a new address makes each shop's chosen method invalid, so its fee is subtracted
		// and its delivery row is reset before the picker opens. Example: totalPrice 58.0 with a
		// fee of 8 becomes 50.0.
		case R.id.shopping_order_ensure_place_layout:
		case R.id.shopping_order_ensure_place_address:
		case R.id.shopping_order_ensure_place_name:
			intent.setClass(this, OrderShouHuoDiZhiActivity.class);
			//改变后要减掉改变的价格
			for (int i = 0; i < mShopCounts.size(); i++) {
				JinHuoCountMessageShop messageShop = mShopCounts.get(i);
				ArrayList<JinHuoCountMessageShop> list = messageShop.getList();
				totalPrice = CalculationTools.sub(totalPrice, list.get(list.size()-2).getNum());
				list.get(list.size()-2).setNum(0);
				list.get(list.size()-2).setTitle("请选择");
				mTotalPrice.setText(totalPrice+"");
			}
			startActivityForResult(intent, SHOUHUODIZHI);
			break;
		case R.id.shopping_order_ensure_button:
			//确认按钮。首先要判断是不是每个每个产品都有选择收货地址，并且都有选择收货方式。
			boolean missingDelivery = false;
			for (int i = 0; i < mShopCounts.size(); i++) {
				JinHuoCountMessageShop shop = mShopCounts.get(i);
				JinHuoCountMessageShop prod = shop.getList().get(shop.getList().size()-2);//这个属于店铺的收货地址对象
				// All three flags at 0 means no method was chosen; the toast is shown for the
				// first such shop only.
				if(prod.getIsZiTi() == 0&&prod.getIsPeiSong()==0&&prod.getIsTongCheng()==0){
					Toast.makeText(ShoppingOrderEnsureActivity.this, "请选择配送方式", Toast.LENGTH_SHORT).show();
					missingDelivery = true;
					break;
				}
			}
			if(!missingDelivery){
				//地址都填写过了,还应该判断一下支付方式是否选择了。
				if(mZhiFuBao.isChecked() || mDaoFu.isChecked()){
				//支付方式选择了。
					for (int i = 0; i < ordersIds.size(); i++) {
						String orderId = ordersIds.get(i);
						ArrayList<JinHuoCountMessageShop> list = mShopCounts.get(i).getList();
						JinHuoCountMessageShop prod = list.get(list.size()-2);//这个属于产品的收货地址对象
						//1。改收货方式(调用接口)
						RequestParams params = new RequestParams();
						// An id is present only for a delivery row built from a saved address;
						// otherwise the request carries no id.
						if(!TextUtils.isEmpty(prod.getId())){
							params.addBodyParameter("id",prod.getId());
						}
						params.addBodyParameter("orderId",orderId);
						params.addBodyParameter("shrName",shrName);
						params.addBodyParameter("shrPhone",shrPhone);
						params.addBodyParameter("shAddress",districtName+shrXxdz);
						params.addBodyParameter("addressSelf",prod.getContent());
						params.addBodyParameter("tsyq", list.get(list.size()-1).getTitle());//对应的是特殊要求
						params.addBodyParameter("isSelf",prod.getIsZiTi()+"");
						params.addBodyParameter("isDelivery",prod.getIsTongCheng()+"");
						params.addBodyParameter("isSend",prod.getIsPeiSong()+"");
						// This response is only logged; navigation depends on the order-update
						// callbacks alone.
						mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-goods-address-add", params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.i("aaa", "更新订单收货地址信息失败："+arg1);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("aaa", "更新订单收货地址信息成功："+arg0.result);
							}
						});
						//是付到付还是支付宝,然后根据这个改一下订单状态。(调用接口)
						double price = 0;//产品总价
						for (int j = 0; j < list.size()-2; j++) {
							JinHuoCountMessageShop goods = list.get(j);
							if(goods.getIsDiscut() == 1){
								price = price+ CalculationTools.mul(goods.getNum(), CalculationTools.mul(goods.getPrice(), goods.getDiscount()));
							}else{
								price = price + CalculationTools.mul(goods.getPrice(),goods.getNum());
							}
							Log.i("aaa", price+"=price");
						}
						RequestParams params1 = new RequestParams();
						params1.addBodyParameter("id",orderId);
						params1.addBodyParameter("yhId",AllDBUtiltools.getYhIdByDb());
						params1.addBodyParameter("totalPrice",price+"");
						// yf is the delivery row's num: the express fee, or 0.
						params1.addBodyParameter("yf",prod.getNum()+"");
						if(mDaoFu.isChecked()){//货到付款
							params1.addBodyParameter("typeId", "2");
						}else{
							params1.addBodyParameter("typeId", "1");
						}
						// The "status" parameter is added only for mDaoFu payment.
						if(mZhiFuFangShi == 2){
							params1.addBodyParameter("status", "1");
						}
						mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-update", params1, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.i("aaa", "更新订单信息失败："+arg1);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.i("aaa", "更新订单信息成功："+arg0.result);
								// Callbacks may finish in any order; whichever success brings the
								// count to size-1 navigates. If any update fails, the count never
								// reaches that value and the screen stays open.
								orderNum = orderNum + 1;
								if(orderNum == ordersIds.size()-1){
									//调用支付宝。
									if(mZhiFuFangShi == 1){
										Log.i("aaa", "结束语了，要跳转支付宝了"+totalPrice);
										Intent intent = new Intent();
										intent.setClass(ShoppingOrderEnsureActivity.this, PayActivity.class);
										intent.putExtra("id",mergeId);
										// list is the one captured in this loop pass, so the title
										// comes from the first goods row of the order whose update
										// happened to finish last.
										intent.putExtra("goodsId",list.get(0).getTitle());
										// Sends the grand total across all orders, express fees
										// included.
										intent.putExtra("totalPrice", totalPrice+"");
										startActivity(intent);
										finish();
									}else if(mZhiFuFangShi == 2){
										Intent intent = new Intent();
										intent.setClass(ShoppingOrderEnsureActivity.this, MyOrderNewActivity.class);
										startActivity(intent);
										finish();
									}
								}
							}
						});
					}
				}else{
					Toast.makeText(ShoppingOrderEnsureActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.shopping_order_ensure_head_back:
		case R.id.shopping_order_ensure_head_back_text:
			finish();
			break;
		}
	}
	
	/**
	 * Handles results from the address picker (SHOUHUODIZHI) and the delivery-method picker
	 * (SHOUHUOFANGSHI).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // A new address resets every delivery row to unselected. Fees are not subtracted here
        // because onClick already did that before opening the picker. The shipping options are
        // then reloaded for the new districtId.
        case SHOUHUODIZHI:
        	if(data != null){
        		shrName = data.getStringExtra("shrName");
        	shrPhone = data.getStringExtra("shrPhone");
        		shrXxdz = data.getStringExtra("shrXxdz");
        		districtName = data.getStringExtra("districtName");
        		districtId = data.getStringExtra("districtId");
        		mShrNameView.setText("收货人："+shrName+"  电话："+shrPhone);
        		mShrAddressView.setText("收货地址："+districtName+shrXxdz);
        		for (int i = 0; i < mShopCounts.size(); i++) {
					JinHuoCountMessageShop shop = mShopCounts.get(i);
					ArrayList<JinHuoCountMessageShop> list = shop.getList();
					JinHuoCountMessageShop prod = list.get(list.size()-2);//这个属于产品的收货地址对象
					prod.setIsZiTi(0);
					prod.setIsPeiSong(0);
					prod.setIsTongCheng(0);
					prod.setNum(0);
					prod.setTitle("请选择");
				}
        		mListView.setAdapter(mAdapter);
        		for (int i = 0; i < mShopCounts.size(); i++) {  
        			mListView.expandGroup(i);  
                }  
        		getSHFS();
        	}
        	break;
        case SHOUHUOFANGSHI:
        	if(data != null){
        		// The local tag hides the mode field; here it picks the method: 1 self pickup, 2
        		// shop delivery, 3 express with a fee, 0 cleared.
        		int group = data.getIntExtra("group", -1);
        		int tag = data.getIntExtra("tag",-1);
        		if(group != -1){
        			JinHuoCountMessageShop messageShop = mShopCounts.get(group);
        			ArrayList<JinHuoCountMessageShop> list = messageShop.getList();
        			// onChildClick already subtracted this row's old fee and reset it before
        			// opening the picker, so adding yf below counts the fee once. Example: 50.0
        			// plus yf 6 gives 56.0.
        			JinHuoCountMessageShop prod = list.get(list.size()-2);
        			if(tag == 1){
        				prod.setTitle("俺要自提");
        				String addself = data.getStringExtra("addself");
        				prod.setContent(addself);
        				prod.setIsZiTi(1);
        				prod.setIsPeiSong(0);
        				prod.setIsTongCheng(0);
        				if(!mIsYunFei.getText().toString().equals("包含运费")){
        					mIsYunFei.setText("不包含运费");
        				}
        			}else if(tag == 2){
        				prod.setTitle("掌柜送货");
        				prod.setIsZiTi(0);
        				prod.setIsPeiSong(1);
        				prod.setIsTongCheng(0);
        				if(!mIsYunFei.getText().toString().equals("包含运费")){
        					mIsYunFei.setText("不包含运费");
        				}
        			}else if(tag == 3){
        				prod.setIsZiTi(0);
        				prod.setIsPeiSong(0);
        				prod.setIsTongCheng(1);
        				int yf = data.getIntExtra("yf", 0);
        				prod.setTitle("给俺快递:"+yf+"元");
        				prod.setNum(yf);
        				totalPrice = totalPrice+prod.getNum();
        				mTotalPrice.setText(totalPrice+"");
        				mIsYunFei.setText("包含运费");
        			}else if(tag == 0){
        				prod.setIsZiTi(0);
        				prod.setIsPeiSong(0);
        				prod.setIsTongCheng(0);
        				prod.setNum(0);
        				prod.setTitle("请选择");
        			}
        		}
        	}
        	// The list is refreshed even when data is null, so the reset made in onChildClick
        	// shows as "请选择".
        	mListView.setAdapter(mAdapter);
    		for (int i = 0; i < mShopCounts.size(); i++) {  
    			mListView.expandGroup(i);  
            }  
        	break;
        }
	}

	@Override
	public void onMarkCheck1(View v) {
		
	}

	/**
	 * Saves the special-requirement text into the group's last row when the field loses focus;
	 * text typed without leaving the field is not stored. The group position comes from the view's
	 * LocationTag.
	 */
	@Override
	public void onEditFocusChange(View v, boolean hasFocus) {
		LocationTag tag = (LocationTag) v.getTag();
		tag.getTags();
		int groupPosition = tag.getPosition();
		int childPosition = tag.getPositionTwo();
		EditText edit = (EditText) v;
		if(!hasFocus){
			String str = edit.getText().toString();
			Log.i("aaa", "EditText:"+groupPosition+"--"+childPosition+"--"+hasFocus+"--"+str);
			ArrayList<JinHuoCountMessageShop> list = mShopCounts.get(groupPosition).getList();
			JinHuoCountMessageShop prod = list.get(list.size()-1);
			prod.setTitle(str);
		}
	}

	/**
	 * Returning true consumes the click, so groups never collapse.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		
		return true;
	}
	
	/**
	 * A tap on the delivery row (size-2) opens the method picker for that group, only in editable
	 * mode and once mSHFSs has an entry for it. The row is reset and its fee is taken off
	 * totalPrice before the picker starts.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		JinHuoCountMessageShop messageShop = mShopCounts.get(groupPosition);
		ArrayList<JinHuoCountMessageShop> list = messageShop.getList();
		if(childPosition == messageShop.getList().size()-2){
			//调用选择收货方式
			Log.i("aaa", "要选择那个收货地址了");
			if(tag != 1 && groupPosition < mSHFSs.size()){
			PersonOrderSHFS shfs = mSHFSs.get(groupPosition);
			Intent intent = new Intent();
			intent.setClass(ShoppingOrderEnsureActivity.this, OrderShouHuoFangShiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shfs",shfs);
			intent.putExtras(bundle);
			intent.putExtra("group",groupPosition);
			totalPrice = CalculationTools.sub(totalPrice, list.get(list.size()-2).getNum());
			list.get(list.size()-2).setNum(0);
			list.get(list.size()-2).setTitle("请选择");
			list.get(list.size()-2).setIsZiTi(0);
			list.get(list.size()-2).setIsPeiSong(0);
			list.get(list.size()-2).setIsTongCheng(0);
			mTotalPrice.setText(totalPrice+"");
			startActivityForResult(intent, SHOUHUOFANGSHI);
			}
		}
		return false;
	}

	/**
	 * Keeps the two payment boxes mutually exclusive and records the choice in mZhiFuFangShi.
	 * Unchecking the other box fires this listener again with isChecked false, which does nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch(buttonView.getId()){
		case R.id.shopping_order_ensure_zhifubao:
			if(isChecked){
				if(mDaoFu.isChecked())
				mDaoFu.setChecked(false);
				mZhiFuFangShi = 1;
				Log.i("aaa", "mZhiFuFangShi="+mZhiFuFangShi);
			}
			break;
		case R.id.shopping_order_ensure_daofu:
			if(isChecked){
				if(mZhiFuBao.isChecked()){
				mZhiFuBao.setChecked(false);
				}
				mZhiFuFangShi = 2;
				Log.i("aaa", "mZhiFuFangShi="+mZhiFuFangShi);
				// mDaoFu is refused when any delivery row uses express (IsTongCheng 1). Checking
				// mZhiFuBao runs its own branch, which sets mZhiFuFangShi to 1, and the loop stops
				// at the first match.
				for (int i = 0; i < mShopCounts.size(); i++) {
					JinHuoCountMessageShop messageShop = mShopCounts.get(i);
					ArrayList<JinHuoCountMessageShop> list = messageShop.getList();
					JinHuoCountMessageShop prod = list.get(list.size()-2);//这个属于产品的收货地址对象
					if(prod.getIsTongCheng()==1){
						//要选择同城配送。但是货到付款不支持同城配送。
						mDaoFu.setChecked(false);
						mZhiFuBao.setChecked(true);
						mZhiFuFangShi = 1;
						Log.i("aaa", "mZhiFuFangShi="+mZhiFuFangShi);
						Log.i("aaa", "就是选择不了");
						Toast.makeText(ShoppingOrderEnsureActivity.this, "选择的配送方式不支持", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			break;
		}
	}
/**
 * Uses its own HttpUtils and posts with no parameters. On result "1" it copies each pay type's id,
 * xh and name into a new ZjhjListMessage; the callback's fields end up with the last entry's
 * values.
 */
private void getDataFromNet() {
	HttpUtils mHttpUtils = new HttpUtils();
	mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-pay-type-list",
			new RequestCallBack<String>() {
				String id;
				String name;
				String xh;
				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i("aaa",arg0.result);	
					String json = arg0.result;
					try {
						JSONArray jsonArray = new JSONArray(json);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String result = jsonObject.getString("result");
						if(result.equals("1")){
							JSONArray payTypes = jsonObject.getJSONArray("payTypes");
							for (int i = 0; i < payTypes.length(); i++) {
								JSONObject type = payTypes.getJSONObject(i);
								id = type.getString("id");
								xh = type.getString("xh");
								name = type.getString("name");
								ZjhjListMessage message = new ZjhjListMessage();
								message.setId(id);
								message.setXh(xh);
								message.setName(name);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
}
}
