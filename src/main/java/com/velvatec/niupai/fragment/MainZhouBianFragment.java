/*
 * Shows the home tab's nearby listing: a pull-to-refresh list that switches among goods (viewType
 * 1), resources (2) and shops (3). Above the list sits a header of four shortcut buttons plus ad
 * banners fetched from the server. Each refresh callback, menu choice or back tap resets or
 * advances the shared page counter and url, then calls one of three loaders. Each loader POSTs to
 * the server, parses the first element of the returned JSON array, appends to datas or shopDatas
 * and notifies the matching adapter. City and user coordinates come from the local database in
 * onCreateView, and onResume reads the city again. onStop strips the banners so onResume can
 * rebuild them, and row buttons come back through markClick to toggle favorites, place a one-item
 * order or open a detail page.
 */
package com.velvatec.niupai.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.velvatec.niupai.R;
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.adapter.SurroundProductAdapter;
import com.velvatec.niupai.adapter.SurroundProductAdapter.CallBackClick;
import com.velvatec.niupai.adapter.SurroundShopAdapter;
import com.velvatec.niupai.bean.AdvertMessage;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.SurroundLocationMessage;
import com.velvatec.niupai.bean.SurroundObjectMessage;
import com.velvatec.niupai.bean.SurroundPictureMessage;
import com.velvatec.niupai.bean.SurroundShopMessage;
import com.velvatec.niupai.bean.SurroundShopTagsMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.surround.SurroundHotActivity;
import com.velvatec.niupai.surround.SurroundLocationActivity;
import com.velvatec.niupai.surround.SurroundSearchActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 首界面周边界面
 *
 */
