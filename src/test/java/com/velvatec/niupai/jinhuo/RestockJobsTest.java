/*
 * Runs the restocking screen under Robolectric against the app's HTTP endpoints. Each test posts
 * suppliers with goods and a buyer, stored in the local database as a shop owner at the test's own
 * coordinates, then reaches JinHuoActivity by tapping through MainActivity. It taps quantity
 * buttons and checks the footer totals and the cart the server holds. The static counter and the
 * la/lo fields set in setUp place every supplier near that buyer. open, waitFor, row, tap and num
 * are static so a test can call them again after switching shops or returning from another screen.
 */
package com.velvatec.niupai.jinhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.shoppingcart.ShoppingCartActivity2;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Restocking (开店 → 进货): supplier shops and their goods, quantities into the cart, a good's detail. */
@RunWith(RobolectricTestRunner.class)
public class RestockJobsTest {
	/**
	 * Base for user and goods endpoints; cart reads and writes go to the separate base written out
	 * in cart() and in the tests.
	 */
	static final String API = "http://app.shop.example/np/restf/";
	/** Where this test's buyer and suppliers are: a place of its own (no other test's user is at latitude 10-11), so its suppliers are the nearest. */
	private static int places;
	private double la;
	private double lo;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// First test: places becomes 1, so la is 10.1; the second gets 10.2. Suppliers sit at la +
		// step × 0.001, so step 11 gives 10.111, still below the next test's buyer.
		la = 10 + ++places * 0.1;
		lo = 10;
	}

	@After
	public void tearDown() throws Exception {
		// Lets background requests and posted UI work finish so they cannot land in the next test.
		TestSupport.settle();
	}

	/** A supplier `km` tenths of a degree away, named `name`, with goods on shelf at a supply discount of 0.9; their ids. */
	String[] supplier(String name, int step, String... goods) throws Exception {
		UserMessage s = TestSupport.newUser();
		TestSupport.post(API + "np-user-update", "yhId=" + s.getYhId() + "&yhMc=" + name + "&la=" + (la + step * 0.001) + "&lo=" + lo);
		String[] ids = new String[goods.length];
		for (int i = 0; i < goods.length; i++) {
			String id = TestSupport.post(API + "np-person-goods-new-getId", "").getString("goodsId");
			ids[i] = id;
			TestSupport.post(API + "np-person-goods-new-add", "id=" + id + "&yhId=" + s.getYhId() + "&title=" + goods[i] + "&discription=整袋&jg=100&dw=袋&cl=50&isGh=1&discut=0.9");
			TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", id, "yhId", s.getYhId(), "xh", "1", "isGt", "1", "isSj", "0");
			TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + id + "&isSelf=1&addressSelf=仓库&isSend=1&isTcDelivery=0&isqgDelivery=0");
			TestSupport.post(API + "np-person-goods-state", "id=" + id + "&state=2");
		}
		return ids;
	}

	/** The buyer: a shop owner (授权店) here, logged in on the phone. */
	UserMessage buyer() throws Exception {
		UserMessage u = TestSupport.newUser();
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", u.getYhId(), "yhId", u.getYhId());
		u.setYhLx(5);
		u.setLa(la);
		u.setLo(lo);
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(u, null, "yhLx", "la", "lo");
		return u;
	}

	/** 开店 → 进货 as the user taps it; the screen once `shops` shops and shop 0's goods show. */
	static ActivityController<JinHuoActivity> open(final int shops, final int goods) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_radioButton_renWu).performClick();
		TestSupport.waitFor("the 进货 button", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.kaidian_jinhuos).isShown();
			}
		});
		main.findViewById(R.id.kaidian_jinhuos).performClick();
		Intent i = TestSupport.started(main);
		assertEquals(JinHuoActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<JinHuoActivity> c = Robolectric.buildActivity(JinHuoActivity.class, i).setup();
		waitFor(c.get(), shops, goods);
		return c;
	}

	static ListView list(JinHuoActivity a, int id) {
		// Both lists are pull-to-refresh wrappers; the adapter, the rows and the item clicks
		// belong to the inner ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * The adapter counts and child counts carry two entries beyond the items. With goods = 2, the
	 * goods adapter must report 4 and have 4 laid-out children. Shops use >= because more pages
	 * may still arrive, while goods use == so a stale reload is not mistaken for the right shop.
	 * The wait also holds until the progress dialog in the activity's pd field is hidden.
	 */
	static void waitFor(final JinHuoActivity a, final int shops, final int goods) throws Exception {
		// every answer first: the shop pages load on while the list scrolls, each reloading shop 0's goods
		TestSupport.settle();
		TestSupport.waitFor(shops + " shops and " + goods + " goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView s = list(a, R.id.jinhuo_shop_list), g = list(a, R.id.jinhuo_product_list);
				return s.getAdapter().getCount() - 2 >= shops && g.getAdapter().getCount() - 2 == goods && g.getChildCount() == goods + 2
						&& !((android.app.Dialog) field(a, "pd")).isShowing();
			}
		});
	}

	/**
	 * Reads a field declared on the object's runtime class, private ones included, but not
	 * inherited ones. Any failure is rethrown unchecked so the Callable bodies need no throws
	 * clause.
	 */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Row i of the goods list (under the list's header). */
	static View row(JinHuoActivity a, int i) {
		// Child 0 is the list's header, so item i is child i + 1. Children are only the rows
		// currently laid out.
		return list(a, R.id.jinhuo_product_list).getChildAt(i + 1);
	}

	/** Taps a view of goods row i and lets the list show the change. */
	static void tap(JinHuoActivity a, int i, int view) {
		row(a, i).findViewById(view).performClick();
		// Runs 50 ms of queued main-thread work so the click's posted updates to the row and
		// footer land before the next assertion.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static String num(JinHuoActivity a, int i) {
		TextView n = (TextView) row(a, i).findViewById(R.id.jinhuo_product_item_num);
		// A hidden count reads as "", which is how the tests tell a row with nothing in the cart.
		return n.isShown() ? n.getText().toString() : "";
	}

	static String text(JinHuoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The buyer's cart as the stand-in holds it: goods title x count, in cart order. */
	static String cart(UserMessage u) throws Exception {
		// Flattens the cart's shop groups in server order into one line per goods, for example
		// "饲料A2 x2\n".
		JSONArray shops = TestSupport.post("http://app.example/np/new/restf/np-purchase-get", "yhId=" + u.getYhId()).getJSONObject("purchaseStore").getJSONArray("shopStoreList");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < shops.length(); i++) {
			JSONArray l = shops.getJSONObject(i).getJSONArray("goodsStoreList");
			for (int j = 0; j < l.length(); j++) {
				b.append(l.getJSONObject(j).getJSONObject("goods").getString("title")).append(" x").append(l.getJSONObject(j).getInt("num")).append('\n');
			}
		}
		return b.toString();
	}

	/** Waits for the footer's count (the cart's state arrives after the goods). */
	static void waitCount(final JinHuoActivity a, final String count) throws Exception {
		TestSupport.waitFor("the count " + count, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exact match: waiting for "2" does not pass while the footer still shows an
				// earlier value.
				return text(a, R.id.jinhuo_total_count).equals(count);
			}
		});
	}

	@Test
	public void theNearestSuppliersShowFirstEachOnceWithTheirGoods() throws Exception {
		// Two near suppliers (steps 0 and 1) and ten farther ones (steps 2 to 11) make 12 shops,
		// so open waits for all of them and for the nearest shop's two goods.
		supplier("甲供货", 0, "饲料A1", "饲料A2");
		supplier("乙供货", 1, "饲料B1");
		for (int k = 2; k <= 11; k++) {
			supplier("远供货" + k, k, "饲料C" + k);
		}
		buyer();
		JinHuoActivity a = open(12, 2).get();
		String shops = TestSupport.texts(list(a, R.id.jinhuo_shop_list));
		assertTrue(shops, shops.startsWith("甲供货\n\n乙供货\n"));
		for (int k = 2; k <= 11; k++) {
			// split with limit -1 keeps trailing empty pieces, so pieces minus one is exactly the
			// number of occurrences. The assertion is that each far supplier is listed once even
			// though shop pages reload while scrolling.
			assertEquals(shops, 1, shops.split("远供货" + k + "\n", -1).length - 1);
		}
		String goods = TestSupport.texts(list(a, R.id.jinhuo_product_list));
		// 90.0 is the 100 price times the 0.9 supply discount, shown beside the full 100.
		assertTrue(goods, goods.contains("饲料A1\n整袋\n￥90.0/袋\n￥100.0\n"));
		assertTrue(goods, goods.contains("饲料A2\n"));

		ListView s = list(a, R.id.jinhuo_shop_list);
		// Child 2 is the second shop, because child 0 is the header; the goods list then holds
		// that supplier's single goods.
		s.performItemClick(s.getChildAt(2), 2, 2);
		waitFor(a, 12, 1);
		assertTrue(TestSupport.texts(list(a, R.id.jinhuo_product_list)).contains("饲料B1\n"));
		assertEquals(View.VISIBLE, s.getChildAt(2).findViewById(R.id.jinhuo_shop_item_position_tag).getVisibility());
	}

	@Test
	public void quantitiesGoToTheCartForTheGoodsTappedAndADetailOpens() throws Exception {
		String[] a = supplier("甲供货", 0, "饲料A1", "饲料A2");
		String[] b = supplier("乙供货", 1, "饲料B1", "饲料B2");
		UserMessage u = buyer();
		// The server cart already holds two of B2 before the screen opens, so the footer starts at
		// 2 once the cart state arrives.
		TestSupport.post("http://app.example/np/new/restf/np-purchase-add", "yhId=" + u.getYhId() + "&goodsId=" + b[1] + "&num=2");
		ActivityController<JinHuoActivity> c = open(2, 2);
		final JinHuoActivity j = c.get();
		waitCount(j, "2");

		tap(j, 1, R.id.jinhuo_product_item_add);
		tap(j, 1, R.id.jinhuo_product_item_add);
		assertEquals("2", num(j, 1));
		assertEquals("4", text(j, R.id.jinhuo_total_count));
		// Two A2 plus the two B2 already in the cart make 4 items at 90 each: 4 × 90 = 360.
		assertEquals("折扣价 :￥360.0", text(j, R.id.jinhuo_total_price));

		ListView s = list(j, R.id.jinhuo_shop_list);
		s.performItemClick(s.getChildAt(2), 2, 2);
		waitFor(j, 2, 2);
		assertEquals("饲料B1", ((TextView) row(j, 0).findViewById(R.id.jinhuo_product_item_title)).getText().toString());
		// B2 shows the 2 that came from the server cart; one B1 added brings the total to 5.
		assertEquals("2", num(j, 1));
		tap(j, 0, R.id.jinhuo_product_item_add);
		assertEquals("5", text(j, R.id.jinhuo_total_count));

		// the good's detail
		row(j, 0).findViewById(R.id.jinhuo_product_item_title).performClick();
		Intent i = TestSupport.started(j);
		// Tapping the title opens the detail with tag 100 and the tapped goods' id.
		assertEquals(100, i.getIntExtra("tag", -1));
		assertEquals(b[0], i.getStringExtra("id"));
		SurroundWebActivity web = Robolectric.buildActivity(SurroundWebActivity.class, i).setup().get();
		assertEquals("饲料B1", ((TextView) web.findViewById(R.id.surround_web_title)).getText().toString());
		// Pausing and resuming, as on returning from the detail, must leave the counts as they
		// were.
		c.pause().resume();

		j.findViewById(R.id.jinhuo_ensure).performClick();
		TestSupport.waitFor("the cart", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return org.robolectric.Shadows.shadowOf(j).peekNextStartedActivity() != null;
			}
		});
		assertEquals(ShoppingCartActivity2.class.getName(), TestSupport.started(j).getComponent().getClassName());
		TestSupport.settle();
		String held = cart(u);
		// Three lines with B2 still at 2: the quantities already in the cart are sent once, not
		// added again.
		assertTrue(held, held.contains("饲料A2 x2\n") && held.contains("饲料B1 x1\n") && held.contains("饲料B2 x2\n"));
		assertEquals(3, cart(u).split("\n").length);

		// back from the cart: the list shows again with the cart's counts, not doubled
		c.pause().resume();
		waitFor(j, 2, 2);
		// After the cart screen the counts come back from the cart: total 5, B2 still 2.
		waitCount(j, "5");
		assertEquals("2", num(j, 1));
		// and restocking goes on in the shop shown
		tap(j, 0, R.id.jinhuo_product_item_add);
		assertEquals("6", text(j, R.id.jinhuo_total_count));
		// B1 was 1 in the cart before this tap, yet its row shows 1 and the total moves from 5 to
		// 6.
		assertEquals("1", num(j, 0));
	}

	@Test
	public void aQuantityTakenBackToNothingLeavesTheCart() throws Exception {
		String[] a = supplier("甲供货", 0, "饲料A1", "饲料A2");
		// the second goods has no supply discount: the cart's totals count it at its full price
		TestSupport.post(API + "np-person-goods-new-update", "id=" + a[1] + "&isGh=0");
		UserMessage u = buyer();
		TestSupport.post("http://app.example/np/new/restf/np-purchase-add", "yhId=" + u.getYhId() + "&goodsId=" + a[0] + "&num=1");
		TestSupport.post("http://app.example/np/new/restf/np-purchase-add", "yhId=" + u.getYhId() + "&goodsId=" + a[1] + "&num=1");
		final JinHuoActivity j = open(1, 2).get();
		waitCount(j, "2");
		assertEquals("折扣价 :￥190.0", text(j, R.id.jinhuo_total_price));
		assertEquals("1", num(j, 0));
		// Bringing both goods back to zero hides the count and the minus button on the row and
		// leaves the footer at 0; confirming then empties the server cart.
		tap(j, 1, R.id.jinhuo_product_item_sub);
		tap(j, 0, R.id.jinhuo_product_item_sub);
		assertEquals("", num(j, 0));
		assertTrue(!row(j, 0).findViewById(R.id.jinhuo_product_item_sub).isShown());
		assertEquals("0", text(j, R.id.jinhuo_total_count));
		j.findViewById(R.id.jinhuo_ensure).performClick();
		TestSupport.waitFor("the cart", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return org.robolectric.Shadows.shadowOf(j).peekNextStartedActivity() != null;
			}
		});
		TestSupport.settle();
		assertEquals("", cart(u));
	}
}
