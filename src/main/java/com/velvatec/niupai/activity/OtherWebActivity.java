/*
 * Shows one of two fixed web pages in a WebView, chosen by the int "tag" extra, with a progress
 * bar shown while a page loads. Page start shows the bar, and both finish and error hide it again.
 * Either back control finishes the activity.
 */
package com.velvatec.niupai.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.finals.UrlFinals;

/**
 * 网页：tag 110 为用户协议，tag 108 为学堂
 */
public class OtherWebActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_web);
		getActionBar().hide();
		findViewById(R.id.other_web_back_image).setOnClickListener(this);
		findViewById(R.id.other_web_back_text).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.other_web_title);
		progressBar = (ProgressBar) findViewById(R.id.other_progressBar);
		webView = (WebView) findViewById(R.id.other_webView);
		// JavaScript stays on for every page this WebView loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Setting a WebViewClient keeps links opened inside this WebView instead of handing them
		// to a browser.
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
				// Hidden on error as well, so the bar does not stay up after a failed load.
				progressBar.setVisibility(View.GONE);
			}
		});

		// A missing extra gives -1, which matches neither branch, so the title stays as in the
		// layout and nothing is loaded.
		int tag = getIntent().getIntExtra("tag", -1);
		if (tag == 110) {
			title.setText("用户协议");
			webView.loadUrl(UrlFinals.HTTPWEB_XIEYI);
		} else if (tag == 108) {
			title.setText("学堂");
			webView.loadUrl(UrlFinals.HTTPWEB_STUDY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_web_back_image:
		case R.id.other_web_back_text:
			finish();
			break;
		default:
			break;
		}
	}
}
