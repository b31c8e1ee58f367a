/*
 * Drives the seller's product list, ProductListActivity, through Robolectric, reaching it from
 * MainActivity's 开店 tab, and checks each action against the server's own listing. seller gives the
 * user a shop picture and a pickup address and stores yhLx 5 and addressSelf locally; goods then
 * adds goods straight through the REST endpoints. Most tests tap a row to open the 产品编辑 dialog,
 * pick an action by its view id, wait for the list to reload, and compare screen() with held(),
 * which renders each goods as "title:state".
 */
package com.velvatec.niupai.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.net.URL;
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

/** My products (开店 → 我的产品): the list, reordering, viewing, deleting, copying and shelving a product. */
@RunWith(RobolectricTestRunner.class)
public class ProductListJobsTest {
	static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** A seller with a shop (a shop photo makes yhLx 5), logged in on the phone as the login screen stores it. */
	static UserMessage seller() throws Exception {
		UserMessage um = TestSupport.newUser();
		// The shop picture uses the user's own yhId as shopId.
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", um.getYhId(), "yhId", um.getYhId());
		TestSupport.post(API + "np-shop-update", "id=" + um.getYhId() + "&ztdz=北京市朝阳区农展馆南路1号");
		// yhLx 5 is stored locally with the shop set up, and the list reached from 开店 relies on
		// it.
		um.setYhLx(5);
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(um, null, "yhLx");
		ProductMessage pm = AllDBUtiltools.getProductMessageFromDBUtils(RuntimeEnvironment.getApplication());
		pm.setAddressSelf("北京市朝阳区农展馆南路1号");
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(pm, null, "addressSelf");
		return um;
	}

	/** The seller's goods through the stand-in's own paths (as the form saves one); its id. */
	static String goods(UserMessage u, String title) throws Exception {
		String id = TestSupport.post(API + "np-person-goods-new-getId", "").getString("goodsId");
		TestSupport.post(API + "np-person-goods-new-add", "id=" + id + "&yhId=" + u.getYhId() + "&title=" + title + "&jg=5&dw=斤&cl=100&gybz=1&gg=个");
		return id;
	}

