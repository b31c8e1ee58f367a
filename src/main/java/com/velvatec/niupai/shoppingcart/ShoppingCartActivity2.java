/*
 * Shows the user's cart as an expandable list: one group per shop, and under it that shop's goods.
 * One POST loads the cart and merges it into mShopCountList, which is the same list the adapter
 * draws. Each shop and each item carries a selection flag (1 or 0), and those flags decide what
 * the running total in mTotalPrice includes. The adapter reports taps through onMarkCheck1, which
 * changes quantities or flags and then redraws. The confirm button starts a chain of order,
 * goods-link and cart-delete requests, counted in flagNum; when that count returns to zero,
 * finishOneOrderStep opens the order confirmation screen with the collected order ids.
 */
package com.velvatec.niupai.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.adapter.ShoppingCarNewAdapter;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's OnBackCall1 so that minus, plus, select, shop-select and detail taps
 * inside list rows come back here as onMarkCheck1, rather than through the list's own click
 * listeners.
 */
public class ShoppingCartActivity2 extends Activity implements View.OnClickListener, ShoppingCarNewAdapter.OnBackCall1 {

    private ExpandableListView mListView;
    private ShoppingCarNewAdapter mAdapter;
    private TextView mTotalPrice;
    private HttpUtils mHttpUtils;
    /**
     * This is the single list object shared with mAdapter. Each group entry keeps the shop JSON's
     * yhId in id, the shop id in content, the item count in num and the summed goods price in
     * price. After its order is created, the order id is kept in attPath. The group's children are
     * the entries returned by getList().
     */
    private ArrayList<JinHuoCountMessageShop> mShopCountList;// 店铺_商品_集合
    //总商品数
    private int totalCount;
    //总价钱
    private double totalPrice = 0;
    /**
     * The number of order-add and goods-link chains still waiting for an answer. It goes up before
     * each request is sent and comes down in finishOneOrderStep; navigation happens only when it
     * reaches zero.
     */
    private int flagNum = 0;// 待处理的订单请求及商品数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the two back controls, the confirm button and the delete checkbox to onClick,
        // builds the adapter over the still-empty shared list, and starts the cart download.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart_activity2);
        getActionBar().hide();
        findViewById(R.id.shopping_cart_head_back_image2).setOnClickListener(
                this);
        findViewById(R.id.shopping_cart_head_back_text2).setOnClickListener(
                this);
        findViewById(R.id.shopping_cart_ensure2).setOnClickListener(this);
        findViewById(R.id.shopping_cart_checkBox2).setOnClickListener(this);

        mTotalPrice = (TextView) findViewById(R.id.shopping_cart_totalprice);

        mShopCountList = new ArrayList<JinHuoCountMessageShop>();

        // The adapter is created now but only attached to the list in the download's success
        // callback. Until that callback runs, the list view has no adapter and shows nothing.
        mAdapter = new ShoppingCarNewAdapter(this, mShopCountList, this);

        mListView = (ExpandableListView) findViewById(R.id.shopping_cart_listview2);
        // 不显示默认的箭头
        mListView.setGroupIndicator(null);

        // 请求网络数据
        getDataFromNet();

