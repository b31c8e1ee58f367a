/*
 * Drives the older buyer-side order screens under Robolectric against the REST service at API,
 * checking both what each screen shows and what the server holds afterwards. Each test starts from
 * the setUp fixture and adds cart lines or orders through direct posts. Screens that a tap would
 * open are built by hand from the captured intent. Picker results are handed back with
 * receiveResult, and asynchronous loads are awaited with waitFor before asserting. The small
 * helpers cover list lookups, server reads and confirming dialogs, and the tests share them.
 */
package com.velvatec.niupai.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.alipay.PayActivity;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.shoppingcart.ShoppingCartActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older cart, one-goods order, pay-type, order-list and order-detail screens, run from their host. */
@RunWith(RobolectricTestRunner.class)
public class OlderOrderScreensTest {
	/**
	 * Base URL of the service; every server call here appends an endpoint name to it.
	 */
	private static final String API = "http://app.shop.example/np/restf/";

	private UserMessage seller;
	private UserMessage buyer;
	private String apples;
	private String pears;

	/** A seller with two goods (pickup only); the buyer, logged in, has a default address. */
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		seller = TestSupport.newUser();
		apples = TestSupport.publishGoods(seller, "红富士苹果", "6.5");
		pears = TestSupport.publishGoods(seller, "砀山梨", "4");
		buyer = TestSupport.newUser();
		// This address is the one the order screen loads; tests wait for 建国路1号 or 张三 on screen as
		// the sign that loading has finished.
		TestSupport.post(API + "np-address-add", "yhId=" + buyer.getYhId() + "&shrName=张三&shrPhone=13800000001&shrXxdz=建国路1号&districtId=1435580110105&isEnable=1");
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps the real ListView, and its adapter positions count the
		// header, which row() and the performItemClick positions allow for.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static void waitText(final View v, final String text) throws Exception {
		// Polls until the view's combined text contains the string; the string doubles as the
		// wait's label.
		TestSupport.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(v).contains(text);
			}
		});
	}

	/** The row of data index i of a pull-to-refresh list (its header is row 0). */
	private static View row(ListView lv, int i) {
		// Asks the adapter for a new row with no view to reuse, so the row reflects the adapter's
		// current data and responds to clicks the way the list's own rows do.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private JSONArray cart() throws Exception {
		// Reads the buyer's cart straight from the server, first page only, so tests can check
		// what was saved apart from what the screen shows.
		return TestSupport.post(API + "np-purchase-list", "yhId=" + buyer.getYhId() + "&currentPage=1").getJSONObject("page").getJSONArray("results");
	}

	private JSONArray orders(String status) throws Exception {
		// A null status omits the filter and lists all of the buyer's orders; otherwise only that
		// status is listed, e.g. "2" in oldOrderListByStatus.
		return TestSupport.post(API + "np-orders-list", "yhId=" + buyer.getYhId() + "&currentPage=1" + (status == null ? "" : "&status=" + status))
				.getJSONObject("page").getJSONArray("results");
	}

	private String order(String goods, String payTypeId, int state) throws Exception {
		// Creates an order on the server without the screens: price, num and totalPrice fixed at
		// 4, 1 and 4, isSelf 1 and setUp's consignee, so every such order lists as ￥4.0 whatever
		// the goods; returns the new id.
		return TestSupport.post(API + "np-orders-add", "yhId=" + buyer.getYhId() + "&goodsId=" + goods + "&price=4&num=1&totalPrice=4&yf=0&payTypeId="
				+ payTypeId + "&state=" + state + "&isSelf=1&shrName=张三&shrPhone=13800000001&address=建国路1号").getJSONObject("orders").getString("id");
	}

	private ShoppingCartActivity cartWithTwoLines() throws Exception {
		// Apples go in with quantity 2, which the first test raises to 3; pears go in with 1.
		TestSupport.post(API + "np-purchase-add", "yhId=" + buyer.getYhId() + "&goodsId=" + apples + "&num=2");
		TestSupport.post(API + "np-purchase-add", "yhId=" + buyer.getYhId() + "&goodsId=" + pears + "&num=1");
		ShoppingCartActivity c = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// Waits for 砀山梨, the second line posted, so callers can read rows as soon as this returns.
		waitText(list(c, R.id.shopping_cart_listView), "砀山梨");
		return c;
	}

	private static void confirm() {
		// Accepts whichever dialog opened last, so the caller must first tap the button that opens
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void oldCartShowsLinesChangesQuantityAndOpensGoods() throws Exception {
		ShoppingCartActivity c = cartWithTwoLines();
		ListView lv = list(c, R.id.shopping_cart_listView);
		String screen = TestSupport.texts(lv);
		// Prices render with one decimal, so pears posted as "4" show as ￥4.0.
		assertTrue(screen, screen.contains("红富士苹果\n￥6.5/斤\n") && screen.contains("砀山梨\n￥4.0/斤\n"));
		// Row 0 is apples, whose quantity 2 becomes 3 with one tap of the add button.
		row(lv, 0).findViewById(R.id.shopping_cart1_item_add).performClick();
		assertTrue(TestSupport.texts(row(lv, 0)).contains("\n3\n"));
		// Still two lines on the server: changing a quantity updates a line rather than adding
		// one.
		assertEquals(2, cart().length());

		// Position 2 is data index 1 because the header takes position 0; tapping a line opens
		// SurroundWebActivity.
		lv.performItemClick(null, 2, 2);
		Intent web = TestSupport.started(c);
		assertEquals(SurroundWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(103, web.getIntExtra("tag", 0));
		// The line's own button goes to one-goods ordering and passes the goods id as cpId.
		row(lv, 0).findViewById(R.id.shopping_cart1_item_button).performClick();
		Intent place = TestSupport.started(c);
		assertEquals(OrderPlaceActivity.class.getName(), place.getComponent().getClassName());
		assertEquals(apples, place.getStringExtra("cpId"));
	}

	@Test
	public void oldCartDeletesTheSelectedLines() throws Exception {
		// The 土鸡蛋 line is added before the two-line fixture, so the cart holds three lines.
		TestSupport.post(API + "np-purchase-add", "yhId=" + buyer.getYhId() + "&goodsId=" + TestSupport.publishGoods(seller, "土鸡蛋", "1.2") + "&num=1");
		final ShoppingCartActivity c = cartWithTwoLines();
		ListView lv = list(c, R.id.shopping_cart_listView);
		// The header checkbox switches into edit mode, where each row shows its own checkbox.
		c.findViewById(R.id.shopping_cart_checkBox).performClick();
		// Row order is not assumed: every line except apples gets ticked, so two of the three are
		// marked.
		for (int i = 0; i < 3; i++) {
			if (!TestSupport.texts(row(lv, i)).contains("红富士苹果")) {
				row(lv, i).findViewById(R.id.shopping_cart1_item_checkBox).performClick();
			}
		}
		c.findViewById(R.id.shopping_cart_bottom_delete_button).performClick();
		assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
		// Deletion is checked on both the server and the reloaded screen.
		TestSupport.waitFor("one line left", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String screen = TestSupport.texts(list(c, R.id.shopping_cart_listView));
				return cart().length() == 1 && screen.contains("红富士苹果") && !screen.contains("砀山梨");
			}
		});
		TestSupport.settle();
		String screen = TestSupport.texts(list(c, R.id.shopping_cart_listView));
		// indexOf equal to lastIndexOf means apples appear exactly once, so the reload left no
		// doubled row.
		assertEquals(screen, screen.indexOf("红富士苹果"), screen.lastIndexOf("红富士苹果"));
		assertEquals(apples, cart().getJSONObject(0).getString("goodsId"));
	}

	@Test
	public void oldOrderOneGoodsForPickupPaidOnDelivery() throws Exception {
		// The screen takes the goods id in cpId and loads both the default address and the goods,
		// so both waits come before any tap.
		final OrderPlaceActivity p = Robolectric.buildActivity(OrderPlaceActivity.class, new Intent().putExtra("cpId", apples)).setup().get();
		waitText(p.findViewById(android.R.id.content), "建国路1号");
		waitText(p.findViewById(android.R.id.content), "红富士苹果");
		TestSupport.settle();
		// Quantity goes from 1 to 2, so the total later reads 2 × 6.5 = ￥13.0.
		p.findViewById(R.id.order_place_product_add).performClick();

		// The delivery picker is started for a result; the test builds it from the captured intent
		// and hands its result back itself.
		p.findViewById(R.id.order_place_remode_text1).performClick();
		Intent way = shadowOf(p).getNextStartedActivityForResult().intent;
		OrderShouHuoFangShiActivity w = Robolectric.buildActivity(OrderShouHuoFangShiActivity.class, way).setup().get();
		// The seller's goods are pickup only, so the express option is hidden.
		assertEquals(View.GONE, w.findViewById(R.id.order_kuaidi_layout).getVisibility());
		w.findViewById(R.id.order_ziti_layout).performClick();
		shadowOf(p).receiveResult(way, Activity.RESULT_OK, shadowOf(w).getResultIntent());

		// A payment way can be chosen only after a delivery way; olderScreensRulesAndMistakes
		// checks the refusal.
		p.findViewById(R.id.order_place_paymode_text1).performClick();
		Intent pay = shadowOf(p).getNextStartedActivityForResult().intent;
		OrderZhiFuFangShiActivity z = Robolectric.buildActivity(OrderZhiFuFangShiActivity.class, pay).setup().get();
		final ListView types = (ListView) z.findViewById(R.id.order_zhifu_listView);
		TestSupport.waitFor("the pay types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for all three types keeps the click from landing before the adapter
				// fills.
				return types.getAdapter().getCount() == 3;
			}
		});
		// Position 1 is cash on delivery, saved as payTypeId 2.
		types.performItemClick(null, 1, 1);
		shadowOf(p).receiveResult(pay, Activity.RESULT_OK, shadowOf(z).getResultIntent());
		String screen = TestSupport.texts(p.findViewById(android.R.id.content));
		assertTrue(screen, screen.contains("自提") && screen.contains("货到付款/当面付") && screen.contains("￥13.0"));

		((EditText) p.findViewById(R.id.order_place_content)).setText("下午来取");
		// Placing the order closes this screen and opens the order list, so isFinishing marks
		// completion.
		p.findViewById(R.id.order_place_ensure_button).performClick();
		TestSupport.waitFor("the order list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return p.isFinishing();
			}
		});
		assertEquals(MyOrderLisrActivity.class.getName(), TestSupport.started(p).getComponent().getClassName());
		JSONObject o = orders(null).getJSONObject(0);
		// Packs seven server fields into one string: state 1, payTypeId 2, num 2, total 13.0,
		// isSelf 1, the remark in tryq and the consignee.
		assertEquals("1 2 2 13.0 1 下午来取 张三", o.getInt("state") + " " + o.getString("payTypeId") + " " + o.getInt("num") + " "
				+ o.getDouble("totalPrice") + " " + o.getInt("isSelf") + " " + o.getString("tryq") + " " + o.getString("shrName"));
	}

	@Test
	public void oldPayTypeRefusesCashOnDeliveryForExpress() throws Exception {
		// Opened directly with tag 3; with that tag, picking cash on delivery is refused with a
		// toast and the screen stays open.
		OrderZhiFuFangShiActivity z = Robolectric.buildActivity(OrderZhiFuFangShiActivity.class, new Intent().putExtra("tag", 3)).setup().get();
		final ListView types = (ListView) z.findViewById(R.id.order_zhifu_listView);
		TestSupport.waitFor("the pay types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return types.getAdapter().getCount() == 3;
			}
		});
		types.performItemClick(null, 1, 1);
		assertEquals("配送方式不支持货到付款！", ShadowToast.getTextOfLatestToast());
		assertTrue(!z.isFinishing());
		// Alipay is accepted: the screen finishes and returns its name and id 1.
		types.performItemClick(null, 0, 0);
		assertTrue(z.isFinishing());
		assertEquals("支付宝 1", shadowOf(z).getResultIntent().getStringExtra("name") + " " + shadowOf(z).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void oldOrderListByStatus() throws Exception {
		// Apples unpaid at state 0, pears at state 1, and a second pears order moved to status 2
		// on the server.
		order(apples, "1", 0);
		order(pears, "2", 1);
		TestSupport.post(API + "np-orders-update-status", "id=" + order(pears, "2", 1) + "&status=2");
		MyOrderLisrActivity l = Robolectric.buildActivity(MyOrderLisrActivity.class).setup().get();
		final ListView lv = list(l, R.id.order_list_listView);
		waitText(lv, "待收货");
		String screen = TestSupport.texts(lv);
		// The state-0 order offers 付钱 and 取消订单 under 已下单, alongside 待发货 and 待收货 for the other two.
		assertTrue(screen, screen.contains("红富士苹果\nX1\n￥4.0\n已下单\n付钱\n取消订单") && screen.contains("待发货"));
		// The fourth tab filters to the shipped order; the wait also rules out the other two rows.
		l.findViewById(R.id.order_list_radioButton4).performClick();
		TestSupport.waitFor("the shipped order only", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String s = TestSupport.texts(lv);
				return s.contains("待收货") && !s.contains("待发货") && !s.contains("已下单");
			}
		});
		assertEquals(1, orders("2").length());
	}

	@Test
	public void oldOrderActionsConfirmReceiptDeleteAndPay() throws Exception {
		// Only one order exists, so row 0 is it.
		String shipped = order(pears, "2", 1);
		TestSupport.post(API + "np-orders-update-status", "id=" + shipped + "&status=2");
		MyOrderLisrActivity l = Robolectric.buildActivity(MyOrderLisrActivity.class).setup().get();
		final ListView lv = list(l, R.id.order_list_listView);
		waitText(lv, "确认收货");
		// On a shipped order the order_list_item_delete button reads 确认收货; after confirming, the
		// state becomes 3 and the same button then deletes the order.
		row(lv, 0).findViewById(R.id.order_list_item_delete).performClick();
		confirm();
		waitText(lv, "已收货");
		assertEquals(3, orders(null).getJSONObject(0).getInt("state"));
		row(lv, 0).findViewById(R.id.order_list_item_delete).performClick();
		confirm();
		TestSupport.waitFor("the order deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return orders(null).length() == 0 && !TestSupport.texts(lv).contains("砀山梨");
			}
		});

		// Created after the list opened; the test switches to the second tab and waits for 付钱
		// before tapping it.
		String unpaid = order(apples, "1", 0);
		l.findViewById(R.id.order_list_radioButton2).performClick();
		waitText(lv, "付钱");
		row(lv, 0).findViewById(R.id.order_list_item_pay).performClick();
		Intent pay = TestSupport.started(l);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the order id, the goods name in the goodsId extra, and the total as
		// text, here 4.0.
		assertEquals(unpaid + " 红富士苹果 4.0", pay.getStringExtra("id") + " " + pay.getStringExtra("goodsId") + " " + pay.getStringExtra("totalPrice"));
	}

	@Test
	public void oldOrderDetailAndCallTheSeller() throws Exception {
		order(pears, "2", 1);
		MyOrderLisrActivity l = Robolectric.buildActivity(MyOrderLisrActivity.class).setup().get();
		ListView lv = list(l, R.id.order_list_listView);
		waitText(lv, "待发货");
		// With one order, position 1 is the first data row below the header.
		lv.performItemClick(null, 1, 1);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, TestSupport.started(l)).setup().get();
		String screen = TestSupport.texts(d.findViewById(android.R.id.content));
		// The detail shows the pay type, goods, pickup, consignee and the seller's getYhDm value.
		assertTrue(screen, screen.contains("联系卖家") && screen.contains("当面付") && screen.contains("砀山梨") && screen.contains("自提")
				&& screen.contains("张三") && screen.contains(seller.getYhDm()));
		d.findViewById(R.id.order_detail_contact).performClick();
		Intent call = TestSupport.started(d);
		// That same value is the number dialled with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:" + seller.getYhDm(), call.getAction() + " " + call.getData());
	}

	@Test
	public void olderScreensRulesAndMistakes() throws Exception {
		// Placement checks run in order: consignee, then delivery way, then payment way, each
		// refusing with its own toast; this buyer has a consignee, so the delivery message comes
		// first.
		OrderPlaceActivity p = Robolectric.buildActivity(OrderPlaceActivity.class, new Intent().putExtra("cpId", pears)).setup().get();
		waitText(p.findViewById(android.R.id.content), "张三");
		TestSupport.settle();
		// no payment way before a delivery way; neither chosen: refused
		p.findViewById(R.id.order_place_paymode_text1).performClick();
		assertEquals("没有收货方式，不能选择支付方式", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.order_place_ensure_button).performClick();
		assertEquals("收货方式为空！", ShadowToast.getTextOfLatestToast());
		// the delivery picker left with back: no way chosen
		p.findViewById(R.id.order_place_remode_text2).performClick();
		Intent way = shadowOf(p).getNextStartedActivityForResult().intent;
		OrderShouHuoFangShiActivity w = Robolectric.buildActivity(OrderShouHuoFangShiActivity.class, way).setup().get();
		// Leaving with back still hands a result back; the order screen then shows 无，请联系卖家 and
		// still counts the way as unset.
		w.onBackPressed();
		shadowOf(p).receiveResult(way, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		assertTrue(TestSupport.texts(p.findViewById(android.R.id.content)).contains("无，请联系卖家"));
		p.findViewById(R.id.order_place_ensure_button).performClick();
		assertEquals("收货方式为空！", ShadowToast.getTextOfLatestToast());
		// pickup chosen, no payment way: refused
		p.findViewById(R.id.order_place_remode_text2).performClick();
		way = shadowOf(p).getNextStartedActivityForResult().intent;
		w = Robolectric.buildActivity(OrderShouHuoFangShiActivity.class, way).setup().get();
		// The pickup text selects pickup just as the pickup layout does in the first order test.
		w.findViewById(R.id.order_ziti_text1).performClick();
		shadowOf(p).receiveResult(way, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		p.findViewById(R.id.order_place_ensure_button).performClick();
		assertEquals("支付方式为空！", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts saved an order.
		assertEquals(0, orders(null).length());

		// the old cart's select-all marks every line, and "完成" leaves the edit mode
		ShoppingCartActivity c = cartWithTwoLines();
		c.findViewById(R.id.shopping_cart_checkBox).performClick();
		// The bottom checkbox, shown in edit mode, ticks every line; row 1 being checked shows it
		// reached past the first.
		c.findViewById(R.id.shopping_cart_bottom_checkBox).performClick();
		assertTrue(((CheckBox) row(list(c, R.id.shopping_cart_listView), 1).findViewById(R.id.shopping_cart1_item_checkBox)).isChecked());
		c.findViewById(R.id.shopping_cart_checkBox).performClick();
		// The second tap of the header checkbox hides the bottom bar again.
		assertEquals(View.GONE, c.findViewById(R.id.shopping_cart_bottom_layout).getVisibility());

		// a buyer without an address is asked for one
		TestSupport.newUser();
		OrderPlaceActivity nobody = Robolectric.buildActivity(OrderPlaceActivity.class, new Intent().putExtra("cpId", pears)).setup().get();
		waitText(nobody.findViewById(android.R.id.content), "砀山梨");
		TestSupport.settle();
		// Nothing is chosen here either, yet the toast is about the consignee, so that check comes
		// before the delivery way.
		nobody.findViewById(R.id.order_place_ensure_button).performClick();
		assertEquals("收货人为空！", ShadowToast.getTextOfLatestToast());

	}
}
