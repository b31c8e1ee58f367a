/*
 * Builds a two-pane purchasing screen. Nearby shops load page by page into the left list, the
 * selected shop's goods show on the right, and the footer shows the item count, the discounted
 * total and the original total. getShopFromNet fills shopDatas and mShopCountList side by side,
 * index for index, and after page 1 calls getProduct(0). The first product load after each resume
 * calls getShoppingState once, which merges the server's cart into those counts and totals.
 * onMarkCheck1 applies local edits and flags them 0. The confirm button uploads flagged entries
 * through upDateShoppingState and opens the cart screen once upCount is back at zero, with isJump
 * keeping it to one launch.
 */
package com.velvatec.niupai.jinhuo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.JinHuoProductAdapter;
import com.velvatec.niupai.adapter.JinHuoShopAdapter;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.JinHuoProductMessage;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.SurroundShopMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.shoppingcart.ShoppingCartActivity2;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also serves as the product adapter's OnBackCall1 listener, so the plus, minus and
 * detail taps on product rows all come back through onMarkCheck1.
 */
public class JinHuoActivity extends Activity implements View.OnClickListener, JinHuoProductAdapter.OnBackCall1 {
    /**
     * This is the inner ListView of a PullToRefreshListView, which puts a header row at position
     * 0, so its click positions are shifted by one.
     */
    private ListView mShopList;
    private ListView mProductList;
    private TextView mTotalCountView;
    private TextView mTotalPriceView;
    private TextView mTotalYunFeiView;
    /**
     * Kept index-aligned with mShopCountList: both get an entry for each shop in the same loop and
     * are cleared together when page 1 arrives.
     */
    private ArrayList<SurroundShopMessage> shopDatas; // 商铺list
    /**
     * Rows for the selected shop only; getProduct clears and refills it on each successful load.
     */
    private ArrayList<JinHuoProductMessage> productDats; // 商品list
    private JinHuoShopAdapter mShopAdapter;
    private JinHuoProductAdapter mProductAdapter;
    private ProgressDialog pd; // 进度条
    private HttpUtils mHttpUtils;
    /**
     * The most recent page requested. onFailure steps it back when that page fails, so the next
     * scroll asks for the same page again.
     */
    private int mPage;
    /**
     * While true, the scroll listener requests nothing. It starts true so no paging happens before
     * the first reply, and each successful page sets it to the inverse of the server's nextPage
     * flag.
     */
    private boolean isEnd = true; // 判断是否最后一页
    /**
     * Sum of all goods counts across every shop, both server-side and local.
     */
    private int totalCount = 0; // 总数
    /**
     * Sum of price × discut × num over all goods; for example 3 units at price 10 with discut 0.8
     * add 24 here.
     */
    private double totalPrice = 0; // 总价
    /**
     * Sum of price × num without discount; the same 3 units at price 10 add 30 here.
     */
    private double totalPricePre = 0; // 原总价
    /**
     * Index into shopDatas and mShopCountList of the shop whose goods are shown; onMarkCheck1 and
     * getShoppingState use it to update the matching row and badge.
     */
    private int shopPosition = 0; // 记录点击的商铺
    /**
     * One entry per shop (id = shop id, num = badge count). Its list holds one entry per goods (id
     * = goods id, num, flag), where flag 1 means the count matches the server and flag 0 means it
     * was changed locally and still needs uploading.
     */
    private ArrayList<JinHuoCountMessageShop> mShopCountList; // 商铺的点击数量
    private int countNum;
    /**
     * Lets a single getProduct success after each onResume reset the totals and pull the cart from
     * the server.
     */
    private boolean isShopState = false; // 获取购物车数量只做一次
    private boolean isShopEnd = false;
    private boolean isProdEnd = false;
    private boolean isSure = true;
    /**
     * Set whenever the cart screen is started, so it is not started twice. onResume then reloads
     * everything from page 1.
     */
    private boolean isJump = false;
    /**
     * Raised once per upload started by the confirm button and lowered by either callback of that
     * upload; the cart screen opens from a success callback that brings it to zero.
     */
    private int upCount = 0; // 正在上传的数量
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list views and adapters are set up after getShopFromNet is called. The adapters wrap
        // the same shopDatas and productDats objects, so rows added by later callbacks appear once
        // notifyDataSetChanged runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jin_huo);
        getActionBar().hide();
        
        findViewById(R.id.jinhuo_head_back).setOnClickListener(this);
        findViewById(R.id.jinhuo_head_back_button).setOnClickListener(this);
        
