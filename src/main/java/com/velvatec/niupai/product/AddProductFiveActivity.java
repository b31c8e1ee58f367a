/*
 * Lets the user set how a product is handed over: pick-up, door delivery, same-city delivery and
 * nationwide delivery. Each SlideSwitch shows or hides its detail layout and sets a matching 0/1
 * flag field. On the first resume with tag 100 or 104, the stored settings are fetched from the
 * server and copied into the widgets. Saving checks the chosen options, then posts them to an add
 * or update endpoint, picked by whether a delivery id was loaded. The address dialog fetches shop
 * data and opens ProductLocationActivity, whose returned position fills the pick-up address and
 * the local record.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.map.ProductLocationActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.view.SlideSwitch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductFiveActivity extends Activity implements View.OnClickListener {
	private EditText mZiTiEdit;// 自提
	
	private SlideSwitch mZiTi;
	private SlideSwitch mShangMen;
	private SlideSwitch mKuaiDi;
	private SlideSwitch mQGKuaiDi;
	private View mZiTiLayout;
	private View mShangMenLayout2;
	private View mKuaiDiLayout1;
	private View mKuaiDiLayout3;
	private View mKuaiDiLayout4;
	private EditText mShangMenEdit2;
	private EditText mKuaiDiEdit1;
	private EditText mKuaiDiEdit3;
	private EditText mKuaiDiEdit4;

	
	/**
	 * These four flags are what updateMessageToNet sends. In this class they change only in the
	 * slide listeners' open and close callbacks, 1 for open and 0 for closed.
	 */
	private int isSelf = 0;
	private int isSend = 0;
	private int isTcDelivery = 0;
	private int isqgDelivery = 0;
	
	/**
	 * Stays null until getDataFromNet parses a delivery record. The save button uses it to choose
	 * between the update and add URLs, and it is always posted as the "id" parameter.
	 */
	private String id;
	
	/**
	 * Read from the "tag" extra, defaulting to -1 when absent. Only 100 and 104 trigger the
	 * initial fetch and allow the update URL.
	 */
	private int mTag;
	
	/**
	 * Cleared on the first qualifying onResume. onResume runs again after returning from
	 * ProductLocationActivity, and without this flag a refetch would overwrite the address just
	 * picked.
	 */
	private boolean isFirst;
	
	private ProgressDialog pd;

	private HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product_five);

		getActionBar().hide();
		findViewById(R.id.product_add_head_back_button_five)
				.setOnClickListener(this);
		findViewById(R.id.product_add_head_back_text_five)
				.setOnClickListener(this);

		findViewById(R.id.product_five_next_button).setOnClickListener(this);

		findViewById(R.id.product_five_map).setOnClickListener(this);
		findViewById(R.id.product_five_xiugai).setOnClickListener(this);

		mZiTi = (SlideSwitch) findViewById(R.id.product_five_ziti);
		mShangMen = (SlideSwitch) findViewById(R.id.product_five_shangmen);
		mKuaiDi = (SlideSwitch) findViewById(R.id.product_five_kuaidi);
		mQGKuaiDi = (SlideSwitch) findViewById(R.id.product_five_kuaidi_quanguo);

		mZiTiLayout = findViewById(R.id.product_five_ziti_layout);
		mZiTiLayout.setOnClickListener(this);
		mShangMenLayout2 = findViewById(R.id.product_five_shangmen_layout2);
		mKuaiDiLayout1 = findViewById(R.id.product_five_kuaidi_layout1);
		mKuaiDiLayout3 = findViewById(R.id.product_five_kuaidi_layout3);
		mKuaiDiLayout4 = findViewById(R.id.product_five_kuaidi_layout4);

		mZiTiEdit = (EditText) findViewById(R.id.product_five_ziti_edit);
		mZiTiEdit.setOnClickListener(this);
		
		mShangMenEdit2 = (EditText) findViewById(R.id.product_five_shangmen_edit2);
		mKuaiDiEdit1 = (EditText) findViewById(R.id.product_five_kuaidi_edit1);
		mKuaiDiEdit3 = (EditText) findViewById(R.id.product_five_kuaidi_edit3);
		mKuaiDiEdit4 = (EditText) findViewById(R.id.product_five_kuaidi_edit4);

		mHttpUtils = new HttpUtils();

		pd = new ProgressDialog(this);
		
		mTag = getIntent().getIntExtra("tag", -1);
		isFirst = true;
		Log.i("aaa", mTag + "=tag-----");
		Button mButton = (Button) findViewById(R.id.product_five_next_button);
		mButton.setText("保存");
		// Prefills the pick-up address from the locally stored ProductMessage before any server
		// data arrives. A later server response or a picked location replaces it.
		ProductMessage message = AllDBUtiltools
				.getProductMessageFromDBUtils(this);
		mZiTiEdit.setText(message.getAddressSelf());
		mZiTi.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				mZiTiLayout.setVisibility(View.VISIBLE);
				isSelf = 1;
			}

			@Override
			public void close() {
				mZiTiLayout.setVisibility(View.GONE);
				isSelf = 0;
			}
		});

		mShangMen.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				mShangMenLayout2.setVisibility(View.VISIBLE);
				isSend = 1;
			}

			@Override
			public void close() {
				mShangMenLayout2.setVisibility(View.GONE);
				isSend = 0;
			}
		});

		mKuaiDi.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				mKuaiDiLayout1.setVisibility(View.VISIBLE);
				mKuaiDiLayout4.setVisibility(View.GONE);
				isTcDelivery = 1;
			}

			@Override
			public void close() {
				mKuaiDiLayout1.setVisibility(View.GONE);
				mKuaiDiLayout4.setVisibility(View.GONE);
				isTcDelivery = 0;
			}
		});
		mQGKuaiDi.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				mKuaiDiLayout3.setVisibility(View.VISIBLE);
				isqgDelivery = 1;
			}
			@Override
			public void close() {
				mKuaiDiLayout3.setVisibility(View.GONE);
				isqgDelivery = 0;
			}
		});
		
		// All detail layouts start hidden and are revealed only by a switch's open callback.
		mZiTiLayout.setVisibility(View.GONE);
		mShangMenLayout2.setVisibility(View.GONE);
		mKuaiDiLayout1.setVisibility(View.GONE);
		mKuaiDiLayout3.setVisibility(View.GONE);
		mKuaiDiLayout4.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requires both an editing tag and the first resume, so the server load happens at most
		// once per activity instance.
		if((mTag == 104 || mTag == 100) && isFirst){
			isFirst=false;
			getDataFromNet();
		}
	}

	/**
	 * Posts the user id and goods id from the local DB. The result is applied only when "result"
	 * is "1". A JSONException from any missing key stops the remaining widget updates and is only
	 * printed, so the fields keep their prefilled values.
	 */
	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/np/restf/np-goodsDelivery-get",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("aaa", arg0.result);
						String result2 = arg0.result;
						pd.cancel();
						try {
							JSONObject object = new JSONObject(result2);
							String res = object.getString("result");
							if (res.equals("1")) {
								JSONObject delivery = object
										.getJSONObject("goodsDelivery");
								id = delivery.getString("id");
								String addressSelf = delivery
										.getString("addressSelf");
								// These values are discarded, but org.json's getters throw when
								// the key is absent, so a record lacking them is rejected in the
								// same way as one lacking the used fields.
								delivery.getString("psfw");
								String pssm = delivery.getString("pssm");
								double tcyf = delivery.getDouble("tcyf");
								delivery.getDouble("tsyf");
								double qgyf = delivery.getDouble("qgyf");
								// These locals shadow the fields of the same names. The server
								// values reach the UI only through setState and do not assign the
								// fields directly here.
								int isSelf = delivery.getInt("isSelf");
								int isSend = delivery.getInt("isSend");
								int isTcDelivery = delivery
										.getInt("isTcDelivery");
								int isqgDelivery = delivery
										.getInt("isqgDelivery");
								
								mZiTiEdit.setText(addressSelf);
								mShangMenEdit2.setText(pssm);
								// Doubles are shown through string concatenation, so a fee of 5
								// appears as "5.0" and is sent back in that form if saved
								// unchanged.
								mKuaiDiEdit1.setText(tcyf+"");
								mKuaiDiEdit3.setText(qgyf+"");

								if (isSelf == 1) {
									mZiTi.setState(true);
								}

								if (isSend == 1) {
									mShangMen.setState(true);
								}

								if (isTcDelivery == 1) {
									mKuaiDi.setState(true);
								}
								if (isqgDelivery == 1) {
									mQGKuaiDi.setState(true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_product_five, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the address field's edit button and the map button only show this dialog. The
		// address can change only through the location screen opened after confirming.
		case R.id.product_five_xiugai:
		case R.id.product_five_map:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("请到 开店页面-->店铺设置 中修改地址")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							getShopDataFromNet();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {}
					}).show();
			break;
		case R.id.product_add_head_back_button_five:
		case R.id.product_add_head_back_text_five:
			finish();
			break;
		case R.id.product_five_next_button:
			String url ;
			// Update is used only when editing and a record was loaded. For example, tag 100 with
			// a failed or non-"1" fetch leaves id null and falls back to add.
			if(mTag == 104 || mTag == 100){
				if(id == null){
					url = "http://app.example/np/restf/np-goodsDelivery-add";
				}else{
					url = "http://app.example/np/restf/np-goodsDelivery-update";
				}
			}else{url = "http://app.example/np/restf/np-goodsDelivery-add";}
			updateMessageToNet(url);
			break;
		}
	}

	/**
	 * Checks run in a fixed order: at least one option must be on, then pick-up address, delivery
	 * note, same-city fee and nationwide fee. The first empty field shows a toast and aborts. Only
	 * the fields of enabled options are added to the request.
	 */
	private void updateMessageToNet(String url) {
		final Intent intent = new Intent();
		RequestParams params = new RequestParams();
		
		if(!mZiTi.isSeleced() && !mShangMen.isSeleced() && !mKuaiDi.isSeleced() && !mQGKuaiDi.isSeleced()){
			Toast.makeText(this, "请选择一种交货方式！", Toast.LENGTH_SHORT).show();
			return;
		}else{
			//自提
			if(mZiTi.isSeleced()){
				if(TextUtils.isEmpty(mZiTiEdit.getText().toString())){
					Toast.makeText(this, "请完善自提地址", Toast.LENGTH_SHORT).show();
					return;
				}
				String ztdz = mZiTiEdit.getText().toString();
				params.addBodyParameter("addressSelf", ztdz);
			}
			
			//上门
			if(mShangMen.isSeleced()){
				if(TextUtils.isEmpty(mShangMenEdit2.getText().toString())){
					Toast.makeText(this, "请完善配送说明", Toast.LENGTH_SHORT).show();
					return;
				}
				String pdfw = mShangMenEdit2.getText().toString();
				params.addBodyParameter("pssm", pdfw);
			}
			//同城
			if(mKuaiDi.isSeleced()){
				if(TextUtils.isEmpty(mKuaiDiEdit1.getText().toString())){
					Toast.makeText(this, "请完善同城运费", Toast.LENGTH_SHORT).show();
					return;
				}
				String kuaidi1 = mKuaiDiEdit1.getText().toString();
				mKuaiDiEdit3.getText().toString();
				if(kuaidi1 == null){
					kuaidi1 = "0";
				}
				params.addBodyParameter("tcyf", kuaidi1);
			}
			//全国
			if(mQGKuaiDi.isSeleced()){
				if(TextUtils.isEmpty(mKuaiDiEdit3.getText().toString())){
					Toast.makeText(this, "请完善全国运费", Toast.LENGTH_SHORT).show();
					return;
				}
				String kuaidi = mKuaiDiEdit3.getText().toString();
				if(kuaidi == null){
					kuaidi = "0";
				}
				params.addBodyParameter("qgyf", kuaidi);
			}
			// The flags are sent for every option, including disabled ones as 0, so the server can
			// tell which options were turned off.
			params.addBodyParameter("isSelf", isSelf+"");
			params.addBodyParameter("isSend", isSend+"");
			params.addBodyParameter("isTcDelivery", isTcDelivery+"");
			params.addBodyParameter("isqgDelivery", isqgDelivery+"");
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			params.addBodyParameter("goodsId", AllDBUtiltools.getCpIdByDb());
			params.addBodyParameter("id", id);
			Log.i("aaa",isSelf+"===="+isSend+"===="+isTcDelivery+"===id="+id+"==url="+url );
			
			mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.i("aaa", arg1);
							Log.i("aaa", arg0.toString());
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.i("aaa", arg0.result);
							try {
								// This endpoint's reply is parsed as a JSON array whose first
								// element holds "result", unlike the single object read in
								// getDataFromNet. Any other result value or a parse error shows
								// the save-failed toast and keeps the screen open.
								JSONObject object = new JSONArray(arg0.result).getJSONObject(0);
								if (!"1".equals(object.optString("result"))) {
									Toast.makeText(AddProductFiveActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AddProductFiveActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
								return;
							}
							// The result intent carries no extras. The caller only receives
							// RESULT_OK, and this screen then closes.
							intent.setClass(AddProductFiveActivity.this, 
									NewProductAddOneActivity.class);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			String title = data.getStringExtra("position");
			mZiTiEdit.setText(title);
			
			DbUtils mDbUtils = AllDBUtiltools.getDbUtils(this);
			ProductMessage message = new ProductMessage();
			
			message.setAddressSelf(title);
			try {
				// Updates only the addressSelf column of the local row whose id is "1". The new
				// ProductMessage object carries just that value, and a DbException is printed
				// without telling the user.
				mDbUtils.update(message, WhereBuilder.b("id", "=", "1"), "addressSelf");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the user's shop list and reads the first entry. When "result" is "1", it opens
	 * ProductLocationActivity with the shop's location as "title" and its id as "id", using
	 * request code 100.
	 */
	private void getShopDataFromNet (){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/np/restf/np-shop-list", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						pd.setMessage("loading...");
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
							JSONArray array = new JSONArray(json);
							JSONObject data = array.getJSONObject(0);
							String result = data.getString("result");
							if (result.equals("1")) {
								JSONObject npShop = data.getJSONObject("npShop");
								// This local holds the shop id and shadows the delivery id field,
								// which it does not change.
								String id = npShop.getString("id");//店铺id
								npShop.getString("content");
								npShop.getString("title");
								npShop.getString("regionName");
								String ztdz = npShop.getString("ztdz");//店铺位置
								// These values are not used. Like the unused reads in
								// getDataFromNet, each getter throws if its key is missing, which
								// skips opening the location screen.
								npShop.getJSONArray("shopAttacheFiles");
								npShop.getInt("attacheCount");
								npShop.isNull("defaultAccount");
								
								Intent intent = new Intent();
								intent.setClass(AddProductFiveActivity.this, ProductLocationActivity.class);
								intent.putExtra("title", ztdz);
								intent.putExtra("id", id);
								startActivityForResult(intent,100);
							}

							pd.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a progress dialog still showing when a request is in flight as the activity
		// closes.
		if(pd.isShowing()){
			pd.cancel();
		}
	}

}