public class MainZhouBianFragment extends Fragment implements
		OnClickListener, OnItemClickListener,CallBackClick {

	/**
	 * One HTTP client serves every request here: ads, the three list loaders, favorites and the
	 * two-step order.
	 */
	private HttpUtils mHttpUtils;
	/**
	 * Loads banner images by URL into their ImageViews in getAdFromNet.
	 */
	private BitmapUtils mBitmapUtils;

	/**
	 * Shared loading dialog. Each list loader shows it in onStart and dismisses or cancels it
	 * afterwards; the ad, favorite and order requests leave it alone.
	 */
	private ProgressDialog pd;
	// 周边产品数据集合
	private ArrayList<SurroundObjectMessage> datas;
	// 周边产品图片数据集合
	private ArrayList<SurroundPictureMessage> pics;
	// 周边产品下拉
	private ListView mListView;
	// 产品adpter
	private SurroundProductAdapter mAdapter;
	// 广告实体
	private ArrayList<AdvertMessage> advertMessages;

	// 店铺数据集合
	private ArrayList<SurroundShopMessage> shopDatas;
	// 周边店铺适配器
	private SurroundShopAdapter mShopAdapter;

	// 上拉下拉刷新控件
	private PullToRefreshListView mPullTo;

	// 标题栏
	private TextView mCityName;

	// 标题中的城市
	private TextView mCity;
	// 城市旁边的箭头
	private ImageView mCityJianTou;
	/**
	 * Back control shown only in shop or resource mode, where it replaces the city name and arrow.
	 * Tapping it or mBackImage returns to goods mode, and the two are always shown and hidden
	 * together.
	 */
	private LinearLayout mBackLayout;
	private ImageView mBackImage;
	// popupwindow
	private LinearLayout pupWindow;

	/*
	 * 网络请求参数
	 */
	private int mPage;

	/**
	 * Longitude from the user's saved record. It is sent with la to the distance-sorted goods
	 * endpoint and to the shop list, and it is read only in onCreateView.
	 */
	private double lo;
	private double la;

	/**
	 * Name of the selected city from the location table. When it equals parentName the goods list
	 * uses the distance endpoint with coordinates; otherwise it uses the city endpoint with this
	 * name.
	 */
	private String cityName;

	// 判断是否到底
	private boolean isEnd;
	// 判断是否是商品
	private boolean isProduct = true;
	// 表头
	private LinearLayout headView;

	// 判断是什么类型数据的标识 ： 1 产品
	// 2 资源
	// 3 店铺
	private int viewType;

	// 回到顶部
	private ImageView backtoHead;

	/**
	 * Played when the back-to-top button appears, while backToOut plays when it hides; the scroll
	 * listener triggers both.
	 */
	private Animation backToIn;
	private Animation backToOut;

	// 广告view
	private View adImage, adImage2;
	// 是否有广告
	private boolean hasAdvert;

	/**
	 * Endpoint suffix of the current list request, which the loaders append to the base path. The
	 * header shortcuts overwrite it with their own endpoint names before passing it to
	 * SurroundHotActivity.
	 */
	private String url;
	/**
	 * Parent id of the selected location, compared with cityName to choose the goods endpoint.
	 */
	private String parentName;

	/**
	 * Activity inflater kept so the ad callback can inflate banner views after onCreateView has
	 * returned.
	 */
	private LayoutInflater inflater2;

	/**
	 * Builds the view tree, loads the stored city and coordinates, attaches the header and product
	 * adapter, and installs the refresh, item and scroll listeners. It sends no request itself;
	 * the first goods page and the banners are loaded by onResume, which runs after it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_zhoubian,
				container, false);

		// 标题中的搜索，地址切换，产品切换按钮
		view.findViewById(R.id.surround_title_city).setOnClickListener(this);
		view.findViewById(R.id.surround_title_city_jiantou).setOnClickListener(
				this);
		view.findViewById(R.id.surround_title_search).setOnClickListener(this);

		view.findViewById(R.id.surround_change_image).setOnClickListener(this);
		view.findViewById(R.id.surround_change_layout).setOnClickListener(this);

		// 切换的TextView
		mCity = (TextView) view.findViewById(R.id.surround_title_city);

		mCityJianTou = (ImageView) view
				.findViewById(R.id.surround_title_city_jiantou);
		mBackLayout = (LinearLayout) view
				.findViewById(R.id.surround_title_city_backlayout);
		mBackImage = (ImageView) view
				.findViewById(R.id.surround_title_city_backImage);

		mBackImage.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);

		// The change layout is both a click target and the anchor the mode popup drops down from.
		pupWindow = (LinearLayout) view.findViewById(R.id.surround_change_layout);

		backtoHead = (ImageView) view
				.findViewById(R.id.surround_backtohead_image);

		backtoHead.setOnClickListener(this);

		backToIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.surround_backtohead_in);

		backToOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.surround_backtohead_out);

		// mCityName and mCity are the same title TextView: mCityName is used for its text, mCity
		// for its visibility.
		mCityName = (TextView) view.findViewById(R.id.surround_title_city);

		// 上拉下拉刷新控件
		mPullTo = (PullToRefreshListView) view
				.findViewById(R.id.surround_pulltorefreshListView);

		datas = new ArrayList<SurroundObjectMessage>();

		shopDatas = new ArrayList<SurroundShopMessage>();

		advertMessages = new ArrayList<AdvertMessage>();

		mHttpUtils = new HttpUtils();
		mBitmapUtils = new BitmapUtils(getActivity());

		pd = new ProgressDialog(getActivity());
		pd.setMessage("正在加载。。。 ");

		// Initialises the database helper before the location and user reads below use it.
		AllDBUtiltools.getDbUtils(getActivity());

		// The saved location supplies the city name and parent id. onResume repeats this read, so
		// a city picked in SurroundLocationActivity takes effect on return.
		SurroundLocationMessage mSurroundLocationMessage = AllDBUtiltools
				.getLocationFromDBUtils(getActivity());
		cityName = mSurroundLocationMessage.getName();
		parentName = mSurroundLocationMessage.getParentId();

		// The full name is shown here; onResume trims the title to its first two characters.
		mCityName.setText(cityName);

		// The user's coordinates are read only here, so later changes to that record are not seen
		// until the view is recreated.
		UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(getActivity());
		la = userMessage.getLa();
		lo = userMessage.getLo();

		inflater2 = getActivity().getLayoutInflater();

		// The refreshable view is the inner ListView that receives the header, the adapters and
		// the listeners.
		mListView = mPullTo.getRefreshableView();


		// 给listView添加头

		headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.four_image_layout, null);
		// The header is added before setAdapter, which older Android versions require for header
		// views. Shop and resource modes remove it, and goods mode adds it back.
		mListView.addHeaderView(headView);

		headView.findViewById(R.id.surround_sale_hot).setOnClickListener(this);
		headView.findViewById(R.id.surround_new_product)
				.setOnClickListener(this);
		headView.findViewById(R.id.surround_sale_tejia).setOnClickListener(
				this);
		headView.findViewById(R.id.surround_fresh_product).setOnClickListener(
				this);

		// The product adapter reports row button taps back through this fragment's markClick. Both
		// adapters hold the same list objects the loaders fill, so notifyDataSetChanged is enough
		// to show new rows.
		mAdapter = new SurroundProductAdapter(datas, getActivity(),
				MainZhouBianFragment.this);
		mShopAdapter = new SurroundShopAdapter(shopDatas, getActivity());

		// Start state: first page, more pages assumed, goods mode, banners not yet requested.
		mPage = 1;

		isEnd = false;
		viewType = 1;
		hasAdvert = false;

		// Default endpoint; onResume recomputes it from the city before the first request.
		url = "np-goods-recommends-distance";
		mListView.setAdapter(mAdapter);

		// 设置刷新的模式,上拉和下拉刷新
		mPullTo.setMode(Mode.BOTH);

		// 设置上拉刷新和下拉刷新的标签
		ILoadingLayout startLabels = mPullTo.getLoadingLayoutProxy(true, false);

		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullTo.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		// Each pull is dispatched on the current viewType, and each branch picks the endpoint for
		// that mode before calling its loader.
		mPullTo.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				mPage = 1;
				// For goods, a city equal to its parent selects the distance endpoint. Banners are
				// requested only while hasAdvert is false, and the flag is set first so repeated
				// pulls do not stack more banners.
				if (viewType == 1) {
					if (cityName.equals(parentName)) {
						url = "np-goods-recommends-distance";
					} else {
						url = "np-goods-recommends";
					}
					if (hasAdvert == false) {
						hasAdvert = true;
						getAdFromNet();
					}
					getDataFromNet(mPage, url);
				} else if (viewType == 2) {
					url =  "np-zy-zb-recommends";
					getResourceFromNet(mPage, url);
				} else if (viewType == 3) {
					url = "np-shop-list-new";
					getShopFromNet(mPage, url);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉底部刷新
				if (isEnd) {
					Toast.makeText(getActivity(), "到底了~~", Toast.LENGTH_SHORT)
							.show();
					new PullToEndTask(refreshView).execute();
				} else {
					// The page is advanced before the request. Each loader's onFailure steps it
					// back to mPage2 - 1, so a failed page 3 leaves mPage at 2 and the next pull
					// asks for page 3 again.
					mPage++;
					if (viewType == 1) {
						if (cityName.equals(parentName)) {
							url = "np-goods-recommends-distance";
						} else {
							url = "np-goods-recommends";
						}
						getDataFromNet(mPage, url);
					} else if (viewType == 2) {
						url = "np-zy-zb-recommends";
						getResourceFromNet(mPage, url);
					} else if (viewType == 3) {
						url = "np-shop-list-new";
						getShopFromNet(mPage, url);
					}
				}
			}
		});

		// Item clicks act only in shop mode; goods and resource rows are handled by their buttons
		// through markClick.
		mListView.setOnItemClickListener(this);
		backToHead();

		// Returning false consumes nothing, so the list keeps its normal scrolling and item
		// clicks.
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
		return view;
	}

	/**
	 * Fetches ad banners for the current city and appends one banner view per ad to the list
	 * header, after the children it already has. Each ad is also added to advertMessages. Failures
	 * are ignored, and no dialog is shown.
	 */
	private void getAdFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("cityName", cityName);
		mHttpUtils.send(HttpMethod.POST, "http://app.shop.example/np/restf/np-advert-list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa", "广告：" + responseInfo.result);

						String json = responseInfo.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							// The server wraps its reply in an array, and only the first object is
							// read. A result of "1" means success; any other value adds nothing.
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							String result = jsonObj.getString("result");

							if (result.equals("1")) {
								JSONArray jsonArray2 = jsonObj
										.getJSONArray("adverts");
								for (int i = 0; i < jsonArray2.length(); i++) {
									JSONObject jsonObject = jsonArray2
											.getJSONObject(i);

									final String content = jsonObject
											.getString("content");
									final String id = jsonObject
											.getString("id");
									String time = jsonObject.getString("time");
									final String attPath = jsonObject
											.getString("attPath");
									String xh = jsonObject.getString("xh");
									String proName = jsonObject
											.getString("proName");
									String cityName = jsonObject
											.getString("cityName");
									String path = jsonObject.getString("path");
									final String href = jsonObject
											.getString("href");
									String size = jsonObject.getString("size");

									// 添加实体
									AdvertMessage advertMessage = new AdvertMessage();

									advertMessage.setContent(content);
									advertMessage.setId(id);
									advertMessage.setTime(time);
									advertMessage.setAttPath(attPath);
									advertMessage.setXh(xh);
									advertMessage.setProName(proName);
									advertMessage.setCityName(cityName);
									advertMessage.setPath(path);
									advertMessage.setHref(href);
									advertMessage.setSize(size);

									advertMessages.add(advertMessage);

									// 添加轮播图
									adImage = inflater2.inflate(
											R.layout.surround_ad_image, null);

									ImageView imageView = (ImageView) adImage.findViewById(R.id.surround_ad_imageView);

									// 根据广告位的大小设置高度
									DisplayMetrics metric = new DisplayMetrics();
									// 获取屏幕的分辨率
									if (getActivity() != null) {
										getActivity().getWindowManager()
												.getDefaultDisplay()
												.getMetrics(metric);
									}
									// Banner width is the screen width, and the height keeps a
									// 750:420 ratio in integer arithmetic: a width of 1080 gives
									// 1080*420/750 = 604. If the fragment is detached, the metrics
									// keep their default zero, so the banner gets zero size.
									LayoutParams lp  = imageView.getLayoutParams();
								    lp.width = metric.widthPixels;
								    lp.height = (int) (lp.width * 420/750);
									imageView.setLayoutParams(lp);
									
									// The ad's index becomes the view's tag, which the
									// surround_ad_imageView case in onClick reads.
									imageView.setTag(i);
									mBitmapUtils.display(imageView, "http://app.shop.example" + attPath);

									// The whole banner is clickable. It opens SurroundWebActivity
									// with tag 106 and the ad's href, title and image path, but
									// only when href is non-empty.
									adImage.setOnClickListener(new OnClickListener() {
										private Intent intent;

										@Override
										public void onClick(View v) {
											intent = new Intent(getActivity(), SurroundWebActivity.class);

											intent.putExtra("phone", "");
											intent.putExtra("tag", 106);

											intent.putExtra("url", href);

											intent.putExtra("title", content);
											intent.putExtra("imagePath", attPath);

											if (!href.equals("")) {
												startActivity(intent);
											}
										}
									});
									
									// Banners stack below the header's existing children. onStop
									// later removes every child after index 0, so each onResume
									// starts again from a bare header.
									headView.addView(adImage);
								
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Installs the scroll listener that shows or hides the back-to-top button according to the
	 * direction of the last drag.
	 */
	private void backToHead() {
		mListView.setOnScrollListener(new OnScrollListener() {

			// Last visible position captured when a finger drag starts; it is compared with the
			// new last visible position once scrolling goes idle.
			private int fistPosition;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// Say a drag starts with item 20 last visible. If it settles with 12 last visible,
				// the list moved toward the top and the button slides in; if it settles at 28, the
				// list moved down and the button slides out. Equal positions change nothing, and
				// isShown stops an animation replaying on a button already in that state.
				case OnScrollListener.SCROLL_STATE_IDLE:
					int endPostion = view.getLastVisiblePosition();
					if (fistPosition > endPostion) {
						if (!backtoHead.isShown()) {
							backtoHead.setVisibility(View.VISIBLE);
							backtoHead.startAnimation(backToIn);
						}
					} else if (fistPosition < endPostion) {
						if (backtoHead.isShown()) {
							backtoHead.setVisibility(View.GONE);
							backtoHead.startAnimation(backToOut);
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// A fling begins from a drag, so the position recorded here still serves as
					// the starting point when the fling settles.
					fistPosition = view.getLastVisiblePosition();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Reaching the first row hides the button at once, without the out animation.
				if (firstVisibleItem == 0) {
					backtoHead.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Re-reads the location and picks the goods endpoint for it. Data loads only on the first
	 * resume or after the city picker cleared hasAdvert. Banners are requested on every resume to
	 * refill the header that onStop emptied.
	 */
	@Override
	public void onResume() {
		super.onResume();

		SurroundLocationMessage mSurroundLocationMessage2 = AllDBUtiltools
				.getLocationFromDBUtils(getActivity());
		cityName = mSurroundLocationMessage2.getName();
		parentName = mSurroundLocationMessage2.getParentId();

		// substring(0, 2) needs a name of at least two characters; a shorter name throws
		// StringIndexOutOfBoundsException.
		mCityName.setText(cityName.substring(0, 2));

		if (cityName.equals(parentName)) {
			url = "np-goods-recommends-distance";
		} else {
			url = "np-goods-recommends";
		}
		if (hasAdvert == false) {
			hasAdvert = true;
			getDataFromNet(mPage, url);
		}
		getAdFromNet();

	}

	/**
	 * Removes header children from index 1 onward. The count is read once, and each pass removes
	 * index 1 so the rest shift down; with 4 children the loop runs 3 times and leaves only the
	 * first.
	 */
	@Override
	public void onStop() {
		super.onStop();
		int headViewNumb = headView.getChildCount();
		for (int i = 1 ; i < headViewNumb ; i++) {
			headView.removeViewAt(1);
		}
	}

	/**
	 * Loads one page of goods. Page 1 clears datas first, so a reload replaces the list, while
	 * later pages append. The city endpoint gets cityName, the distance endpoint gets the user's
	 * la and lo, and any other endpoint name gets only currentPage.
	 */
	private void getDataFromNet(final int mPage2, String url2) {

		if (mPage2 == 1) {
			datas.clear();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", String.valueOf(mPage2 + ""));
		if (url2.equals("np-goods-recommends")) {
			params.addBodyParameter("cityName", cityName);
		} else if (url2.equals("np-goods-recommends-distance")) {
			params.addBodyParameter("la", la + "");
			params.addBodyParameter("lo", lo + "");
		}

		mHttpUtils.send(HttpMethod.POST, "http://app.shop.example/np/restf/" + url2, params,
				new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
						// The shared dialog appears as each goods request starts.
						pd.show();
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						// Rolls back the pre-incremented page so the same page is requested on the
						// next pull; page 1 needs no rollback.
						if (mPage2 > 1) {
							mPage = mPage2 - 1;
						}
						mPullTo.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.i("bbb", info.result);
						String json = info.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							String result = jsonObj.getString("result");

							if (result.equals("1")) {

								JSONObject pageObject = jsonObj
										.getJSONObject("page");
								boolean nextPage = pageObject
										.getBoolean("nextPage");
								// A nextPage of false marks the last page, after which
								// onPullUpToRefresh stops requesting.
								isEnd = !nextPage;

								JSONArray jsonArray2 = pageObject
										.getJSONArray("results");
								for (int i = 0; i < jsonArray2.length(); i++) {
									JSONObject jsonObject = jsonArray2
											.getJSONObject(i);

									String dw = jsonObject.getString("dw");
									String cityName = jsonObject
											.getString("cityName");
									int state = jsonObject.getInt("state");
									String discription = jsonObject
											.getString("discription");
									String jldw = jsonObject.getString("jldw");
									String endTime = jsonObject
											.getString("endTime");
									String id = jsonObject.getString("id");
									String startTime = jsonObject
											.getString("startTime");
									String gybz = jsonObject.getString("gybz");
									String title = jsonObject.getString("title");
									String shopId = jsonObject
											.getString("shopId");

									// 距离有可能是null
									if (jsonObject.isNull("distance")) {

									}
									String distance = jsonObject
											.getString("distance");
									double jg = jsonObject.getDouble("jg");
									String yhId = jsonObject.getString("yhId");
									String gg = jsonObject.getString("gg");
									double cl = jsonObject.getDouble("cl");
									String typeId = jsonObject
											.getString("typeId");
									jsonObject.getString("addTime");

									// 由于产品有可能没有卖家，需要做处理
									SurroundObjectMessage mMessage = new SurroundObjectMessage();
									// Goods whose tXtYh seller object is null are skipped
									// entirely, so datas can gain fewer items than the server page
									// holds.
									if (!jsonObject.isNull("tXtYh")) {
										JSONObject tXtyh = jsonObject
												.getJSONObject("tXtYh");
										String phone = tXtyh.getString("phone");
										String lo = tXtyh.getString("lo");
										String la = tXtyh.getString("la");

										mMessage.setPhone(phone);
										mMessage.setLo(lo);
										mMessage.setLa(la);
										mMessage.setDw(dw);
										mMessage.setCityName(cityName);
										mMessage.setState(state);
										mMessage.setDiscription(discription);
										mMessage.setJldw(jldw);
										mMessage.setEndTime(endTime);
										mMessage.setId(id);
										mMessage.setStartTime(startTime);
										mMessage.setGybz(gybz);
										mMessage.setTitle(title);
										mMessage.setDistance(distance);
										mMessage.setJg(jg);
										mMessage.setYhId(yhId);
										mMessage.setGg(gg);
										mMessage.setCl(cl);
										mMessage.setTypeId(typeId);
										// The shop id is stored in the addTime field, and
										// markClick reads getAddTime() back as the shopId when
										// placing an order.
										mMessage.setAddTime(shopId);

										JSONArray attacheFiles = jsonObject
												.getJSONArray("attacheFiles");

										// pics is replaced for each item, so every message keeps
										// its own picture list.
										pics = new ArrayList<SurroundPictureMessage>();

										for (int j = 0; j < attacheFiles.length(); j++) {
											JSONObject attacheObject = attacheFiles.getJSONObject(j);
											String content = attacheObject.getString("content");
											String id3 = attacheObject.getString("id");
											String goodsId = attacheObject.getString("goodsId");
											String attPath = attacheObject.getString("attPath");
											String time = attacheObject.getString("time");
											String xh = attacheObject.getString("xh");
											String yhId2 = attacheObject.getString("yhId");
											String path = attacheObject.getString("path");

											SurroundPictureMessage picMessage = new SurroundPictureMessage();

											picMessage.setContent(content);
											picMessage.setId(id3);
											picMessage.setGoodsId(goodsId);
											picMessage.setAttPath(attPath);
											picMessage.setTime(time);
											picMessage.setXh(xh);
											picMessage.setYhId(yhId2);
											picMessage.setPath(path);

											pics.add(picMessage);

										}
										mMessage.setAttacheFiles(pics);
										datas.add(mMessage);
									}
								}
								mPullTo.onRefreshComplete();
							}

							// This checks the field mPage, not mPage2. On the first page the
							// product adapter is set again, which swaps it back in after shop
							// mode.
							if (mPage == 1) {
								mListView.setAdapter(mAdapter);
							}
							// These steps run whether or not the result was "1", so a rejected
							// reply still closes the indicator. A JSONException skips them.
							mAdapter.notifyDataSetChanged();
							mPullTo.onRefreshComplete();
							if (pd.isShowing()) {
								pd.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * Loads one page of resources into the same datas list the goods use, sending cityName and the
	 * stored user's yhId. The product adapter renders both kinds.
	 */
	private void getResourceFromNet(final int mPage2, String url2) {
		if (mPage2 == 1) {
			datas.clear();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", String.valueOf(mPage2 + ""));
		params.addBodyParameter("cityName", cityName);
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());

		mHttpUtils.send(HttpMethod.POST, "http://app.shop.example/np/restf/" + url2, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						if (mPage2 > 1) {
							mPage = mPage2 - 1;
						}
						mPullTo.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The dialog is dismissed before parsing begins, so a parse error does not
						// leave it showing.
						pd.dismiss();
						String json = info.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							String result = jsonObj.getString("result");

							if (result.equals("1")) {

								JSONObject pageObject = jsonObj
										.getJSONObject("page");
								boolean nextPage = pageObject
										.getBoolean("nextPage");
								// Resources report the last page through "end", and the nextPage
								// value read just above is overwritten.
								nextPage = pageObject.getBoolean("end");
								isEnd = nextPage;

								JSONArray jsonArray2 = pageObject
										.getJSONArray("results");
								for (int i = 0; i < jsonArray2.length(); i++) {
									JSONObject jsonObject = jsonArray2
											.getJSONObject(i);
									String lo = jsonObject.getString("lo");
									String dw = jsonObject.getString("dw");
									String cityName = jsonObject
											.getString("cityName");
									String zytd = jsonObject.getString("zytd");
									String zyId = jsonObject.getString("zyId");
									String title = jsonObject.getString("title");
									String yhId = jsonObject.getString("yhId");
									double zydj = jsonObject.getDouble("zydj");
									String la = jsonObject.getString("la");
									String addTime = jsonObject.getString("addTime");
									boolean favorite = jsonObject.getBoolean("favorite");

									SurroundObjectMessage mMessage = new SurroundObjectMessage();

									mMessage.setLo(lo);
									mMessage.setDw(dw);
									mMessage.setCityName(cityName);

									mMessage.setDiscription(zytd);
									mMessage.setTitle(title);
									mMessage.setYhId(yhId);
									mMessage.setLa(la);
									mMessage.setAddTime(addTime);
									mMessage.setId(zyId);
									mMessage.setFavorite(favorite);

									// State 10 marks an entry as a resource, and markClick
									// branches on it to choose favorite or order and the detail
									// tag. Resource fields are mapped onto the goods message: zytd
									// as description, zydj as price and zyId as id.
									mMessage.setState(10);
									mMessage.setJg(zydj);

									JSONArray attacheFiles = jsonObject
											.getJSONArray("attacheList");

									pics = new ArrayList<SurroundPictureMessage>();

									for (int j = 0; j < attacheFiles.length(); j++) {

										JSONObject attacheObject = attacheFiles
												.getJSONObject(j);
										String content = attacheObject
												.getString("content");
										String attPath = attacheObject
												.getString("attPath");
										String time = attacheObject
												.getString("time");
										String xh = attacheObject
												.getString("xh");
										String yhId2 = attacheObject
												.getString("yhId");
										String path = attacheObject
												.getString("path");
										int isGt = attacheObject
												.getInt("isGt");
										int isSj = attacheObject
												.getInt("isSj");

										SurroundPictureMessage picMessage = new SurroundPictureMessage();

										picMessage.setContent(content);
										picMessage.setAttPath(attPath);
										picMessage.setTime(time);
										picMessage.setXh(xh);
										picMessage.setYhId(yhId2);
										picMessage.setPath(path);
										
										picMessage.setIsGt(isGt);
										picMessage.setIsSj(isSj);

										pics.add(picMessage);

									}
									mMessage.setAttacheFiles(pics);
									datas.add(mMessage);
								}
								mPullTo.onRefreshComplete();
							}

							if (mPage == 1) {
								mListView.setAdapter(mAdapter);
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
	 * Loads one page of shops into shopDatas. The page sent is the field mPage rather than mPage2;
	 * every caller sets the field just before calling, so both hold the same number.
	 */
	private void getShopFromNet(final int mPage2, String url2) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", String.valueOf(mPage + ""));
		params.addBodyParameter("la", la + "");
		params.addBodyParameter("lo", lo + "");
		if (mPage2 == 1) {
			shopDatas.clear();
		}

		mHttpUtils.send(HttpMethod.POST, "http://app.shop.example/np/restf/" + url2, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaa", "错误信息:" + msg);
						pd.cancel();
						if (mPage2 > 1) {
							mPage = mPage2 - 1;
						}
						mPullTo.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The shop callbacks cancel the dialog before parsing rather than
						// dismissing it.
						pd.cancel();
						Log.i("aaa", "店铺：" + arg0.result);
						String json = arg0.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							String result = jsonObj.getString("result");

							if (result.equals("1")) {

								JSONObject pageObject = jsonObj.getJSONObject("page");
								boolean nextPage = pageObject.getBoolean("nextPage");
								isEnd = !nextPage;

								JSONArray jsonArray2 = pageObject.getJSONArray("results");

								for (int i = 0; i < jsonArray2.length(); i++) {
									JSONObject jsonObject = jsonArray2.getJSONObject(i);

									String title = jsonObject.getString("title");
									String regionName = jsonObject.getString("regionName");

									JSONArray tagsArray = jsonObject.getJSONArray("tags");

									ArrayList<SurroundShopTagsMessage> tags = new ArrayList<SurroundShopTagsMessage>();
									for (int j = 0; j < tagsArray.length(); j++) {

										JSONObject tagObj = tagsArray.getJSONObject(j);
										String tagid = tagObj.getString("id");
										String icon = tagObj.getString("icon");
										int xh = tagObj.getInt("xh");
										String name = tagObj.getString("name");

										SurroundShopTagsMessage tag = new SurroundShopTagsMessage(tagid, icon, xh, name);
										tags.add(tag);
									}

									// Each shop must carry a tXtYh object, whose yhId becomes the
									// shop id that onItemClick passes on. If the object is
									// missing, getJSONObject throws and parsing of the rest of the
									// page stops.
									JSONObject tXtYh = jsonObject.getJSONObject("tXtYh");
									String phone = tXtYh.getString("phone");
									String photoPath = tXtYh.getString("photoPath");
									String id = tXtYh.getString("yhId");

									SurroundShopMessage shopMessage = new SurroundShopMessage();

									shopMessage.setPhone(phone);
									shopMessage.setPhotoPath(photoPath);

									shopMessage.setRegionName(regionName);
									shopMessage.setTags(tags);
									shopMessage.setTitle(title);
									shopMessage.setId(id);

									shopDatas.add(shopMessage);
								}
							}

							// On page 1 the shop adapter replaces whichever adapter the list had.
							if (mPage == 1) {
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
	public void onClick(View v) {
		// Every click resets the page to 1 first, including clicks that only open another screen.
		mPage = 1;
		Intent intent = new Intent();
		switch (v.getId()) {
			// The four header shortcuts open SurroundHotActivity with a tag from 1 to 4 and the
			// matching endpoint name.
			case R.id.surround_sale_hot:
				intent.setClass(getActivity(), SurroundHotActivity.class);
				url = "np-goods-hots";
				intent.putExtra("tag", 1);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.surround_new_product:
			
				intent.setClass(getActivity(), SurroundHotActivity.class);
				url = "np-goods-news";
				intent.putExtra("tag", 2);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.surround_sale_tejia:
				intent.setClass(getActivity(), SurroundHotActivity.class);
				url = "np-goods-special";
				intent.putExtra("tag", 3);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.surround_fresh_product:
				intent.setClass(getActivity(), SurroundHotActivity.class);
				url = "np-goods-fresh";
				intent.putExtra("tag", 4);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.surround_title_city:
			case R.id.surround_title_city_jiantou:
				intent.setClass(getActivity(), SurroundLocationActivity.class);
				// Clearing hasAdvert makes onResume reload the goods list for the city chosen on
				// that screen.
				hasAdvert = false;
				startActivity(intent);
				break;
			case R.id.surround_title_city_backlayout:
			case R.id.surround_title_city_backImage:

				// Returns to goods mode, and always uses the city endpoint rather than the
				// distance one.
				viewType = 1;
				isProduct = true;
				mCity.setVisibility(View.VISIBLE);
				mCityJianTou.setVisibility(View.VISIBLE);
				mBackImage.setVisibility(View.GONE);
				mBackLayout.setVisibility(View.GONE);

				mPage = 1;
				datas.clear();
				shopDatas.clear();
				url = "np-goods-recommends";
				// The header was removed when goods mode was left, and it is added back here.
				mListView.addHeaderView(headView);
				getDataFromNet(mPage, url);
				break;

			case R.id.surround_title_search:
				intent.setClass(getActivity(), SurroundSearchActivity.class);
				// The search screen receives the current mode.
				intent.putExtra("viewType", viewType);
				startActivity(intent);
				break;
			case R.id.surround_change_layout:
			case R.id.surround_change_image:

				showPopupWindow(pupWindow);

				break;
			case R.id.surround_backtohead_image:
				mListView.setSelection(0);
				backtoHead.setVisibility(View.GONE);
				break;
			case R.id.surround_ad_imageView:
				// The tag holds the ad index set in getAdFromNet.
				int tag = (Integer) v.getTag();

				Toast.makeText(getActivity(), "点击了第" + tag + "个的广告栏", Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
		}
	}

	/**
	 * Only shop rows open anything. The position is reduced by one, so list position 1 reads
	 * shopDatas index 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
		if (viewType != 3) {
			return;
		}
		if (shopDatas.size() == 0) {
			Toast.makeText(getActivity(), "请求数据有误，请重新打开软件",Toast.LENGTH_SHORT).show();
			// With no shops loaded it shows a message and calls onCreate(null) on this fragment.
			onCreate(null);
		} else {
			SurroundShopMessage shopMessage = shopDatas.get(position - 1);
			if (viewType == 3) {
				Intent intent = new Intent(getActivity(),
						SurroundWebActivity.class);

				intent.putExtra("id", shopMessage.getId());

				// The phone is sent as an empty string when it is absent.
				if (shopMessage.getPhone() != null) {
					intent.putExtra("phone", shopMessage.getPhone());
				} else {
					intent.putExtra("phone", "");
				}

				// Tag 102 is the same value markClick's action 3 sends for a seller page.
				intent.putExtra("tag", 102);

				startActivity(intent);
			}
		}
	}

	/**
	 * Shows the mode menu below the anchor. Choosing goods reloads only when not already in goods
	 * mode. The other two choices always switch: they reset to page 1, clear both lists, hide the
	 * city title and drop the list header.
	 */
	private void showPopupWindow(View v) {

		View inflate2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_windouw3, null);

		TextView tv1 = (TextView) inflate2.findViewById(R.id.pop3_text1);
		TextView tv2 = (TextView) inflate2.findViewById(R.id.pop3_text2);
		TextView tv3 = (TextView) inflate2.findViewById(R.id.pop3_text3);

		tv1.setText("周边商品");
		tv2.setText("周边农场");
		tv3.setText("周边资源");

		// The last argument makes the popup focusable.
		final PopupWindow mPopupWindow = new PopupWindow(inflate2,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setTouchable(true);
		// Returning false leaves each touch to the popup's default handling.
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.surround_pupwindow_background));

		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing goods while already in goods mode only closes the menu.
				if (!isProduct) {
					isProduct = true;
					mCity.setVisibility(View.VISIBLE);
					mCityJianTou.setVisibility(View.VISIBLE);
					mBackImage.setVisibility(View.GONE);
					mBackLayout.setVisibility(View.GONE);

					viewType = 1;
					mPage = 1;
					datas.clear();
					shopDatas.clear();
					url = "np-goods-recommends";
					mListView.addHeaderView(headView);
					getDataFromNet(mPage, url);
					mPopupWindow.dismiss();

				} else {
					mPopupWindow.dismiss();
				}
			}
		});
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isProduct = false;
				mCity.setVisibility(View.GONE);
				mCityJianTou.setVisibility(View.GONE);
				mBackImage.setVisibility(View.VISIBLE);
				mBackLayout.setVisibility(View.VISIBLE);

				// The second option loads shops as viewType 3; its request is sent before the
				// header is removed.
				viewType = 3;
				url = "np-shop-list-new";
				mPage = 1;
				datas.clear();
				shopDatas.clear();
				getShopFromNet(mPage, url);
				mListView.removeHeaderView(headView);
				mPopupWindow.dismiss();

			}
		});
		tv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isProduct = false;
				mCity.setVisibility(View.GONE);
				mCityJianTou.setVisibility(View.GONE);
				mBackImage.setVisibility(View.VISIBLE);
				mBackLayout.setVisibility(View.VISIBLE);

				// The third option loads resources as viewType 2.
				viewType = 2;

				mPage = 1;
				datas.clear();
				shopDatas.clear();
				url = "np-zy-zb-recommends";
				mListView.removeHeaderView(headView);
				getResourceFromNet(mPage, url);
				mPopupWindow.dismiss();

			}
		});
		// Shown 10 pixels right of and 10 pixels below the anchor's bottom-left corner.
		mPopupWindow.showAsDropDown(v, 10, 10);

	}

	/**
	 * Ends a pull-up when no more pages exist. It sleeps 100 ms off the main thread, then calls
	 * onRefreshComplete on the main thread in onPostExecute.
	 */
	private class PullToEndTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public PullToEndTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 模拟请求的操作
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
	 * Handles row button taps from SurroundProductAdapter. The view's LocationTag gives the action
	 * (1 favorite or buy, 2 details, 3 seller page) and the row's index into datas, which is used
	 * without a header offset.
	 */
	@Override
	public void markClick(View v) {
		LocationTag lotestag = (LocationTag) v.getTag();
		int tag = lotestag.getTags();
		int positon = lotestag.getPosition();
	
		String id = AllDBUtiltools.getYhIdByDb();

		final SurroundObjectMessage mMessage = datas.get(positon);
		switch (tag) {
		case 1:
			// Resources (state 10) toggle a favorite, while goods place an order. Both need a
			// stored user id; without one the login screen opens.
			if (mMessage.getState()==10) {
				// 收藏

				if (TextUtils.isEmpty(id)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Button b = (Button) v;
					
					RequestParams params = new RequestParams();
					
					params.addBodyParameter("zyId", mMessage.getId());
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
					// The flag flips locally before changeFavorite's request, and nothing restores
					// it if the request fails. The adapter is refreshed now and again on success.
					if (mMessage.isFavorite()) {
						
						mMessage.setFavorite(false);
						changeFavorite("np-favorite-delete_byZyId",params);
						mAdapter.notifyDataSetChanged();
						b.setText("已收藏");
					} else {
						b.setText("加入收藏");
						mMessage.setFavorite(true);
						changeFavorite("np-favorite-add", params);
						mAdapter.notifyDataSetChanged();
					}
				}	
			} else {

				// 选购
				if (TextUtils.isEmpty(id)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {

					// Ordering takes two chained requests. The first creates an order for one unit
					// at price jg, using the shop id kept in addTime. On result "1", the second
					// adds the goods line to the returned order id. Failures are only logged.
					RequestParams params = new RequestParams();
					params.addBodyParameter("shopId", mMessage.getAddTime());
					params.addBodyParameter("totalNum", "1");
					params.addBodyParameter("totalPrice", mMessage.getJg() + "");
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());

					mHttpUtils.send(HttpMethod.POST, "http://app.shop.example/np/restf/person/np-orders-add", params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									Log.i("aaa", "添加订单失败:" + arg1);
								}

								@Override
								public void onSuccess(ResponseInfo<String> info) {
									Log.i("aaa", "添加订单success:" + info.result);
									try {
										JSONArray jsonArray = new JSONArray(	info.result);
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										String result = jsonObject.getString("result");
										if (result.equals("1")) {
											JSONObject personObject = jsonObject.getJSONObject("personOrder");
											final String orderId = personObject.getString("id");

											RequestParams params2 = new RequestParams();
											params2.addBodyParameter("goodsId",mMessage.getId());
											params2.addBodyParameter("shopId",mMessage.getAddTime());
											params2.addBodyParameter("num", "1");
											params2.addBodyParameter("price",mMessage.getJg() + "");
											params2.addBodyParameter("orderId",orderId);

											mHttpUtils.send(HttpMethod.POST,"http://app.shop.example/np/restf/person/np-orders-goods-add",	params2,new RequestCallBack<String>() {

																@Override
																public void onFailure(HttpException arg0,String arg1) {
																	Log.i("aaa","关联订单失败："+ arg1);
																}

																@Override
																public void onSuccess(	ResponseInfo<String> arg0) {
																	Log.i("aaa", "关联订单success："+ arg0.result);
																	Intent intent = new Intent(	MainZhouBianFragment.this.getActivity(),ShoppingOrderEnsureActivity.class);
																	ArrayList<String> ordersIds = new ArrayList<String>();
																	ordersIds.add(orderId);
																	intent.putExtra("datas", ordersIds);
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
			// Resources open with tag 101 and goods with tag 100. Both send the id, title,
			// description, coordinates and phone (empty when null), plus the first picture entry
			// as text, or an empty string when there are none.
			if (mMessage.getState()==10) {
				// 资源的详情
				Intent intent = new Intent(getActivity(),SurroundWebActivity.class);

				intent.putExtra("id", mMessage.getId());
				intent.putExtra("title", mMessage.getTitle());
				if (mMessage.getAttacheFiles().size() == 0) {
					intent.putExtra("imagePath", "");
				} else {
					intent.putExtra("imagePath","" + String.valueOf(mMessage.getAttacheFiles().get(0)));
				}
				if (mMessage.getPhone() != null) {
					intent.putExtra("phone", mMessage.getPhone());
				} else {
					intent.putExtra("phone", "");
				}

				intent.putExtra("content", mMessage.getDiscription());
				
				intent.putExtra("la", mMessage.getLa());
				intent.putExtra("lo", mMessage.getLo());
				intent.putExtra("tag", 101);
				
				startActivity(intent);
			} else {
				// 商品的详情
				Intent intent = new Intent(getActivity(),SurroundWebActivity.class);
				
				intent.putExtra("id", mMessage.getId());
				intent.putExtra("title", mMessage.getTitle());
				if (mMessage.getAttacheFiles().size() == 0) {
					intent.putExtra("imagePath", "");
				} else {
					intent.putExtra("imagePath","" + String.valueOf(mMessage.getAttacheFiles().get(0)));
				}
				if (mMessage.getPhone() != null) {
					intent.putExtra("phone", mMessage.getPhone());
				} else {
					intent.putExtra("phone", "");
				}
				intent.putExtra("content", mMessage.getDiscription());
				intent.putExtra("tag", 100);
				intent.putExtra("la", mMessage.getLa());
				intent.putExtra("lo", mMessage.getLo());

				startActivity(intent);
			}
			break;
		case 3:
			// For the seller page, the seller's yhId goes as the id with tag 102, the same tag
			// shop rows use in onItemClick.
			Intent intent = new Intent(getActivity(), SurroundWebActivity.class);
			
			intent.putExtra("id", mMessage.getYhId());
			
			intent.putExtra("la", mMessage.getLa());
			intent.putExtra("lo", mMessage.getLo());
			if (mMessage.getPhone() != null) {
				intent.putExtra("phone", mMessage.getPhone());
			} else {
				intent.putExtra("phone", "");
			}

			intent.putExtra("tag", 102);

			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts a favorite add or delete to the named endpoint. A failure is ignored, and a success
	 * only refreshes the adapter.
	 */
	private void changeFavorite(String url,RequestParams params) {
		mHttpUtils.send(HttpMethod.POST, "http://app.shop.example/np/restf/" + url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
}