        // Kept only to reach the loading-layout labels; the ListView below is this same widget's
        // refreshable view.
        PullToRefreshListView mPullTo = (PullToRefreshListView)findViewById(R.id.jinhuo_shop_list);
        mShopList = (ListView)((PullToRefreshListView)findViewById(R.id.jinhuo_shop_list)).getRefreshableView();
        mProductList = (ListView)((PullToRefreshListView)findViewById(R.id.jinhuo_product_list))
                .getRefreshableView();
        mTotalCountView = (TextView)findViewById(R.id.jinhuo_total_count);
        mTotalPriceView = (TextView)findViewById(R.id.jinhuo_total_price);
        mTotalYunFeiView = (TextView)findViewById(R.id.jinhuo_total_yunfei1);
        mTotalCountView.setOnClickListener(this);
        findViewById(R.id.jinhuo_ensure).setOnClickListener(this);
        // Shows the starting count of 0 before any cart data arrives.
        mTotalCountView.setText(totalCount+"");
        
        mShopCountList = new ArrayList<>();
        shopDatas = new ArrayList<>(); // 存放商铺数据
        productDats = new ArrayList<>(); // 存放商品数据
        
        // 店铺的下拉刷新
        ILoadingLayout startLabels = mPullTo.getLoadingLayoutProxy(true, false);
        // Blank labels on the shop list's pull-from-start indicator hide its text while it is
        // pulled, released or refreshing.
        startLabels.setPullLabel("");// 刚下拉时显示文字
        startLabels.setRefreshingLabel("");// 刷新时显示的文字
        startLabels.setReleaseLabel("");// 下拉到一定位置松开时显示文字
        
        mPage = 1; // 先显示第一页
        mHttpUtils = new HttpUtils();
        pd = new ProgressDialog(this);
        pd.setMessage("loading...");
        
        // Page 1 also resets the selection and, when any shop is returned, loads the first shop's
        // goods.
        getShopFromNet(mPage); // 获取店铺数据
        
        mShopAdapter = new JinHuoShopAdapter(this, shopDatas);
        mProductAdapter = new JinHuoProductAdapter(this, productDats, this);
        mShopList.setAdapter(mShopAdapter);
        mProductList.setAdapter(mProductAdapter);
        
        itemClick(); // item的点击事件、对商铺和商品进行操作
        
        LinearLayout emptyView = (LinearLayout)findViewById(R.id.jinhuo_empty_layout);
        // The product list shows this layout while productDats is empty, for example before the
        // first shop loads or for a shop with no goods.
        mProductList.setEmptyView(emptyView);
        
