/*
 * Shows the user's orders in a pull-to-refresh list split into status tabs, and sends order
 * actions back to the server. getDataFromNet posts the user id from the local database, a status
 * filter and a page number, then parses the JSON reply into OrderDetailMessage rows in datas,
 * which mAdapter displays. Changing tabs sets status and reloads page 1. Pulling down reloads page
 * 1, and pulling up appends the next page. Row buttons reach markClick, which picks an action from
 * pay type, state and button, confirms it in a dialog, then posts a status update or a delete and
 * reloads through onResume. The action requests reuse the mHttpUtils client that getDataFromNet
 * creates, so a list load must come first.
 */
package com.velvatec.niupai.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.adapter.OrderListAdapter;
import com.velvatec.niupai.alipay.PayActivity;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.OrderDetailMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the header back controls, the adapter's row buttons, tab changes
 * and row taps, so every UI callback lands in a method of this class.
 */
public class MyOrderLisrActivity extends Activity implements View.OnClickListener,
		OrderListAdapter.CallBackClick, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullTo;
	private ListView mListView;
	/**
	 * Filter sent with each list request: null on the first tab, otherwise the string set in
	 * onCheckedChanged, "0" through "4".
	 */
	private String status;
	/**
	 * Set to 1 in onCreate and never changed here; only onCreate and onResume load with it.
	 */
	private int page;
	private OrderListAdapter mAdapter;
	/**
	 * Rows handed to mAdapter; the code here clears and fills this same list, then calls
	 * notifyDataSetChanged so the list redraws.
	 */
	private ArrayList<OrderDetailMessage> datas;
	/**
	 * True from onCreate until the first onResume, so that resume does not start a second load
	 * right after onCreate has already started one.
	 */
	private boolean create;
	private RadioGroup mRadioGroup;
	private View mLine;
	/**
	 * Page most recently requested by pulling; pull-down, tab change and onResume reset it to 1,
	 * pull-up raises it, and a failed pull-up lowers it again.
	 */
	private int mPage;
	/**
	 * Installed as the list's empty view only after a reply reports zero rows; the first tab also
	 * rewrites its text.
	 */
	private LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_lisr);
		getActionBar().hide();

		findViewById(R.id.order_list_head_back_image).setOnClickListener(this);
		findViewById(R.id.order_list_head_back_text).setOnClickListener(this);

		mPullTo = (PullToRefreshListView) findViewById(R.id.order_list_listView);
		// The inner ListView holds the rows, so the adapter and the item click listener attach to
		// it rather than to the wrapper.
		mListView = mPullTo.getRefreshableView();
		status = null;
		page = 1;
		mPage = 1;
		datas = new ArrayList<>();
		mAdapter = new OrderListAdapter(datas, this, this);
		create = true;
		mLine = findViewById(R.id.order_list_line);
		mRadioGroup = (RadioGroup) findViewById(R.id.order_list_radio_group);
		mHorScroView = (HorizontalScrollView) findViewById(R.id.order_list_horizontalScrollView);
		// The first tab is checked before the change listener is registered below, so this does
		// not fire onCheckedChanged and start a second load.
		RadioButton rb = (RadioButton) mRadioGroup.getChildAt(0);
		rb.setChecked(true);
		// First load: all statuses, page 1. It also creates mHttpUtils, which the order actions
		// need later.
		getDataFromNet(status, page);
		mListView.setAdapter(mAdapter);
		mRadioGroup.setOnCheckedChangeListener(this);

		// Proxy for the pull-down header only (start true, end false); the second proxy below
		// covers the pull-up footer.
		ILoadingLayout startLabels = mPullTo.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullTo.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
		mListView.setOnItemClickListener(this);
		// OnRefreshListener2 gives one callback per direction: pull-down restarts at page 1 and
		// replaces the rows, pull-up asks for the next page and appends.
		mPullTo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				getDataFromNet(status, mPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request is sent; onFailure lowers it again so the same page is
				// retried. For example, mPage goes from 2 to 3, page 3 fails and mPage drops back
				// to 2, so the next pull-up asks for 3 again.
				mPage++;
				getDataFromNet(status, mPage);
			}
		});

		// Inflated with no parent; it is seen only once setEmptyView attaches it after a zero-row
		// reply.
		emptyLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.empty_order, null);
	}

	/**
	 * Sends one list request and, on success, appends the parsed orders to datas. The status
	 * parameter hides the field of the same name, so each caller passes the filter it wants.
	 */
	private void getDataFromNet(String status, int currentPage) {

		// A new client for each load, stored in mHttpUtils because the order action methods send
		// through whichever client was created last.
		mHttpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
		// The first tab passes null here for its unfiltered list.
		params.addBodyParameter("status", status);
		params.addBodyParameter("currentPage", currentPage + "");
		// Page 1 replaces the list, so rows are cleared before the request goes out and the list
		// stays blank until the reply arrives; later pages append.
		if (currentPage == 1) {
			datas.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Each load takes a new sequence number, and onSuccess compares it with the latest. A
		// reply to a request that a newer load has replaced, for example after switching tabs
		// quickly, is then ignored.
		final int seq = ++mRequestSeq;
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/np/restf/np-orders-list", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("aaa", msg);
				// Only the page the user most recently pulled for is rolled back; a failed first
				// page, or a reply to an older request, leaves mPage alone.
				if (currentPage > 1 && currentPage == mPage) {
					mPage--;
				}
				mPullTo.onRefreshComplete();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.i("aaa", "Loding....." + total + "---------" + current);
			}

			@Override
			public void onSuccess(ResponseInfo<String> t) {
				Log.i("aaa", t.result);
				// A stale reply is dropped before parsing, so rows from an old tab or page never
				// mix into datas.
				if (seq != mRequestSeq) {
					return;
				}
				String json = t.result;
				try {
					// Expected shape: a JSON array whose first object has result and, when result
					// is "1", a page object holding totalRows and the results array.
					JSONArray array = new JSONArray(json);
					JSONObject obj1 = array.getJSONObject(0);
					String result = obj1.getString("result");
					if (result.equals("1")) {
						JSONObject obj2 = obj1.getJSONObject("page");
						obj2.getInt("totalPages");
						int totalRows = obj2.getInt("totalRows");
						// The empty view is attached only when the server reports zero rows;
						// ListView shows it just while the adapter is empty.
						if (totalRows == 0) {
							mListView.setEmptyView(emptyLayout);
						}

						// Every field is read with the strict getters, so a missing key throws
						// JSONException and the catch below skips the rest of the reply.
						JSONArray results = obj2.getJSONArray("results");
						for (int i = 0; i < results.length(); i++) {
							JSONObject obj3 = results.getJSONObject(i);
							String goodsId = obj3.getString("goodsId");
							String other = obj3.getString("other");
							int state = obj3.getInt("state");
							String tryq = obj3.getString("tryq");
							String id = obj3.getString("id");
							String shrName = obj3.getString("shrName");
							String shrPhone = obj3.getString("shrPhone");
							int isSend = obj3.getInt("isSend");
							int isSelf = obj3.getInt("isSelf");
							double totalPrice = obj3.getDouble("totalPrice");
							String tradeStatus = obj3.getString("tradeStatus");
							String fhTime = obj3.getString("fhTime");
							int yf = obj3.getInt("yf");
							String tradeNo = obj3.getString("tradeNo");
							String time = obj3.getString("time");
							int isDelivery = obj3.getInt("isDelivery");
							int num = obj3.getInt("num");
							double price = obj3.getDouble("price");
							String address = obj3.getString("address");
							int scBj = obj3.getInt("scBj");
							String payTypeId = obj3.getString("payTypeId");
							String addressSelf = obj3.getString("addressSelf");
							// isNull is true for both a missing key and JSON null, so such entries
							// are left out and datas can hold fewer rows than results.
							if (!obj3.isNull("goods")) {
								JSONObject good = obj3.getJSONObject("goods");
								String title = good.getString("title");
								Double lo = good.getDouble("lo");
								Double la = good.getDouble("la");
								String cityName = good.getString("cityName");
								int goodsState = good.getInt("state");
								String goodsDw = good.getString("dw");
								int goodsJg = good.getInt("jg");
								String goodsGg = good.getString("gg");

								// The goods entry's nested user object; its phone, code and photo
								// path are copied onto the row.
								JSONObject xtyh = good.getJSONObject("tXtYh");
								String xtyhPhone = xtyh.getString("phone");
								String xtyhYhDm = xtyh.getString("yhDm");
								String xtyhAttPath = xtyh.getString("photoPath");

								OrderDetailMessage mess = new OrderDetailMessage();
								mess.setGoodsId(goodsId);
								mess.setOther(other);
								mess.setState(state);
								mess.setTryq(tryq);
								mess.setId(id);
								mess.setShrName(shrName);
								mess.setShrPhone(shrPhone);
								mess.setIsSend(isSend);
								mess.setIsSelf(isSelf);
								mess.setTotalPrice(totalPrice);
								mess.setTradeStatus(tradeStatus);
								mess.setFhTime(fhTime);
								mess.setYf(yf);
								mess.setTradeNo(tradeNo);
								mess.setTime(time);
								mess.setIsDelivery(isDelivery);
								mess.setNum(num);
								mess.setPrice(price);
								mess.setAddress(address);
								mess.setScBj(scBj);
								mess.setPayTypeId(payTypeId);
								mess.setAddressSelf(addressSelf);

								mess.setGoodsTitle(title);
								mess.setLa(la);
								mess.setLo(lo);
								mess.setCityName(cityName);
								mess.setGoodsState(goodsState);
								mess.setGoodsDw(goodsDw);
								mess.setGoodsJg(goodsJg);
								mess.setGoodsGg(goodsGg);
								mess.setGoodsGg(goodsGg);

								mess.setXtyhPhone(xtyhPhone);
								mess.setXtyhYhDm(xtyhYhDm);
								mess.setXtyhAttPath(xtyhAttPath);
								datas.add(mess);
							}
						}
					}
					Log.i("aaa", datas.size() + "");
					// This refresh runs even when result is not "1", so a page-1 list that was
					// cleared before the request is redrawn empty.
					mAdapter.notifyDataSetChanged();
					// Ends the pull animation. Only the current request reaches this, and only
					// when parsing succeeds.
					mPullTo.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_order_lisr, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which has already loaded, so it only clears the flag.
		// Every later resume reloads page 1 of the current tab, including the direct calls from
		// the action callbacks.
		if (create) {
			create = false;
		} else {
			datas.clear();
			// This reloads with page, which stays 1 throughout, and resets mPage to match, so
			// items added by pulling up are dropped and the next pull up asks for page 2.
			mPage = 1;
			getDataFromNet(status, page);
		}
	}

	@Override
	public void onClick(View v) {
		// Both header back controls simply close the screen.
		switch (v.getId()) {
		case R.id.order_list_head_back_image:
		case R.id.order_list_head_back_text:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 订单条目中按钮的点击事件
	 */
	@Override
	public void markClick(View v) {
		// Picks an action from the row's pay type, its state and the button pressed; tag 1 is one
		// button and any other value is the other. Pay types other than "1" and "2", and states
		// with no branch, do nothing.
		Intent intent = new Intent();
		// The adapter puts a LocationTag on each button, which returns the row index and the
		// button id; position is used directly as an index into datas.
		LocationTag tags = (LocationTag) v.getTag();
		int position = tags.getPosition();
		int tag = tags.getTags();
		final OrderDetailMessage message = datas.get(position);
		if (message.getPayTypeId().equals("1")) {
			if (message.getState() == 0) {
				if (tag == 1) {
					// 付钱
					Log.i("aaa", "付钱咯");
					// Paying opens PayActivity without a dialog and closes this screen. The
					// goodsId extra carries the goods title, and totalPrice goes as its string
					// form, so 12.5 becomes "12.5".
					intent.setClass(this, PayActivity.class);
					intent.putExtra("id", message.getId());
					intent.putExtra("goodsId", message.getGoodsTitle() + "");
					intent.putExtra("totalPrice", message.getTotalPrice() + "");
					startActivity(intent);
					finish();
				} else {
					// 取消订单
					Log.i("aaa", "取消订单");
					// For this pay type, cancelling an unpaid order deletes it through orderDelete
					// instead of sending a status update.
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要取消订单?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderDelete(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 1) {
				if (tag != 1) {
					// 退款
					Log.i("aaa", "退款");
					// In state 1, the trade status decides the action: "TRADE_SUCCESS" offers a
					// refund request (orderMoneyBack, status 4), and any other value offers a
					// cancel (orderCancle, status 8).
					if (message.getTradeStatus().equals("TRADE_SUCCESS")) {
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要申请退款?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderMoneyBack(message);
									}
								}).setNegativeButton("取消", null).show();
					} else {
						new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
								.setMessage("是否要取消订单?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderCancle(message);
									}
								}).setNegativeButton("取消", null).show();
					}
				}
			} else if (message.getState() == 2) {
				if (tag != 1) {
					// 确认收货
					Log.i("aaa", "确认收货");
					// Receipt confirmation posts status 3, and only after the user accepts this
					// dialog.
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("请注意收到货再点击确定，避免商品与钱财的损失！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderEnsureRecive(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 3) {
				// In state 3, tag 1 requests a refund and the other button deletes the order.
				if (tag == 1) {
					// 申请退款
					Log.i("aaa", "申请退款");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要申请退款？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderMoneyBack(message);
								}
							}).setNegativeButton("取消", null).show();
				} else {
					// 删除
					Log.i("aaa", "删除");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要删除订单?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderDelete(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 4) {
				// 无操作
			} else if (message.getState() == 5) {
				// 删除订单
				Log.i("aaa", "删除");
				new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
						.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderDelete(message);
							}
						}).setNegativeButton("取消", null).show();
			} else if (message.getState() == 6) {
				// State 6 works like state 3: tag 1 requests a refund and the other button
				// deletes.
				if (tag == 1) {
					// 申请退款
					Log.i("aaa", "申请退款");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要申请退款?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderMoneyBack(message);
								}
							}).setNegativeButton("取消", null).show();
				} else {
					// 删除
					Log.i("aaa", "删除");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要删除订单?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderDelete(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 7) {
				// 无操作
			} else if (message.getState() == 8) {
				// The tag is not checked here, so either button in state 8 offers delete.
				new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
						.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderDelete(message);
							}
						}).setNegativeButton("取消", null).show();
			}

		} else if (message.getPayTypeId().equals("2")) {
			// Pay type "2" has no pay step: in states 0 to 3 only the non-1 button acts, and
			// states 4 to 7 do nothing.
			if (message.getState() == 0) {
				if (tag != 1) {
					// 取消订单
					Log.i("aaa", "已下单");
					// Unlike pay type "1", cancelling in state 0 here sends status 8 through
					// orderCancle instead of deleting the order.
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要取消订单?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderCancle(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 1) {
				if (tag != 1) {
					// 取消订单
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要取消订单?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderCancle(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 2) {
				if (tag != 1) {
					// 确认收货
					Log.i("aaa", "确认收货");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("请注意收到货再点击确定，避免商品跟钱财的损失！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderEnsureRecive(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 3) {
				if (tag != 1) {
					// 删除
					Log.i("aaa", "删除");
					new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
							.setMessage("是否要删除订单?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderDelete(message);
								}
							}).setNegativeButton("取消", null).show();
				}
			} else if (message.getState() == 4) {
				// 无操作
			} else if (message.getState() == 5) {
				// 无操作
			} else if (message.getState() == 6) {
				// 无操作
			} else if (message.getState() == 7) {
				// 无操作
			} else if (message.getState() == 8) {
				// As with pay type "1", either button in state 8 offers delete.
				new AlertDialog.Builder(this).setTitle("提示！").setIcon(R.drawable.ic_launcher)
						.setMessage("是否要删除订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderDelete(message);
							}
						}).setNegativeButton("取消", null).show();
			}

		}

	}

	/**
	 * Posts status 3 for the order id through the client last created by getDataFromNet. On
	 * success it calls onResume, which reloads page 1 of the current tab; a failure is only
	 * logged.
	 */
	private void orderEnsureRecive(final OrderDetailMessage message) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getId());
		params.addBodyParameter("status", "3");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/np/restf/np-orders-update-status",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.i("aaa", "确认收货失败" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", "确认收货!" + arg0.result);
				onResume();
			}
		});

	}

	/**
	 * Same request shape as orderEnsureRecive but with status 8. After success the reload drops
	 * any rows that were added by pulling up.
	 */
	private void orderCancle(OrderDetailMessage message) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getId());
		params.addBodyParameter("status", "8");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/np/restf/np-orders-update-status",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.i("aaa", "确认收货失败" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", "确认收货!" + arg0.result);
				onResume();
			}
		});

	}

	/**
	 * Posts status 4 and reloads on success; a failure is only logged and the list stays as it
	 * was.
	 */
	private void orderMoneyBack(OrderDetailMessage message) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getId());
		params.addBodyParameter("status", "4");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/np/restf/np-orders-update-status",
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.i("aaa", "申请退款失败" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", "申请退款!" + arg0.result);
				onResume();
			}
		});
	}

	/**
	 * Sends only the order id to the delete endpoint. The list is reloaded on success, and a
	 * failure leaves it unchanged.
	 */
	private void orderDelete(OrderDetailMessage message) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", message.getId());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/np/restf/np-orders-delete", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("aaa", arg0.result);
				onResume();

			}
		});
	}

	private HorizontalScrollView mHorScroView;
	/**
	 * Both are refetched on every tab change, from the current display and from mLine's layout
	 * params.
	 */
	private DisplayMetrics metrics;
	private LinearLayout.LayoutParams lp;
	/**
	 * Replaced by each getDataFromNet call; the action methods read it without creating a client
	 * of their own.
	 */
	private HttpUtils mHttpUtils;
	/**
	 * Counts list requests; only a reply whose captured number equals this latest value is
	 * applied.
	 */
	private int mRequestSeq;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab change clears the rows, resets mPage and loads page 1 with that tab's status,
		// then scrolls the tab to the centre and moves the indicator line under it.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lp = (LinearLayout.LayoutParams) mLine.getLayoutParams();
		datas.clear();
		mAdapter.notifyDataSetChanged();
		mPage = 1;
		RadioButton rb;
		switch (checkedId) {
		case R.id.order_list_radioButton1:
			// Only the first tab sets the empty view's text; the other tabs keep whatever text it
			// last had.
			status = null;
			((TextView) emptyLayout.findViewById(R.id.empty_order_text)).setText("你居然什么都没有买过，快去找好货吧");
			getDataFromNet(status, 1);

			rb = (RadioButton) mRadioGroup.getChildAt(0);
			// setChecked on a button that is already checked raises no new change event, so this
			// does not call back into this method.
			rb.setChecked(true);
			int left = rb.getLeft();
			int width = rb.getWidth();
			int screenWidtn = metrics.widthPixels / 2;
			// Scroll offset that centres the button: its left edge, minus half the screen width,
			// plus half its own width. With left 800, width 200 and a 1080-pixel screen: 800 - 540
			// + 100 = 360. A negative result, as the first tab often gives, scrolls to the start.
			int len = left - screenWidtn + width / 2;
			mHorScroView.smoothScrollTo(len, 0);
			// The line's left margin is its own width times the tab index. Here the index is 0,
			// and on the third tab a width of 180 gives 360, so the line moves one line-width per
			// tab.
			lp.setMargins(lp.width * 0, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_radioButton2:
			status = "0";
			getDataFromNet(status, 1);

			rb = (RadioButton) mRadioGroup.getChildAt(1);
			rb.setChecked(true);
			int left1 = rb.getLeft();
			int width1 = rb.getWidth();
			int screenWidtn1 = metrics.widthPixels / 2;
			int len1 = left1 - screenWidtn1 + width1 / 2;
			mHorScroView.smoothScrollTo(len1, 0);
			lp.setMargins(lp.width * 1, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_radioButton3:
			status = "1";
			getDataFromNet(status, 1);

			rb = (RadioButton) mRadioGroup.getChildAt(2);
			rb.setChecked(true);
			int left2 = rb.getLeft();
			int width2 = rb.getWidth();
			int screenWidtn2 = metrics.widthPixels / 2;
			int len2 = left2 - screenWidtn2 + width2 / 2;
			mHorScroView.smoothScrollTo(len2, 0);
			lp.setMargins(lp.width * 2, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_radioButton4:
			status = "2";
			getDataFromNet(status, 1);

			rb = (RadioButton) mRadioGroup.getChildAt(3);
			rb.setChecked(true);
			int left3 = rb.getLeft();
			int width3 = rb.getWidth();
			int screenWidtn3 = metrics.widthPixels / 2;
			int len3 = left3 - screenWidtn3 + width3 / 2;
			mHorScroView.smoothScrollTo(len3, 0);
			lp.setMargins(lp.width * 3, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_radioButton5:
			status = "3";
			getDataFromNet(status, 1);

			rb = (RadioButton) mRadioGroup.getChildAt(4);
			rb.setChecked(true);
			int left4 = rb.getLeft();
			int width4 = rb.getWidth();
			int screenWidtn4 = metrics.widthPixels / 2;
			int len4 = left4 - screenWidtn4 + width4 / 2;
			mHorScroView.smoothScrollTo(len4, 0);
			lp.setMargins(lp.width * 4, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		case R.id.order_list_radioButton6:
			status = "4";
			getDataFromNet(status, 1);

			rb = (RadioButton) mRadioGroup.getChildAt(5);
			rb.setChecked(true);
			int left5 = rb.getLeft();
			int width5 = rb.getWidth();
			int screenWidtn5 = metrics.widthPixels / 2;
			int len5 = left5 - screenWidtn5 + width5 / 2;
			mHorScroView.smoothScrollTo(len5, 0);
			lp.setMargins(lp.width * 5, 0, 0, 0);
			mLine.setLayoutParams(lp);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("aaa", position + "=position");
		// List positions are treated as one higher than datas indexes, since the pull-to-refresh
		// list puts its header row first; position 3 opens datas.get(2).
		OrderDetailMessage order = datas.get(position - 1);
		Intent intent = new Intent(this, OrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		intent.putExtras(bundle);
		// Sends the whole order as a Serializable extra, plus tag 2. Coming back from the detail
		// screen runs onResume, which reloads page 1.
		intent.putExtra("tag", 2);
		startActivity(intent);
	}
}