	/** The titles of the seller's goods as the stand-in lists them (page 1). */
	static String held(UserMessage u) throws Exception {
		// Only page 1 is read, so held covers just the first page of results.
		JSONArray rows = TestSupport.post(API + "np-person-goods-list", "yhId=" + u.getYhId() + "&currentPage=1").getJSONObject("page").getJSONArray("results");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject g = rows.getJSONObject(i);
			// Each goods becomes "title:state" on its own line, for example "散养鸡蛋:2\n土猪肉:0\n".
			b.append(g.getString("title")).append(':').append(g.getInt("state")).append('\n');
		}
		return b.toString();
	}

	/** 开店 → 我的产品, as the user taps it; the list once it shows its rows. */
	static ProductListActivity openList(final int rows) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The 开店 tab's views appear after the tap, so the wait looks up kaidian_my_product until
		// it exists.
		main.findViewById(R.id.main_activity_radioButton_renWu).performClick();
		TestSupport.waitFor("the 开店 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.kaidian_my_product) != null;
			}
		});
		main.findViewById(R.id.kaidian_my_product).performClick();
		Intent i = TestSupport.started(main);
		assertEquals(ProductListActivity.class.getName(), i.getComponent().getClassName());
		final ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, i).setup().get();
		waitRows(list, rows);
		return list;
	}

	static void waitRows(ProductListActivity list, final int rows) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.product_listView);
		TestSupport.waitFor(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the adapter count is checked here, not the laid-out children.
				return lv.getAdapter().getCount() == rows;
			}
		});
	}

	static String screen(ProductListActivity list) {
		return TestSupport.texts(list.findViewById(R.id.product_listView));
	}

	@Test
	public void theListShowsMyGoodsWithTheirStates() throws Exception {
		UserMessage u = seller();
		final ProductListActivity none = openList(0);
		TestSupport.waitFor("the empty hint", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The empty hint is searched for in the whole content view, not only in the list.
				return TestSupport.texts(none.findViewById(android.R.id.content)).contains("您还没有商品，请点击右上角添加按钮添加商品。");
			}
		});
		none.findViewById(R.id.product_list_head_back_button).performClick();
		assertTrue(none.isFinishing());
		goods(u, "土猪肉");
		String shelved = goods(u, "散养鸡蛋");
		// Only the goods with a delivery method and a picture is set to state 2; the other stays
		// at state 0.
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + shelved + "&isSelf=1&addressSelf=朝阳区&isSend=0&isTcDelivery=0&isqgDelivery=0");
		TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", shelved, "yhId", u.getYhId(), "xh", "1", "isGt", "1", "isSj", "0");
		TestSupport.post(API + "np-person-goods-state", "id=" + shelved + "&state=2");

		ProductListActivity list = openList(2);
		String s = screen(list);
		// The shelved goods, added last, is listed first as 已上架.
		assertTrue(s, s.startsWith("散养鸡蛋\n已上架\n土猪肉\n未上架"));
		assertFalse(TestSupport.texts(list.findViewById(android.R.id.content)).contains("您还没有商品"));
		assertTrue(held(u), held(u).equals("散养鸡蛋:2\n土猪肉:0\n"));
	}

	/** Taps row i and then the action of the 产品编辑 dialog; the dialog's action view. */
	static TextView action(ProductListActivity list, int row, int action) {
		ListView lv = (ListView) list.findViewById(R.id.product_listView);
		// The item id passed is the row index, the same as the position.
		lv.performItemClick(lv.getChildAt(row), row, row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Each action first checks that the row opened the 产品编辑 dialog.
		assertEquals("产品编辑", shadowOf(d).getTitle().toString());
		TextView v = (TextView) d.findViewById(action);
		return v;
	}

	static void touch(ListView lv, int action, int y) {
		// x is half the list's width and y is in the list's own coordinates; the down time is 0.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, lv.getWidth() / 2, y, 0);
		lv.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void draggingARowToTheTopSavesTheNewOrder() throws Exception {
		UserMessage u = seller();
		goods(u, "小米");
		goods(u, "玉米");
		goods(u, "黑米");
		ProductListActivity list = openList(3);
		ListView lv = (ListView) list.findViewById(R.id.product_listView);
		View bottom = lv.getChildAt(2);
		// A long click on the bottom row starts the drag; two moves to just below the tops of rows
		// 1 and 0 are followed by the drop.
		lv.getOnItemLongClickListener().onItemLongClick(lv, bottom, 2, 2);
		touch(lv, MotionEvent.ACTION_MOVE, lv.getChildAt(1).getTop() + 2);
		touch(lv, MotionEvent.ACTION_MOVE, lv.getChildAt(0).getTop() + 2);
		touch(lv, MotionEvent.ACTION_UP, lv.getChildAt(0).getTop() + 2);
		TestSupport.waitFor("the new order", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Rows start newest first (黑米, 玉米, 小米), so moving the bottom 小米 to the top gives
				// 小米, 黑米, 玉米 on the server.
				return held(u).equals("小米:0\n黑米:0\n玉米:0\n");
			}
		});
		waitRows(list, 3);
		assertTrue(screen(list), screen(list).startsWith("小米\n未上架\n黑米\n未上架\n玉米"));
	}

	@Test
	public void viewingARowOpensItsPublicPage() throws Exception {
		UserMessage u = seller();
		String id = goods(u, "富硒大米");
		ProductListActivity list = openList(1);
		action(list, 0, R.id.item_list_one).performClick();
		Intent i = TestSupport.started(list);
		SurroundWebActivity web = Robolectric.buildActivity(SurroundWebActivity.class, i).setup().get();
		assertEquals("商品详情", ((TextView) web.findViewById(R.id.surround_web_title)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.surround_webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("np-goods-detail?id=" + id));
		assertTrue(get(url).contains("<h3>富硒大米</h3>"));
	}

	static String get(String url) throws Exception {
		try (java.util.Scanner s = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter returns the whole page as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void deletingARowAfterAskingRemovesItAlsoWithTwoPagesLoaded() throws Exception {
		UserMessage u = seller();
		goods(u, "红薯");
		// Eleven goods, while the list first shows ten rows.
		for (int k = 1; k <= 10; k++) {
			goods(u, "紫薯" + k);
		}
		ProductListActivity list = openList(10);
		((ListView) list.findViewById(R.id.product_listView)).setSelection(9);
		waitRows(list, 11);
		// Row 0 is the newest goods, 紫薯10; item_list_three asks before it deletes.
		action(list, 0, R.id.item_list_three).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要删除紫薯10", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the reload", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// After confirming, the server's first goods is 紫薯9, and the list reloads to ten
				// rows.
				return held(u).startsWith("紫薯9:0");
			}
		});
		waitRows(list, 10);
		assertTrue(screen(list), screen(list).startsWith("紫薯9\n") && !screen(list).contains("紫薯10"));
	}

	@Test
	public void copyingARowAddsAnUnshelvedCopy() throws Exception {
		UserMessage u = seller();
		goods(u, "香菇");
		ProductListActivity list = openList(1);
		TextView copy = action(list, 0, R.id.item_list_four);
		assertEquals("复制产品", copy.getText().toString());
		copy.performClick();
		waitRows(list, 2);
		// The copy is added at state 0, shown as 未上架.
		assertTrue(screen(list), screen(list).startsWith("香菇\n未上架\n香菇\n未上架"));
		assertEquals("香菇:0\n香菇:0\n", held(u));
	}

	@Test
	public void shelvingAndUnshelvingFromTheList() throws Exception {
		UserMessage u = seller();
		String id = goods(u, "核桃");
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + id + "&isSelf=1&addressSelf=朝阳区&isSend=0&isTcDelivery=0&isqgDelivery=0");
		TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", id, "yhId", u.getYhId(), "xh", "1", "isGt", "1", "isSj", "0");
		final ProductListActivity list = openList(1);
		TextView up = action(list, 0, R.id.item_list_five);
		// item_list_five reads 上架 on an unshelved goods and 下架 once it is shelved; the state goes
		// to 2 and then to -2.
		assertEquals("上架", up.getText().toString());
		up.performClick();
		TestSupport.waitFor("已上架", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen(list).contains("已上架");
			}
		});
		assertEquals("核桃:2\n", held(u));
		TextView down = action(list, 0, R.id.item_list_five);
		assertEquals("下架", down.getText().toString());
		down.performClick();
		TestSupport.waitFor("已下架", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen(list).contains("已下架");
			}
		});
		assertEquals("核桃:-2\n", held(u));
	}

	@Test
	public void aGoodsWithoutDeliveryIsRefusedWithTheServersReason() throws Exception {
		UserMessage u = seller();
		goods(u, "板栗");
		ProductListActivity list = openList(1);
		// Without a delivery method, shelving shows a dialog with the server's 请先设置配送方式, and the
		// goods stays at state 0.
		action(list, 0, R.id.item_list_five).performClick();
		TestSupport.waitFor("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d.isShowing() && "请先设置配送方式".equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		waitRows(list, 1);
		assertTrue(screen(list), screen(list).contains("未上架"));
		assertEquals("板栗:0\n", held(u));
	}
}
