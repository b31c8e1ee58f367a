/*
 * Shows a detail web page for a product, resource, shop or ad, and offers a dial button when a
 * phone number is passed. onCreate reads the extras, folds tag 105 into one of the other tags
 * according to its type, then picks the page address and default title from the tag. The page
 * loads only when an address was chosen. The progress bar follows the web view's start, finish and
 * error callbacks.
 */
package com.velvatec.niupai.surround;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.SurroundPictureMessage;
import com.velvatec.niupai.finals.UrlFinals;

/**
 * 商品、资源、店铺、广告的详情网页，由 tag 决定：
 * 100 商品，101 资源，102 店铺（id 为店主 yhId），103 按 id 打开商品，
 * 105 由 MainActivity 转来（id 与 type：type 为 "2" 资源、"3" 店铺，其余为商品），106 广告（url）
 */
public class SurroundWebActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private ProgressBar progressBar;
	private String phone;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround_web);
		getActionBar().hide();
		findViewById(R.id.surround_web_back_image).setOnClickListener(this);
		findViewById(R.id.surround_web_back_text).setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.surround_web_title);
		TextView mPhone = (TextView) findViewById(R.id.surround_web_phone);
		mPhone.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.surround_progressBar);
		webView = (WebView) findViewById(R.id.surround_webView);
		// JavaScript is enabled for the loaded detail pages.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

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
				// Hidden on error as well, so a failed load does not leave the bar showing.
				progressBar.setVisibility(View.GONE);
			}
		});

		Intent intent = getIntent();
		// A missing tag gives -1, which matches no case below. No page is then loaded, and
		// defaultTitle stays null.
		int tag = intent.getIntExtra("tag", -1);
		String id = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");
		phone = intent.getStringExtra("phone");
		// 多数页面传图片地址，SurroundHotActivity 与 SurroundSearchActivity 传图片对象
		Serializable image = intent.getSerializableExtra("imagePath");
		// Either form of the extra ends up as a plain path string in imagePath, or null when the
		// extra is absent.
		imagePath = image instanceof SurroundPictureMessage
				? ((SurroundPictureMessage) image).getAttPath() : (String) image;
		// Tag 105 is rewritten first so the switch only has to handle the base tags. Type "2"
		// becomes 101, "3" becomes 102, and anything else, including a missing type, becomes 103.
		if (tag == 105) {
			String type = intent.getStringExtra("type");
			if ("2".equals(type)) {
				tag = 101;
			} else if ("3".equals(type)) {
				tag = 102;
			} else {
				tag = 103;
			}
		}
		String url = null;
		String defaultTitle = null;
		switch (tag) {
		case 100:
		case 103:
			// 100 and 103 share the product page. The id is appended to the base address as it is.
			url = UrlFinals.HTTPWEB_PRODUCT_DETAIL_NEW + id;
			defaultTitle = "商品详情";
			break;
		case 101:
			url = UrlFinals.HTTPWEB_RESOURCE_DETAIL + id;
			defaultTitle = "资源详情";
			break;
		case 102:
			url = UrlFinals.HTTPWEB_SHOP_DETAIL + id;
			defaultTitle = "店铺详情";
			break;
		case 106:
			// An ad passes its full address in "url" and has no default title, so only the title
			// extra names it.
			url = intent.getStringExtra("url");
			break;
		default:
			break;
		}
		mTitle.setText(TextUtils.isEmpty(title) ? defaultTitle : title);
		// The dial button is only made visible here, when a non-empty phone number was passed.
		if (!TextUtils.isEmpty(phone)) {
			mPhone.setVisibility(View.VISIBLE);
		}
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surround_web_back_image:
		case R.id.surround_web_back_text:
			finish();
			break;
		case R.id.surround_web_phone:
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
