/*
 * Robolectric tests of the buyer's order list, the actions on each order, and the checkout with
 * its address, delivery and payment choices. Before each test, setUp seeds the server through
 * TestSupport.post with a seller selling 西红柿 at 5, a buyer, and the buyer's default address.
 * Orders are created over HTTP in the state a test needs, and each test then checks both the
 * screens and the order the server returns from person/np-orders-list through held. Screens are
 * built one at a time from the intents they launch. The pickers hand their choice back through
 * result, and pay follows the checkout into PayActivity.
 */
package com.velvatec.niupai.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.standin.AlipayStandIn;
import com.velvatec.niupai.MyOrderNewActivity;
import com.velvatec.niupai.R;
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.alipay.PayActivity;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The buyer's orders and the checkout with its address and delivery pickers. */
@RunWith(RobolectricTestRunner.class)
public class BuyerOrderJobsTest {
	static final String API = "http://app.shop.example/np/restf/";
	/**
	 * Reassigned by setUp before each test; goods holds the id that publishGoods returns.
	 */
	private UserMessage seller, buyer;
	private String goods;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		seller = TestSupport.newUser();
		goods = TestSupport.publishGoods(seller, "西红柿", "5");
		buyer = TestSupport.newUser();
		// isEnable 1 makes 张三 at 幸福路1号 the address the checkout shows first.
		address("张三", "幸福路1号", 1);
	}

	@After
	public void tearDown() throws Exception {
		// The paid flag is shared by every test, so a successful payment must not carry over.
		AlipayStandIn.setPaid(false);
		TestSupport.settle();
	}

	@Test
	public void myOrdersByStatus() throws Exception {
		// With discut 0.8 the list shows 5 × 0.8 = ￥4.0, and the order of 2 shows as X2.
		TestSupport.post(API + "np-person-goods-new-update", "id=" + goods + "&isGh=1&discut=0.8");
		// One order stays unpaid with no payment type and status 0; the other gets type "1" and is
		// then marked paid.
		String unpaid = order(2, null, 0);
		paid(order(1, "1", 0));
		MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_woDe, R.id.my_order, 2);
		String s = TestSupport.texts(list(a));
		assertTrue(s, s.contains("西红柿") && s.contains("已下单") && s.contains("待发货") && s.contains("￥4.0") && s.contains("X2"));
		// The second filter shows only the unpaid order, and the server agrees that exactly one
		// order has status 0.
		a.findViewById(R.id.order_list_new_radioButton2).performClick();
		rows(a, 1);
		assertEquals(unpaid, group(a, 0).getOrderId());
		assertEquals(1, TestSupport.post(API + "person/np-orders-list", "yhId=" + buyer.getYhId() + "&status=0").getJSONObject("page").getInt("totalRows"));
		// a pull down (the list's refresh listener) shows an order made meanwhile
		order(1, null, 0);
		// Calls the refresh listener directly to stand for the pull-down gesture.
		a.onRefresh();
		rows(a, 2);
	}

	@Test
	public void payAnUnpaidOrder() throws Exception {
		final String id = order(2, "1", 0);
		// Sets courier delivery with a freight of 10, so paying for 2 × 5 comes to ￥20.0.
		checkedOut(id, "isDelivery=1&addressSelf=", 10);
		final MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_woDe, R.id.my_order, 1);
		// 付钱 opens the checkout directly, without a confirmation dialog.
		act(a, id, R.id.text_text_button_button1, "付钱", false);
		final ShoppingOrderEnsureActivity e = checkout(TestSupport.started(a), 1);
		assertTrue(TestSupport.texts(e.findViewById(R.id.shopping_order_ensure_listview)).contains("给俺快递:10元"));
		e.findViewById(R.id.shopping_order_ensure_button).performClick();
		final PayActivity p = pay(e);
		assertEquals("西红柿", ((TextView) p.findViewById(R.id.pay_title)).getText().toString());
		assertEquals("￥20.0", ((TextView) p.findViewById(R.id.pay_total_price)).getText().toString());
		// With the paid flag still false, the first tap must fail with "未支付"; the second tap,
		// after setPaid(true), succeeds.
		p.findViewById(R.id.pay_button).performClick();
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		AlipayStandIn.setPaid(true);
		p.findViewById(R.id.pay_button).performClick();
		TestSupport.waitFor("支付成功", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "支付成功".equals(((TextView) p.findViewById(R.id.pay_state)).getText().toString());
			}
		});
		JSONObject o = held(id);
		assertEquals(1, o.getInt("status"));
		assertEquals("TRADE_SUCCESS", o.getString("tradeStatus"));
		// The freight set at checkout survives payment.
		assertEquals(10, o.getInt("yf"));
	}

	@Test
	public void cancelAnOrder() throws Exception {
		String id = order(1, "2", 0);
		MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_woDe, R.id.my_order, 1);
		// Cancelling an unpaid type "2" order moves it to status 8, after which the row offers 删除.
		act(a, id, R.id.text_text_button_button2, "取消订单", true);
		heldStatus(id, 8);
		shows(a, "删除");
	}

	@Test
	public void askForARefund() throws Exception {
		String id = order(1, "1", 3);
		MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_woDe, R.id.my_order, 1);
		// An order at status 3 offers 申请退款; confirming moves it to status 4, shown as 申请退货.
		act(a, id, R.id.text_text_button_button1, "申请退款", true);
		heldStatus(id, 4);
		shows(a, "申请退货");
	}

	@Test
	public void confirmReceipt() throws Exception {
		String id = order(1, "1", 2);
		MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_woDe, R.id.my_order, 1);
		// An order at status 2 offers 确认收货; confirming moves it to status 3, shown as 已收货.
		act(a, id, R.id.text_text_button_button2, "确认收货", true);
		heldStatus(id, 3);
		shows(a, "已收货");
	}

	@Test
	public void deleteACancelledOrder() throws Exception {
		final String id = order(1, "1", 8);
		MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_woDe, R.id.my_order, 1);
		act(a, id, R.id.text_text_button_button2, "删除", true);
		TestSupport.waitFor("the order gone", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// held returns null once the server no longer lists the order, and the empty-list
				// toast shows the screen reloaded.
				return held(id) == null && "没有数据。。。".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void viewAnOrder() throws Exception {
		String id = order(3, "1", 0);
		paid(id);
		checkedOut(id, "isSelf=1&addressSelf=朝阳区菜市场", 0);
		MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_woDe, R.id.my_order, 1);
		ExpandableListView l = list(a);
		// Tapping the order's first child row opens the checkout with tag 1, where the pay button
		// and the cash-on-delivery option are hidden.
		l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent i = TestSupport.started(a);
		assertEquals(1, i.getIntExtra("tag", -1));
		ShoppingOrderEnsureActivity e = checkout(i, 1);
		String s = TestSupport.texts(e.findViewById(android.R.id.content));
		assertTrue(s, s.contains("西红柿") && s.contains("X3") && s.contains("俺要自提") && s.contains("收货人:张三"));
		assertEquals(View.GONE, e.findViewById(R.id.shopping_order_ensure_button).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.shopping_order_ensure_daofu_layout).getVisibility());
	}

	@Test
	public void syncGoodsOrderingInfo() throws Exception {
		final String id = order(2, null, 0);
		// The price rises from 5 to 6 after ordering, so syncing must make the total 2 × 6 = 12.0.
		TestSupport.post(API + "np-person-goods-new-update", "id=" + goods + "&jg=6");
		// Opens the seller-side order list from the 开店 tab; it finishes itself after "同步成功".
		final MyOrderNewActivity a = myOrders(R.id.main_activity_radioButton_renWu, R.id.kaidian_my_product_order, 1);
		assertEquals("商品:1", ((TextView) a.findViewById(R.id.order_list_new_goods_num)).getText().toString());
		a.findViewById(R.id.order_list_new_tongbu_button).performClick();
		TestSupport.waitFor("同步成功", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return a.isFinishing() && "同步成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(12.0, held(id).getDouble("totalPrice"), 0.001);
	}

	@Test
	public void confirmOrdersAndPay() throws Exception {
		UserMessage seller2 = TestSupport.newUser();
		String goods2 = TestSupport.publishGoods(seller2, "土豆", "2.5");
		// The second shop offers only isSend delivery, which the picker shows as its order_peisong
		// row.
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + goods2 + "&isSend=1&pssm=送到门口");
		// newUser last logged in seller2, so the buyer must be put back as the phone's user before
		// checking out.
		login(buyer);
		// The total is 2 × 5 + 4 × 2.5 = 20, with no freight for self pickup or this delivery,
		// hence ￥20.0.
		String id1 = order(2, null, 0), id2 = order(seller2, goods2, 4, "2.5", null, 0);
		ShoppingOrderEnsureActivity e = checkout(orderIds(id1, id2), 2);
		assertTrue(((TextView) e.findViewById(R.id.shopping_order_ensure_place_address)).getText().toString().contains("幸福路1号"));
		delivery(e, 0, R.id.order_ziti_edittext2);
		delivery(e, 1, R.id.order_peisong_edittext2);
		e.findViewById(R.id.shopping_order_ensure_button).performClick();
		final PayActivity p = pay(e);
		assertEquals("￥20.0", ((TextView) p.findViewById(R.id.pay_total_price)).getText().toString());
		AlipayStandIn.setPaid(true);
		p.findViewById(R.id.pay_button).performClick();
		TestSupport.waitFor("支付成功", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "支付成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Both orders share one payment, so each must end with type "1", status 1 and 张三 as
		// consignee.
		for (String id : new String[] {id1, id2}) {
			JSONObject o = held(id);
			assertEquals("1", o.getString("typeId"));
			assertEquals(1, o.getInt("status"));
			assertEquals("张三", o.getJSONObject("personGoodsAddress").getString("shrName"));
		}
		assertEquals(1, held(id1).getJSONObject("personGoodsAddress").getInt("isSelf"));
		assertEquals(1, held(id2).getJSONObject("personGoodsAddress").getInt("isSend"));
	}

	@Test
	public void pickTheAddress() throws Exception {
		// With isEnable 0, 李四 is a second, non-default address, so the picker lists two rows.
		address("李四", "光明街8号", 0);
		ShoppingOrderEnsureActivity e = checkout(orderIds(order(1, null, 0)), 1);
		e.findViewById(R.id.shopping_order_ensure_place_address).performClick();
		Intent i = TestSupport.started(e);
		final OrderShouHuoDiZhiActivity d = Robolectric.buildActivity(OrderShouHuoDiZhiActivity.class, i).setup().get();
		final ListView l = (ListView) d.findViewById(R.id.order_shouhuo_dizhi_list);
		TestSupport.waitFor("two addresses", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return l.getAdapter().getCount() == 2;
			}
		});
		assertTrue(TestSupport.texts(l).contains("收货地址：北京市朝阳区光明街8号"));
		// Picking row 1 chooses 李四; the choice must reach the checkout and also become the
		// server's default address.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		result(e, i, d);
		assertEquals("收货地址：北京市朝阳区光明街8号", ((TextView) e.findViewById(R.id.shopping_order_ensure_place_address)).getText().toString());
		assertEquals("李四", TestSupport.post(API + "np-address-default", "yhId=" + buyer.getYhId()).getJSONObject("address").getString("shrName"));
	}

	@Test
	public void pickTheDeliveryMethod() throws Exception {
		// Offers self pickup at 朝阳区菜市场 and nationwide courier at freight 10, but no local
		// delivery, so the delivery layout stays hidden.
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + goods + "&isSelf=1&addressSelf=朝阳区菜市场&isqgDelivery=1&qgyf=10");
		ShoppingOrderEnsureActivity e = checkout(orderIds(order(2, null, 0)), 1);
		OrderShouHuoFangShiActivity f = delivery(e, 0, 0);
		String s = TestSupport.texts(f.findViewById(android.R.id.content));
		assertTrue(s, s.contains("朝阳区菜市场") && s.contains("运费：10.0"));
		assertEquals(View.GONE, f.findViewById(R.id.order_peisong_layout).getVisibility());
		// Choosing courier adds its freight: 2 × 5 + 10 = 20.0, marked 包含运费.
		delivery(e, 0, R.id.order_kuiadi_edittext2);
		assertTrue(TestSupport.texts(e.findViewById(R.id.shopping_order_ensure_listview)).contains("给俺快递:10元"));
		assertEquals("20.0", ((TextView) e.findViewById(R.id.shopping_order_ensure_totalprice)).getText().toString());
		assertEquals("包含运费", ((TextView) e.findViewById(R.id.shopping_order_ensure_yunfei)).getText().toString());
	}

	@Test
	public void checkoutRulesAndCashOnDelivery() throws Exception {
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + goods + "&isSelf=1&addressSelf=朝阳区菜市场&isqgDelivery=1&qgyf=10");
		String id = order(1, null, 0);
		final ShoppingOrderEnsureActivity e = checkout(orderIds(id), 1);
		// Paying before any delivery way is chosen is refused.
		e.findViewById(R.id.shopping_order_ensure_button).performClick();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
		// courier chosen, then the picker left with back: no way chosen, no freight
		delivery(e, 0, R.id.order_kuiadi_edittext2);
		// Leaving the picker with back also returns a result, and that result clears the courier
		// choice made just before.
		delivery(e, 0, R.id.order_shouhuo_fangshi_head_back_text);
		// Clears the earlier toast so that the next assertion sees a fresh one.
		ShadowToast.reset();
		e.findViewById(R.id.shopping_order_ensure_button).performClick();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
		delivery(e, 0, R.id.order_kuiadi_edittext2);
		CheckBox alipay = (CheckBox) e.findViewById(R.id.shopping_order_ensure_zhifubao), cash = (CheckBox) e.findViewById(R.id.shopping_order_ensure_daofu);
		// Cash on delivery is refused while courier is chosen: the toast appears, cash is
		// unchecked again, and alipay is checked again.
		cash.setChecked(true);
		assertEquals("选择的配送方式不支持", ShadowToast.getTextOfLatestToast());
		assertTrue(alipay.isChecked() && !cash.isChecked());
		// With no payment way checked, paying is refused.
		alipay.setChecked(false);
		e.findViewById(R.id.shopping_order_ensure_button).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// Self pickup allows cash, and paying then opens my orders instead of the payment screen.
		delivery(e, 0, R.id.order_ziti_edittext2);
		cash.setChecked(true);
		e.findViewById(R.id.shopping_order_ensure_button).performClick();
		TestSupport.waitFor("my orders", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = TestSupport.started(e);
				return i != null && MyOrderNewActivity.class.getName().equals(i.getComponent().getClassName());
			}
		});
		JSONObject o = held(id);
		// Cash on delivery leaves the order at type "2" and status 1, with no freight.
		assertEquals("2", o.getString("typeId"));
		assertEquals(1, o.getInt("status"));
		assertEquals(0, o.getInt("yf"));
	}

	@Test
	public void addressPickerBackReturnsTheFirstAddress() throws Exception {
		ShoppingOrderEnsureActivity e = checkout(orderIds(order(1, null, 0)), 1);
		e.findViewById(R.id.shopping_order_ensure_place_name).performClick();
		Intent i = TestSupport.started(e);
		final OrderShouHuoDiZhiActivity d = Robolectric.buildActivity(OrderShouHuoDiZhiActivity.class, i).setup().get();
		TestSupport.waitFor("the address", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) d.findViewById(R.id.order_shouhuo_dizhi_list)).getAdapter().getCount() == 1;
			}
		});
		d.findViewById(R.id.order_shouhuo_head_back_text).performClick();
		// Back may finish the picker only after a result intent is set; if not yet finished,
		// result below waits for it.
		assertTrue("finished before the address was handed back", !d.isFinishing() || shadowOf(d).getResultIntent() != null);
		result(e, i, d);
		// With one address on file, back hands back that address.
		assertEquals("收货地址：北京市朝阳区幸福路1号", ((TextView) e.findViewById(R.id.shopping_order_ensure_place_address)).getText().toString());
	}

	// ---- helpers

	/** Puts the user back as the one logged in on the phone, as newUser() left the last one. */
	static void login(UserMessage u) throws Exception {
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(u, null, new String[0]);
	}

	private void address(String name, String street, int isDefault) throws Exception {
		TestSupport.post(API + "np-address-add", "yhId=" + buyer.getYhId() + "&shrName=" + name + "&shrPhone=13900000001&shrXxdz=" + street
				+ "&districtId=1435580110105&isEnable=" + isDefault);
	}

	private String order(int num, String typeId, int status) throws Exception {
		return order(seller, goods, num, "5", typeId, status);
	}

	/** An order as the buy-now and cart flows make it; then the payment type and status it has reached. */
	private String order(UserMessage shop, String goodsId, int num, String price, String typeId, int status) throws Exception {
		// The order starts with totalPrice 0; the goods line added next carries the quantity and
		// unit price.
		String id = TestSupport.post(API + "person/np-orders-add", "shopId=" + shop.getYhId() + "&totalNum=" + num + "&totalPrice=0&yhId=" + buyer.getYhId())
				.getJSONObject("personOrder").getString("id");
		TestSupport.post(API + "person/np-orders-goods-add", "goodsId=" + goodsId + "&shopId=" + shop.getYhId() + "&num=" + num + "&price=" + price + "&orderId=" + id);
		// A null typeId or a status of 0 skips that update, leaving the order as freshly created.
		if (typeId != null) {
			TestSupport.post(API + "person/np-orders-update", "id=" + id + "&typeId=" + typeId);
		}
		if (status != 0) {
			TestSupport.post(API + "person/np-orders-update-status", "id=" + id + "&status=" + status);
		}
		return id;
	}

	private void paid(String id) throws Exception {
		// Posts the payment notification the server receives after a successful payment, with
		// TRADE_SUCCESS.
		TestSupport.post(API + "np-alipay-notify", "id=" + id + "&tradeStatus=TRADE_SUCCESS&tradeNo=T1");
	}

	/** The order went through the checkout once: its consignee and delivery way, and its freight. */
	private void checkedOut(String id, String delivery, int yf) throws Exception {
		// delivery is appended as extra query parameters, such as isDelivery=1 or isSelf=1 with
		// the pickup address.
		TestSupport.post(API + "person/np-orders-goods-address-add", "orderId=" + id + "&shrName=张三&shrPhone=13900000001&shAddress=朝阳区幸福路1号&" + delivery);
		TestSupport.post(API + "person/np-orders-update", "id=" + id + "&yf=" + yf);
	}

	private static Intent orderIds(String... ids) {
		ArrayList<String> l = new ArrayList<String>();
		for (String id : ids) {
			l.add(id);
		}
		// The checkout reads the order ids from the "datas" extra as an ArrayList.
		return new Intent().putExtra("datas", l);
	}

	private JSONObject held(String id) throws Exception {
		// Scans only the results of this one list request; it returns null when the id is absent,
		// which the delete test relies on.
		JSONArray l = TestSupport.post(API + "person/np-orders-list", "yhId=" + buyer.getYhId()).getJSONObject("page").getJSONArray("results");
		for (int i = 0; i < l.length(); i++) {
			if (id.equals(l.getJSONObject(i).getString("id"))) {
				return l.getJSONObject(i);
			}
		}
		return null;
	}

	private void heldStatus(final String id, final int status) throws Exception {
		TestSupport.waitFor("status " + status, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Assumes the order is still listed; held returns null otherwise.
				return held(id).getInt("status") == status;
			}
		});
	}

	/** Starts the app, opens the tab and taps the entry; the screen it starts, with its rows loaded. */
	static MyOrderNewActivity myOrders(int tab, final int entry, int rows) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		TestSupport.waitFor("the tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(entry) != null;
			}
		});
		main.findViewById(entry).performClick();
		Intent i = TestSupport.started(main);
		// Each call to TestSupport.started is expected to yield the next launched intent, so other
		// screens the main screen opens are skipped.
		while (!MyOrderNewActivity.class.getName().equals(i.getComponent().getClassName())) {
			i = TestSupport.started(main);
		}
		MyOrderNewActivity a = Robolectric.buildActivity(MyOrderNewActivity.class, i).setup().get();
		rows(a, rows);
		return a;
	}

	private static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.order_list_new_listview);
	}

	private static void rows(final MyOrderNewActivity a, final int n) throws Exception {
		TestSupport.waitFor(n + " orders", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// For n = 0 an empty adapter is also what an unloaded list looks like, so the
				// empty-list toast is required as proof that loading finished.
				return list(a).getExpandableListAdapter().getGroupCount() == n && (n > 0 || "没有数据。。。".equals(ShadowToast.getTextOfLatestToast()));
			}
		});
	}

	private static JinHuoCountMessageShop group(Activity a, int g) {
		return (JinHuoCountMessageShop) list(a).getExpandableListAdapter().getGroup(g);
	}

	/** Taps the labelled button on the order's action row, and 确定 in the dialog it opens. */
	private static void act(MyOrderNewActivity a, String orderId, int button, String label, boolean confirm) {
		ExpandableListAdapter ad = list(a).getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			if (orderId.equals(group(a, g).getOrderId())) {
				// The action row is the group's last child. It is built anew with no view to
				// reuse, so its button shows the current label.
				Button b = (Button) ad.getChildView(g, ad.getChildrenCount(g) - 1, true, null, list(a)).findViewById(button);
				assertEquals(View.VISIBLE, b.getVisibility());
				assertEquals(label, b.getText().toString());
				b.performClick();
			}
		}
		if (confirm) {
			// Confirms the dialog the tapped button opened, which is the most recent one.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	private static void shows(final MyOrderNewActivity a, final String text) throws Exception {
		TestSupport.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(list(a)).contains(text);
			}
		});
	}

	/** The checkout with its orders, the default address and the delivery ways loaded. */
	static ShoppingOrderEnsureActivity checkout(Intent i, final int shops) throws Exception {
		final ShoppingOrderEnsureActivity e = Robolectric.buildActivity(ShoppingOrderEnsureActivity.class, i).setup().get();
		TestSupport.waitFor("the checkout", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ExpandableListView l = (ExpandableListView) e.findViewById(R.id.shopping_order_ensure_listview);
				// Ready once one group per shop shows and the default address has filled its
				// field.
				return l.getExpandableListAdapter().getGroupCount() == shops
						&& ((TextView) e.findViewById(R.id.shopping_order_ensure_place_address)).getText().length() > 0;
			}
		});
		return e;
	}

	/** Taps the shop's delivery row and, in the picker, the given way (0: none); the picker. */
	static OrderShouHuoFangShiActivity delivery(final ShoppingOrderEnsureActivity e, final int shop, int way) throws Exception {
		final ExpandableListView l = (ExpandableListView) e.findViewById(R.id.shopping_order_ensure_listview);
		final Intent[] i = new Intent[1];
		TestSupport.waitFor("the delivery ways", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The delivery row is the second-to-last child of the shop's group. It is clicked
				// again on each poll until the picker is launched, because the delivery ways may
				// still be loading.
				int c = l.getExpandableListAdapter().getChildrenCount(shop) - 2;
				View row = l.getExpandableListAdapter().getChildView(shop, c, false, null, l);
				l.performItemClick(row, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(shop, c)), c);
				i[0] = TestSupport.started(e);
				return i[0] != null;
			}
		});
		OrderShouHuoFangShiActivity f = Robolectric.buildActivity(OrderShouHuoFangShiActivity.class, i[0]).setup().get();
		// Way 0 returns the picker untouched; any other id is tapped as a view id, including the
		// back text, and its result is handed back.
		if (way != 0) {
			f.findViewById(way).performClick();
			result(e, i[0], f);
		}
		return f;
	}

	private static void result(ShoppingOrderEnsureActivity e, Intent request, final Activity picker) throws Exception {
		TestSupport.waitFor("the choice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are needed: a finish without a result intent would give the
				// checkout nothing.
				return picker.isFinishing() && shadowOf(picker).getResultIntent() != null;
			}
		});
		// Always delivers RESULT_OK, whatever code the picker set.
		shadowOf(e).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	static PayActivity pay(final ShoppingOrderEnsureActivity e) throws Exception {
		final Intent[] i = new Intent[1];
		TestSupport.waitFor("the payment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				i[0] = TestSupport.started(e);
				// The checkout finishes after launching payment, and the launched screen must be
				// PayActivity.
				return i[0] != null && e.isFinishing();
			}
		});
		assertEquals(PayActivity.class.getName(), i[0].getComponent().getClassName());
		return Robolectric.buildActivity(PayActivity.class, i[0]).setup().get();
	}
}
