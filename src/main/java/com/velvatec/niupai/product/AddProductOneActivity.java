/*
 * The first step of adding a product shows the resources and orders already linked to the product
 * id stored in the local database, and lets the user add or remove them. Each onResume clears the
 * list and calls getDataFromNet. Its POST loads the linked resources, and on success a second
 * chained POST appends the linked orders to the same datas list that ProductAddOneAdapter
 * displays. One onClick handler serves the header buttons, the next button and the option views of
 * the two popup dialogs, which share the mShow field. Deleting a row posts to a resource or order
 * endpoint, chosen by whether the row has a zyId, and on success calls onResume to reload.
 */
package com.velvatec.niupai.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.ProductAddOneAdapter;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.ProductResourceListMessage;
import com.velvatec.niupai.bean.ProductTaskRule;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品第一步的activity
 *
 */
public class AddProductOneActivity extends Activity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Holds the dialog opened last, either the resource source chooser or the delete/cancel
	 * dialog; the dialog option cases in onClick dismiss it, so they assume one of those dialogs
	 * has set it.
	 */
	private AlertDialog mShow;
	private View mLine;
	private ListView mListView;

	private ProductAddOneAdapter mAdapter;

	/**
	 * Rows shown in the list: resource rows from the first response, followed by order rows from
	 * the second. The adapter holds this same list, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<ProductResourceListMessage> datas;
	private ArrayList<ProductTaskRule> datas1;
	private Intent mIntent;
	/**
	 * Product id read from the local database and re-read on every resume. When it is null, no
	 * cpId extra is sent to the resource list screens, and backToPre writes the cpId column before
	 * finishing.
	 */
	private String mCpId;
	/**
	 * Created in getDataFromNet and reused by deleteData; a row can only be clicked after a load
	 * has run, so it is set by then.
	 */
	private HttpUtils mHttpUtils;

	private DbUtils mDbUtils;

	/**
	 * 从intent中获取的页面标签，为100时按钮显示为保存
	 */
	private int mTag;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product_one);

		getActionBar().hide();

		findViewById(R.id.product_add_head_back_button_one).setOnClickListener(
				this);
		findViewById(R.id.product_add_head_back_text_one).setOnClickListener(
				this);
		findViewById(R.id.product_add_one_next_button).setOnClickListener(this);
		findViewById(R.id.product_add_one_add_imageview).setOnClickListener(
				this);
		findViewById(R.id.product_add_one_add_layout).setOnClickListener(this);
		findViewById(R.id.product_add_one_add_text).setOnClickListener(this);

		mLine = findViewById(R.id.product_add_one_line);

		mListView = (ListView) findViewById(R.id.product_add_one_listView);
		// Inflated with a null root because it has no parent yet, which is why the lint warning is
		// suppressed.
		View footerView = getLayoutInflater().inflate(
				R.layout.text_text_image_item, null);
		TextView textView = (TextView) footerView
				.findViewById(R.id.text_text_name);

		mDbUtils = AllDBUtiltools.getDbUtils(this);

		// 做判断
		mTag = getIntent().getIntExtra("tag", -1);
		// 测试tag
		Log.i("aaa", mTag + "=tag-----");

		// 获取cpId
		mCpId = AllDBUtiltools.getCpIdByDb();

		// Opens the resource list screen with only the cpId extra, unlike the dialog options,
		// which also send tag 11 or 12.
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AddProductOneActivity.this,
						ProductResourceListActivity.class);
				if (mCpId != null) {
					// 将id传到下个页面
					intent.putExtra("cpId", mCpId);
					Log.i("aaa", mCpId + "-------mCpId---------");
				}

				startActivity(intent);
			}
		});
		textView.setText("添加资源");
		datas = new ArrayList<ProductResourceListMessage>();
		datas1 = new ArrayList<ProductTaskRule>();
		// The adapter wraps datas itself, so changing datas and then calling notifyDataSetChanged
		// is enough to refresh the list.
		mAdapter = new ProductAddOneAdapter(datas, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		Button mButton = (Button) findViewById(R.id.product_add_one_next_button);

		// 当页面的标签值是100时，将按钮的文本改变
		if (mTag == 100) {

			mButton.setText("保存");
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		mIntent = getIntent();

		mCpId = AllDBUtiltools.getCpIdByDb();
		Log.i("aaa", mCpId + "----one---mCpId---------");
		// Clearing here removes stale rows while the new request is in flight; if the request
		// fails, the list stays empty.
		datas.clear();
		mAdapter.notifyDataSetChanged();
		// 调用网络数据的请求方法
		getDataFromNet(AllDBUtiltools.getCpIdByDb());

	}

	/**
	 * 使用网络数据
	 */
	private void getDataFromNet(String goodsId) {
		// A fresh HttpUtils is made for each load. The parameter is sent as goodsId, and yhId is
		// read from the database.
		mHttpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		params.addBodyParameter("goodsId", goodsId);

		mHttpUtils.send(HttpMethod.POST,
				"http://app.shop.example/np/restf/np-goodsZy-get", params,
				new RequestCallBack<String>() {
					// Failures are ignored, and the order request is not sent either.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						Log.i("aaa", arg0.result + "----获取成功");

						// The list is cleared again before parsing, so each successful response
						// rebuilds it from scratch.
						String goodsZyJson = arg0.result;

						// 每次调用程序时，将显示的集合清除干净
						datas.clear();

						try {

							JSONObject jsonObject = new JSONObject(
									goodsZyJson);
							// getString throws when "result" is missing, which jumps to the catch
							// and skips the order request. Any value other than "1" just adds no
							// resource rows, and the order request still goes out.
							String result = jsonObject.getString("result");

							// 若结果为1，
							if (result.equals("1")) {

								JSONArray jsonArray = jsonObject
										.getJSONArray("goodsZyList");

								// Any missing field throws JSONException and ends the loop. Rows
								// parsed before that entry stay in datas, and the order request is
								// not sent.
								for (int i = 0; i < jsonArray.length(); i++) {

									// 将数组中的每一个放入到JsonObject中
									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);

									String id = jsonObject2.getString("id");
									String goodsId = jsonObject2
											.getString("goodsId");
									String zyId = jsonObject2.getString("zyId");
									String yhId = jsonObject2.getString("yhId");

									// 获取到npZy整体
									JSONObject jsonObject3 = jsonObject2
											.getJSONObject("npZy");

									String title = jsonObject3
											.getString("title");
									String zjhjName = jsonObject3
											.getString("zjhjName");
									String typeName = jsonObject3
											.getString("typeName");

									// 将得到的数据封装成bean来用
									ProductResourceListMessage mMessage = new ProductResourceListMessage();
									// Resource rows keep their zyId, which deleteData uses to tell
									// them apart from order rows.
									mMessage.setId(id);
									mMessage.setGoodsId(goodsId);
									mMessage.setZyId(zyId);
									mMessage.setYhId(yhId);
									mMessage.setTitle(title);
									mMessage.setZjhjName(zjhjName);
									mMessage.setTypeName(typeName);

									// 将数据添加到集合中
									datas.add(mMessage);

									// 当集合中有数据时，将下划线显示出来
									mLine.setVisibility(View.VISIBLE);

								}

							}

							// Refreshing before the second request lets the resource rows appear
							// even if the order request fails.
							mAdapter.notifyDataSetChanged();

							// 第二次网络请求
							RequestParams params = new RequestParams();
							params.addBodyParameter("goodsId",
									AllDBUtiltools.getCpIdByDb());
							params.addBodyParameter("yhId",
									AllDBUtiltools.getYhIdByDb());

							// Sent only from inside the first success callback, so order rows are
							// always appended after resource rows. It uses the product id re-read
							// from the database rather than the method parameter.
							mHttpUtils
									.send(HttpMethod.POST,
											"http://app.shop.example/np/restf/np-goodsOrder-get",
											params,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {

												}

												@Override
												public void onSuccess(
														ResponseInfo<String> arg0) {
													Log.i("aaa", "2222222222------"
															+ arg0.result);
													String goodsOrderJson = arg0.result;

													try {
														JSONObject jsonObject = new JSONObject(
																goodsOrderJson);
														String result = jsonObject
																.getString("result");

														if (result.equals("1")) {
															JSONArray jsonArray = jsonObject
																	.getJSONArray("goodsOrderList");
															for (int i = 0; i < jsonArray
																	.length(); i++) {
																JSONObject jsonObject2 = jsonArray
																		.getJSONObject(i);

																String id = jsonObject2
																		.getString("id");

																JSONObject jsonObject3 = jsonObject2
																		.getJSONObject("goods");
																String title = jsonObject3
																		.getString("title");

																// 将获取到的数据封装成一个bean对象
																ProductResourceListMessage mMessage1 = new ProductResourceListMessage();
																// Only id and title are set on order rows; zyId is
																// not set, so deleteData sends these rows to the
																// order delete endpoint.
																mMessage1
																		.setId(id);
																mMessage1
																		.setTitle(title);

																// 将其添加到集合中
																datas.add(mMessage1);
															}
														}

														// 刷新适配器
														mAdapter.notifyDataSetChanged();

													} catch (JSONException e) {
														e.printStackTrace();
													}

												}
											});

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_product_one, menu);
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {

		case R.id.product_add_head_back_button_one:
		case R.id.product_add_head_back_text_one:

			backToPre();
			break;

		case R.id.product_add_one_add_layout:
		case R.id.product_add_one_add_imageview:
		case R.id.product_add_one_add_text:

			// The dialog's option views use this activity as their listener, so their clicks come
			// back into this same switch by view id.
			View view = getLayoutInflater().inflate(R.layout.items_list, null);
			TextView textView1 = (TextView) view
					.findViewById(R.id.item_list_one);
			TextView textView2 = (TextView) view
					.findViewById(R.id.item_list_two);
			TextView textView5 = (TextView) view
					.findViewById(R.id.item_list_five);
			TextView textView3 = (TextView) view
					.findViewById(R.id.item_list_three);
			TextView textView4 = (TextView) view
					.findViewById(R.id.item_list_four);

			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			textView5.setVisibility(View.VISIBLE);
			textView3.setVisibility(View.VISIBLE);
			// The fourth option is hidden, leaving three sources plus cancel.
			textView4.setVisibility(View.GONE);

			textView1.setText("我的资源");
			textView2.setText("收藏资源");
			textView5.setText("订单资源");
			textView3.setText("取消");

			textView1.setOnClickListener(this);
			textView2.setOnClickListener(this);
			textView3.setOnClickListener(this);
			textView4.setOnClickListener(this);
			textView5.setOnClickListener(this);

			// Stored in mShow so that the option cases below can dismiss it.
			mShow = new AlertDialog.Builder(this).setView(view)
					.setTitle("商品编辑").show();
			mShow.setCancelable(true);

			break;

		case R.id.product_add_one_next_button: // 点击下一步

			Log.i("aaa", datas.size() + "----datas.size()");

			// 当mTag为100时，跳转到商品修改页面并关闭当前页面
			if (mTag == 100) {

				// With tag 100 the next button opens the revise screen and finishes this one
				// without checking whether the list is empty.
				Intent intent2 = new Intent(AddProductOneActivity.this,
						ProductReviseActivity.class);
				startActivity(intent2);

				finish();

			} else {

				// Otherwise at least one row, resource or order, is needed before moving to step
				// two.
				if (datas.size() != 0) {

					// 开启activity，去第二个页面
					Intent intent2 = new Intent(AddProductOneActivity.this,
							AddProductTwoActivity.class);
					startActivity(intent2);

				} else {

					Toast.makeText(this, "请把数据填完整!", Toast.LENGTH_SHORT).show();
				}

			}
			break;

		// 点击弹出的选项列表

		case R.id.item_list_one: // 如果点击了我的资源，则向该页面传个标记，并且传入商品的id

			intent = new Intent(AddProductOneActivity.this,
					ProductResourceListActivity.class);
			// Tag 11 is sent here and tag 12 for favourites, so the shared list screen receives a
			// different tag for each option.
			intent.putExtra("tag", 11);
			if (mCpId != null) {
				// 将商品id传到下个页面
				intent.putExtra("cpId", mCpId);
				Log.i("aaa", mCpId + "-------mCpId---------");
			}

			startActivity(intent);

			mShow.dismiss();

			break;
		// 点击弹出的选项列表
		case R.id.item_list_two: // 如果点击了收藏资源，则向该页面传个标记，并且传入商品id
			intent = new Intent(AddProductOneActivity.this,
					ProductResourceListActivity.class);
			intent.putExtra("tag", 12);
			if (mCpId != null) {
				// 将id传到下个页面
				intent.putExtra("cpId", mCpId);
				Log.i("aaa", mCpId + "-------mCpId---------");
			}

			startActivity(intent);

			mShow.dismiss();

			break;

		case R.id.item_list_three: // 取消对话框
			mShow.dismiss();
			break;

		case R.id.item_list_five:
			intent = new Intent(AddProductOneActivity.this,
					ProductOrderActivity.class);

			startActivity(intent);
			mShow.dismiss();
			break;
		// 点击列表的选项
		case R.id.two_item_list_one: // 点击对话框的最初始的选项，也就是删除

			// tag为列表中被点击条目的位置
			int tag = (Integer) v.getTag();
			deleteData(tag);

			mShow.dismiss();
			break;
		case R.id.two_item_list_two: // 点击对话框的取消
			tag = (Integer) v.getTag();

			mShow.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 点击删除商品一的资源时，向网络进行删除
	 */
	private void deleteData(final int tag) {

		// Resource rows are removed in two chained POSTs: first the task rule, keyed by yhId,
		// goodsId and zyId with an empty zjhjId, then the goodsZy row by its id. Order rows are
		// removed in one POST by id. A failure at any step leaves the list as it is.
		final ProductResourceListMessage mMessage = datas.get(tag);
		if (mMessage.getZyId() != null) {

			// 第一次网络请求，删除任务规则
			RequestParams params = new RequestParams();
			params.addBodyParameter("yhId", mMessage.getYhId());
			params.addBodyParameter("goodsId", mMessage.getGoodsId());
			params.addBodyParameter("zyId", mMessage.getZyId());
			params.addBodyParameter("zjhjId", "");

			mHttpUtils.send(HttpMethod.POST,
					"http://app.shop.example/np/restf/np-taskRule-delete",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.i("aaa", arg0.result);
							String result = arg0.result;

							Log.i("aaa", "-------将要删除另一个了-------");

							// 第二次网络请求，删除商品资源
							Log.i("aaa", "------进去了-------");

							RequestParams params = new RequestParams();
							// The second request deletes by the row's own id; this is sent only
							// after the task rule request has succeeded.
							params.addBodyParameter("id", datas.get(tag)
									.getId());

							mHttpUtils
									.send(HttpMethod.POST,
											"http://app.shop.example/np/restf/np-goodsZy-delete",
											params,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {
													Log.i("aaa", "------失败了-------");
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> arg0) {
													// Calling onResume directly rereads cpId, clears the
													// list and reloads both resources and orders.
													Log.i("aaa", arg0.result);
													Log.i("aaa", "------成功了-------");
													// 进行刷新界面
													onResume();

												}
											});

						}
					});

		} else {

			RequestParams params = new RequestParams();
			params.addBodyParameter("id", mMessage.getId());

			mHttpUtils
					.send(HttpMethod.POST,
							"http://app.shop.example/np/restf/np-goodsOrder-delete",
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {

								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									Log.i("aaa", "删除订单与产品的关系" + arg0.result);
									// Same reload as for resource deletes, so the removed order
									// disappears from the list.
									onResume();
								}
							});
		}

	}

	/**
	 * 返回时，若cpId为空，则将数据库中id为1的记录的cpId字段更新，然后关闭页面
	 */
	private void backToPre() {

		// With no product id, this updates the cpId column of the ProductMessage record with id 1,
		// using a new ProductMessage's value. A DbException is only printed, and finish still
		// runs.
		if (mCpId == null) {
			try {
				mDbUtils.update(new ProductMessage(), WhereBuilder.b("id",
						"=", 1), "cpId");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// 更新操作之后，将该页面finish掉
		finish();
	}

	/**
	 * 点击手机的返回键时，与点击页面的返回按钮相同
	 */
	@Override
	public void onBackPressed() {
		// Sends the back key through the same path, so the database update also happens on a
		// hardware back press.
		backToPre();
	}

	@SuppressLint("InflateParams")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Builds a two-option dialog for the clicked row; its option views are handled by the
		// two_item_list cases in onClick.
		View view2 = getLayoutInflater().inflate(
				R.layout.two_item_list_select, null);
		TextView textView1 = (TextView) view2
				.findViewById(R.id.two_item_list_one);
		TextView textView2 = (TextView) view2
				.findViewById(R.id.two_item_list_two);

		textView1.setVisibility(View.VISIBLE);
		textView2.setVisibility(View.VISIBLE);

		// The position is stored on both options so that onClick knows which index of datas to
		// delete.
		textView1.setTag(position);
		textView2.setTag(position);

		textView1.setText("删除");
		textView2.setText("取消");

		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);

		// Replaces any earlier dialog reference in mShow, so dismiss always acts on this dialog.
		mShow = new AlertDialog.Builder(this).setView(view2).setTitle("产品编辑")
				.show();
		mShow.setCancelable(true);

	}

	/**
	 * 用来动态获取listview高度的方法，并按该高度设置listview的高度
	 */
	public int getTotalHeightofListView(ListView listView) {

		// A list view without an adapter returns 0 and its layout is left untouched.
		ListAdapter mAdapter = listView.getAdapter();

		if (mAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Each row is measured with no size limit to get its natural height. For example, 3
			// rows of 40 px with a 1 px divider give 120 px of rows, and the list is set to 120 +
			// 1 × 2 = 122 px.
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),

					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight(); // 统计所有子项的总高度

			Log.w("HEIGHT" + i, String.valueOf(totalHeight));

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (mAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();

		// The returned value is the sum of the row heights only; the dividers are counted in the
		// applied layout height but not in the result.
		return totalHeight;
	}
}