        // group点击事件
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Opens shop details with tag 102. The value sent as "id" is the group's getId(),
            // which holds the yhId read from the shop JSON. Returning true consumes the click, so
            // tapping a header does not collapse the expanded group.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 跳转到商家详情
                Intent intent = new Intent(ShoppingCartActivity2.this, SurroundWebActivity.class);
                intent.putExtra("id", mShopCountList.get(groupPosition).getId());
                intent.putExtra("tag", 102);
                startActivity(intent);
                return true;
            }
        });

        // child点击事件
        /*
        事件中的parent为ExpandableListView对象， v就是ExpandableListView包含的item项布局对应的视图对象，
        groupPosition就是包含这个item项的组项对应的位置值，childPosition子项中被点击的item项对应的位置值，
        id是子项中被点击的项的id，通过这个函数的返回值，我们也可以控制groupPosition(即指定函数的某一项）
        的闭合行为，当返回的布尔值为true时，ExpandableListView会占用这个事件（即闭合行为），那么，
        我们的ExpandableListView就不会展开或闭合我们在ExpandableListView中指定的哪个groupPosition项。
         */
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 跳转到商品详情
                JinHuoCountMessageShop proMessage =
                        mShopCountList.get(groupPosition).getList().get(childPosition);
                // Opens item details with tag 100. Latitude and longitude are sent as strings
                // through "" concatenation, and imagePath is the first attachment path, or "" when
                // the item had no attachment.
                Intent intent = new Intent(ShoppingCartActivity2.this, SurroundWebActivity.class);
                intent.putExtra("la", proMessage.getLa() + "");
                intent.putExtra("lo", proMessage.getLo() + "");
                intent.putExtra("id", proMessage.getId());
                intent.putExtra("title", proMessage.getTitle());
                intent.putExtra("imagePath", proMessage.getAttPath());
                intent.putExtra("content", proMessage.getContent());
                intent.putExtra("tag", 100);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list view can still apply
                // its own child-click handling.
                return false;
            }
        });
    }

    /**
     * Creates the shared mHttpUtils here; onClick and addGuanLian send their requests through this
     * same instance, so they rely on onCreate having run this first. The only request parameter is
     * the user id read from the local database.
     */
    private void getDataFromNet() {
        mHttpUtils = new HttpUtils();

        RequestParams requestParams = new RequestParams();

        requestParams.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());

        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "http://app.shop.example/np/new/restf/np-purchase-get",
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure the only action is a log line; the adapter is never attached,
                        // so the cart stays empty on screen.
                        Log.i("aaa", arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Expects a JSON array whose first object has "result". When result is
                        // "1", purchaseStore.shopStoreList holds shops, each with
                        // shop{yhId,id,title}, totalGoodsNum and goodsStoreList entries shaped as
                        // {num,
                        // goods{id,jg,discut,title,isDiscut,discription,la,lo,attacheFiles,goodsDelivery}}.
                        Log.i("aaa", responseInfo.result);
                        // 数据解析
                        String json = responseInfo.result;

                        try {
                            JSONArray jsonArray = new JSONArray(json);

                            // An empty array throws JSONException here, which jumps to the catch
                            // block: the failure toast shows and the adapter is not attached.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String result = jsonObject.getString("result");

                            // When result is anything other than "1", parsing is skipped, but the
                            // code after this block still attaches the adapter and expands the
                            // groups as they already are.
                            if (result.equals("1")) {
                                JSONObject purchaseStore = jsonObject.getJSONObject("purchaseStore");

                                //总共购物车商品数量
                                purchaseStore.getInt("totalShopGoodsNum");

                                //总共金额
                                purchaseStore.getInt("totalPrice");

                                JSONArray shopStoreLists = purchaseStore.getJSONArray("shopStoreList");

                                // 店铺
                                for (int i = 0; i < shopStoreLists.length(); i++) {
                                    //此时就会出现具有相同shopID的数据
                                    double price = 0;
                                    JSONObject shopStore = shopStoreLists.getJSONObject(i);

                                    JSONObject shop = shopStore.getJSONObject("shop");

                                    String yhId = shop.getString("yhId");
                                    String shopId = shop.getString("id");
                                    String shopTitle = shop.getString("title");
                                    // 该店铺中的商品一共被选定的个数
                                    int totalGoodsNum = shopStore.getInt("totalGoodsNum");

                                    // Index of this shop's group in mShopCountList; -1 means no
                                    // group has matched yet.
                                    int tag = -1;

                                    JinHuoCountMessageShop shopMessage = new JinHuoCountMessageShop();
                                    shopMessage.setId(yhId);
                                    shopMessage.setContent(shopId);
                                    shopMessage.setNum(totalGoodsNum);
                                    shopMessage.setTitle(shopTitle);

                                    // 遍历该数组，判断是否重复
                                    for (int j = 0; j < mShopCountList.size(); j++) {
                                        if (mShopCountList.get(j).getId().equals(yhId)) {
                                            mShopCountList.get(j).setNum(totalGoodsNum);
                                            mShopCountList.get(j).setFlag(1);
                                            price = mShopCountList.get(j).getPrice();
                                            tag = j;
                                        }
                                    }

                                    // 没有重复时才加入
                                    if (tag == -1) {
                                        shopMessage.setFlag(1);
                                        mShopCountList.add(shopMessage);
                                        tag = mShopCountList.size() - 1;
                                    }


                                    // 具体购买的商品
                                    JSONArray goodsStoreList = shopStore.getJSONArray("goodsStoreList");

                                    for (int j = 0; j < goodsStoreList.length(); j++) {
                                        // Defaults to 0, so a missing "isDiscut" key or a JSON
                                        // null is treated as not discounted.
                                        int isDiscut = 0;//商品是否打折
                                        JSONObject product = goodsStoreList.getJSONObject(j);

                                        int num = product.getInt("num");

                                        JSONObject goods = product.getJSONObject("goods");

                                        String goodsId = goods.getString("id");

                                        double jg = goods.getDouble("jg");

                                        double discut = goods.getDouble("discut");

                                        String title = goods.getString("title");

                                        if (!goods.isNull("isDiscut")) {
                                            isDiscut = goods.getInt("isDiscut");
                                        }

                                        String content = goods.getString("discription");
                                        double la = goods.getDouble("la");
                                        double lo = goods.getDouble("lo");

                                        JSONArray attacheFiles = goods.optJSONArray("attacheFiles");
                                        // 固定一张图片
                                        JSONObject jsonObject1 = attacheFiles == null ? null : attacheFiles.optJSONObject(0);
                                        String attPath = jsonObject1 == null ? "" : jsonObject1.optString("attPath");

                                        //加其中就有价格的计算(判断是否打折)
                                        if (isDiscut == 1) {
                                            // Adds the line total to the screen total. Example:
                                            // with num 2, jg 10 and discut 0.8, a discounted item
                                            // adds 2×(10×0.8)=16, while the same item undiscounted
                                            // adds 2×10=20. The label is refreshed after each
                                            // goods line.
                                            totalPrice += CalculationTools.mul(num,CalculationTools.mul(jg, discut));
                                            mTotalPrice.setText(totalPrice + "");
                                        } else {
                                            totalPrice = CalculationTools.add(totalPrice,num * jg);
                                            mTotalPrice.setText(totalPrice + "");
                                        }

                                        // getJSONObject throws if goodsDelivery is missing, and
                                        // getInt throws for any missing flag, ending the whole
                                        // parse in the catch block. Items and groups added before
                                        // that point stay in mShopCountList.
                                        JSONObject goodsDelivery = goods.getJSONObject("goodsDelivery");

                                        int isqgDelivery = goodsDelivery.getInt("isqgDelivery");
                                        int isTcDelivery = goodsDelivery.getInt("isTcDelivery");
                                        int isSend = goodsDelivery.getInt("isSend");
                                        int isSelf = goodsDelivery.getInt("isSelf");

                                        // Recomputes the same line total that was just added to
                                        // totalPrice, this time for the shop's own sum.
                                        double proPrice = isDiscut == 1 ? CalculationTools.mul(num, CalculationTools.mul(jg, discut))
                                                : CalculationTools.mul(num, jg);

                                        //每个店内部的商品价钱（每次都要清空）
                                        price = price + proPrice;

                                        // 一条数据
                                        mShopCountList.get(tag).setPrice(price);
                                        // A null list means this group has no children yet, and
                                        // the else branch below creates one.
                                        ArrayList<JinHuoCountMessageShop> goodsList = mShopCountList
                                                .get(tag).getList();

                                        if (goodsList != null) {
                                            int num1 = 0;
                                            // Looks for the goods id among the existing children.
                                            // A match takes the newest num, sets flag 1 and stops.
                                            // num1 counts misses, so when it equals the size,
                                            // every child has been checked and a new child is
                                            // appended. After the append, the loop reaches that
                                            // new child, which matches goodsId and breaks. An
                                            // empty but non-null list skips the loop, so nothing
                                            // is appended in that case.
                                            for (int k = 0; k < goodsList.size(); k++) {
                                                if (goodsList.get(k).getId()
                                                        .equals(goodsId)) {
                                                    // 数量以最新的为主
                                                    mShopCountList.get(0)
                                                            .getId().equals(shopId);
                                                    goodsList.get(k).setNum(num);
                                                    goodsList.get(k).setFlag(1);
                                                    break;
                                                }
                                                num1++;
                                                if (num1 == goodsList.size()) {
                                                    JinHuoCountMessageShop proMessage = new JinHuoCountMessageShop();
                                                    proMessage.setFlag(1);
                                                    proMessage.setId(goodsId);
                                                    proMessage.setNum(num);
                                                    proMessage.setContent(content);
                                                    // The child's price is the unit price jg, not the
                                                    // line total. The discount and its flag are stored
                                                    // separately so onMarkCheck1 can apply them.
                                                    proMessage.setPrice(jg);
                                                    proMessage.setDiscount(discut);
                                                    proMessage.setTitle(title);
                                                    proMessage.setAttPath(attPath);
                                                    proMessage.setLa(la);
                                                    proMessage.setLo(lo);
                                                    proMessage.setIsDiscut(isDiscut);
                                                    proMessage.setIsZiTi(isSelf);
                                                    proMessage.setIsPeiSong(isSend);
                                                    proMessage.setIsTongCheng(isTcDelivery);
                                                    proMessage.setIsQuanGuo(isqgDelivery);


                                                    goodsList.add(proMessage);

                                                    mShopCountList.get(tag)
                                                            .setList(goodsList);
                                                }
                                            }
                                            //如果这个group（店名）第一次存入
                                        } else {
                                            // This is the first item for the group, so it gets a
                                            // fresh one-element child list. The item starts
                                            // selected, like its shop.
                                            ArrayList<JinHuoCountMessageShop> goodsList1 =
                                                    new ArrayList<>();
                                            JinHuoCountMessageShop proMessage = new JinHuoCountMessageShop();
                                            proMessage.setFlag(1);
                                            proMessage.setId(goodsId);
                                            proMessage.setNum(num);
                                            proMessage.setContent(content);
                                            proMessage.setPrice(jg);
                                            proMessage.setDiscount(discut);
                                            proMessage.setTitle(title);
                                            proMessage.setAttPath(attPath);
                                            proMessage.setLa(la);
                                            proMessage.setLo(lo);
                                            proMessage.setIsDiscut(isDiscut);
                                            proMessage.setIsZiTi(isSelf);
                                            proMessage.setIsPeiSong(isSend);
                                            proMessage.setIsTongCheng(isTcDelivery);
                                            proMessage.setIsQuanGuo(isqgDelivery);

                                            goodsList1.add(proMessage);
                                            mShopCountList.get(tag).setList(goodsList1);
                                        }

                                    }
                                }


                            }

                            // Attaching the adapter and expanding every group happens after any
                            // successful HTTP reply that parses, whatever its result value.
                            mAdapter.setDatas(mShopCountList);
                            mListView.setAdapter(mAdapter);
                            for (int i = 0; i < mShopCountList.size(); i++) {
                                mListView.expandGroup(i);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing key or malformed JSON ends up here: the stack trace is
                            // printed and a short toast shows. This path does not attach the
                            // adapter.
                            Toast.makeText(ShoppingCartActivity2.this, "购物车数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the screen's menu resource into the options menu; returning true lets the menu
        // be shown.
        getMenuInflater().inflate(R.menu.shopping_cart_activity2, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both back controls close the screen. The checkbox removes the selected items from the
        // cart, and the confirm button turns the selected shops into orders.
        switch (v.getId()) {
            case R.id.shopping_cart_head_back_image2:
            case R.id.shopping_cart_head_back_text2:
                finish();
                break;
            // Sends one delete request for each selected item in every shop, with the user id and
            // goods id. The first request to succeed finishes the activity, and replies that
            // arrive later still run their callbacks. Failures are only logged.
            case R.id.shopping_cart_checkBox2:
                // 删除选中的商品
                for (int i = 0; i < mShopCountList.size(); i++) {
                    JinHuoCountMessageShop shop = mShopCountList.get(i);
                    ArrayList<JinHuoCountMessageShop> list = shop.getList();

                    // getList() is dereferenced without a null check, so every group must have a
                    // child list by this point.
                    for (int j = 0; j < list.size(); j++) {
                        final JinHuoCountMessageShop prod = list.get(j);

                        if (prod.getFlag() == 1) {
                            RequestParams requestParams = new RequestParams();
                            requestParams.addBodyParameter("yhId",
                                    AllDBUtiltools.getYhIdByDb());

                            requestParams.addBodyParameter("goodsId",
                                    prod.getId());

                            mHttpUtils
                                    .send(HttpRequest.HttpMethod.POST,
                                            "http://app.shop.example/np/new/restf/np-purchase-delete",
                                            requestParams,
                                            new RequestCallBack<String>() {

                                                @Override
                                                public void onFailure(
                                                        HttpException arg0,
                                                        String arg1) {
                                                    Log.i("aaa", "删除失败" + arg1);
                                                }

                                                @Override
                                                public void onSuccess(
                                                        ResponseInfo<String> responseInfo) {
                                                    Log.i("aaa", responseInfo.result);
                                                    Log.i("aaa", "删除购物车成功：" + responseInfo.result);
                                                    finish();
                                                }
                                            });

                        }
                    }
                }

                break;
            // For each selected shop, this posts the shop id, and the count and summed price
            // stored for that shop during loading. onMarkCheck1 changes item quantities and
            // totalPrice but not these shop fields. flagNum is raised once per request before any
            // reply is handled.
            case R.id.shopping_cart_ensure2:

                //如果有多个店铺或者商品被选择，就直接添加订单，删除购物车商品
                // 对选中的店铺数据进行确认，要满足店铺的条件，确认为全选店铺内容

                for (int i = 0; i < mShopCountList.size(); i++) {
                    final JinHuoCountMessageShop shop = mShopCountList.get(i);

                    if (shop.getFlag() == 1) {
                        flagNum++;// 等待添加订单的回复
                        RequestParams requestParams = new RequestParams();
                        requestParams.addBodyParameter("shopId", shop.getContent());
                        requestParams.addBodyParameter("totalNum", shop
                                .getNum() + "");
                        requestParams.addBodyParameter("totalPrice", shop
                                .getPrice() + "");
                        requestParams.addBodyParameter("yhId",
                                AllDBUtiltools.getYhIdByDb());

                        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                                "http://app.shop.example/np/restf/person/np-orders-add",
                                requestParams,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(
                                            HttpException arg0, String arg1) {
                                        Log.i("aaa", arg1);
                                        // A failed order-add still counts as one finished step, so
                                        // the remaining chains can bring flagNum to zero.
                                        finishOneOrderStep();
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        Log.i("aaa", "添加订单：" + responseInfo.result);
                                        try {
                                            JSONArray jsonArray = new JSONArray(responseInfo.result);
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                            String result = jsonObject.getString("result");
                                            // When result is not "1", no order id is stored and no
                                            // links are made; the single finishOneOrderStep below
                                            // accounts for this shop.
                                            if (result.equals("1")) {
                                                // 添加成功
                                                JSONObject personOrder = jsonObject.getJSONObject("personOrder");
                                                String orderId = personOrder.getString("id");
                                                // 把orderId隐藏存储起来
                                                shop.setAttPath(orderId);
                                                // 添加订单的商品关联
                                                ArrayList<JinHuoCountMessageShop> list = shop.getList();
                                                for (int j = 0; j < list.size(); j++) {
                                                    JinHuoCountMessageShop product = list.get(j);
                                                    if (product.getFlag() == 1) {
                                                        // Raising the counter before starting each link, and
                                                        // before this order's own finishOneOrderStep call,
                                                        // keeps it above zero while links are pending.
                                                        // Example: one shop with two selected items goes 1 →
                                                        // 3, then drops to 2 here, and reaches 0 only after
                                                        // both link chains finish.
                                                        flagNum++;
                                                        // 关联订单
                                                        addGuanLian(shop, product);
                                                    }
                                                }

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Called on success and also after a parse error, so every
                                        // order-add reply lowers flagNum by exactly one.
                                        finishOneOrderStep();
                                    }
                                });
                    }
                }

                break;
        }

    }

    /**
     * 关联订单
     *
     * @param shop    店铺
     * @param product 具体商品
     */
    private void addGuanLian(final JinHuoCountMessageShop shop,
                             final JinHuoCountMessageShop product) {

        // Links one item to an order using goodsId, shopId, num, the unit price and the shop's
        // stored order id. The caller must already have set that id in attPath. Each path through
        // the callbacks below ends in exactly one finishOneOrderStep: link failure, a result other
        // than "1", a parse error, or either outcome of the follow-up cart delete.
        RequestParams requestParams = new RequestParams();

        requestParams.addBodyParameter("goodsId", product.getId());
        requestParams.addBodyParameter("shopId", shop.getContent());
        requestParams.addBodyParameter("num", product.getNum() + "");
        // This is the stored unit price jg, without any discount applied.
        requestParams.addBodyParameter("price", product.getPrice() + "");
        //当前订单的orderId
        requestParams.addBodyParameter("orderId", shop.getAttPath());

        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "http://app.shop.example/np/restf/person/np-orders-goods-add",
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.i("aaa", "关联订单失败：" + arg1);
                        finishOneOrderStep();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("aaa", "关联订单成功：" + responseInfo.result);
                        try {
                            JSONArray jsonArray = new JSONArray(responseInfo.result);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String result = jsonObject.getString("result");
                            // The item is deleted from the cart only after its order link is
                            // confirmed. Either outcome of that delete closes this item's step.
                            if (result.equals("1")) {
                                // 关联订单成功后，自动删除购物车的物品
                                RequestParams requestParams = new RequestParams();

                                requestParams.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());

                                requestParams.addBodyParameter("goodsId",
                                        product.getId());
                                mHttpUtils.send(HttpRequest.HttpMethod.POST,
                                        "http://app.shop.example/np/new/restf/np-purchase-delete",
                                        requestParams,
                                        new RequestCallBack<String>() {

                                            @Override
                                            public void onFailure(
                                                    HttpException arg0,
                                                    String arg1) {
                                                Log.i("aaa", "删除购物车失败：" + arg1);
                                                finishOneOrderStep();
                                            }

                                            @Override
                                            public void onSuccess(
                                                    ResponseInfo<String> responseInfo) {
                                                Log.i("aaa", "删除购物车成功：" + responseInfo.result);

                                                finishOneOrderStep();
                                            }
                                        });
                            } else {
                                finishOneOrderStep();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finishOneOrderStep();
                        }
                    }
                });
    }

    /**
     * 一个待处理的请求结束，全部结束后跳转到订单确认界面
     */
    private void finishOneOrderStep() {
        // Each link chain and each order-add reply calls this exactly once. When the count reaches
        // zero, every group's non-null attPath is gathered, and that list is passed under "datas"
        // to the confirmation screen.
        flagNum--;
        if (flagNum == 0) {
            Log.i("aaa", "结束了了结束了了=" + flagNum);
            // 跳转到订单确认界面(带orders的id过去)
            ArrayList<String> havedIds = new ArrayList<>();
            for (JinHuoCountMessageShop shop : mShopCountList) {
                if (shop.getAttPath() != null) {
                    havedIds.add(shop.getAttPath());
                }
            }
            Intent intent = new Intent(
                    ShoppingCartActivity2.this,
                    ShoppingOrderEnsureActivity.class);
            intent.putExtra("datas", havedIds);
            startActivity(intent);
            // Finishing here removes the cart from the back stack, so returning from confirmation
            // does not land on this cart.
            finish();
        }
    }

    /**
     * 加减在一个界面中，不用再次初始化数据了()
     */
    @Override
    public void onMarkCheck1(View view) {
        // Each tapped row view carries a LocationTag. getTags is the action (1 minus, 2 plus, 3
        // select item, 4 select shop, 5 details), and position and positionTwo are the group and
        // child indexes. The child is looked up before the switch for every action, so positionTwo
        // must be a valid child index even for the shop action.
        LocationTag tags = (LocationTag) view.getTag();
        int tag = tags.getTags();
        int position = tags.getPosition();
        int positionTwo = tags.getPositionTwo();

        JinHuoCountMessageShop message = mShopCountList.get(position);
        JinHuoCountMessageShop proMessage = message.getList().get(positionTwo);

        int num = proMessage.getNum();

        // Only the details action uses this intent.
        Intent intent = new Intent();

        switch (tag) {
            // 减1
            case 1:
                // Quantity cannot go below 1: at num 1 the decrement is undone and nothing else
                // happens. Otherwise the item's num drops by one. If the item is selected, one
                // unit comes off the total: price×discount when discounted, otherwise price.
                // Example: with price 10, discount 0.8 and num 3→2, the total drops by 8.
                num = num - 1;
                if (num < 1) {
                    num = num + 1;
                } else {
                    totalCount--;
                    //刷新适配器--提高效率(在这里赋值就不需要设置在增加了)
                    proMessage.setNum(num);
                    if (proMessage.getFlag() == 1 && proMessage.getIsDiscut() == 1) {
                        totalPrice = CalculationTools.sub(totalPrice,
                                CalculationTools.mul(proMessage.getPrice(), proMessage.getDiscount()));
                        mTotalPrice.setText(totalPrice + "");
                    } else if (proMessage.getFlag() == 1) {
                        totalPrice = CalculationTools.sub(totalPrice, proMessage.getPrice());
                        mTotalPrice.setText(totalPrice + "");
                    }
                    // Re-setting the adapter redraws every row with the new quantity. All groups
                    // are then expanded again so the list keeps its expanded layout.
                    mListView.setAdapter(mAdapter);
                    for (int i = 0; i < mShopCountList.size(); i++) {
                        mListView.expandGroup(i);
                    }
                }
                break;
            // 加1
            case 2:
                // There is no upper limit. The total goes up by one unit price (discounted if the
                // item is discounted) only when the item is selected, and the item's num changes
                // either way.
                num = num + 1;
                totalCount++;

                //刷新适配器--提高效率
                proMessage.setNum(num);
                if (proMessage.getFlag() == 1 && proMessage.getIsDiscut() == 1) {
                    totalPrice = CalculationTools.add(totalPrice,
                            CalculationTools.mul(proMessage.getPrice(), proMessage.getDiscount()));
                    mTotalPrice.setText(totalPrice + "");
                } else if (proMessage.getFlag() == 1) {
                    totalPrice = CalculationTools.add(totalPrice, proMessage.getPrice());
                    mTotalPrice.setText(totalPrice + "");
                }
                mListView.setAdapter(mAdapter);
                for (int i = 0; i < mShopCountList.size(); i++) {
                    mListView.expandGroup(i);
                }
                break;
            // 选择
            //一定要初始化数据，不然计算钱的时候会出现加两次的情况
            case 3:
                // 单条蔬菜
                if (proMessage.getFlag() == 0) {
                    // Flips the tapped item between selected (1) and unselected (0).
                    proMessage.setFlag(1);
                } else {
                    proMessage.setFlag(0);
                }

                // 1.判断每个店铺里面的个数是否满足数据添加的要求
                for (int i = 0; i < mShopCountList.size(); i++) {
                    // falg starts at -1 and counts the selected children, so it equals size-1
                    // exactly when every child is selected, and the shop flag is then set to 1.
                    // Example: three children with three selected give -1+3=2=3-1; with two
                    // selected, 1≠2, so the flag is 0. An empty child list gives -1=-1, which
                    // marks the shop selected.
                    int falg = -1;
                    JinHuoCountMessageShop shop = mShopCountList.get(i);

                    ArrayList<JinHuoCountMessageShop> list = shop.getList();

                    for (int j = 0; j < list.size(); j++) {
                        JinHuoCountMessageShop proMessage1 = list.get(j);
                        if (proMessage1.getFlag() == 1) {
                            falg++;
                        }
                    }

                    if (falg == (list.size() - 1)) {
                        shop.setFlag(1);
                    } else {
                        shop.setFlag(0);
                    }
                }

                mListView.setAdapter(mAdapter);
                for (int i = 0; i < mShopCountList.size(); i++) {
                    mListView.expandGroup(i);
                }

                //提前清空为下次在TextView上显示做准备
                totalPrice = 0;

                // 店铺
                for (int i = 0; i < mShopCountList.size(); i++) {
                    JinHuoCountMessageShop shop = mShopCountList.get(i);
                    ArrayList<JinHuoCountMessageShop> list = shop.getList();
                    // 商品
                    for (int j = 0; j < list.size(); j++) {
                        JinHuoCountMessageShop proMessage1 = list.get(j);
                        if (proMessage1.getFlag() == 1) {
                            //判断是否打折
                            if (proMessage1.getIsDiscut() == 1) {
                                //判断是否有折扣的值
                                if (proMessage1.getDiscount() != 0) {
                                    // For discounted items with a non-zero discount, this adds
                                    // num×(discount×price). Example: num 2, discount 0.8 and price
                                    // 10 add 16.
                                    totalPrice = CalculationTools.add(totalPrice,
                                            proMessage1.getNum() * CalculationTools.mul(proMessage1.getDiscount(), proMessage1.getPrice()));
                                    mTotalPrice.setText(String.valueOf(totalPrice));
                                } else {
                                    // A discounted item whose discount is 0 is charged at full
                                    // price. Example: num 2 and price 10 add 20.
                                    totalPrice = CalculationTools.add(totalPrice,
                                            CalculationTools.mul(proMessage1.getNum(), proMessage1.getPrice()));
                                    mTotalPrice.setText(String.valueOf(totalPrice));
                                }
                            } else {//没有打折
                                totalPrice = CalculationTools.add(totalPrice,
                                        CalculationTools.mul(proMessage1.getNum(), proMessage1.getPrice()));
                                mTotalPrice.setText(String.valueOf(totalPrice));
                            }
                        }
                    }
                }
                mTotalPrice.setText(String.valueOf(totalPrice));
                break;
            // 店铺选择
            case 4:
                // Selecting a shop sets its flag and every child's flag to the same new value.
                // Unlike the item action, the shop flag is set directly here, not derived from its
                // children.
                if (message.getFlag() == 0) {
                    message.setFlag(1);
                    ArrayList<JinHuoCountMessageShop> list = message.getList();
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setFlag(1);
                    }
                } else {
                    message.setFlag(0);
                    ArrayList<JinHuoCountMessageShop> list = message.getList();
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setFlag(0);
                    }
                }
                mListView.setAdapter(mAdapter);
                for (int i = 0; i < mShopCountList.size(); i++) {
                    mListView.expandGroup(i);
                }
                // The same rebuild as for item selection follows: every selected child in every
                // shop is summed again from zero.
                totalPrice = 0;
                // 店铺
                for (int i = 0; i < mShopCountList.size(); i++) {
                    JinHuoCountMessageShop shop1 = mShopCountList.get(i);
                    ArrayList<JinHuoCountMessageShop> list = shop1.getList();
                    // 商品
                    for (int j = 0; j < list.size(); j++) {
                        JinHuoCountMessageShop proMessage1 = list.get(j);
                        if (proMessage1.getFlag() == 1) {
                            //判断是否打折
                            if (proMessage1.getIsDiscut() == 1) {
                                //判断是否有折扣的值
                                if (proMessage1.getDiscount() != 0) {
                                    // For a discounted item with a non-zero discount, this adds
                                    // num×(discount×price); a zero discount falls back to
                                    // num×price in the next branch.
                                    totalPrice = CalculationTools.add(totalPrice,
                                            proMessage1.getNum() * CalculationTools.mul(proMessage1.getDiscount(), proMessage1.getPrice()));
                                    mTotalPrice.setText(String.valueOf(totalPrice));
                                } else {
                                    totalPrice = CalculationTools.add(totalPrice,
                                            CalculationTools.mul(proMessage1.getNum(), proMessage1.getPrice()));
                                    mTotalPrice.setText(String.valueOf(totalPrice));
                                }
                            } else {//没有打折
                                totalPrice = CalculationTools.add(totalPrice,
                                        CalculationTools.mul(proMessage1.getNum(), proMessage1.getPrice()));
                                mTotalPrice.setText(String.valueOf(totalPrice));
                            }
                        }
                    }
                }
                mTotalPrice.setText(String.valueOf(totalPrice));
                break;
            // 商品详情
            case 5:
                // 直接跳转到详情
                JinHuoCountMessageShop proMessage1 = mShopCountList.get(position)
                        .getList().get(positionTwo);

                intent.setClass(this, SurroundWebActivity.class);
                intent.putExtra("la", proMessage1.getLa() + "");
                intent.putExtra("lo", proMessage1.getLo() + "");
                intent.putExtra("id", proMessage1.getId());
                intent.putExtra("title", proMessage1
                        .getTitle());
                intent.putExtra("imagePath", proMessage1.getAttPath());
                intent.putExtra("content", proMessage1.getContent());
                intent.putExtra("tag", 100);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
