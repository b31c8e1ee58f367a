/*
 * Searches nearby goods, self-produced resources or shops, chosen by the integer "viewType" intent
 * extra, and shows the results in a pull-to-refresh list. The search button, the three sort tabs
 * and the pull gestures each set or advance mPage and then call one of three fetch methods. Each
 * fetch posts the page number and keyword to the endpoint picked in onCreate and reads a JSON
 * array reply whose first object holds "result" and a "page" block. It then adds rows to datas or
 * shopDatas and refreshes the matching adapter. isEnd, taken from each reply, decides whether
 * pull-up loads another page. Row buttons report back through markClick, which toggles a favorite,
 * places a one-item order through two chained requests, or opens a detail screen.
 */
package com.velvatec.niupai.surround;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.velvatec.niupai.adapter.SurroundProductAdapter;
import com.velvatec.niupai.adapter.SurroundShopAdapter;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.SurroundLocationMessage;
import com.velvatec.niupai.bean.SurroundObjectMessage;
import com.velvatec.niupai.bean.SurroundPictureMessage;
import com.velvatec.niupai.bean.SurroundShopMessage;
import com.velvatec.niupai.bean.SurroundShopTagsMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.PullToEndTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边搜索界面
 *
 */
public class SurroundSearchActivity extends Activity implements View.OnClickListener,
		SurroundProductAdapter.CallBackClick, AdapterView.OnItemClickListener {

	/**
	 * Sort tabs for goods search. Checking one stores its sort mode in mFlag and slides the
	 * indicator line under it.
	 */
	private RadioButton mButton1 , mButton2 , mButton3 ;
	private PullToRefreshListView mPullTo ;
	private ListView mListView ;
	/**
	 * mPage is the 1-based page sent as "currentPage". mFlag is sent as "flag" by the goods search
	 * only: 0 adds no order, 1 adds orderString "asc", 2 adds "desc".
	 */
	private int mPage ,mFlag;
	/**
	 * Layout params of the indicator line, shared with the tab listeners. Its width is one third
	 * of the screen, and its left margin is moved in whole multiples of that width.
	 */
	private LinearLayout.LayoutParams lp ;
	/**
	 * Backs mAdapter for both goods and resource searches. markClick reads it directly by adapter
	 * position.
	 */
	private ArrayList<SurroundObjectMessage> datas ;
	private SurroundProductAdapter mAdapter ;
	private HttpUtils mHttpUtils ;		//通信工具
	/**
	 * Starts true, so a pull-up before any reply only shows the end-of-list toast.
	 */
	private boolean isEnd ;
	private LinearLayout emptyLayout ;
	/**
	 * Reassigned for every parsed row, so each message keeps its own picture list.
	 */
	private ArrayList<SurroundPictureMessage> pics ;
	private LinearLayout mLine ;
	private EditText mEditText ;
	/**
	 * Stays null until the search button is first pressed, so tab or pull requests made before
	 * that send a null key.
	 */
	private String key ;			//搜索的关键字
	private ArrayList<SurroundShopMessage> shopDatas ;		//店铺
	private SurroundShopAdapter mShopAdapter ;
	/**
	 * When the extra is missing it is -1. url then stays null, and no fetch branch in the
	 * listeners or in onClick runs.
	 */
	private int viewType ;				//type==1  原始产品的搜索 ； type==2  为自产资源的搜索 ； type==3  为商家的搜索
	/**
	 * Relative endpoint name, appended to the server base path in every fetch.
	 */
	private String url ;
	/**
	 * Read once in onCreate from the stored location. It is sent with goods and resource searches
	 * but not with shop searches.
	 */
	private String cityName ;		//城市名称
	private int width ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround_search);
		getActionBar().hide();
		findViewById(R.id.surround_search_back_text).setOnClickListener(this);
		findViewById(R.id.surround_search_head_back_button).setOnClickListener(this);
		findViewById(R.id.surround_search_ensure_button).setOnClickListener(this);
		mLine = (LinearLayout) findViewById(R.id.surround_search_line);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素
		// The indicator spans one of three equal tab slots. For example, a 1080-pixel-wide screen
		// gives a 360-pixel line.
		lp = (LinearLayout.LayoutParams) mLine.getLayoutParams();
		lp.width = width/3 ;
		mLine.setLayoutParams(lp);
		mEditText = (EditText) findViewById(R.id.surround_search_title_search);
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.surround_search_radioGroup);
		// Assumes the group's first three children are the three sort tabs, in tab order.
		mButton1 = (RadioButton) mRadioGroup.getChildAt(0);
		mButton2 = (RadioButton) mRadioGroup.getChildAt(1);
		mButton3 = (RadioButton) mRadioGroup.getChildAt(2);
		// Checked before its listener is attached further down, so no request is sent when the
		// screen opens.
		mButton1.setChecked(true);
		mPullTo = (PullToRefreshListView) findViewById(R.id.surround_search_listView);
		mListView = mPullTo.getRefreshableView();
		mPage = 1;
		mFlag = 0;
		// No page has been loaded yet, so pull-up must not request page 2.
		isEnd = true ;
		mHttpUtils = new HttpUtils();
		datas = new ArrayList<SurroundObjectMessage>();
		// The activity is passed as the click callback, so row buttons arrive in markClick.
		mAdapter = new SurroundProductAdapter(datas,this,this);
		shopDatas = new ArrayList<SurroundShopMessage>();
		mShopAdapter = new SurroundShopAdapter(shopDatas, SurroundSearchActivity.this);
		// Only types 1 to 3 pick an endpoint. Only type 1 shows the sort tabs and indicator.
		viewType = getIntent().getIntExtra("viewType", -1);
		if(viewType == 1 ){				//抢产品
			url = "np-goods-search";				//搜索商品接口
			mRadioGroup.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
		}else if(viewType == 2 ){			//抢资源
			url = "np-zy-zb-search";		//搜索资源接口
			mRadioGroup.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}else if(viewType == 3 ){			//找商家
			url = "np-shop-search";			//搜索商铺接口
			mRadioGroup.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}
		SurroundLocationMessage locationMessage = AllDBUtiltools.getLocationFromDBUtils(this);
		cityName = locationMessage.getName();
		// The product adapter is attached first. getShopFromNet swaps in mShopAdapter after its
		// first page arrives.
		mListView.setAdapter(mAdapter);
		mButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The group also reports the tab being unchecked, so only the newly checked tab
				// acts. For types other than 1, it only records mFlag and sends nothing.
				if(isChecked){
					mFlag = 0 ;					//不对时间
					if(viewType == 1){
						mPage = 1;
						// Margin is tab index times slot width: 0 here, 360 for the second tab and
						// 720 for the third on a 1080-pixel screen.
						lp.setMargins(lp.width*0, 0, 0, 0);
						mLine.setLayoutParams(lp);
						getDataFromNet(mPage, url, key, mFlag);
					}
				}
			}
		});
		mButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mFlag = 1 ;			//时间升序
					if(viewType == 1){
						mPage = 1;
						lp.setMargins(lp.width*1, 0, 0, 0);
						mLine.setLayoutParams(lp);
						getDataFromNet(mPage, url, key, mFlag);
					}
				}
			}
		});
		mButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mFlag = 2 ;						//超低价格
					if(viewType == 1){
						mPage = 1;
						lp.setMargins(lp.width*2, 0, 0, 0);
						mLine.setLayoutParams(lp);
						getDataFromNet(mPage, url, key, mFlag);
					}
				}
			}
		});
		// BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		mPullTo.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新时显示的文字
		ILoadingLayout proxy = mPullTo.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel("下拉刷新...");
		proxy.setRefreshingLabel("正在载入...");
		proxy.setReleaseLabel("放开刷新...");
		ILoadingLayout proxy2 = mPullTo.getLoadingLayoutProxy(
				false, true);
		proxy2.setPullLabel("上拉刷新...");
		proxy2.setRefreshingLabel("正在载入...");
		proxy2.setReleaseLabel("放开刷新...");
		
		// Inflated without a parent. It is set as the list's empty view only when a goods reply
		// reports zero total rows.
		emptyLayout = (LinearLayout) LayoutInflater.from(SurroundSearchActivity.this).inflate(R.layout.empty_order, null);
		TextView text = (TextView) emptyLayout.findViewById(R.id.empty_order_text);
		text.setText("诶呀！没有你要的农货，我稍后去进村找，你先看看别的吧！");
		mPullTo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1, so each fetch method clears its list before
				// adding new rows.
				mPage = 1 ;
				if(viewType == 1){
					getDataFromNet(mPage, url, key, mFlag);
				}else if(viewType == 2){			//抢资源
					// getResourceFromNet and getShopFromNet do not send mFlag.
					mFlag = 1;
					getResourceFromNet(mPage, url);
				}else if(viewType == 3){			//找商家
					mFlag = 1;
					getShopFromNet(mPage, url);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isEnd comes from the last reply. When it is set, no request is made: the toast
				// shows and PullToEndTask is run with the list view.
				if(isEnd){
					Toast.makeText(SurroundSearchActivity.this, "到底了~~", Toast.LENGTH_SHORT).show();
					new PullToEndTask(mPullTo).execute();
				}else{
					// The page is advanced before the request and is not moved back if the request
					// fails.
					mPage++ ;
					if(viewType == 1){
						getDataFromNet(mPage, url, key, mFlag);
					}else if(viewType == 2){			//抢资源
						mFlag = 1;
						getResourceFromNet(mPage, url);
					}else if(viewType == 3){			//找商家
						getShopFromNet(mPage, url);
					}
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Posts a goods search for one page. Page 1 empties datas first so results replace the list,
	 * while later pages append to it. The reply is parsed into SurroundObjectMessage rows with
	 * their pictures.
	 */
	private void getDataFromNet(int page, String url, String key2, int flag) {
		if(page == 1){
			datas.clear();
			mAdapter.notifyDataSetChanged();
		}
		Log.i("aaa", page+"---------最后的结果page是");
		//发送搜索的名字
		RequestParams params = new RequestParams();
		 params.addBodyParameter("currentPage", page+"");
			Log.i("aaa",page+"=page");
			params.addBodyParameter("cityName", cityName);
			params.addBodyParameter("key", key2);
			params.addBodyParameter("flag", flag+"");
			// Flag 0 adds no orderString, so the server gets only flag "0".
			if(flag == 1){
				params.addBodyParameter("orderString", "asc");
			}else if(flag == 2){
				params.addBodyParameter("orderString", "desc");
			}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/"+url, params,
				new RequestCallBack<String>() {
					
					// Created in onStart and dismissed in onFailure or onSuccess, one dialog per
					// request.
					private ProgressDialog pd;

					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(SurroundSearchActivity.this);
						pd.setMessage("loading...");
						pd.show();
					}
					
					@Override
					public void onFailure(HttpException error, String arg1) {
						pd.dismiss();
						mPullTo.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("bbb", arg0.result);
						String json = arg0.result;
						pd.cancel();
						try {
						// On a reply whose "result" is not "1", parsing is skipped but the adapter
						// is still notified and the refresh ended below. On a JSONException,
						// control jumps to the catch, which only prints the trace, so rows parsed
						// before the error stay in datas.
						JSONArray array = new JSONArray(json);
						JSONObject object = array.getJSONObject(0);
						String result = object.getString("result");	
							if(result.equals("1")){
								JSONObject pageObject = object.getJSONObject("page");
								boolean nextPage = pageObject.getBoolean("nextPage");		//是否还有下一页 ，  有 ：true  ；  没有：false
								// No next page means the end is reached; pull-up then stops
								// requesting.
								isEnd = !nextPage ;
								int totalRows = pageObject.getInt("totalRows");
								
									// The empty view is attached only here, on a zero-row reply.
									if(totalRows == 0){
										mListView.setEmptyView(emptyLayout);
										}
								JSONArray results = pageObject.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject resultsObject = results.getJSONObject(i);
									//经度
									String lo = resultsObject.getString("lo");
									//纬度
									String dw = resultsObject.getString("dw");
									//城市名称
									String cityName = resultsObject.getString("cityName");
									//商品状态
									int state = 10 ;
									// Rows without "state" keep 10. markClick treats state 10 as a
									// resource (favorite toggle and detail tag 101), and any other
									// value as a goods item (order and detail tag 100).
									if(resultsObject.has("state")){
										state = resultsObject.getInt("state");
									}
									//描述
									String discription = resultsObject.getString("discription");		
									//出售计量单位
									String jldw = resultsObject.getString("jldw");		
									//结束时间
									String endTime = resultsObject.getString("endTime");		
									//商品id
									String id = resultsObject.getString("id");					
									//开始时间
									String startTime = resultsObject.getString("startTime");		
									//供应标志
									String gybz = resultsObject.getString("gybz");		
									//标题
									String title = resultsObject.getString("title");	
									//店铺id
									String shopIdSting = resultsObject.getString("shopId");		
									//商品价格
									double jg = resultsObject.getDouble("jg");			
									//发布的用户id
									String yhId = resultsObject.getString("yhId");	
									//规格
									String gg = resultsObject.getString("gg");		
									//产量
									double cl = resultsObject.getDouble("cl");		
									//纬度
									String la = resultsObject.getString("la");			
									//商品发布子类别名称
									String typeId = resultsObject.getString("typeId");		
									//发布时间
									String addTime = resultsObject.getString("addTime");		
									
									SurroundObjectMessage message = new SurroundObjectMessage();
										// Rows whose "tXtYh" is null or absent are parsed but
										// never added to datas, so they do not appear in the list.
										if(resultsObject.isNull("tXtYh")){			//用户为空，不展示
										}else{						//用户不为空，展示
											JSONObject object2 = resultsObject.getJSONObject("tXtYh");
											String phone = object2.getString("phone");
											message.setPhone(phone);
											message.setLo(lo);
											message.setDw(dw);
											message.setCityName(cityName);
											message.setState(state);
											message.setDiscription(discription);
											message.setJldw(jldw);
											message.setEndTime(endTime);
											message.setId(id);
											message.setStartTime(startTime);
											message.setGybz(gybz);
											message.setTitle(title);
											message.setJg(jg);
											message.setYhId(yhId);
											message.setGg(gg);
											message.setCl(cl);
											message.setLa(la);
											message.setTypeId(typeId);
											// The shop id is stored in the addTime field, and the
											// parsed addTime is not kept. markClick reads
											// getAddTime back as the shop id when placing an
											// order.
											message.setAddTime(shopIdSting);
										
										// A row without "attacheFiles" throws JSONException, which
										// ends parsing for the rest of the page.
										JSONArray attacheFiles = resultsObject.getJSONArray("attacheFiles");
										pics = new ArrayList<SurroundPictureMessage>();
										for (int j = 0; j < attacheFiles.length(); j++) {
											JSONObject attachesObject = attacheFiles.getJSONObject(j);
											//内容
											String content = attachesObject.getString("content");
											//图片id
											String idSprture = attachesObject.getString("id");
											//商品id
											String goodsIdSprture = attachesObject.getString("goodsId");
											//GUID
											String attPath = attachesObject.getString("attPath");
											//时间
											String time = attachesObject.getString("time");
											//序号
											String xh = attachesObject.getString("xh");
											//用户id
											String yhIdSprtues = attachesObject.getString("yhId");
											//路径
											String pathSprtues = attachesObject.getString("path");
											SurroundPictureMessage surroundPictureMessage = new SurroundPictureMessage();
											surroundPictureMessage.setContent(content);
											surroundPictureMessage.setId(idSprture);
											surroundPictureMessage.setGoodsId(goodsIdSprture);
											surroundPictureMessage.setAttPath(attPath);
											surroundPictureMessage.setTime(time);
											surroundPictureMessage.setXh(xh);
											surroundPictureMessage.setYhId(yhIdSprtues);
											surroundPictureMessage.setPath(pathSprtues);
											pics.add(surroundPictureMessage);
										}
										Log.i("aaa","main  pics.size()="+pics.size() );
										message.setAttacheFiles(pics);
										datas.add(message);
									}
								}
							mPullTo.onRefreshComplete();
							Log.i("aaa", "快给我消失，消失，消失~~~~");
							}
							mAdapter.notifyDataSetChanged();
							mPullTo.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
	}
	/**
	 * Posts a resource search with page, cityName and the key field, ignoring the sort flag. Page
	 * 1 empties datas first. The reply is parsed into the same message type as goods, with state
	 * fixed at 10.
	 */
	private void getResourceFromNet(int page, String url) {
		if(page == 1){
			datas.clear();
		}
		Log.i("aaa", page+"---------最后的结果page是");
		if(page == 1){
			datas.clear();
			mAdapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", new String(page+""));		//当前页数
		params.addBodyParameter("cityName", cityName);		//城市
		params.addBodyParameter("key", key);
		Log.i("aaa", page+"--1111------最后的结果page是");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/"+url, params,
				new RequestCallBack<String>() {
					
					private ProgressDialog pd;

					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(SurroundSearchActivity.this);
						pd.setMessage("loading...");
						pd.show();
					}
					
					@Override
					public void onFailure(HttpException error, String arg1) {
						Log.i("aaa",arg1+"失败哟"+error.toString());
						pd.cancel();
						mPullTo.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("bbb", arg0.result);
						String json = arg0.result;
						pd.cancel();
						try {
						JSONArray array = new JSONArray(json);
						JSONObject object = array.getJSONObject(0);
						String result = object.getString("result");	
							if(result.equals("1")){
								JSONObject pageObject = object.getJSONObject("page");
								boolean nextPage = pageObject.getBoolean("nextPage");		//是否还有下一页 ，  有 ：true  ；  没有：false
								// The end state here comes from the reply's "end" value, not from
								// "nextPage".
								boolean end = pageObject.getBoolean("end");		//没有下一页，说明到底了
								isEnd = end ;
								
								JSONArray results = pageObject.getJSONArray("results");
								
								for (int i = 0; i < results.length(); i++) {
									JSONObject resultsObject = results.getJSONObject(i);
									//经度
									String lo = resultsObject.getString("lo");
									//纬度
									String dw = resultsObject.getString("dw");
									//城市名称
									String cityName = resultsObject.getString("cityName");
									//简介
									String zytd = resultsObject.getString("zytd");		
									//资源id
									String zyId = resultsObject.getString("zyId");					
									//标题
									String title = resultsObject.getString("title");	
									//店铺id
									String shopIdSting = "";
									// A null or absent shopId becomes an empty string instead of
									// throwing.
									if(!resultsObject.isNull("shopId")){
									shopIdSting = resultsObject.getString("shopId");		
									}
									//发布的用户id
									String yhId = resultsObject.getString("yhId");	
									//纬度
									String la = resultsObject.getString("la");			
									//价格
									double jg = resultsObject.getDouble("zydj");
									//发布时间
									String addTime = resultsObject.getString("addTime");	
									//是否收藏
									boolean favorite = resultsObject.getBoolean("favorite");
									Log.i("aaa", "00000000000000");
									SurroundObjectMessage message = new SurroundObjectMessage();
									message.setLo(lo);
									message.setDw(dw);
									message.setCityName(cityName);
									message.setDiscription(zytd);
									message.setTitle(title);
									message.setYhId(yhId);
									message.setLa(la);
									// As in the goods search, the shop id goes into the addTime
									// field.
									message.setAddTime(shopIdSting);
										message.setId(zyId);
										message.setFavorite(favorite);
										// Forces the resource path in markClick, so these rows use
										// the favorite toggle and detail tag 101.
										message.setState(10);
										message.setJg(jg);
										Log.i("aaa","11111111111111111");
										// Resource pictures come under "attacheList" and carry
										// integer isGt and isSj values. The goods-only id and
										// goodsId values are not set here.
										JSONArray attacheFiles = resultsObject.getJSONArray("attacheList");
										pics = new ArrayList<SurroundPictureMessage>();
										for (int j = 0; j < attacheFiles.length(); j++) {
											JSONObject attachesObject = attacheFiles.getJSONObject(j);
											//内容
											String content = attachesObject.getString("content");
											//GUID
											String attPath = attachesObject.getString("attPath");
											//时间
											String time = attachesObject.getString("time");
											//序号
											String xh = attachesObject.getString("xh");
											//用户id
											String yhIdSprtues = attachesObject.getString("yhId");
											//路径
											String pathSprtues = attachesObject.getString("path");
											int isGt = attachesObject.getInt("isGt");
											int isSj = attachesObject.getInt("isSj");
											
											SurroundPictureMessage surroundPictureMessage = new SurroundPictureMessage();
											surroundPictureMessage.setContent(content);
											surroundPictureMessage.setAttPath(attPath);
											surroundPictureMessage.setTime(time);
											surroundPictureMessage.setXh(xh);
											surroundPictureMessage.setYhId(yhIdSprtues);
											surroundPictureMessage.setPath(pathSprtues);
											surroundPictureMessage.setIsGt(isGt);
											surroundPictureMessage.setIsSj(isSj);
											pics.add(surroundPictureMessage);
										}
										Log.i("aaa","main  pics.size()="+pics.size() );
										message.setAttacheFiles(pics);
										datas.add(message);
									}
								mPullTo.onRefreshComplete();
								Log.i("aaa", "快给我消失，消失，消失~~~~");
							}
							mAdapter.notifyDataSetChanged();
							mPullTo.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
	}
	/**
	 * Posts a shop search with the key and the field mPage (not the page argument) as currentPage,
	 * without cityName. Page 1 empties shopDatas first. There is no progress dialog, and failures
	 * only end the refresh.
	 */
	private void getShopFromNet(int page, String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", new String(mPage+""));		//当前页数
		params.addBodyParameter("key", key);
		if(page == 1){
			shopDatas.clear();
			mShopAdapter.notifyDataSetChanged();
		}
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/"+url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", "错误信息:"+arg1);
						mPullTo.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", "店铺："+arg0.result);
						String json = arg0.result;
						try {
							JSONArray array = new JSONArray(json);
							JSONObject object = array.getJSONObject(0);
							String result = object.getString("result");
							if(result.equals("1")){
								JSONObject pageObject = object.getJSONObject("page");
								boolean nextPage = pageObject.getBoolean("nextPage");		//是否还有下一页 ，  有 ：true  ；  没有：false
								// No next page sets isEnd, so pull-up stops requesting.
								isEnd = !nextPage ;
								JSONArray results = pageObject.getJSONArray("results");
								for (int i = 0; i < results.length(); i++) {
									JSONObject shopObject = results.getJSONObject(i);
									//标题
									String shopTitle = shopObject.getString("title");
									//商铺地址
									String regionName = shopObject.getString("regionName");
									// Each shop's tags become SurroundShopTagsMessage objects,
									// built in reply order.
									JSONArray tags = shopObject.getJSONArray("tags");
									ArrayList<SurroundShopTagsMessage> messages = new ArrayList<SurroundShopTagsMessage>();
									for (int j = 0; j < tags.length(); j++) {
										JSONObject tagsObject = tags.getJSONObject(j);
										//商铺标记id
										String tagid = tagsObject.getString("id");
										//商标
										String icon = tagsObject.getString("icon");
										//序号
										int xh = tagsObject.getInt("xh");
										//名称
										String name = tagsObject.getString("name");
										
										SurroundShopTagsMessage surroundShopTagsMessage = new SurroundShopTagsMessage(tagid, icon, xh, name);
										messages.add(surroundShopTagsMessage);
									}
									//系统用户
									JSONObject xTXtYh = shopObject.getJSONObject("tXtYh");
									String phone = xTXtYh.getString("phone");
									String photoPath = xTXtYh.getString("photoPath");
									String yhId = xTXtYh.getString("yhId");
									
									SurroundShopMessage message = new SurroundShopMessage();
									message.setPhone(phone);
									message.setPhotoPath(photoPath);
									message.setRegionName(regionName);
									message.setTags(messages);
									message.setTitle(shopTitle);
									// The user's yhId is used as the shop row id, and onItemClick
									// sends it to the detail screen.
									message.setId(yhId);
									shopDatas.add(message);
								}
							}
							// The list shows shops only once the shop adapter is swapped in. That
							// happens on the first page, checked through mPage.
							if(mPage == 1){
								mListView.setAdapter(mShopAdapter);
							}
							mShopAdapter.notifyDataSetChanged();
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
		getMenuInflater().inflate(R.menu.surround_search, menu);
		return true;
	}

	/**
	 * Back views close the screen. The search button reads the keyword, resets to page 1 and runs
	 * the fetch for the current viewType, keeping the current tab's mFlag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surround_search_back_text:
		case R.id.surround_search_head_back_button:
			finish();
			break ;
		case R.id.surround_search_ensure_button:
			key = mEditText.getText().toString();	//获取搜索的关键字
			mPage = 1;
			if(viewType == 1){
				getDataFromNet(mPage, url, key, mFlag);
			}else if(viewType == 2 ){			//2为自产资源的搜索
				getResourceFromNet(mPage, url);
			}else if(viewType == 3){
				getShopFromNet(mPage, url);
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Handles row buttons from SurroundProductAdapter. The view's LocationTag gives an action code
	 * and a position that indexes datas directly, with no header offset. Code 1 is the favorite or
	 * order action, code 2 opens item detail and code 3 opens the publisher's detail.
	 */
	@Override
	public void markClick(View v) {
		LocationTag tag2 = (LocationTag) v.getTag();
		int tag = tag2.getTags();
		int positon = tag2.getPosition();
		SurroundObjectMessage surroundObjectMessage = datas.get(positon);
		Log.i("aaa", tag+"=tag");
		Log.i("aaa", positon+"=positon");
		switch (tag) {
		case 1:
			String yhId = AllDBUtiltools.getYhIdByDb();
			// An empty stored user id sends the user to login, and nothing else happens.
			if(TextUtils.isEmpty(yhId)){			//用户id为空
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				if(surroundObjectMessage.getState() == 10){			//是资源
					Button b = (Button) v;
					RequestParams params = new RequestParams();
					params.addBodyParameter("zyId", surroundObjectMessage.getId());
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
					
					// The local favorite flag is flipped before the request. changeFavorite does
					// nothing on failure, so the flag stays flipped even if the server did not
					// change.
					if(surroundObjectMessage.isFavorite()){			//取消收藏
						surroundObjectMessage.setFavorite(false);
					changeFavorite("np-favorite-delete_byZyId",params);
					mAdapter.notifyDataSetChanged();
					b.setText("已收藏");
					}else{
						b.setText("加入收藏");
						surroundObjectMessage.setFavorite(true);
						changeFavorite("np-favorite-add",params);
						mAdapter.notifyDataSetChanged();
					}
				}else{
					// Goods order in two steps. First an order for one unit at the item's price is
					// created for its shop. Then, using the returned order id, the item is linked
					// to that order.
					RequestParams params = new RequestParams();
					params.addBodyParameter("shopId", surroundObjectMessage.getAddTime());		//商铺id  shopId
					params.addBodyParameter("totalNum", "1");		//商品数量
					params.addBodyParameter("totalPrice", surroundObjectMessage.getJg()+"");		//商品价格
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());		//用户id
					mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-add", params,
							new RequestCallBack<String>() {
								
								@Override
								public void onFailure(HttpException arg0, String arg1) {
									Log.i("aaa", "添加订单失败:"+arg1);
								}
								
								// Assigned inside the nested callback once the goods link
								// succeeds.
								private Intent intent;

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									Log.i("aaa", "添加订单success:"+arg0.result);
									String json = arg0.result;
									try {
									JSONArray array = new JSONArray(json);
									JSONObject object = array.getJSONObject(0);
									String result = object.getString("result");
									if(result.equals("1")){			//请求成功
										JSONObject personOrder = object.getJSONObject("personOrder");
										// Final so the nested link callback can capture it and
										// pass it to the confirmation screen.
										final String ordersId = personOrder.getString("id");		//订单id
										
										RequestParams params = new RequestParams();
										params.addBodyParameter("goodsId", surroundObjectMessage.getId());		//商品id
										params.addBodyParameter("shopId", surroundObjectMessage.getAddTime());		//商铺id  shopId
										params.addBodyParameter("num", "1");		//商品数量
										params.addBodyParameter("price",surroundObjectMessage.getJg()+"");			//商品单价
										params.addBodyParameter("orderId", ordersId);		//订单id
										// Runs only after the order was created with result "1". A
										// failure at either step is only logged.
										mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-goods-add",
												params, new RequestCallBack<String>() {
													
													@Override
													public void onFailure(HttpException arg0, String arg1) {
														Log.i("aaa", "关联订单失败："+arg1);
													}
													
													@Override
													public void onSuccess(ResponseInfo<String> arg0) {
														Log.i("aaa", "关联订单success："+arg0.result);
														//跳转至订单确认
														intent = new Intent(SurroundSearchActivity.this,ShoppingOrderEnsureActivity.class);
														// A local list that hides the datas field. It
														// carries the single new order id to
														// ShoppingOrderEnsureActivity.
														ArrayList<String> datas = new ArrayList<String>();
														datas.add(ordersId);
														intent.putExtra("datas", datas);
														startActivity(intent);
													}
												});
									}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
			break;
		case 2:
			// Resource and goods details differ only in the "tag" extra: 101 for state 10 and 100
			// for other states.
			if(surroundObjectMessage.getState() == 10){
				Intent intent = new Intent(this, SurroundWebActivity.class);
				intent.putExtra("id", surroundObjectMessage.getId());
				intent.putExtra("title", surroundObjectMessage.getTitle());
				// "imagePath" holds an empty string when there are no pictures. Otherwise it holds
				// the first SurroundPictureMessage object, so the receiver gets different types
				// under one key.
				if(surroundObjectMessage.getAttacheFiles().size() == 0){			//没有图片
					intent.putExtra("imagePath", "");
				}else{
					SurroundPictureMessage message = surroundObjectMessage.getAttacheFiles().get(0);
					intent.putExtra("imagePath", message);
				}
				// A missing phone is sent as an empty string, so the extra is never null.
				if(surroundObjectMessage.getPhone() != null){
					intent.putExtra("phone", surroundObjectMessage.getPhone());
				}else{
					intent.putExtra("phone", "");
				}
				intent.putExtra("content", surroundObjectMessage.getDiscription());
				intent.putExtra("la", surroundObjectMessage.getLa());
				intent.putExtra("lo", surroundObjectMessage.getLo());
				intent.putExtra("tag", 101);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, SurroundWebActivity.class);
				intent.putExtra("id", surroundObjectMessage.getId());
				intent.putExtra("title", surroundObjectMessage.getTitle());
				if(surroundObjectMessage.getAttacheFiles().size() == 0){			//没有图片
					intent.putExtra("imagePath", "");
				}else{
					SurroundPictureMessage message = surroundObjectMessage.getAttacheFiles().get(0);
					intent.putExtra("imagePath", message);
				}
				if(surroundObjectMessage.getPhone() != null){
					intent.putExtra("phone", surroundObjectMessage.getPhone());
				}else{
					intent.putExtra("phone", "");
				}
				intent.putExtra("content", surroundObjectMessage.getDiscription());
				intent.putExtra("la", surroundObjectMessage.getLa());
				intent.putExtra("lo", surroundObjectMessage.getLo());
				intent.putExtra("tag", 100);
				startActivity(intent);
			}
			break;
		case 3:
			// The publisher's detail uses the row's yhId as id and tag 102, the same tag used for
			// shop rows in onItemClick.
			Intent intent = new Intent(this, SurroundWebActivity.class);
			intent.putExtra("id", surroundObjectMessage.getYhId());
			intent.putExtra("title", surroundObjectMessage.getTitle());
			if(surroundObjectMessage.getAttacheFiles().size() == 0){			//没有图片
				intent.putExtra("imagePath", "");
			}else{
				SurroundPictureMessage message = surroundObjectMessage.getAttacheFiles().get(0);
				intent.putExtra("imagePath", message);
			}
			if(surroundObjectMessage.getPhone() != null){
				intent.putExtra("phone", surroundObjectMessage.getPhone());
			}else{
				intent.putExtra("phone", "");
			}
			intent.putExtra("content", surroundObjectMessage.getDiscription());
			intent.putExtra("la", surroundObjectMessage.getLa());
			intent.putExtra("lo", surroundObjectMessage.getLo());
			intent.putExtra("tag", 102);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Posts the favorite add or delete with the given params. A failure is ignored, and a success
	 * only logs and refreshes the list.
	 */
	private void changeFavorite(String url , RequestParams params) {
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/"+url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa",arg0.result);
						Log.i("aaa", "添加收藏夹/删除收藏夹");
						mAdapter.notifyDataSetChanged();
					}
				});
		
	}

	/**
	 * Only shop searches react to whole-row clicks. Goods and resource rows act only through their
	 * buttons in markClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("aaa", position+"=position--------------------------");
		if(viewType == 3){
			//列表带下拉头，位置需减一
			SurroundShopMessage message = shopDatas.get(position-1);
			Intent intent = new Intent(this, SurroundWebActivity.class);
			intent.putExtra("id", message.getId());
			if(message.getPhone() != null){
				intent.putExtra("phone", message.getPhone());
			}else{
				intent.putExtra("phone", "");
			}
			// Same detail tag as the publisher view in markClick. Only id and phone are passed.
			intent.putExtra("tag", 102);
			startActivity(intent);
		}
	}
	
}
