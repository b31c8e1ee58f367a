/*
 * Shows one resource's detail page in a WebView and offers actions on it, selected by the "tag"
 * extra. With tag 10 the page is view-only: the close and bottom buttons are hidden and back just
 * finishes. With tag 14, a separate POST fetches the resource record, stores its audit state in
 * shzt and labels the put-on button. That button may then send a put-on request, and other buttons
 * move on to ResourceListActivity or NewProductAddOneActivity. Any other tag keeps the layout's
 * own visibility and loads no page.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.velvatec.niupai.product.NewProductAddOneActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceWebActivity extends Activity implements View.OnClickListener {

	private Intent mIntent;
	private ProgressBar progressBar;
	private WebView webView;
	private HttpUtils mHttpUtils;
	private String zyId;
	/**
	 * Read from the intent, -1 when absent. Only 10 and 14 change any behaviour below.
	 */
	private int tag;
	/**
	 * Stays null until getDataFromNet's callback parses a reply with result "1".
	 */
	protected String shzt;
	private TextView mTop2;
	private LinearLayout mBottom;
	private TextView mBottom1;
	private TextView mBottom2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_web);

		getActionBar().hide();

		findViewById(R.id.resource_web_back_image).setOnClickListener(this);
		findViewById(R.id.resource_web_back_text).setOnClickListener(this);
		findViewById(R.id.resource_web_preview_close).setOnClickListener(this);
		mTop2 = (TextView) findViewById(R.id.resource_web_preview_close);
		
		mBottom = (LinearLayout) findViewById(R.id.resource_web_bottom_layout);
		mBottom1 = (TextView) findViewById(R.id.resource_web_preview_put_on);
		mBottom2 = (TextView) findViewById(R.id.resource_web_preview_cometo_product);
		mBottom1.setOnClickListener(this);
		mBottom2.setOnClickListener(this);

		
		mHttpUtils = new HttpUtils();
		mIntent = getIntent();
		zyId = mIntent.getStringExtra("zyId");
		tag = mIntent.getIntExtra("tag", -1);
		if(tag==10){
			mTop2.setVisibility(View.GONE);
			mBottom1.setVisibility(View.GONE);
			mBottom2.setVisibility(View.GONE);
		}
		else if(tag==14){
			mTop2.setVisibility(View.VISIBLE);
			mBottom1.setVisibility(View.VISIBLE);
			mBottom2.setVisibility(View.VISIBLE);
		}
		// This request runs alongside the page load. It fills only shzt and the put-on button
		// label, never the web page.
		getDataFromNet(zyId);
		
		webView = (WebView) findViewById(R.id.resource_webView);
		progressBar = (ProgressBar) findViewById(R.id.resource_progressBar);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// The progress bar shows when a page starts. It is hidden on finish and also on error, so
		// a failed load does not leave it spinning.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
			
		});
		// Both tags load the same detail address built from zyId. For any other tag no loadUrl
		// call is made and the WebView stays blank.
		if(tag==10){
			webView.loadUrl("http://app.shop.example/np/web/np-zy-detail"+"?id="+zyId+"&distance=0KM"+"&isShare=0");
		}
		else if(tag==14){
			webView.loadUrl("http://app.shop.example/np/web/np-zy-detail"+"?id="+zyId+"&distance=0KM"+"&isShare=0");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.resource_web, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// One intent object serves whichever branch below starts a new screen.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.resource_web_back_image:
		case R.id.resource_web_back_text:
			if(tag==10){
				finish();
			}
			else if(tag==14){
				// In preview mode, back opens the resource list with tag 102. It passes the zyId
				// read from local storage, not the zyId extra this screen received.
				intent.setClass(this, ResourceListActivity.class);
				String zyId = AllDBUtiltools.getZyIdByDb();
				intent.putExtra("zyId", zyId);
				intent.putExtra("tag", 102);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.resource_web_preview_close:
			// Close opens the resource list without any extras.
			intent.setClass(this, ResourceListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.resource_web_preview_put_on:
			if(tag==14){
				// shzt is only set once the detail request succeeds with result "1", so tapping
				// before that, or after a failed request, does nothing. Only
				// state "0" sends the put-on request; every state finishes the screen.
				if(shzt == null){
					break;
				}
				if(shzt.equals("0")){
					mBottom1.setText("上架");
					// The put-on request is sent without waiting for its reply. The list screen
					// starts and this screen finishes right away, so the toast may show over the
					// next screen.
					producePutOnLine();
					intent.setClass(this, ResourceListActivity.class);
					startActivity(intent);
				}else if(shzt.equals("1")){
					mBottom1.setText("审核中");
				}else if(shzt.equals("2")){
					mBottom1.setText("审核未通过");
				}else if(shzt.equals("3")){
					mBottom1.setText("下架");
				}else if(shzt.equals("4")){
					mBottom1.setText("上架");
				}
				finish();
			}
			break;
		case R.id.resource_web_preview_cometo_product://去上传产品
			if(tag==14){
				intent.setClass(this, NewProductAddOneActivity.class);
				// Before the product form opens with tag 100, cpId of the stored ProductMessage
				// row with id 1 is cleared. A DbException is only printed, and the form still
				// opens.
				ProductMessage message = AllDBUtiltools.getProductMessageFromDBUtils(this);
				DbUtils mDbUtils = AllDBUtiltools.getDbUtils(this);
				try {
					message.setCpId("");
					mDbUtils.update(message, WhereBuilder.b("id", "=", 1), "cpId");
				} catch (DbException e) {
					e.printStackTrace();
				}
				intent.putExtra("tag", 100);
				startActivity(intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}
	private void producePutOnLine() {
		RequestParams params = new RequestParams();
		// Sends the zyId held in local storage, which can differ from the zyId extra this screen
		// loaded.
		params.addBodyParameter("zyId", AllDBUtiltools.getZyIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-zy-put-on", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any HTTP success shows the toast; the reply body is not checked. Failures show
				// nothing.
				Toast.makeText(ResourceWebActivity.this, "申请上架成功！", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	private void getDataFromNet(String zyId) {
		// A local HttpUtils, separate from the field used by producePutOnLine.
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("zyId", zyId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/np-zy-getById", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("aaa", responseInfo.result+"-------获取资源成功---");
				
				String json = responseInfo.result;
				try {
					// The reply must be a JSON array whose first object has "result" and, when
					// result is "1", an "npZy" object. Every getString below throws if its key is
					// absent. For example, if "zydj" is missing, the exception fires before shzt
					// is assigned, so shzt stays null and put-on does nothing.
					JSONArray jsonArray = new JSONArray(json);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String result = jsonObject.getString("result");
					if(result.equals("1")){
						JSONObject npZyObject = jsonObject.getJSONObject("npZy");
						//资源所属分类
						String zjhjId = npZyObject.getString("zjhjId");
						// Read with getInt, so a non-numeric "isMianyi" throws JSONException and
						// aborts the parse.
						String isMianyi = npZyObject.getInt("isMianyi")+"";
						String shTime = npZyObject.getString("shTime");
						String scbj = npZyObject.getString("scbj");
						String typeName = npZyObject.getString("typeName");
						String zyId = npZyObject.getString("zyId");
						String title = npZyObject.getString("title");
						String zjhjName = npZyObject.getString("zjhjName");
						String zydj = npZyObject.getString("zydj");
						String typeId = npZyObject.getString("typeId");
						shzt = npZyObject.getString("shzt");
						String zytd = npZyObject.getString("zytd");
						String dw = npZyObject.getString("dw");
						
						// States "0" and "4" get the same label. Any other state leaves the label
						// unchanged, yet shzt still holds it.
						if(shzt.equals("0")){
							mBottom1.setText("上架");//可申请
						}else if(shzt.equals("1")){
							mBottom1.setText("审核中");//审核中
						}else if(shzt.equals("2")){
							mBottom1.setText("审核未通过");//审核未通过
						}else if(shzt.equals("3")){
							mBottom1.setText("下架");//下架
						}else if(shzt.equals("4")){
							mBottom1.setText("上架");//上架
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

}
