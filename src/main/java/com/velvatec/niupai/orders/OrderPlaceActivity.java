/*
 * Lets a logged-in user fill in and submit an order for one product, whose id arrives in the cpId
 * extra. onCreate loads the default delivery address, the product details and the per-person
 * purchase limit over HTTP. The user then picks an address, a delivery mode and a payment mode in
 * child activities, and their results come back through onActivityResult. The fields jg, num and
 * yf feed a running total that quantity, address and delivery changes keep adjusting. The confirm
 * button checks the limit and the required choices, posts the order, and opens PayActivity or
 * MyOrderLisrActivity depending on the payment id.
 */
package com.velvatec.niupai.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.alipay.PayActivity;
import com.velvatec.niupai.bean.PersonOrderSHFS;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.CalculationTools;
import com.velvatec.niupai.tools.HTTPUtiltools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单填写页面
 */
public class OrderPlaceActivity extends Activity implements View.OnClickListener {


	private ImageView mGoodsImage;// 商品图片
	private TextView mGoodsTitle, mGoodsPrice;// 标题、价格

	private TextView mShouHuoFangShi, mZhifuFangshi;// 收货方式、支付方式

	private TextView mTsyq, mYunFei, mTotalPrice;// 特殊要求、运费、总金额
	private TextView mCount;// 数量
	/**
	 * num starts from the count text in the layout and is kept at 1 or more. perNum is the
	 * per-person limit from the limit request, and a negative value turns the limit check off.
	 */
	private int num, perNum;// 数量,每人限购量

	private String title;// 标题
	
	private TextView mPlaceName,mPlaceAdress;//收货人、收货地址

	private double jg;// 价格
	/**
	 * Kept equal to jg times num plus yf; for example, jg 12.5, num 2 and yf 8 give 33.0. Address
	 * and delivery changes subtract the old yf before any new fee is added.
	 */
	private double total;// 总价格
	private double yf;// 运费
	/**
	 * Request codes that onActivityResult switches on to tell which picker returned.
	 */
	private static final int SHOUHUODIZHI = 10, SHOUHUOFANGSHI = 11,
			ZHIFUFANGSHI = 12;// 启动Activity请求码

	
	private Button orderEnsureButton;


	/**
	 * Id returned by the payment picker. The value "1" sends order state 0 and leads to
	 * PayActivity, and an empty string or null counts as no payment chosen.
	 */
	private String zhifuid;// 支付方式

