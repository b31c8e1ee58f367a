/*
 * Shows a paged, pull-to-refresh list of nearby listings for the city saved in the local database,
 * with the title and an optional product/resource toggle chosen by the launching intent's "tag"
 * extra. The two loaders, getDataFromNet and getResourceFromNet, share mPage, isEnd, isProduct and
 * the datas list behind mAdapter. Page 1 clears the list, later pages append to it, and a failed
 * later page rolls mPage back. The adapter reports button taps on a row to markClick. Depending on
 * the button, markClick opens login, toggles a resource favorite, creates an order and links the
 * goods to it before opening order confirmation, or opens SurroundWebActivity with the row's
 * details.
 */
package com.velvatec.niupai.surround;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.adapter.SurroundProductAdapter;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.SurroundLocationMessage;
import com.velvatec.niupai.bean.SurroundObjectMessage;
import com.velvatec.niupai.bean.SurroundPictureMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header back controls, as the adapter's CallBackClick
 * receiver for row buttons, and as the list's item listener.
 */
public class SurroundHotActivity extends Activity implements View.OnClickListener,SurroundProductAdapter.CallBackClick,AdapterView.OnItemClickListener {

	private TextView mTitle;
	private PullToRefreshListView mPullTo;
	private RadioGroup mRadioGroup;
	private LinearLayout mLine;
	/**
	 * Layout params of the indicator underline. onCreate sets its width to half the screen, and
	 * the radio listener moves it by setting its left margin to zero or one width.
	 */
	private LinearLayout.LayoutParams lp;
	private RadioButton mProduct;
	private RadioButton mResource;
	private ListView mListView;
	/**
	 * Rows shown by mAdapter. The same instance is handed to the adapter, so the loaders change it
	 * in place and then notify the adapter instead of replacing it.
	 */
	private ArrayList<SurroundObjectMessage> datas;
	/**
	 * Holds the most recently built attachment list. Each parsed row gets a fresh list, so this
	 * field only points at the last one.
	 */
	private ArrayList<SurroundPictureMessage> pics;
	private SurroundProductAdapter mAdapter;
	/**
	 * Page currently requested, starting at 1. Pull-down resets it, pull-up increments it before
	 * the request, and a failed request for a page above 1 decrements it back if no newer request
	 * has changed it.
	 */
	private int mPage;
	/**
	 * Copied from the server's page.end flag on each successful parse. While it is true, pull-up
	 * shows a toast instead of requesting.
	 */
	private boolean isEnd;
	private String cityName;
	private HttpUtils mHttpUtils;
	/**
	 * Endpoint suffix from the intent's "url" extra, appended to the base address for product
	 * loads.
	 */
	private String url;
	private int width;
	/**
	 * Selects which loader the refresh gestures call: true for products, false once the product
	 * radio is unchecked.
	 */
	private boolean isProduct;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround_hot);
		getActionBar().hide();
		
		findViewById(R.id.surround_second_head_back_text).setOnClickListener(this);
		findViewById(R.id.surround_second_make_head_back_button).setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.surround_second_title);
		mLine = (LinearLayout) findViewById(R.id.surround_second_line);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;     // 屏幕宽度
		int height = metric.heightPixels;   // 屏幕高度

		lp = (LinearLayout.LayoutParams) mLine.getLayoutParams();
		// Makes the underline half the screen wide so each of the two options owns one half. For
		// example, 1080 px gives 540 px, and the second position is a left margin of 540.
		lp.width = width/2;
		mLine.setLayoutParams(lp);
		
		mPullTo = (PullToRefreshListView) findViewById(R.id.surround_second_pulltorefreshListView);
		mRadioGroup = (RadioGroup) findViewById(R.id.surround_second_radioGroup);
		mProduct = (RadioButton) mRadioGroup.getChildAt(0);
		mResource = (RadioButton) mRadioGroup.getChildAt(0);
		
		// Toggle and underline start hidden, and only the tag 2 branch below shows them again.
		mRadioGroup.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
		
		//获得城市
		AllDBUtiltools.getDbUtils(this);
		// The city name read here is sent with every list request.
		SurroundLocationMessage message = AllDBUtiltools.getLocationFromDBUtils(this);
		cityName = message.getName();
		
		// The inner ListView from the pull-to-refresh wrapper is what the adapter and item
		// listener are attached to.
		mListView = mPullTo.getRefreshableView();
		mPage = 1;
		isEnd = false;
		isProduct = true;
		mHttpUtils = new HttpUtils();
		
		Intent mIntent = getIntent();
		// Defaults to -1 when the extra is absent, which matches no branch below, so the layout's
		// title stays and the toggle stays hidden.
		int tag = mIntent.getIntExtra("tag", -1);
		
		url = mIntent.getStringExtra("url");
		
		if(tag == 1){
			mTitle.setText("都在抢");
		}else if(tag == 2){
			mTitle.setText("刚上市");
			//仅当是刚上市时，才显示单选组和指示下划线
			mRadioGroup.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
			// Runs before the change listener is attached, so it starts no load; the first load
			// comes from the explicit call further down.
			mProduct.setChecked(true);
		}else if(tag == 3){
			mTitle.setText("划算价");
		}else if(tag == 4){
			mTitle.setText("正新鲜");
		}
		//单选组的点击事件
		mProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// A margin of zero widths puts the underline under the first option; the else
					// branch shifts it one width to the second.
					lp.setMargins(lp.width*0, 0, 0, 0);
					mLine.setLayoutParams(lp);
					isProduct = true;
					// Resetting to page 1 makes the loader clear the list before requesting, so
					// rows of the other kind are not mixed in.
					mPage = 1;
					getDataFromNet(mPage, url);
					Log.i("aaa", "Product");
				}else{
					lp.setMargins(lp.width*1, 0, 0, 0);
					mLine.setLayoutParams(lp);
					isProduct = false;
					mPage = 1;
					getResourceFromNet(mPage, url);
					Log.i("aaa", "Resource");
				}
			}
		});
		
		datas = new ArrayList<SurroundObjectMessage>();
		
		// This activity is passed both as context and as the CallBackClick target, so row buttons
		// are routed to markClick.
		mAdapter = new SurroundProductAdapter(datas, this,this);
		
		//从网络获得数据
		getDataFromNet(mPage,url);

		// The adapter is attached after the first request is sent. The response arrives
		// asynchronously and notifies this same adapter.
		mListView.setAdapter(mAdapter);

		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page. The OnRefreshListener2 below handles both.
		mPullTo.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = mPullTo.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullTo.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		mPullTo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts paging and clears the end flag so that later pull-ups can
				// load again.
				mPage = 1;
				isEnd = false;
				if(isProduct){
					getDataFromNet(mPage,url);
				}else{
					getResourceFromNet(mPage,url);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The footer is still in its refreshing state here. PullToEndTask closes it after
				// a short background delay instead of calling onRefreshComplete directly.
				if (isEnd) {
					Toast.makeText(SurroundHotActivity.this, "到底了~~", Toast.LENGTH_SHORT).show();
					new PullToEndTask(mPullTo).execute();
				} else {
					// Incremented before the request so the failure callback can roll it back. For
					// example, a failed page 3 returns mPage to 2, and the next pull-up retries
					// page 3.
					mPage++;
					if(isProduct){
						getDataFromNet(mPage,url);
					}else{
						getResourceFromNet(mPage,url);
					}
				}
			}

		});
		
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.surround_hot, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both header back controls simply close the activity.
		case R.id.surround_second_make_head_back_button:
		case R.id.surround_second_head_back_text:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Loads one page of products from the base address plus url1, posting currentPage and
	 * cityName. Page 1 empties the list first so the response replaces it. The response is read as
	 * a JSON array whose first object holds result and, when result is "1", a page object with end
	 * and results.
	 */
	private void getDataFromNet(final int page,String url1) {
		if(page == 1){
			datas.clear();
			mAdapter.notifyDataSetChanged();
		}
		Log.i("aaa", page+"---------最后的结果page是");
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", String.valueOf(page));
		Log.i("aaa", page+"=page");
		params.addBodyParameter("cityName",cityName);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/"+url1, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Rolls back only if this callback's page is still the current one. A failed page
				// 3 while mPage is 3 sets it to 2, but if a pull-down has already reset mPage to
				// 1, nothing changes. Page 1 is never decremented.
				if(page > 1 && mPage == page){
					mPage--;
				}
				// Closes the refresh indicator on failure so the gesture does not stay spinning.
				mPullTo.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("bbb", responseInfo.result);
				String json = responseInfo.result;
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						// Inside the try block this local page shadows the final int parameter of
						// the same name; only onFailure uses the parameter.
						JSONObject page = jsonObject.getJSONObject("page");
						boolean nextPage = page.getBoolean("nextPage");
						boolean end = page.getBoolean("end");
						// Only end drives paging. It is copied into the shared isEnd flag that the
						// pull-up handler checks.
						isEnd = end;
						JSONArray results = page.getJSONArray("results");
						// A missing key on any product throws JSONException and jumps to the
						// catch. The adapter notify and refresh completion below are then skipped,
						// though rows added earlier stay in datas.
						for (int i = 0; i < results.length(); i++) {
							JSONObject product = results.getJSONObject(i);
							String lo = product.getString("lo");
							String dw = product.getString("dw");
							// This local cityName shadows the activity's field only inside the
							// loop; the field sent with requests is unchanged.
							String cityName = product.getString("cityName");
							int state = product.getInt("state");
							String discription = product.getString("discription");
							String jldw = product.getString("jldw");
							String endTime = product.getString("endTime");
							String id = product.getString("id");
							String startTime = product.getString("startTime");
							String gybz = product.getString("gybz");
							String title = product.getString("title");
							String shopId = product.getString("shopId");
							double jg = product.getDouble("jg");
							String yhId = product.getString("yhId");
							String gg = product.getString("gg");
							double cl = product.getDouble("cl");
							String la = product.getString("la");
							String typeId = product.getString("typeId");
							String addTime = product.getString("addTime");

							SurroundObjectMessage objectMessage = new SurroundObjectMessage();
							// Only products that have a non-null tXtYh object are built and added
							// to datas, and only they carry a phone.
							if(!product.isNull("tXtYh")){
								JSONObject tXtYh = product.getJSONObject("tXtYh");
								String phone = tXtYh.getString("phone");
								objectMessage.setPhone(phone);
								objectMessage.setLo(lo);
								objectMessage.setDw(dw);
								objectMessage.setCityName(cityName);
								objectMessage.setState(state);
								objectMessage.setDiscription(discription);
								objectMessage.setJldw(jldw);
								objectMessage.setEndTime(endTime);
								objectMessage.setId(id);
								objectMessage.setStartTime(startTime);
								objectMessage.setGybz(gybz);
								objectMessage.setTitle(title);
								objectMessage.setJg(jg);
								objectMessage.setYhId(yhId);
								objectMessage.setGg(gg);
								objectMessage.setCl(cl);
								objectMessage.setLa(la);
								objectMessage.setTypeId(typeId);
								// The product's shopId is stored through setAddTime. markClick
								// reads it back with getAddTime when it sends shopId for an order,
								// so the addTime parsed above is not kept.
								objectMessage.setAddTime(shopId);

								JSONArray attacheFiles = product.getJSONArray("attacheFiles");

								// A new list per product gives each row its own attachments rather
								// than one list shared by every row.
								pics = new ArrayList<SurroundPictureMessage>();
								for (int j = 0; j < attacheFiles.length(); j++) {
									JSONObject picture = attacheFiles.getJSONObject(j);

									String content = picture.getString("content");
									String id1 = picture.getString("id");
									String goodsId = picture.getString("goodsId");
									String attPath = picture.getString("attPath");
									String time = picture.getString("time");
									String xh = picture.getString("xh");
									String yhId1 = picture.getString("yhId");
									String path = picture.getString("path");

									SurroundPictureMessage picMessage = new SurroundPictureMessage();
									picMessage.setContent(content);
									picMessage.setId(id1);
									picMessage.setGoodsId(goodsId);
									picMessage.setAttPath(attPath);
									picMessage.setTime(time);
									picMessage.setXh(xh);
									picMessage.setYhId(yhId1);
									picMessage.setPath(path);

									pics.add(picMessage);
								}
								Log.i("aaa", "main  pics.size()="+pics.size());
								objectMessage.setAttacheFiles(pics);

								datas.add(objectMessage);
							}

						}
						mPullTo.onRefreshComplete();
						Log.i("aaa", "快给我消失，消失，消失~~~~");
					}
					// Notifies for every parsed response, whether or not result was "1".
					mAdapter.notifyDataSetChanged();
					mPullTo.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}
	/**
	 * Follows the same paging, clearing and rollback rules as getDataFromNet, but also posts the
	 * logged-in user's yhId and requests the fixed resource endpoint.
	 */
	private void getResourceFromNet(final int page,String url1) {
		if(page == 1){
			datas.clear();
			mAdapter.notifyDataSetChanged();
		}
		Log.i("aaa", page+"---------最后的结果page是");
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", String.valueOf(page));
		Log.i("aaa", page+"=page");
		params.addBodyParameter("cityName",cityName);
		params.addBodyParameter("yhId",AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-zy-zb-news", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(page > 1 && mPage == page){
					mPage--;
				}
				mPullTo.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("bbb", responseInfo.result);
				String json = responseInfo.result;
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONObject page = jsonObject.getJSONObject("page");
						boolean nextPage = page.getBoolean("nextPage");
						boolean end = page.getBoolean("end");
						// Copies page.end into isEnd, as in the product loader, so pull-up stops
						// at the last resource page.
						isEnd = end;
						JSONArray results = page.getJSONArray("results");
						for (int i = 0; i < results.length(); i++) {
							JSONObject product = results.getJSONObject(i);
							String lo = product.getString("lo");
							String dw = product.getString("dw");
							String cityName = product.getString("cityName");
							String zytd = product.getString("zytd");
							String zyId = product.getString("zyId");
							String title = product.getString("title");
							String yhId = product.getString("yhId");
							String la = product.getString("la");
							// The resource price comes from zydj and goes into the same jg field
							// that products use, so the adapter and markClick read one price field
							// for both kinds.
							double jg = product.getDouble("zydj");
							String addTime = product.getString("addTime");
							boolean favorite = product.getBoolean("favorite");

							Log.i("aaa", "00000000000000");
							SurroundObjectMessage objectMessage = new SurroundObjectMessage();
							objectMessage.setLo(lo);
							objectMessage.setDw(dw);
							objectMessage.setCityName(cityName);
							// Resource fields are mapped onto the product message: zytd becomes
							// the description, and zyId becomes the id that markClick later posts
							// as zyId.
							objectMessage.setDiscription(zytd);
							objectMessage.setTitle(title);
							objectMessage.setYhId(yhId);
							objectMessage.setLa(la);
							objectMessage.setAddTime(addTime);
							objectMessage.setId(zyId);
							objectMessage.setFavorite(favorite);
							// State 10 marks a row as a resource. markClick branches on this value
							// to favorite instead of order, and to send tag 101 instead of 100 to
							// SurroundWebActivity.
							objectMessage.setState(10);
							objectMessage.setJg(jg);
							Log.i("aaa", "11111111111111111");

							// Resources list pictures under attacheList rather than attacheFiles.
							// Every resource row is added, with no tXtYh check, and no phone is
							// set here.
							JSONArray attacheFiles = product.getJSONArray("attacheList");

							pics = new ArrayList<SurroundPictureMessage>();
							for (int j = 0; j < attacheFiles.length(); j++) {
								JSONObject picture = attacheFiles.getJSONObject(j);

								String content = picture.getString("content");
								String attPath = picture.getString("attPath");
								String time = picture.getString("time");
								String xh = picture.getString("xh");
								String yhId1 = picture.getString("yhId");
								String path = picture.getString("path");
								int isGt = picture.getInt("isGt");
								int isSj = picture.getInt("isSj");

								SurroundPictureMessage picMessage = new SurroundPictureMessage();
								picMessage.setContent(content);
								picMessage.setAttPath(attPath);
								picMessage.setTime(time);
								picMessage.setXh(xh);
								picMessage.setYhId(yhId1);
								picMessage.setPath(path);
								picMessage.setIsGt(isGt);
								picMessage.setIsSj(isSj);

								pics.add(picMessage);
							}
							Log.i("aaa", "main  pics.size()="+pics.size());
							objectMessage.setAttacheFiles(pics);

							datas.add(objectMessage);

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
	 * Handles row-button taps from the adapter. The view's tag is a LocationTag holding the action
	 * (1, 2 or 3) and the row position, which indexes datas; a position outside datas throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public void markClick(View v) {
		LocationTag tags = (LocationTag) v.getTag();
		int tag = tags.getTags();
		int positon = tags.getPosition();
		SurroundObjectMessage message = datas.get(positon);
		Log.i("aaa", tag+"=tag");
		Log.i("aaa", positon+"=positon");
		switch (tag) {
		case 1://加入购物车/添加收藏夹
			Intent intent;
			// TextUtils.isEmpty is true for a null or empty yhId. In that case the tap only opens
			// login and performs no other action.
			if(TextUtils.isEmpty(AllDBUtiltools.getYhIdByDb())){//没登录
				intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				
				if(message.getState() == 10){//资源
					// The tapped view is cast to Button so its label can be changed; any other
					// view type would throw ClassCastException.
					Button b = (Button) v;
					//添加到收藏夹
					RequestParams params = new RequestParams();
					params.addBodyParameter("zyId", message.getId());//zyId资源的id
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());

					Log.i("aaa", message.isFavorite()+"=isFavorite");
					// The local favorite flag is flipped before the request is sent, and
					// changeFavorite does nothing on failure, so the flag keeps its new value
					// either way.
					if(message.isFavorite()){//已经是favorite，说明已收藏，则点击就要是取消收藏夹
						message.setFavorite(false);
						
						changeFavorite("np-favorite-delete_byZyId", params);
						mAdapter.notifyDataSetChanged();
						b.setText("已收藏");
					}else{
						b.setText("加入收藏");
						message.setFavorite(true);
						changeFavorite("np-favorite-add", params);
						mAdapter.notifyDataSetChanged();
					}
					
				}else{//商品
					//加入购物车
					//1.新建订单
					//2.已建订单建立商品与之的联系 得到shopId,商品数,商品价格,yhId
					//3.直接调到订单确认购买页面
					RequestParams params = new RequestParams();
					// shopId is read through getAddTime because the product loader stored shopId
					// there.
					params.addBodyParameter("shopId", message.getAddTime());
					// Orders are created for one unit, so totalPrice is the unit price. For
					// example, a jg of 12.5 posts totalNum 1 and totalPrice 12.5.
					params.addBodyParameter("totalNum", "1");
					params.addBodyParameter("totalPrice", message.getJg()+"");
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
					
					mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-add", params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("aaa", "添加订单失败:"+msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("aaa", "添加订单success:"+responseInfo.result);
							JSONArray jsonArray;
							try {
								jsonArray = new JSONArray(responseInfo.result);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String result = jsonObject.getString("result");
								// Only a result of "1" continues to the linking request; any other
								// result ends the flow after the log line.
								if(result.equals("1")){
									JSONObject personOrder = jsonObject.getJSONObject("personOrder");
									String orderId = personOrder.getString("id");//加入订单成功，下面就是要关联订单与商品了
									RequestParams params = new RequestParams();
									params.addBodyParameter("goodsId", message.getId());//商品ID
									params.addBodyParameter("shopId", message.getAddTime());
									params.addBodyParameter("num","1");//商品数
									params.addBodyParameter("price",message.getJg()+"");
									// The new order's id links the goods to it. This second
									// request has to follow the first, because the id exists only
									// after the order is created.
									params.addBodyParameter("orderId", orderId);
									
									mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-goods-add", params, new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException error, String msg) {
											Log.i("aaa", "关联订单失败："+msg);
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											Log.i("aaa", "关联订单success："+responseInfo.result);
											//3.直接调到订单确认购买页面.
											Intent intent = new Intent(SurroundHotActivity.this,ShoppingOrderEnsureActivity.class);
											ArrayList<String> ordersIds = new ArrayList<String>();
											ordersIds.add(orderId);
											intent.putExtra("datas",ordersIds);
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
			
			// Both branches build the same extras for SurroundWebActivity and differ only in tag:
			// 101 for resources (state 10) and 100 for products.
			if(message.getState() == 10){
				intent = new Intent(this,SurroundWebActivity.class);
				intent.putExtra("id", message.getId());
				intent.putExtra("title", message.getTitle());
				// With no attachments an empty string is sent under imagePath. Otherwise the first
				// picture object itself is sent as Serializable, so the receiver can get either
				// type under this key.
				if(message.getAttacheFiles().size() == 0){
					intent.putExtra("imagePath", "");
				}else{
					intent.putExtra("imagePath", (Serializable) message.getAttacheFiles().get(0));
				}
				// Resource rows get no phone from their loader, so this branch sends an empty
				// string when none was set.
				if(message.getPhone() != null){
					intent.putExtra("phone", message.getPhone());
				}else{
					intent.putExtra("phone", "");
				}
				intent.putExtra("content", message.getDiscription());//详细内容
				intent.putExtra("la", message.getLa());
				intent.putExtra("lo", message.getLo());
				intent.putExtra("tag", 101);

				startActivity(intent);
			}else{
				intent = new Intent(this,SurroundWebActivity.class);
				intent.putExtra("id", message.getId());
				intent.putExtra("title", message.getTitle());
				if(message.getAttacheFiles().size() == 0){
					intent.putExtra("imagePath", "");
				}else{
					intent.putExtra("imagePath", (Serializable) message.getAttacheFiles().get(0));
				}
				if(message.getPhone() != null){
					intent.putExtra("phone", message.getPhone());
				}else{
					intent.putExtra("phone", "");
				}
				intent.putExtra("content", message.getDiscription());//详细内容
				intent.putExtra("la", message.getLa());
				intent.putExtra("lo", message.getLo());
				intent.putExtra("tag", 100);

				startActivity(intent);
			}
			
			break;
		// Opens the same screen with tag 102, but passes the row's yhId under "id" instead of the
		// listing id.
		case 3:
			intent = new Intent(this,SurroundWebActivity.class);
			intent.putExtra("id", message.getYhId());//传的是yhId
			intent.putExtra("title", message.getTitle());
			if(message.getAttacheFiles().size() == 0){
				intent.putExtra("imagePath", "");
			}else{
				intent.putExtra("imagePath", (Serializable) message.getAttacheFiles().get(0));
			}
			if(message.getPhone() != null){
				intent.putExtra("phone", message.getPhone());
			}else{
				intent.putExtra("phone", "");
			}
			intent.putExtra("content", message.getDiscription());//详细内容
			intent.putExtra("la", message.getLa());
			intent.putExtra("lo", message.getLo());
			intent.putExtra("tag",102);
			
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	//点击资源的加入收藏夹放由该方法来完成
	private void changeFavorite(String url,RequestParams params){
		// Posts params to the base address plus the given endpoint name. Failures are ignored, and
		// success only refreshes the list, because the caller has already changed the row's
		// favorite flag.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/"+url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", responseInfo.result);
				Log.i("aaa", "添加收藏夹/删除收藏夹");
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Ends a pull-up refresh when there is nothing more to load. It sleeps 100 ms in the
	 * background, then calls onRefreshComplete in onPostExecute, which runs on the UI thread, so
	 * the footer closes after the refresh has started.
	 */
	private class PullToEndTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public PullToEndTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interrupted sleep is ignored; onPostExecute still runs and closes the
				// refresh.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();

			super.onPostExecute(result);

		}
	}

	/**
	 * Taps on a whole row do nothing here; row actions arrive through markClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
}