        // 监听滑动的时候、还有下一页就去获取其他数据
        mShopList.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            // Only onScroll takes part in paging.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often, even without user movement. Setting isEnd before the
                // request means only one page is requested until its reply decides whether more
                // remain.
                if (!isEnd) {
                    isEnd = true; // 请求返回后再根据结果决定是否还有下一页
                    mPage += 1;
                    getShopFromNet(mPage);
                }
            }
            
        });
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing isShopState makes the next successful product load zero the totals and fetch
        // the cart again; isProdEnd is reset because the confirm button reads it.
        isShopState = false;
        isProdEnd = false;
        // isJump is true only when the cart screen was opened from here. A page-1 reload then
        // clears the shop and count lists, so counts edited on the cart screen come back fresh
        // from the server.
        if (isJump) { // 从购物车返回后重新获取数据
            isJump = false;
            mPage = 1;
            getShopFromNet(mPage);
        }
    }
    
    /**
     * Fetches the user's cart and adds it into totalCount, totalPrice and totalPricePre. The
     * totals are not cleared here; the only caller, getProduct, zeroes them first. The reply is a
     * one-element array whose purchaseStore.shopStoreList holds each shop with its goodsStoreList
     * of {num, goods}.
     */
    private void getShoppingState() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
        mHttpUtils.send( HttpRequest.HttpMethod.POST, "http://app.example/np/new/restf/np-purchase-getState", params,
                new RequestCallBack<String>() {
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {}
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.i("aaa", response.result);
                        String json = response.result;
                        try {
                            JSONArray jsonArray = new JSONArray(json);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String result = jsonObject.getString("result");
                            // With any result other than "1", totals and labels stay as they were,
                            // but both lists are still refreshed.
                            if (result.equals("1")) {
                                JSONObject purchaseStore = jsonObject.getJSONObject("purchaseStore");
                                int totalShopGoodsNum = purchaseStore.getInt("totalShopGoodsNum");
                                int totalGoodsPrice = purchaseStore.getInt("totalPrice");
                                JSONArray shopStoreLists = purchaseStore.getJSONArray("shopStoreList");
                                for (int shopStoreIndex = 0; shopStoreIndex < shopStoreLists.length(); shopStoreIndex++) {
                                    JSONObject shopStore = shopStoreLists.getJSONObject(shopStoreIndex);
                                    JSONObject shop = shopStore.getJSONObject("shop");
                                    String shopId = shop.getString("id");
                                    int totalGoodsNum = shopStore.getInt("totalGoodsNum");
                                    // This local shadows the field and holds the index of the
                                    // loaded shop whose id matches. A match sets that shop's badge
                                    // and summary count to the server's totalGoodsNum and sets its
                                    // flag to 1.
                                    int shopPosition = 0;
                                    
                                    // 首先确定这个商铺
                                    for (int j = 0; j < mShopCountList.size(); j++) {
                                        if (mShopCountList.get(j).getId().equals(shopId)) {
                                            shopDatas.get(j).setCount(totalGoodsNum);
                                            mShopCountList.get(j).setNum(totalGoodsNum);
                                            mShopCountList.get(j).setFlag(1);
                                            shopPosition = j;
                                        }
                                    }
                                    // 获取该商铺的商品数量列表
                                    JSONArray goodsStoreList = shopStore.getJSONArray("goodsStoreList");
                                    
                                    // Reassigned inside the goods loop below, so the second goods
                                    // of a shop finds the list the first one created.
                                    ArrayList<JinHuoCountMessageShop> list = null;
                                    for (int j = 0; j < goodsStoreList.length(); j++) {
                                        JSONObject product = goodsStoreList.getJSONObject(j);
                                        int num = product.getInt("num");
                                        JSONObject goods = product.getJSONObject("goods");
                                        String goodsId = goods.getString("id");
                                        double price = goods.getDouble("jg");
                                        int isDiscut = goods.getInt("isDiscut");
                                        // 判断是否特价等: goods without a discount count at their full price
                                        double discut = isDiscut == 1 ? goods.getDouble("discut") : 1;
                                        // Null when this shop's goods have never been loaded by
                                        // getProduct, because getShopFromNet creates shop entries
                                        // without a goods list.
                                        list = mShopCountList.get(shopPosition).getList();
                                        // An existing but empty list, for a shop that returned no
                                        // goods, skips the search loop, so nothing is recorded for
                                        // this goods.
                                        if (list != null) {
                                            int flag = 0;
                                            // A linear search by goods id. A matching entry takes
                                            // the server's count and flag 1 and adds to the
                                            // totals; for example num 2, price 20, discut 0.5 adds
                                            // 2 to totalCount, 20 to totalPrice and 40 to
                                            // totalPricePre.
                                            for (int k = 0; k < list.size(); k++) {
                                                if (list.get(k).getId().equals(goodsId)) {
                                                    // Uses the field shopPosition: the visible product
                                                    // rows are updated only when the shop being merged
                                                    // is the one currently shown.
                                                    if (mShopCountList.get(JinHuoActivity.this.shopPosition).getId().equals(shopId)) {
                                                        // 说明正是要替换的这个商品列表
                                                        for (JinHuoProductMessage p : productDats) {
                                                            if (p.getGoodsId().equals(goodsId)) {
                                                                p.setNumCount(num);
                                                            }
                                                        }
                                                    }
                                                    list.get(k).setNum(num);
                                                    list.get(k).setFlag(1);
                                                    totalCount += num;
                                                    totalPrice = CalculationTools.add(totalPrice,
                                                            (num * CalculationTools.mul(
                                                                    price, discut)));
                                                    totalPricePre = CalculationTools
                                                            .add(
                                                                    totalPricePre,
                                                                    CalculationTools
                                                                            .mul(price,
                                                                                    num));
                                                    
                                                    break;
                                                } else {
                                                    // flag counts non-matching entries and equals
                                                    // list.size() only when the last entry is reached
                                                    // without a match. The new entry is then appended
                                                    // while the loop is still running, so the next pass
                                                    // meets it, matches, and goes through the branch
                                                    // above, which adds its count to the totals.
                                                    flag++;
                                                    if (flag == list.size()) {
                                                        // 说明本地数据中没这个商品，添加一条数据
                                                        JinHuoCountMessageShop jinHuoCountMessageShop = new JinHuoCountMessageShop();
                                                        jinHuoCountMessageShop.setFlag(1);
                                                        jinHuoCountMessageShop.setId(goodsId);
                                                        jinHuoCountMessageShop.setNum(num);
                                                        list.add(jinHuoCountMessageShop);
                                                        
                                                        // 替换回去数据
                                                        mShopCountList.get(shopPosition).setList(
                                                                list);
                                                    }
                                                }
                                            }
                                        } else {
                                            // 说明这个商铺原先一个商品都没有
                                            list = new ArrayList<>();
                                            // This goods starts the shop's list with flag 1 and
                                            // the server's count, and its count is added to the
                                            // totals right here.
                                            JinHuoCountMessageShop jinHuoCountMessageShop = new JinHuoCountMessageShop();
                                            jinHuoCountMessageShop.setFlag(1);
                                            jinHuoCountMessageShop.setId(goodsId);
                                            jinHuoCountMessageShop.setNum(num);
                                            list.add(jinHuoCountMessageShop);
                                            // 替换回去数据
                                            mShopCountList.get(shopPosition).setList(list);
                                            totalCount += num;
                                            totalPrice = CalculationTools.add(
                                                    totalPrice, (num * CalculationTools.mul(
                                                            price, discut)));
                                            totalPricePre = CalculationTools
                                                    .add(totalPricePre,
                                                            CalculationTools.mul(price, num));
                                        }
                                    }
                                }
                                
                                // With no items at all, the discounted total is shown as exactly
                                // 0, whatever the sum came to.
                                if (totalCount == 0) {
                                    totalPrice = 0;
                                }
                                mTotalPriceView.setText("折扣价 :￥" + totalPrice);
                                mTotalYunFeiView.setText("原总价:￥" + totalPricePre);
                                // 总数
                                mTotalCountView.setText(totalCount + "");
                                
                            }
                            
                            // Badges and product counts were changed in place above, so both
                            // adapters are refreshed even when result is not "1".
                            mShopAdapter.notifyDataSetChanged();
                            mProductAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                    }
                });
    }
    
    // 商铺的点击
    private void itemClick() {
        // 商铺的点击事件
        mShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            // The header row shifts positions by one, so position 1 is shopDatas index 0.
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position,
                    long id) {
                // Stored in the field so that onMarkCheck1 and getShoppingState update this shop's
                // badge and count entry.
                shopPosition = position - 1; // 获取点击的商铺的位置
                getProduct(shopPosition); // 获取该商铺里的商品
                // 改变商铺点击的颜色
                mShopAdapter.setPosition(shopPosition); // 设置商铺点击的位置
                mShopAdapter.notifyDataSetChanged();
            }
        });
        
        // 商品的点击事件
        mProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position,
                    long id) {
                // 带着商品的id跳转到商品详情--》webview
                JinHuoProductMessage message = productDats.get(position - 1);
                // The extras match onMarkCheck1's case 3: tag 100, goods id, title, description,
                // first image path, and coordinates passed as strings.
                Intent intent = new Intent();
                intent.setClass(JinHuoActivity.this, SurroundWebActivity.class);
                intent.putExtra("tag", 100);
                intent.putExtra("id", message.getGoodsId());
                intent.putExtra("title", message.getTitle()); // 传入标题
                intent.putExtra("content", message.getDiscription());
                intent.putExtra("imagePath", message.getAttPath());
                intent.putExtra("la", message.getLa() + "");
                intent.putExtra("lo", message.getLo() + "");
                startActivity(intent);
            }
        });
    }
    
    // 获取商铺数据
    private void getShopFromNet(final int page) {
        // 获取该用户的位置
        UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(this);
        
        // 获取周围商铺
        RequestParams params = new RequestParams();
        // Posts the user id, the location read from the local database, and the page number. Each
        // callback uses the captured page rather than mPage, so a late reply still knows which
        // page it belongs to.
        params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
        params.addBodyParameter("la", "" + userMessage.getLa());
        params.addBodyParameter("lo", "" + userMessage.getLo());
        // 页码
        params.addBodyParameter("currentPage", "" + page);
        mHttpUtils.send( HttpRequest.HttpMethod.POST, "http://app.example/np/restf/np-sqd-getShops", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        pd.show();
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.cancel();
                        // Rolls back only when a later page fails and it is still the newest
                        // request. Reopening isEnd lets the next scroll retry that page; a failed
                        // page 1 leaves paging closed.
                        if (page > 1 && page == mPage) {
                            isEnd = false;
                            mPage--;
                        }
                    }
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        pd.cancel();
                        String json = response.result;
                        // Page 1 replaces everything, which drops all local unsent counts and
                        // returns the selection and highlight to the first shop.
                        if (page == 1) {
                            shopDatas.clear();
                            // 下来刷新的时候，把之前保存的商品数量清除，包括列表
                            mShopCountList.clear();
                            shopPosition = 0; // 重新显示第一个商铺
                            mShopAdapter.setPosition(0);
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(json);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String result = jsonObject.getString("result");
                            if (result.equals("1")) {
                                JSONObject pageInfo = jsonObject.getJSONObject("page");
                                // 有没有下一页
                                boolean nextPage = pageInfo.getBoolean("nextPage");
                                // Set before the results are read, so a JSON error further down
                                // still leaves paging open when the server reports more pages.
                                isEnd = !nextPage;
                                
                                JSONArray results = pageInfo.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject shop = results.getJSONObject(i);
                                    String id = shop.getString("id");
                                    String title = shop.getString("title");
                                    String distance = shop.getString("distance");
                                    String yhId = shop.getString("yhId");
                                    
                                    SurroundShopMessage shopMessage = new SurroundShopMessage();
                                    // 命名有误呀
                                    shopMessage.setId(id);
                                    // The distance string is stored as the region name and the
                                    // owner's yhId as the photo path; code reading these shops
                                    // must use those getters.
                                    shopMessage.setRegionName(distance);
                                    shopMessage.setTitle(title);
                                    shopMessage.setPhotoPath(yhId);
                                    shopMessage.setCount(0);
                                    shopDatas.add(shopMessage);
                                    
                                    // The shop's count entry is created with no goods list;
                                    // getProduct or getShoppingState creates that list later.
                                    JinHuoCountMessageShop jinHuoCountMessageShop = new JinHuoCountMessageShop();
                                    jinHuoCountMessageShop.setId(id);
                                    jinHuoCountMessageShop.setNum(0);
                                    mShopCountList.add(jinHuoCountMessageShop);
                                }
                                
                            }
                            // Runs even when result is not "1", so page 1 with a bad result shows
                            // an empty shop list.
                            mShopAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Loading the first shop's goods also starts the one-time cart fetch
                        // through isShopState. Nothing is loaded for an empty first page.
                        if (page == 1 && shopDatas.size() != 0) {
                            getProduct(0); // 默认获取第一个商铺的商品数据
                        }
                    }
                });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jin_huo, menu);
        return true;
    }
    
    /**
     * The back arrow and back button both finish the activity; the confirm button uploads local
     * changes and opens the cart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.jinhuo_head_back:
            case R.id.jinhuo_head_back_button:
                finish();
                break;
            
            // 一键进货，跳转到购物车
            case R.id.jinhuo_ensure:
                // isShopEnd turns true while the last shop entry is being handled; isProdEnd is
                // true only on the last goods of the current shop's list.
                isShopEnd = false;
                for (int i = 0; i < mShopCountList.size(); i++) {
                    if (i == mShopCountList.size() - 1) {
                        isShopEnd = true;
                    }
                    JinHuoCountMessageShop shop = mShopCountList.get(i);
                    
                    // Shops whose goods were never loaded have a null list and are skipped; they
                    // have no local changes to send.
                    if (shop.getList() != null) {
                        for (int j = 0; j < shop.getList().size(); j++) {
                            if (isShopEnd && j == shop.getList().size() - 1) {
                                isProdEnd = true;
                            }
                            if (j == shop.getList().size() - 1) {
                                isProdEnd = true;
                            } else {
                                isProdEnd = false;
                            }
                            JinHuoCountMessageShop product = shop.getList().get(j);
                            // 先判断一下这个数据是从自服务器获取保存的还是之前的数据
                            if (product.getFlag() == 0) { // 说明为本地获取，而非服务器获取
                                // flag 0 marks a count changed through onMarkCheck1. The absolute
                                // count is sent, not a difference.
                                Log.i("aaa", "要开始上传了" + product.toString());
                                // 上传数据到服务器
                                upCount++;
                                // Flags are not reset after sending, but the page-1 reload in
                                // onResume after returning from the cart rebuilds every entry from
                                // the server.
                                upDateShoppingState(shop.getId(), product);
                            } else {
                                // A shortcut for when the very last goods of the last shop is
                                // already synced and no upload was started.
                                if(isShopEnd && isProdEnd && upCount == 0) {
                                    if(!isJump) {
                                        isJump = true;
                                        Intent intent = new Intent();
                                        intent.setClass(this, ShoppingCartActivity2.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                            
                        }
                    }
                    
                }
                // Covers the case with nothing to upload, including shops with no loaded goods;
                // when uploads were started, upDateShoppingState's success callback opens the cart
                // instead.
                if (upCount == 0 && !isJump) {
                    isJump = true;
                    Intent intent = new Intent();
                    intent.setClass(this, ShoppingCartActivity2.class);
                    startActivity(intent);
                }
                isSure = true;
                
                break;
            
            default:
                break;
        }
    }
    
    // 上传点击的情况
    private void upDateShoppingState(String shopId, JinHuoCountMessageShop product) {
        // Sends one goods' absolute count for a shop, along with the user id.
        RequestParams params = new RequestParams();
        params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
        params.addBodyParameter("goodsId", product.getId()); // 产品的id
        params.addBodyParameter("shopId", shopId); // 店铺的id
        params.addBodyParameter("num", product.getNum() + ""); // 数量
        mHttpUtils.send( HttpRequest.HttpMethod.POST, "http://app.example/np/new/restf/np-purchase-add", params, new RequestCallBack<String>() {
            
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("aaa", msg);
                // A failure lowers upCount so later successes can still reach zero, but only a
                // success callback can open the cart.
                upCount--;
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.i("aaa", response.result);
                // 跳转到购物车页面
                upCount--;
                // The success that brings upCount to zero opens the cart, unless isJump shows it
                // was already opened.
                if(upCount == 0) {
                    if(!isJump) {
                        isJump = true;
                        Intent intent = new Intent();
                        intent.setClass(JinHuoActivity.this, ShoppingCartActivity2.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    
    // 获取商品数据
    private void getProduct(final int position) {
        // 获取该商铺的id
        SurroundShopMessage surroundShopMessage = shopDatas.get(position);
        // Posts only the shop id. The position is captured so the reply updates the count entry of
        // the shop that was requested.
        RequestParams params1 = new RequestParams();
        params1.addBodyParameter("id", surroundShopMessage.getId());
        mHttpUtils.send( HttpRequest.HttpMethod.POST, "http://app.example/np/restf/np-sqd-shop-goods", params1,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        pd.show();
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("aaa", msg);
                        pd.dismiss();
                    }
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.i("aaa", response.result);
                        pd.dismiss();
                        String json = response.result;
                        // 更换商铺后就替换数据
                        productDats.clear();
                        // 先获取该商铺之前的点击数量情况
                        JinHuoCountMessageShop jinHuoCountMessageShop = mShopCountList.get(position);
                        // 如果是第一次进行点击，那么该list是null
                        ArrayList<JinHuoCountMessageShop> productList = null;
                        // The list is null on the first load of a shop; on later loads it is the
                        // same object already held by the entry, so edits below change it in
                        // place.
                        if (jinHuoCountMessageShop.getList() == null) {
                            productList = new ArrayList<>();
                        } else {
                            productList = jinHuoCountMessageShop.getList();
                        }
                        
                        try {
                            JSONArray jsonArray = new JSONArray(json);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String result = jsonObject.getString("result");
                            if (result.equals("1")) {
                                JSONArray goodsList = jsonObject.getJSONArray("goodsList");
                                for (int goodsIndex = 0; goodsIndex < goodsList.length(); goodsIndex++) {
                                    JSONObject goods = goodsList.getJSONObject(goodsIndex);
                                    String title = goods.getString("title");
                                    String discription = goods.getString("discription");
                                    double jg = goods.getDouble("jg");
                                    // discut is stored as a price multiplier. onMarkCheck1
                                    // multiplies by it with no check of isDiscut, unlike
                                    // getShoppingState.
                                    double discut = goods.getDouble("discut");
                                    String dw = goods.getString("dw");
                                    double la = goods.getDouble("la");
                                    double lo = goods.getDouble("lo");
                                    String id = goods.getString("id");
                                    // 获取商品的类型
                                    JSONObject goodsDelivery = goods.getJSONObject("goodsDelivery");
                                    int isSend = goodsDelivery.getInt("isSend"); // 是否能配送
                                    int isSelf = goodsDelivery.getInt("isSelf"); // 是否能自提
                                    int isTcDelivery = goodsDelivery.getInt("isTcDelivery"); // 是否能同城
                                    int isQgDelivery = goodsDelivery.getInt("isqgDelivery"); // 是否能快递
                                    
                                    // 可能有多个图片，但是现在显示的只有一个图片
                                    JSONArray attacheFiles = goods.optJSONArray("attacheFiles");
                                    // 只显示第一个
                                    String attPath = "";
                                    // optJSONArray gives null when attacheFiles is missing, so
                                    // such goods keep an empty image path; only the first
                                    // attachment is used.
                                    if (attacheFiles != null && attacheFiles.length() > 0) {
                                        JSONObject attache = attacheFiles.getJSONObject(0);
                                        attPath = attache.getString("attPath");
                                    }
                                    
                                    JinHuoProductMessage message = new JinHuoProductMessage();
                                    message.setTitle(title); // 商品名字
                                    message.setDiscription(discription); // 商品描述
                                    message.setPrice(jg); // 商品原价格
                                    message.setDiscut(discut); // 商品特价
                                    message.setDw(dw); // 商品单位
                                    message.setAttPath(attPath);
                                    // Starts at 0 and is replaced below by any count already
                                    // recorded for this goods in this shop.
                                    message.setNumCount(0);
                                    message.setLa(la);
                                    message.setLo(lo);
                                    message.setGoodsId(id);
                                    
                                    message.setIsZiTi(isSelf);
                                    message.setIsPeiSong(isSend);
                                    message.setIsTongCheng(isTcDelivery);
                                    message.setIsKuaiDi(isQgDelivery);
                                    
                                    // 判断这个集合是否有数据，即有没有在这家商铺点击过
                                    if (jinHuoCountMessageShop.getList() == null) {
                                        // 说明上次没有点击这家商铺
                                        // 那么集合的size是0，需要添加商品数据
                                        JinHuoCountMessageShop countMessageProduct = new JinHuoCountMessageShop();
                                        // On a shop's first load, every goods gets a zero-count
                                        // entry flagged 1, so onMarkCheck1 always finds an entry
                                        // for each visible row.
                                        countMessageProduct.setId(id);
                                        countMessageProduct.setNum(0);
                                        countMessageProduct.setFlag(1);
                                        productList.add(countMessageProduct);
                                        
                                    } else {
                                        // 说明这家商铺之前点击过，那么集合有数据（可能有这个商品，可能没有这个商品）
                                        // 要将数量和集合里面的id比较
                                        int flag = 0;
                                        // A goods already recorded gets its saved count back, so
                                        // counts survive switching shops. The same flag-counting
                                        // rule as in getShoppingState appends a zero entry when no
                                        // match exists, and the next pass then matches that entry.
                                        for (int j = 0; j < productList.size(); j++) {
                                            if (productList.get(j).getId().equals(id)) {
                                                // 说明这个id对应的商品点击过，那么设置数量
                                                message.setNumCount(productList.get(j).getNum());
                                            } else {
                                                flag++;
                                                // Reached only on the last pass without a match; an
                                                // empty list skips the loop, so its goods get no
                                                // entry.
                                                if (flag == productList.size()) {
                                                    // 如果遍历完整个集合还没有这个商品,那说明这个商品以前没有点击过
                                                    // 那么添加相应数据的信息、数量默认为0
                                                    JinHuoCountMessageShop countMessageProduct = new JinHuoCountMessageShop();
                                                    countMessageProduct.setId(id);
                                                    countMessageProduct.setNum(0);
                                                    countMessageProduct.setFlag(1);
                                                    productList.add(countMessageProduct);
                                                }
                                            }
                                        }
                                    }
                                    productDats.add(message); // 向适配器中添加数据信息
                                    
                                }
                                // Reached only when result is "1"; otherwise this shop's list is
                                // left as it was.
                                jinHuoCountMessageShop.setList(productList); // 保存修改或者添加的集合数据
                            }
                            // Only the first product reply after a resume gets here. Totals are
                            // zeroed just before the cart fetch because getShoppingState adds to
                            // them; later shop switches keep the running totals.
                            if (!isShopState) {
                                isShopState = true;
                                // 获取购物车数据之前将总价变回默认0
                                totalCount = 0;
                                // totalPricePre is also zeroed so that both totals are rebuilt
                                // from the same cart reply.
                                totalPrice = 0;
                                totalPricePre = 0;
                                getShoppingState();
                            }
                            // Runs whatever the result, so the right pane reflects the clear above
                            // even on a non-"1" reply.
                            mProductAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                    }
                });
    }
    
    /**
     * 接口回调监听设置每个商品的数量
     */
    @Override
    public void onMarkCheck1(View view) {
        // 用tag获取图片传递过来的信息：哪张图片、哪个条目
        LocationTag tags = (LocationTag)view.getTag();
        // The adapter tags the tapped view with a LocationTag: code 1 lowers the count, 2 raises
        // it, 3 opens details. The position is the row index in productDats, with no header
        // offset.
        int tag = tags.getTags(); // 1 2 3
        int position = tags.getPosition(); // position
        // 设置的店铺的标示数量
        SurroundShopMessage shopMessage = shopDatas.get(shopPosition); // 只改变商铺对应的数量小标识
        int shopNum = shopMessage.getCount();
        // 设置的商品标示数量
        JinHuoProductMessage message = productDats.get(position);
        // Finds this goods' entry in the selected shop's list; getProduct puts one there for each
        // row it builds, and the last match wins.
        JinHuoCountMessageShop jinHuoCountMessageShop = mShopCountList.get(shopPosition);
        JinHuoCountMessageShop countMessageProduct = null;
        for (JinHuoCountMessageShop line : jinHuoCountMessageShop.getList()) {
            if (line.getId().equals(message.getGoodsId())) {
                countMessageProduct = line;
            }
        }
        // Each tap changes the count by exactly one unit, so each total moves by one unit's price.
        int num = message.getNumCount();
        Intent intent = new Intent();
        // Cases 1 and 2 keep five things in step: the row count, the shop's count entry (flagged 0
        // for upload), totalCount, both price totals and the shop badge.
        switch (tag) {
        // 如果为1，说明减少数量
            case 1:
                // 商品自身的数量减少
                num--;
                // 数量不能小于0
                if (num < 0) {
                    // At 0 a minus tap does nothing: num goes to -1, is put back to 0, and no
                    // total, flag or badge changes.
                    num++;
                } else {
                    // 那么总的数量就相应的减少
                    totalCount--;
                    // 改变商铺中该商品的数量
                    countMessageProduct.setNum(num);
                    // 标记信息
                    countMessageProduct.setFlag(0);
                    // Removes one discounted unit; for example price 12.5 with discut 0.8 takes 10
                    // off totalPrice and 12.5 off totalPricePre.
                    totalPrice = CalculationTools.sub(totalPrice, (CalculationTools.mul(
                            message.getPrice(), message.getDiscut())));
                    totalPricePre = CalculationTools.sub(totalPricePre, message.getPrice());
                    mTotalPriceView.setText("折扣价 :￥" + totalPrice);
                    mTotalYunFeiView.setText("原总价:￥" + totalPricePre);
                    // The shop badge mirrors this shop's share of totalCount, so it drops by one
                    // as well.
                    shopNum--;
                    shopMessage.setCount(shopNum);
                    mShopAdapter.notifyDataSetChanged(); // 标识改变
                    
                    // 总数
                    mTotalCountView.setText(totalCount + "");
                    message.setNumCount(num);
                    mProductAdapter.notifyDataSetChanged();
                }
                break;
            
            // 如果为2，说明添加数量
            case 2:
                // 商品自身的数量增长
                num++;
                // 那么总的数量就相应的增长
                totalCount++;
                // 改变商铺中该商品的数量
                countMessageProduct.setNum(num);
                // 标记信息
                countMessageProduct.setFlag(0);
                // Adds one discounted unit and one full-price unit, the mirror of case 1; there is
                // no upper limit on the count.
                totalPrice = CalculationTools.add(totalPrice, (CalculationTools.mul(message.getPrice(), message.getDiscut())));
                totalPricePre = CalculationTools.add(totalPricePre, message.getPrice());
                mTotalPriceView.setText("折扣价 :￥" + totalPrice);
                mTotalYunFeiView.setText("原总价:￥" + totalPricePre);
                shopNum++;
                shopMessage.setCount(shopNum);
                mShopAdapter.notifyDataSetChanged(); // 标识改变
                
                // 总数
                mTotalCountView.setText(totalCount + "");
                message.setNumCount(num);
                mProductAdapter.notifyDataSetChanged();
                // 添加动画 商品平移移动到购物车处
                
                // 图片移动动画
                int[] start_location = new int[2];
                // The start point is the tapped button's window position, so the flying cart icon
                // starts where the user tapped.
                view.getLocationInWindow(start_location);
                ImageView buyImg = new ImageView(this);
                buyImg.setBackgroundResource(R.drawable.shopping_car_jinhuo);
                // The icon flies toward the total-count view, which shows the new total.
                setAnim(this, buyImg, start_location, mTotalCountView);
                break;
            
            // 如果为3，说明跳转到商品详情界面
            case 3:
                // 带着商品的id跳转到商品详情--》webview
                intent.setClass(this, SurroundWebActivity.class);
                // Builds the same detail intent as a row click on the product list.
                intent.putExtra("tag", 100);
                intent.putExtra("id", message.getGoodsId());
                intent.putExtra("title", message.getTitle());
                intent.putExtra("content", message.getDiscription());
                intent.putExtra("imagePath", message.getAttPath());
                intent.putExtra("la", message.getLa() + "");
                intent.putExtra("lo", message.getLo() + "");
                startActivity(intent);
                break;
            
            default:
                break;
        }
        
    }
    
    // 动画
    private ViewGroup createAnimLayout(Context context) {
        // Each call adds a new full-screen transparent LinearLayout on top of the window's decor
        // view, so the icon can move freely over every other view.
        ViewGroup rootView = (ViewGroup)((Activity)context).getWindow().getDecorView(); // 构造动画窗口
        LinearLayout animLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // The overlay gets the fixed id Integer.MAX_VALUE.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout); // 添加到里面
        return animLayout;
    }
    
    /**
     * Gives the icon a 60×60 px size and uses the margins to place it at the given window position
     * inside the overlay.
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        // Sizes and margins are in raw pixels, not density-scaled units.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, 60);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }
    
    /**
     * The icon is added to the overlay first, then given its start position, then animated toward
     * endView.
     */
    private void setAnim(Context context, final View v, int[] start_location, final View endView) {
        ViewGroup anim_mask_layout = createAnimLayout(context);
        anim_mask_layout.addView(v);
        View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];
        endView.getLocationInWindow(end_location);
        // Horizontal travel ends at x = 40 px in the window whatever the end view's x is. For
        // example, a start of (500, 300) and an end view top of 1700 give endX = -460 and endY =
        // 1400.
        int endX = 0 - start_location[0] + 40;
        int endY = end_location[1] - start_location[1];
        // X moves at a constant speed while Y speeds up, so the icon falls along a curve rather
        // than a straight line.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        
        // false lets each animation keep its own interpolator. The 600 ms duration set on the set
        // applies to both moves.
        AnimationSet set = new AnimationSet(false);
        // The set does not keep its end position; the icon is hidden in onAnimationEnd instead.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(600);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE hides the icon at the end; the overlay holding it stays on the decor view.
                v.setVisibility(View.GONE);
                
            }
        });
        
    }
    
}
