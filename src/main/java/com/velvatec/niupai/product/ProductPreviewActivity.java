/*
 * Shows a goods detail page in a WebView and, alongside it, fetches the same goods record as JSON
 * to keep its title, description, image path, phone and destination coordinates. The WebViewClient
 * starts that fetch at each page start and intercepts navigation links, which junbToMapApp turns
 * into a route to the goods' coordinates. It tries two installed map apps in turn and falls back
 * to web navigation through webDaoHang. The bottom buttons either post a state change for the
 * goods through goUpAndDown or move on to AddProductSixActivity, and back presses walk the web
 * history before the screen closes.
 */
package com.velvatec.niupai.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.BaiDuMapTools;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	Preview of commodity details
 */
public class ProductPreviewActivity extends Activity implements View.OnClickListener{
	private WebView webView;
	private ProgressBar progressBar;
	private Button mBottom1,mBottom2;
	private HttpUtils mHttpUtils;
	/**
	 * Goods id from the launching intent; it is the id in the detail page URL, the goodsId of the
	 * JSON fetch and the id sent with the state change.
	 */
	private String id;
	private LinearLayout mNextLayout;
	/**
	 * title, content, imagePath and phone stay null until a successful goods response sets them;
	 * title is later encoded into the map links as the destination name.
	 */
	private String title;
	private String content;
	private String imagePath;
	private String phone;
	/**
	 * eLa/eLo are the goods' latitude and longitude from the response's tXtYh object and stay 0.0
	 * until one is read; sLa/sLo are the user's position, read from the local database in
	 * onCreate.
	 */
	private double eLa,eLo,sLa,sLo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_preview);
		getActionBar().hide();
		findViewById(R.id.surround_preview_back_image).setOnClickListener(this);
		findViewById(R.id.surround_preview_back_text).setOnClickListener(this);
		mBottom1 = (Button) findViewById(R.id.surround_preview_up);
		mBottom2 = (Button) findViewById(R.id.surround_preview_next);
		webView = (WebView) findViewById(R.id.surround_preview_webView);
		mNextLayout = (LinearLayout) findViewById(R.id.surround_preview_next_layout);
		// The stored user position is the route origin for the first map app link and for web
		// navigation; the second map app link carries only the destination.
		UserMessage message = AllDBUtiltools.getMessageFromDBUtils(this);
		sLa = message.getLa();
		sLo = message.getLo();
		mBottom1.setOnClickListener(this);
		mBottom2.setOnClickListener(this);
		mHttpUtils = new HttpUtils();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// Tag 106 hides the next button and its layout, leaving only the state-change button; any
		// other or missing tag (default -1) shows both.
		if (intent.getIntExtra("tag",-1)==106) {
			mBottom2.setVisibility(View.GONE);
			mNextLayout.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.surround_preview_webView);
		progressBar = (ProgressBar) findViewById(R.id.surround_preview_progressBar);
		webView.getSettings().setJavaScriptEnabled(true);   
		webView.setWebChromeClient(new WebChromeClient());          
		webView.setWebViewClient(new WebViewClient(){
			/** 
	         * Navigation links are handed to a map app; all other pages load in this web view
	         */  
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	        	// Splitting on '=' leaves in s[0] the URL up to its first '=', so a navigation
	        	// link whose first parameter is la matches whatever coordinate values follow.
	        	String [] s = url.split("=");
				// A matching link is not loaded, because returning true stops the WebView; goBack
				// steps its history back one entry and the map app is opened instead.
				if(s[0].equals("http://market.example/np/restf/np-map-navigation?la")){
					webView.goBack();
					junbToMapApp();
	            	return true;
	            }else if(s[0].equals("http://192.168.0.103/np/restf/np-map-navigation?la")){
	            	junbToMapApp();
	            	webView.goBack();
	            	return true;
	            }
				// Every other URL returns false, so the WebView loads it itself.
				return false;   
	        }  
			@Override//Before webView has been loaded
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				// A fresh goods request goes out at every page start, so each successful response
				// rewrites the fields below.
				RequestParams params = new RequestParams();
				params.addBodyParameter("goodsId", id);
				mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.market.example/np/restf/np-goods-getById", params,  
						new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The body must be a JSON array whose first object carries result; only
						// result "1" updates the fields, and a parse error is printed and leaves
						// earlier values in place.
						String json = arg0.result;
						try {
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");
							if(result.equals("1")) {
								JSONObject goodJson = jsonObject.getJSONObject("goods");
								title = goodJson.getString("title");
								content = goodJson.getString("discription");
								JSONArray pathJson = goodJson.getJSONArray("attacheFiles");
								// Only the first attached file's path is kept; with no attachments
								// imagePath keeps its previous value.
								if (pathJson.length() != 0) {
									JSONObject path = pathJson.getJSONObject(0);
									imagePath = path.getString("attPath");
								}
								// A missing or JSON null tXtYh leaves phone and the destination
								// untouched, so a route then targets 0.0, 0.0 or the last values
								// read.
								if (goodJson.has("tXtYh") && !goodJson.isNull("tXtYh")) {
									JSONObject dealJson = goodJson.getJSONObject("tXtYh");
									phone = dealJson.getString("phone");
									eLa = dealJson.getDouble("la");
									eLo = dealJson.getDouble("lo");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					});
			}
			@Override//After the webView has been loaded
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
			@Override//Loading failure
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});
		// Loading starts only after the client is set, so the first page start already triggers
		// the goods fetch.
		webView.loadUrl("http://app.market.example/np/person/web/np-goods-detail?id="+id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.product_preview, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.surround_preview_up://The shelves 
			goUpAndDown(id, "2");
			break;
		case R.id.surround_preview_next://next
			Intent intent = new Intent(this, AddProductSixActivity.class);
			startActivity(intent);
			break;
		case R.id.surround_preview_back_image:
		case R.id.surround_preview_back_text:
			// Back controls step through web history first and close the screen only when none is
			// left, as onBackPressed does.
			if(this.webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}
	//Switch back button control
	@Override
	public void onBackPressed() {
		if(this.webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}
	//Go to the shelves
	private void goUpAndDown(String id,String state){
		// Posts the goods id with the given state; success opens the product list and finishes
		// this screen, while failure does nothing and the user stays here.
		RequestParams param = new RequestParams();
		param.addBodyParameter("id", id);
		param.addBodyParameter("state", state);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.market.example/np/restf/np-person-goods-state", param,  
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result+"-------上架、下架成功");
				Intent intent = new Intent(ProductPreviewActivity.this, ProductListActivity.class);
				startActivity(intent);
				finish();
			}
			});
	}
	/**
	 * Picks a map target by checking installed packages in order: the first app gets an intent URI
	 * with origin and destination both converted through BaiDuMapTools, the second gets a route
	 * URI with the raw destination only, and with neither installed webDaoHang opens web
	 * navigation. A URISyntaxException from parsing the intent string is only printed, so nothing
	 * opens.
	 */
	private void junbToMapApp(){
		Intent intent = new Intent();
		if(isAppInstalled(this, "com.baidu.BaiduMap")){
			try {
				intent = Intent.getIntent("intent://map/direction?origin=latlng:"
						+BaiDuMapTools.getBDLa(sLa, sLo)+","+BaiDuMapTools.getBDLo(sLa, sLo)+"|name:我&destination=latlng:"
						+BaiDuMapTools.getBDLa(eLa, eLo)+","+BaiDuMapTools.getBDLo(eLa, eLo)+"|name:"
						+Uri.encode(title)+"&mode=driving#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else if(isAppInstalled(this, "com.autonavi.minimap")){
			intent = new Intent("android.intent.action.VIEW",  
             android.net.Uri.parse("androidamap://route?sourceApplication=softname&sname=我&dlat="+eLa+"&dlon="+eLo+"&dname="+Uri.encode(title)+"&dev=0&m=0&t=2"));  
			intent.setPackage("com.autonavi.minimap");  
			startActivity(intent);  
		}else{
			webDaoHang();
		}
	}
	/**
	 * Gathers the names of all installed packages and checks membership; a null list gives false.
	 * For example, with packages a and b installed, asking for b returns true.
	 */
	public boolean isAppInstalled(Context context, String packageName) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    List<String> pName = new ArrayList<String>();
	    if (pinfo != null) {
	        for (int i = 0; i < pinfo.size(); i++) {
	          String pn = pinfo.get(i).packageName;
	          pName.add(pn);
	        }
	    }
	    return pName.contains(packageName);
	}
	double xPi = 52.35987755982988;
	private double getGDLa(double bdLa,double bdLo){
        double x = bdLo - 0.0065, y = bdLa - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gcjLo = z * Math.cos(theta);
        double gcjLa = z * Math.sin(theta);
        return gcjLa;
	}
	private double getGDLo(double bdLa,double bdLo){
		double x = bdLo - 0.0065, y = bdLa - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gcjLo = z * Math.cos(theta);
        double gcjLa = z * Math.sin(theta);
        return gcjLo;
	}
	//调用百度导航
	private void webDaoHang(){
		// Both the user's and the goods' positions are converted with BaiDuMapTools before the
		// route options are built; if the SDK throws its not-supported exception, it is only
		// printed.
		double mLat1 = 0; // starting point纬度  
	    double mLon1 = 0; // starting point经度  
	    double mLat2 = 0; // Destination纬度  
	    double mLon2 = 0; // Destination经度  
	    double bmLa = sLa;//自己的纬度
		double bmLo = sLo;//自己的经度
		double emLa = eLa;//目的地的纬度
		double emLo = eLo;//目的地的经度
	    mLat1 = BaiDuMapTools.getBDLa(bmLa, bmLo);
	    mLon1 = BaiDuMapTools.getBDLo(bmLa, bmLo);
	    mLat2 = BaiDuMapTools.getBDLa(emLa, emLo);
	    mLon2 = BaiDuMapTools.getBDLo(emLa, emLo);
		// 构建 导航起点,终点,起点的（lat，lon）,终点（lat，lon）坐标数据
		GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
		GeoPoint p2 = new GeoPoint((int) (mLat2 * 1E6), (int) (mLon2 * 1E6));
		NaviParaOption para = new NaviParaOption();
		String startName = "从这里开始";
		para.startName(startName);
		para.startPoint(new LatLng(mLat1,mLon1));
		String endName = "到这里结束";
		para.endName(endName);
		para.endPoint(new LatLng(mLat2,mLon2));
		try {
			BaiduMapNavigation.openWebBaiduMapNavi(para,
					ProductPreviewActivity.this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
		}
	}
}
