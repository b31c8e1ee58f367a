/*
 * Shows one resource in read-only preview, fetched by the "zyId" intent extra, and lets the user
 * step through its pictures in a ViewPager. onCreate attaches an adapter over the initially empty
 * mViews and starts an asynchronous POST. The success callback fills the text views and the shared
 * mResourceMessage, then appends one page per attachment to mViews and notifies the adapter. The
 * "tag" extra picks the mode: 10 shows only a back action, while 14 also enables close, put-on and
 * go-to-product. In mode 14, the put-on button sends a second POST through producePutOnLine.
 */
package com.velvatec.niupai.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.bean.ResourcePicturePreviewMessage;
import com.velvatec.niupai.product.AddProductOneActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header and footer buttons, and as the page listener that
 * keeps the "current/total" counter in mPage up to date.
 */
public class ResourcePreviewActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ResourceMessage mResourceMessage;

	private TextView mTop1;
	private TextView mTop2;
	private TextView mBottom1;
	private TextView mBottom2;
	private TextView mTitle;
	private TextView mFeather;
	private TextView mPage;
	private TextView mPrice;
	private TextView mDanwei;
	private TextView mLocation;
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	/**
	 * Null until the fetch succeeds. A put-on click before that (tag 14) does nothing.
	 */
	private String shzt;
	/**
	 * Mode read from the intent, defaulting to -1. Only 10 and 14 change the layout, and every
	 * click branch checks it.
	 */
	private int tag;
	private ArrayList<ResourcePicturePreviewMessage> mPreviewMessage;
	private HttpUtils mHttpUtils;
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_preview);
		getActionBar().hide();

		findViewById(R.id.resource_preview_head_back_button)
				.setOnClickListener(this);
		findViewById(R.id.resource_preview_head_back_textview)
				.setOnClickListener(this);
		findViewById(R.id.resource_preview_close).setOnClickListener(this);
		findViewById(R.id.resource_preview_put_on).setOnClickListener(this);
		findViewById(R.id.resource_preview_cometo_product).setOnClickListener(
				this);

		mTop1 = ((TextView) findViewById(R.id.resource_preview_head_back_textview));
		mTop2 = ((TextView) findViewById(R.id.resource_preview_close));
		mBottom1 = ((TextView) findViewById(R.id.resource_preview_put_on));
		mBottom2 = ((TextView) findViewById(R.id.resource_preview_cometo_product));

		mTitle = ((TextView) findViewById(R.id.resource_preview_title_text));
		mFeather = ((TextView) findViewById(R.id.resource_preview_feather_text));
		mPage = ((TextView) findViewById(R.id.resource_preview_page_text));
		mPrice = ((TextView) findViewById(R.id.resource_preview_price));
		mDanwei = ((TextView) findViewById(R.id.resource_preview_danwei));
		mLocation = ((TextView) findViewById(R.id.resource_preview_location));

		mViewPager = ((ViewPager) findViewById(R.id.resource_preview_viewPager));

		mHttpUtils = new HttpUtils();
		mIntent = getIntent();

		String zyId = mIntent.getStringExtra("zyId");
		tag = mIntent.getIntExtra("tag", -1);
		// Mode 10 renames the back text and hides the close and both bottom buttons. Mode 14
		// forces them visible. Any other tag keeps the layout's own visibility.
		if (tag == 10) {
			this.mTop1.setText("返回");
			this.mTop2.setVisibility(View.GONE);
			this.mBottom1.setVisibility(View.GONE);
			this.mBottom2.setVisibility(View.GONE);
		} else if (tag == 14) {
			mTop2.setVisibility(View.VISIBLE);
			mBottom1.setVisibility(View.VISIBLE);
			mBottom2.setVisibility(View.VISIBLE);
		}

		mResourceMessage = new ResourceMessage();

		mPreviewMessage = new ArrayList<ResourcePicturePreviewMessage>();
		mViews = new ArrayList<View>();

		// The request is asynchronous, so the adapter set below starts with zero pages. They
		// appear only when onSuccess adds views and calls notifyDataSetChanged.
		getDataFromNet(zyId);
		MyPreViewAdapter adapter = new MyPreViewAdapter();

		mViewPager.setAdapter(adapter);// 设置适配器
		adapter.notifyDataSetChanged();// 通知适配器改变数据

		mViewPager.setOnPageChangeListener(this);
		mViewPager.setEnabled(true);

	}

	private void getDataFromNet(String zyId) {

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("zyId", zyId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/np/restf/np-zy-getById",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaa",
								responseInfo.result + "-------获取资源成功---");

						String json = responseInfo.result;
						try {
							// Expects a JSON array whose first element holds "result" and, when it
							// equals "1", an "npZy" object. A missing key or a wrong type throws
							// JSONException, which the catch below only prints, leaving the screen
							// partly filled.
							JSONArray jsonArray = new JSONArray(json);
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							String result = jsonObject.getString("result");

							if (result.equals("1")) {
								JSONObject npZy = jsonObject
										.getJSONObject("npZy");

								String zjhjId = npZy.getString("zjhjId");
								// isMianyi arrives as an int and is turned into a string so the
								// test against "0" further down can compare strings.
								String isMianyi = new StringBuilder(String
										.valueOf(npZy.getInt("isMianyi")))
										.toString();
								String shTime = npZy.getString("shTime");
								String scbj = npZy.getString("scbj");
								String typeName = npZy.getString("typeName");
								String zyId = npZy.getString("zyId");
								String title = npZy.getString("title");
								String zjhjName = npZy.getString("zjhjName");
								String zydj = npZy.getString("zydj");
								String typeId = npZy.getString("typeId");

								// Stored in the field rather than a local, because onClick reads
								// it later to decide what the put-on button does.
								shzt = npZy.getString("shzt");
								String zytd = npZy.getString("zytd");
								String dw = npZy.getString("dw");

								// Picks the bottom button label from the status code. Codes "0"
								// and "4" get the same label, and any other code leaves the layout
								// text unchanged.
								if (shzt.equals("0")) {
									mBottom1.setText("上架");
								} else if (shzt.equals("1")) {
									mBottom1.setText("审核中");
								} else if (shzt.equals("2")) {
									mBottom1.setText("审核未通过");
								} else if (shzt.equals("3")) {
									mBottom1.setText("下架");

								} else if (shzt.equals("4")) {
									mBottom1.setText("上架");
								}

								mResourceMessage.setDw(dw);
								mResourceMessage.setZytd(zytd);
								mResourceMessage.setIsMianyi(isMianyi);
								mResourceMessage.setZjhjId(zjhjId);
								mResourceMessage.setShTime(shTime);
								mResourceMessage.setScbj(scbj);
								mResourceMessage.setTypeName(typeName);
								mResourceMessage.setZyId(zyId);
								mResourceMessage.setTitle(title);
								mResourceMessage.setZjhjName(zjhjName);
								mResourceMessage.setTypeId(typeId);
								mResourceMessage.setShzt(shzt);
								mTitle.setText(title);
								mFeather.setText(zytd);
								mPrice.setText(zydj);
								// When isMianyi is "0", the price shows with "/" plus the unit,
								// e.g. dw "kg" gives "/kg". Any other value replaces the price set
								// just above with fixed text and hides the unit view.
								if (isMianyi.equals("0")) {
									mPrice.setText(zydj);
									mDanwei.setText("/" + dw);
								} else {
									mPrice.setText("面议");
									mDanwei.setVisibility(View.GONE);
								}

								// attacheList is optional. Without it no pages are added and mPage
								// keeps its layout text.
								if (npZy.has("attacheList")) {
									// 有 附件：--图片
									JSONArray attacheList = npZy
											.getJSONArray("attacheList");
									for (int i = 0; i < attacheList.length(); i++) {

										JSONObject itemObject = attacheList
												.getJSONObject(i);

										String content = itemObject
												.getString("content");
										String zyAttId = itemObject
												.getString("zyAttId");
										String zyId2 = itemObject
												.getString("zyId");
										String attPath = itemObject
												.getString("attPath");
										String time = itemObject
												.getString("time");
										String xh = itemObject.getString("xh");
										String yhId = itemObject
												.getString("yhId");
										String path = itemObject
												.getString("path");
										String size = itemObject
												.getString("size");

										mPreviewMessage
												.add(new ResourcePicturePreviewMessage(
														content, zyAttId,
														zyId2, attPath, time,
														xh, yhId, path, size));

										Log.i("aaa", mPreviewMessage.size()
												+ "---size()---1111---");
									}
								}

								BitmapUtils bitmapUtils = new BitmapUtils(
										ResourcePreviewActivity.this);

								if (mPreviewMessage != null) {

									Log.i("aaa", mPreviewMessage.size()
											+ "---sizelalalallalalalalalal");

									for (int i = 0; i < mPreviewMessage.size(); i++) {

										// Two image views per attachment. The hidden one is only
										// the load target handed to BitmapUtils, and the callback
										// copies the loaded bitmap into imageView, which is the
										// page actually shown. A failed load leaves that page
										// blank.
										final ImageView imageView = new ImageView(
												ResourcePreviewActivity.this);
										ImageView view = new ImageView(
												ResourcePreviewActivity.this);
										view.setVisibility(View.GONE);
										// The address is the fixed host followed directly by
										// attPath, with no separator added here.
										bitmapUtils.display(
												view,
												"https://app.shop.example"
														+ mPreviewMessage.get(i)
																.getAttPath(),
												new BitmapLoadCallBack<ImageView>() {

													@Override
													public void onLoadFailed(
															ImageView arg0,
															String arg1,
															Drawable arg2) {

													}

													@Override
													public void onLoadCompleted(
															ImageView arg0,
															String arg1,
															Bitmap arg2,
															BitmapDisplayConfig arg3,
															BitmapLoadFrom arg4) {
														imageView
																.setImageBitmap(arg2);
													}
												});
										imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
										mViews.add(imageView);

										// Rewritten on every pass, so after the loop it reads
										// "1/n". For example, three attachments give "1/3".
										mPage.setText("1/" + mViews.size());
									}
									// Makes the ViewPager call getCount again and create the pages
									// that were just added.
									mViewPager.getAdapter().notifyDataSetChanged();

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
		getMenuInflater().inflate(R.menu.resource_preview, menu);
		return true;
	}

	public void onClick(View v) {

		// A fresh Intent is built for each click, but only the branches that start an activity use
		// it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.resource_preview_head_back_button:
		case R.id.resource_preview_head_back_textview:
			// In mode 10 back simply closes. In mode 14 it opens the resource list with tag 102
			// and the id stored in the local database, not this screen's intent id. Other modes do
			// nothing.
			if (tag == 10) {
				finish();
			} else if (tag == 14) {
				intent.setClass(this, ResourceListActivity.class);
				intent.putExtra("zyId", AllDBUtiltools.getZyIdByDb());
				intent.putExtra("tag", 102);
				startActivity(intent);
				finish();
			}
			break;

		case R.id.resource_preview_close:
			if (tag == 14) {
				intent.setClass(this, ResourceListActivity.class);
				startActivity(intent);
				finish();
			}

			break;
		case R.id.resource_preview_put_on:

			// Only status "0" sends the put-on request and opens the resource list. Other statuses
			// just reset the label. In every case with a known status, the activity then finishes.
			if (tag == 14 && shzt != null) {
				if (shzt.equals("0")) {
					mBottom1.setText("上架");
					this.producePutOnLine();
					intent.setClass(this, ResourceListActivity.class);
					startActivity(intent);

				} else if (shzt.equals("1")) {
					mBottom1.setText("审核中");
				} else if (shzt.equals("2")) {
					mBottom1.setText("审核未通过");
				} else if (shzt.equals("3")) {
					mBottom1.setText("下架");
				} else if (shzt.equals("4")) {
					mBottom1.setText("上架");

				}

				finish();
			}

			break;
		case R.id.resource_preview_cometo_product:
			if (tag == 14) {
				intent.setClass(this, AddProductOneActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the id kept in the local database, via AllDBUtiltools, rather than the id this screen
	 * fetched.
	 */
	private void producePutOnLine() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("zyId", AllDBUtiltools.getZyIdByDb());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/np/restf/np-zy-put-on", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The toast shows on any successful HTTP response. The response body is
						// not examined.
						Toast.makeText(ResourcePreviewActivity.this,
								"申请上架成功！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Page positions start at zero, so one is added. Index 2 of 4 pages reads "3/4".
		mPage.setText(arg0 + 1 + "/" + mViews.size());
	}

	/**
	 * Each page object is the ImageView itself, taken from mViews by position. isViewFromObject
	 * can therefore compare by identity, and destroyItem removes the same view that
	 * instantiateItem added.
	 */
	class MyPreViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

	}
}