	private ProgressDialog pd;//提示框
	private String id;//商品id
	/**
	 * Delivery mode from the delivery picker: 0 none, 1 self pickup, 2 local delivery, 3 express.
	 * Choosing a payment mode and confirming both require a nonzero value.
	 */
	private int shouhuoTag = 0;// 收货方式标记
	private String shrName, shrPhone, shrXxdz;//收件人姓名、电话、详细地址
	private String districtName,districtId;// 市区
	private BitmapUtils mBitmapUtils;//图片加载工具
	private HttpUtils mHttpUtils;//网络请求框架
	private String msg;
	/**
	 * Set by the limit response; -1 shows the sold-out label and stops the goods response from
	 * re-enabling the button.
	 */
	private int ordered;
	/**
	 * Filled from goodsDelivery in the goods response and handed to the delivery picker; it keeps
	 * its defaults if that field is null or the response has not arrived.
	 */
	private PersonOrderSHFS shfs = new PersonOrderSHFS();// 该商品允许的收货方式
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_place);
		getActionBar().hide();
		findViewById(R.id.order_place_head_back_image).setOnClickListener(this);// 回退
		findViewById(R.id.order_place_head_back_text).setOnClickListener(this);//回退
		findViewById(R.id.order_place_remode_text1).setOnClickListener(this);//收货方式
		findViewById(R.id.order_place_paymode_text1).setOnClickListener(this);//支付方式
		findViewById(R.id.order_place_layout).setOnClickListener(this);//收件人信息
		
		mPlaceName = (TextView) findViewById(R.id.order_place_name);//收件人
		mPlaceAdress = (TextView) findViewById(R.id.order_place_address);//收件地址
		mPlaceAdress.setOnClickListener(this);
		mPlaceName.setOnClickListener(this);
		mShouHuoFangShi = (TextView) findViewById(R.id.order_place_remode_text2);
		mShouHuoFangShi.setOnClickListener(this);
		mZhifuFangshi = (TextView) findViewById(R.id.order_place_paymode_text2);
		mZhifuFangshi.setOnClickListener(this);

		mGoodsTitle = (TextView) findViewById(R.id.order_place_product_title);
		mGoodsPrice = (TextView) findViewById(R.id.order_place_product_price);
		mGoodsImage = (ImageView) findViewById(R.id.order_place_product_image);
		findViewById(R.id.order_place_product_sub).setOnClickListener(this);// 数量减
		findViewById(R.id.order_place_product_add).setOnClickListener(this);// 数量加
		mCount = (TextView) findViewById(R.id.order_place_product_numb);
		// Integer.valueOf throws if the layout's count text is not a plain integer.
		num = Integer.valueOf(mCount.getText().toString());
		mYunFei = (TextView) findViewById(R.id.order_place_product_yunfei_price);

		mTsyq = (TextView) findViewById(R.id.order_place_content);
		mTotalPrice = (TextView) findViewById(R.id.order_place_all_money);

		findViewById(R.id.order_place_ensure_button).setOnClickListener(this);
		orderEnsureButton = (Button) findViewById(R.id.order_place_ensure_button);
		
		String yhId = AllDBUtiltools.getYhIdByDb();// 查询数据库是否含有id
		// finish() does not return from onCreate, so the setup below still runs after the login
		// screen is started.
		if (yhId == null) {
			Intent intent = new Intent(OrderPlaceActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();// 如果用户没有登录，跳转登录界面
		}
		
		mHttpUtils = new HttpUtils();
		mBitmapUtils = new BitmapUtils(this);
		
		id = getIntent().getStringExtra("cpId");
		pd = new ProgressDialog(OrderPlaceActivity.this);
		pd.setMessage("loading...");
		boolean isNetOk = HTTPUtiltools.isNetworkConnected(this);
		// Without a network no request is sent, so the address, product and limit fields stay at
		// their defaults.
		if (isNetOk) {
			// One RequestParams is shared: getSHRMessage adds yhId and getGoodsId adds goodsId, so
			// the limit request below carries both.
			RequestParams params = new RequestParams();
			getSHRMessage(params);
			getGoodsId(params);
			//订单限制查询
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-orders-limit", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i("aaa", "订单限制："+arg0.result);
					String json = arg0.result;
					try {
						// Like the other responses here, the body is a JSON array whose first
						// element holds result; any value other than "1" leaves the fields
						// untouched.
						JSONObject jsonObject = new JSONArray(json).getJSONObject(0);
						if(jsonObject.getString("result").equals("1")){
							perNum = jsonObject.getInt("perNum");
							ordered = jsonObject.getInt("ordered");
							msg = jsonObject.getString("msg");
							// Only ordered == -1 changes the button to the sold-out state; any
							// other count re-enables it with the confirm label.
							if(ordered == -1){
								orderEnsureButton.setClickable(false);
								orderEnsureButton.setText("已售罄");
							}else{
								orderEnsureButton.setText("确定");
								orderEnsureButton.setClickable(true);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		} else {
			Toast.makeText(OrderPlaceActivity.this, "没有网络连接。。。", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取商品信息
	 * @param params 请求参数
	 */
	private void getGoodsId(RequestParams params){
		// Adds goodsId to the caller's params, which the caller also reuses for the limit request.
		params.addBodyParameter("goodsId", id);
		// 商品信息获取
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-goods-getById", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The same dialog is shown by each request's onStart and dismissed by
						// whichever callback finishes.
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String json = arg0.result;
						try {
							JSONObject jsonObject = new JSONArray(json)
									.getJSONObject(0);
							if (jsonObject.getString("result").equals("1")) {
								JSONObject goods = jsonObject
										.getJSONObject("goods");
								title = goods.getString("title");
								// State -2 disables the button. State 2 enables it only while
								// ordered is not -1, and because the limit and goods responses
								// arrive in either order, ordered may still be 0 here. Other
								// states leave the button as it is.
								int state = goods.getInt("state");
								if(state == -2){
									orderEnsureButton.setClickable(false);
									orderEnsureButton.setText("已下架");
								}else if(state == 2 && ordered != -1){
									orderEnsureButton.setClickable(true);
									orderEnsureButton.setText("确定");
								}
								jg = goods.getDouble("jg");//价格
								String dw = goods.getString("dw");
								JSONArray attacheFiles = goods.getJSONArray("attacheFiles");
								// Only the first attachment is shown; its relative path is
								// appended to the server host.
								JSONObject attacheFilesinfo = attacheFiles.getJSONObject(0);
								String attPath = attacheFilesinfo.getString("attPath");// 图片路径
								// A null goodsDelivery leaves shfs with its defaults.
								if (!goods.isNull("goodsDelivery")) {
									JSONObject delivery = goods.getJSONObject("goodsDelivery");
									shfs.setIsSelf(delivery.getInt("isSelf"));
									shfs.setIsSelfAddress(delivery.getString("addressSelf"));
									shfs.setIsSend(delivery.getInt("isSend"));
									shfs.setIsQgDelivery(delivery.getInt("isqgDelivery"));
									shfs.setIsTcDelivery(delivery.getInt("isTcDelivery"));
								}
								mGoodsTitle.setText(title);//内容标题
								mGoodsPrice.setText("￥" + jg + "/" + dw);//价格、单位
								// The label and the total field both use jg times num and leave yf
								// out, because no delivery fee exists yet at load time.
								mTotalPrice.setText("￥"
										+ CalculationTools.mul(jg, num));//合计金额
								total = jg * num;//合计金额
	
								mBitmapUtils.display(mGoodsImage,//图片
										"http://app.shop.example"
												+ attPath);
							}
							pd.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
/**
 * 获取默认收货地址
 * @param params 请求参数
 */
	private void getSHRMessage(RequestParams params) {
		// Adds the stored user id to the shared params so the server can look up this user's
		// default address.
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-address-default", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						Log.i("aaa", "收货地址"+arg0.result);
						String json = arg0.result;
						try {
							JSONObject jsonObject = new JSONArray(json)
									.getJSONObject(0);
							if (jsonObject.getString("result").equals("1")) {
								JSONObject locationMessage = jsonObject.getJSONObject("address");
								// These values are discarded, but each getter throws JSONException
								// if its key is missing, which ends parsing before the address
								// fields are set.
								locationMessage.getInt("isEnable");
								locationMessage.getString("other");
								locationMessage.getString("id");
								// 手机号
								shrPhone = locationMessage.getString("shrPhone");
								locationMessage.getString("time");
								// 地区名字
								districtName = locationMessage.getString("districtName");
								
								districtId = locationMessage
										.getString("districtId");
								// 收件人
								shrName = locationMessage.getString("shrName");
								// 地址
								shrXxdz = locationMessage.getString("shrXxdz");
								locationMessage.getString("shrYb");
								locationMessage.getString("yhId");
								
								mPlaceName.setText("收货人："+shrName+"  电话："+shrPhone);
								// District and detail address are joined with no separator; the
								// same joined string is sent as address on confirm.
								mPlaceAdress.setText("收货地址："+districtName+shrXxdz);
							}
							pd.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_place, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every branch; only the picker branches set a target on it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.order_place_head_back_text:
		case R.id.order_place_head_back_image:
			finish();// 头部退回
			break;
		case R.id.order_place_layout:
		case R.id.order_place_name:
		case R.id.order_place_address:
			intent.setClass(OrderPlaceActivity.this,
					OrderShouHuoDiZhiActivity.class);
			startActivityForResult(intent, SHOUHUODIZHI);// 带返回值跳转到收货地址选择界面
			break;
		case R.id.order_place_remode_text1:
		case R.id.order_place_remode_text2:
			// 发货方式
			intent.setClass(OrderPlaceActivity.this,
					OrderShouHuoFangShiActivity.class);
			intent.putExtra("id", id);
			// Passes the delivery modes the product allows so the picker can offer only those.
			intent.putExtra("shfs", shfs);
			startActivityForResult(intent, SHOUHUOFANGSHI);// 带返回值跳转到收货方式选择界面
			break;
		case R.id.order_place_paymode_text1:
		case R.id.order_place_paymode_text2:
			// 付款方式
			 if(shouhuoTag == 0){
				 Toast.makeText(OrderPlaceActivity.this, "没有收货方式，不能选择支付方式", Toast.LENGTH_SHORT).show();
			 }else{
				 intent.setClass(OrderPlaceActivity.this,
						 OrderZhiFuFangShiActivity.class);
						intent.putExtra("tag", shouhuoTag);
						startActivityForResult(intent, ZHIFUFANGSHI);// 带返回值跳转到支付方式选择界面
			 }
			break;
			// 商品数量减
		case R.id.order_place_product_sub:
			// From num 1 the decrement gives 0, which fails the check and is restored to 1 with no
			// display or total change.
			num--;
			if (num < 1) {
				num++;
				break;
			} else {
				mCount.setText(String.valueOf(num));
				// Recomputes from scratch instead of adjusting, e.g. jg 12.5, num 3, yf 8 gives
				// 45.5.
				total = CalculationTools.add(CalculationTools.mul(jg, num), yf);// 总金额
				mTotalPrice.setText("￥" + total);
			}
			break;
			// 商品数量添加
		case R.id.order_place_product_add:
			num++;
			mCount.setText(String.valueOf(num));
			total = CalculationTools.add(CalculationTools.mul(jg, num), yf);// 总金额
			mTotalPrice.setText("￥" + total);
			break;
			// 确认下单
		case R.id.order_place_ensure_button:
			// For example, perNum 3 and num 4 block the order. perNum stays 0 until the limit
			// response arrives, so until then every quantity of 1 or more hits this toast.
			if(perNum>=0&&num>perNum){
				Toast.makeText(OrderPlaceActivity.this, "对不起 该产品是促销产品，每人只限购买特定数量，给您带来的不便敬请谅解。", Toast.LENGTH_SHORT).show();
			}else{
				// id is null when the cpId extra was absent.
				if(id==null){
					Toast.makeText(this, "网络状态，请等待！", Toast.LENGTH_SHORT).show();
				}else{
					if(TextUtils.isEmpty(shrName)){
						Toast.makeText(OrderPlaceActivity.this, "收货人为空！", Toast.LENGTH_SHORT).show();
					}else{
					if(shouhuoTag == 0){
						Toast.makeText(OrderPlaceActivity.this, "收货方式为空！", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(zhifuid)){
						Toast.makeText(OrderPlaceActivity.this, "支付方式为空！", Toast.LENGTH_SHORT).show();
					}else{
					RequestParams params = new RequestParams();
					params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
					params.addBodyParameter("goodsId", id);// 商品id
					params.addBodyParameter("price", jg+"");//商品价格
					params.addBodyParameter("address", districtName + shrXxdz);// 填写地区+详细地址
					// Exactly one delivery flag is added; the other two are left out of the
					// request.
					if(shouhuoTag == 1){//	1上门自取，2本地配送，3快递
						params.addBodyParameter("isSelf", "1");
						params.addBodyParameter("addressSelf", "");//上门自提传空字符串
					}else if(shouhuoTag == 2){
						params.addBodyParameter("isSend", "1");
					}else if(shouhuoTag == 3){
						params.addBodyParameter("isDelivery", "1");
					}
					
					// Payment id "1" sends state 0 and any other id sends state 1.
					if(zhifuid.equals("1")){
						params.addBodyParameter("state", "0");
					}else{
						params.addBodyParameter("state", "1");
					}
					params.addBodyParameter("tryq", mTsyq.getText().toString());//特殊要求
					params.addBodyParameter("num", num + "");// 数量
					// The total sent is the one computed on this page, including yf.
					params.addBodyParameter("totalPrice", ""+total);// 总金额
					params.addBodyParameter("payTypeId", zhifuid);// 支付方式
					params.addBodyParameter("yf", yf+"");// 运费
					params.addBodyParameter("shrName", shrName);// 收货人姓名
					params.addBodyParameter("shrPhone", shrPhone);// 收货人电话
					// 确认下单网络请求
					mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-orders-add", params,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									pd.show();
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									pd.dismiss();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									Log.i("aaa", arg0.result);
									String json = arg0.result;
									try {
										JSONObject jsonObject = new JSONArray(json)
												.getJSONObject(0);
										if (jsonObject.getString("result").equals("1")) {
											JSONObject orders = jsonObject
													.getJSONObject("orders");
	
											orders.getString("goodsId");
											// 订单id
											String id = orders.getString("id");
											// 总金额
											String totalPrice = orders
													.getString("totalPrice");
											orders.getString("payTypeId");
											Intent intent = new Intent();
											// zhifuid is read when the response arrives, so it
											// reflects any change made after the request was sent.
											if (zhifuid.equals("1")) {
												intent.setClass(OrderPlaceActivity.this,
														PayActivity.class);
												intent.putExtra("id", id);
												// The goodsId extra carries the product title, not
												// the product id.
												intent.putExtra("goodsId", title);
												intent.putExtra("totalPrice",
														totalPrice);
												startActivity(intent);
												finish();
											} else {
												intent.setClass(
														OrderPlaceActivity.this,
														MyOrderLisrActivity.class);
												startActivity(intent);
												finish();
											}
	
										}
										pd.dismiss();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
				}
				}
		}
			break;
		}
	}
/**
 * 获取数据
 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent is ignored whatever resultCode is; resultCode itself is not checked.
		if (data != null) {
			switch (requestCode) {
			case SHOUHUODIZHI:
				if (data != null) {
					shrName = data.getStringExtra("shrName");
					shrPhone = data.getStringExtra("shrPhone");
					shrXxdz = data.getStringExtra("shrXxdz");
					districtName = data.getStringExtra("districtName");
					districtId = data.getStringExtra("districtId");
					
					mPlaceName.setText("收货人："+shrName+"  电话："+shrPhone);
					mPlaceAdress.setText("收货地址："+districtName+shrXxdz);
					mShouHuoFangShi.setText("");
					shouhuoTag = 0;
					zhifuid = "";
					// A new address clears the delivery and payment choices, because the express
					// fee depends on the region; for example, total 33 with yf 8 becomes 25.
					total = CalculationTools.sub(total,yf);
					yf = 0;// 运费
					mZhifuFangshi.setText("");
					mYunFei.setText("￥"+yf);
					mTotalPrice.setText("￥"+total);
				}
				break;
			case SHOUHUOFANGSHI:
				// The previous fee leaves the total first, so picking a delivery mode again never
				// counts a fee twice.
				if(yf!=0){
					total = CalculationTools.sub(total,yf);//减去运费
				}
				yf = 0;// 运费
				// A missing tag gives -1, which, like any value above 3, matches no branch below
				// and leaves the old label text.
				shouhuoTag = data.getIntExtra("tag", -1);
				mZhifuFangshi.setText("");
				zhifuid = "";
				 if(shouhuoTag == 0){
					mShouHuoFangShi.setText("无，请联系卖家");
					 zhifuid = "";
					 yf = 0;// 运费
						mZhifuFangshi.setText("");
						mYunFei.setText("￥"+yf);
						mTotalPrice.setText("￥"+total);
				 }else if(shouhuoTag == 1){
					 mShouHuoFangShi.setText("自提");
					 //自提运费0
					 mYunFei.setText("￥ 0");
					 zhifuid = "";
					 yf = 0;// 运费
						mZhifuFangshi.setText("");
						mYunFei.setText("￥"+yf);
						mTotalPrice.setText("￥"+total);
				 }else if(shouhuoTag == 2){
					 mShouHuoFangShi.setText("配送");
					 // 同城运费0
					 mYunFei.setText("￥ 0");
					 zhifuid = "";
					 yf = 0;// 运费
						mZhifuFangshi.setText("");
						mYunFei.setText("￥"+yf);
						mTotalPrice.setText("￥"+total);
				 }else if(shouhuoTag == 3){
					 mShouHuoFangShi.setText("快递");
					 // 异地运费提交后台获取运费
					 RequestParams params = new RequestParams();
					 Log.i("aaa", id+"------"+districtId);
					 params.addBodyParameter("goodsId", id);
					 params.addBodyParameter("regionId", districtId);
					 // The express fee depends on the goods and on districtId from the current
					 // address, so the address must be loaded or chosen first.
					 mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-goodsDeliveryPrice-get", params,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Log.i("aaa", arg1);
										// A failure resets the mode to 0, so payment selection and
										// confirm are blocked until a mode is chosen again.
										shouhuoTag = 0;
										mShouHuoFangShi.setText("");
										Toast.makeText(OrderPlaceActivity.this, "运费获取失败，请重新选择收货方式", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> arg0) {
										Log.i("aaa", arg0.result);
										String json = arg0.result;
										try {
										// This response is parsed as a single JSON object, not an
										// array like the other responses.
										JSONObject jsonObject = new JSONObject(json);
										String result = jsonObject.getString("result");
										if(result.equals("1")){
											yf = jsonObject.getDouble("yf");// 运费
											zhifuid = "";
											// Adds the fee to the total, which already had the old
											// fee removed; for example, 25 plus yf 8 gives 33.
											total = CalculationTools.add(total, yf);
											mYunFei.setText("￥"+yf);
											mTotalPrice.setText("￥"+total);
										}else if(result.equals("-2")){
											String msg = jsonObject.getString("msg");
											mShouHuoFangShi.setText("");
											zhifuid = "";
											yf = 0;// 运费
											mYunFei.setText("￥"+yf);
											mTotalPrice.setText("￥"+total);
											Toast.makeText(OrderPlaceActivity.this, msg+"请重新选择收货方式", Toast.LENGTH_SHORT).show();
										}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
				 }
				break;
			case ZHIFUFANGSHI:
				// The picker returns a display name and an id; only the id goes into the order
				// request.
				String zhifuname = data.getStringExtra("name");
				zhifuid = data.getStringExtra("id");
				mZhifuFangshi.setText(zhifuname);
				break;

			default:
				break;
			}
		}
	}
}
