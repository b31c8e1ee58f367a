/*
 * Drives the nearby-listings screens end to end under Robolectric. Each test seeds data over HTTP
 * through TestSupport and builds MainActivity. It then taps into a showcase, a search or the city
 * picker and follows each started intent into the next activity. Finally it checks both the rows
 * the adapter holds and the server's own JSON answer. The seller is always created first, and a
 * later newUser call makes a different user the one the screens act for. The helpers share only
 * the static API prefix, and they poll through TestSupport.waitFor instead of sleeping for fixed
 * times.
 */
package com.velvatec.niupai.surround;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatec.niupai.R;
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.SurroundObjectMessage;
import com.velvatec.niupai.bean.SurroundShopMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The 周边 jobs: the showcases, new resources, favourites, buying in one tap, details, the three searches, the city. */
@RunWith(RobolectricTestRunner.class)
public class SurroundJobsTest {
	/**
	 * Every endpoint name is appended straight to this prefix, so it must keep its trailing slash.
	 */
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** No request of this test may answer into the next one. */
	@After
	public void tearDown() throws Exception {
		// First waits for any loading dialog to close. Then five rounds of a 50 ms sleep plus an
		// idle of the main looper, about 250 ms in all, let late background answers post their
		// callbacks and run them here.
		settle();
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	// ---- a goods showcase
	@Test
	public void showcaseListsTheCitysGoodsOnSale() throws Exception {
		// The tag suffix makes the title unique per run, so waitForRow cannot match a row left
		// over from an earlier test.
		String title = "土鸡蛋" + tag();
		String id = TestSupport.publishGoods(TestSupport.newUser(), title, "6.5");
		TestSupport.newUser();
		Activity hot = showcase(R.id.surround_sale_hot);
		assertEquals("都在抢", text(hot, R.id.surround_second_title));
		String rows = waitForRow(list(hot, R.id.surround_second_pulltorefreshListView), title);
		// rows is the text of every visible row, one per line, so this checks the per-斤 price
		// format and the buy label somewhere in the list.
		assertTrue(rows, rows.contains("￥6.5/斤") && rows.contains("俺要买"));
		// The same goods must also appear in the server's hot list for Beijing, matched by its
		// exact id field.
		assertTrue(TestSupport.post(API + "np-goods-hots", "currentPage=1&cityName=北京市").toString().contains("\"id\":\"" + id + "\""));
	}

	// ---- new resources (刚上市, tab 资源)
	@Test
	public void newProductsTabSwitchesToTheCitysListedResources() throws Exception {
		UserMessage seller = TestSupport.newUser();
		String goods = "新米" + tag(), res = "黄牛出租" + tag();
		TestSupport.publishGoods(seller, goods, "3");
		String zyId = publishResource(seller, res);
		TestSupport.newUser();
		Activity hot = showcase(R.id.surround_new_product);
		assertEquals("刚上市", text(hot, R.id.surround_second_title));
		ListView list = list(hot, R.id.surround_second_pulltorefreshListView);
		waitForRow(list, goods);
		RadioGroup tabs = (RadioGroup) hot.findViewById(R.id.surround_second_radioGroup);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// Child 1 of the tab group is the resource tab; clicking it reloads the same ListView with
		// resources.
		tabs.getChildAt(1).performClick();
		String rows = waitForRow(list, res);
		// The resource rows replace the goods rows rather than being appended after them.
		assertFalse(rows, rows.contains(goods));
		assertTrue(rows, rows.contains("面议") && rows.contains("加入收藏"));
		// The server's row for this resource is checked for its shzt status and for not being a
		// favourite of the current user.
		JSONObject row = find(TestSupport.post(API + "np-zy-zb-news", "currentPage=1&cityName=北京市&yhId="
				+ AllDBUtiltools.getYhIdByDb()), "zyId", zyId);
		assertEquals("3", row.getString("shzt"));
		assertFalse(row.getBoolean("favorite"));
	}

	// ---- favourite, un-favourite (on the resource search)
	@Test
	public void favouriteAndUnfavouriteAResource() throws Exception {
		String res = "拖拉机" + tag();
		final String zyId = publishResource(TestSupport.newUser(), res);
		final UserMessage me = TestSupport.newUser();
		Activity search = search(R.id.pop3_text3, res);
		ListView list = list(search, R.id.surround_search_listView);
		waitForRow(list, res);
		// row() builds a fresh row from the adapter, and its button's listener toggles the
		// favourite. The new label is read from the list at once, and only the server side is
		// polled.
		row(list, res).findViewById(R.id.surround_product_order_button).performClick();
		assertTrue(TestSupport.texts(list).contains("已收藏"));
		TestSupport.waitFor("the favourite", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return favourites(me).contains(zyId);
			}
		});
		row(list, res).findViewById(R.id.surround_product_order_button).performClick();
		assertTrue(TestSupport.texts(list).contains("加入收藏"));
		TestSupport.waitFor("the favourite removed", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !favourites(me).contains(zyId);
			}
		});
	}

	// ---- buy in one tap (划算价)
	@Test
	public void buyInOneTapMakesAnOrderAndOpensItsConfirmation() throws Exception {
		String title = "小白菜" + tag();
		final String goodsId = TestSupport.publishGoods(TestSupport.newUser(), title, "0.01");
		UserMessage me = TestSupport.newUser();
		final Activity hot = showcase(R.id.surround_sale_tejia);
		assertEquals("划算价", text(hot, R.id.surround_second_title));
		ListView list = list(hot, R.id.surround_second_pulltorefreshListView);
		waitForRow(list, title);
		row(list, title).findViewById(R.id.surround_product_order_button).performClick();
		// A one-slot array lets the anonymous Callable hand back the intent it found, since it can
		// only capture final locals.
		final Intent[] next = new Intent[1];
		TestSupport.waitFor("the order confirmation", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = TestSupport.started(hot);
				return next[0] != null;
			}
		});
		assertEquals(ShoppingOrderEnsureActivity.class.getName(), next[0].getComponent().getClassName());
		// The first entry of the datas extra is the new order's id, which is then looked up in the
		// buyer's own order list.
		String orderId = next[0].getStringArrayListExtra("datas").get(0);
		JSONObject order = find(TestSupport.post(API + "np-orders-list", "currentPage=1&yhId=" + me.getYhId()), "id", orderId);
		JSONObject line = order.getJSONArray("personOrderGoodsList").getJSONObject(0);
		assertEquals(goodsId, line.getString("goodsId"));
		assertEquals(1, line.getInt("num"));
		// Compared with a tolerance because totalPrice comes back as a double.
		assertEquals(0.01, order.getDouble("totalPrice"), 1e-9);
	}

	// ---- a detail page, the publisher's shop (正新鲜)
	@Test
	public void openTheGoodsDetailAndThePublishersShop() throws Exception {
		String title = "红薯" + tag();
		UserMessage seller = TestSupport.newUser();
		String goodsId = TestSupport.publishGoods(seller, title, "2.5");
		TestSupport.post(API + "np-shop-update", "id=" + seller.getYhId() + "&title=红薯之家" + tag());
		TestSupport.newUser();
		Activity hot = showcase(R.id.surround_fresh_product);
		assertEquals("正新鲜", text(hot, R.id.surround_second_title));
		ListView list = list(hot, R.id.surround_second_pulltorefreshListView);
		waitForRow(list, title);
		// A tap on the title opens the goods detail page. Further down, a tap on the avatar opens
		// the publisher's shop in the same web activity.
		row(list, title).findViewById(R.id.surround_product_title).performClick();
		Activity web = follow(hot, SurroundWebActivity.class);
		assertEquals(title, text(web, R.id.surround_web_title));
		// The shadow WebView records the URL the activity loaded. get() then fetches that URL for
		// real to check the page content.
		String url = shadowOf((WebView) web.findViewById(R.id.surround_webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("np-goods-detail?id=" + goodsId));
		assertTrue(get(url).contains(title));

		row(list, title).findViewById(R.id.surround_product_circleImageView).performClick();
		web = follow(hot, SurroundWebActivity.class);
		url = shadowOf((WebView) web.findViewById(R.id.surround_webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("np-shop-get?yhId=" + seller.getYhId()));
		String page = get(url);
		assertTrue(page, page.contains("红薯之家") && page.contains(title));
	}

	// ---- search goods, with the sort tabs
	@Test
	public void searchGoodsAndSortThemByPrice() throws Exception {
		String key = "蜜桔" + tag();
		UserMessage seller = TestSupport.newUser();
		TestSupport.publishGoods(seller, key + "乙", "8");
		TestSupport.publishGoods(seller, key + "甲", "3");
		TestSupport.newUser();
		Activity search = search(0, key);
		ListView list = list(search, R.id.surround_search_listView);
		String rows = waitForRow(list, key + "乙");
		// In the default order, 甲, published after 乙, comes first.
		assertTrue(rows, rows.indexOf(key + "甲") < rows.indexOf(key + "乙"));
		((RadioGroup) search.findViewById(R.id.surround_search_radioGroup)).getChildAt(2).performClick();
		// The tab change starts a new request with a loading dialog; settle waits for it before
		// the rows are read.
		settle();
		rows = TestSupport.texts(list);
		assertTrue(rows, rows.indexOf(key + "乙") < rows.indexOf(key + "甲"));
		// Exactly two matches on the server proves the tagged key catches only this test's goods.
		assertEquals(2, TestSupport.post(API + "np-goods-search", "currentPage=1&cityName=北京市&key=" + key).getJSONObject("page").getInt("totalRows"));
	}

	// ---- search resources
	@Test
	public void searchResources() throws Exception {
		String key = "收割机" + tag();
		UserMessage owner = TestSupport.newUser();
		String zyId = publishResource(owner, key + "出租");
		TestSupport.newUser();
		Activity search = search(R.id.pop3_text3, key);
		// The sort tabs are hidden when searching resources.
		assertEquals(View.GONE, search.findViewById(R.id.surround_search_radioGroup).getVisibility());
		String rows = waitForRow(list(search, R.id.surround_search_listView), key + "出租");
		assertTrue(rows, rows.contains("体壮") && rows.contains("加入收藏"));
		assertEquals(owner.getYhId(), find(TestSupport.post(API + "np-zy-zb-search", "currentPage=1&cityName=北京市&key=" + key), "zyId", zyId).getString("yhId"));
	}

	// ---- search shops, open one
	@Test
	public void searchShopsAndOpenOne() throws Exception {
		String shop = "张家农场" + tag();
		UserMessage owner = TestSupport.newUser();
		// The owner's region is set before the shop title, and the search row is later expected to
		// show the owner's phone and 朝阳区.
		TestSupport.post(API + "np-user-update", "yhId=" + owner.getYhId() + "&regionId=1435580110105");
		TestSupport.post(API + "np-shop-update", "id=" + owner.getYhId() + "&title=" + shop);
		TestSupport.newUser();
		Activity search = search(R.id.pop3_text2, shop);
		ListView list = list(search, R.id.surround_search_listView);
		String rows = waitForRow(list, shop);
		assertTrue(rows, rows.contains(owner.getPhone()) && rows.contains("朝阳区"));
		// ListView positions count header views, so getHeaderViewsCount() is the position of the
		// first data row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent i = TestSupport.started(search);
		assertEquals(102, i.getIntExtra("tag", -1));
		assertEquals(owner.getYhId(), i.getStringExtra("id"));
		// Building SurroundWebActivity from the captured intent shows that the page it loads names
		// the shop.
		assertTrue(get(shadowOf((WebView) Robolectric.buildActivity(SurroundWebActivity.class, i).setup().get()
				.findViewById(R.id.surround_webView)).getLastLoadedUrl()).contains(shop));
		JSONObject found = TestSupport.post(API + "np-shop-search", "currentPage=1&key=" + shop).getJSONObject("page").getJSONArray("results").getJSONObject(0);
		assertEquals(owner.getYhId(), found.getJSONObject("tXtYh").getString("yhId"));
	}

	// ---- choose the city
	@Test
	public void chooseTheCityOfTheNearbyLists() throws Exception {
		TestSupport.newUser();
		// The controller is kept so the activity can be paused and resumed after the city is
		// chosen.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		view(main, R.id.surround_title_city).performClick();
		Activity city = follow(main, SurroundLocationActivity.class);
		final ListView provinces = (ListView) city.findViewById(R.id.surround_location_listView1);
		final ListView cities = (ListView) city.findViewById(R.id.surround_location_listView2);
		waitFor("the provinces", provinces, "河北省");
		// Picking 北京市 fills the city list at once with exactly one row, 北京市, with no wait for a
		// request.
		provinces.performItemClick(null, position(provinces, "北京市"), 0);
		assertEquals("北京市\n", TestSupport.texts(cities));
		provinces.performItemClick(null, position(provinces, "河北省"), 0);
		waitFor("the cities", cities, "石家庄市");
		// The server's children of that region id must include 保定市, so the list comes from the
		// region API.
		assertTrue(TestSupport.post(API + "np-region-getChildren", "id=1435580130000").toString().contains("保定市"));
		cities.performItemClick(null, position(cities, "石家庄市"), 0);
		// Choosing a city finishes the picker and stores the choice in the local database.
		assertTrue(city.isFinishing());
		assertEquals("石家庄市", AllDBUtiltools.getLocationFromDBUtils(main).getName());
		// Pause and resume make MainActivity read the stored location again. The title then shows
		// 石家, the first two characters of 石家庄市.
		c.pause().resume();
		settle();
		assertEquals("石家", ((TextView) main.findViewById(R.id.surround_title_city)).getText().toString());
	}

	// ---- rules: a logged-out user is sent to log in; an empty search; the end of a list
	@Test
	public void loggedOutBuyerIsSentToLogIn() throws Exception {
		String title = "大葱" + tag();
		TestSupport.publishGoods(TestSupport.newUser(), title, "0.01");
		// Deleting every stored UserMessage row leaves no logged-in user.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).delete(UserMessage.class, null);
		Activity hot = showcase(R.id.surround_sale_tejia);
		ListView list = list(hot, R.id.surround_second_pulltorefreshListView);
		waitForRow(list, title);
		row(list, title).findViewById(R.id.surround_product_order_button).performClick();
		// Without a user, the buy tap starts LoginActivity instead of the order confirmation.
		assertEquals(LoginActivity.class.getName(), TestSupport.started(hot).getComponent().getClassName());
	}

	@Test
	public void searchWithNoMatchShowsTheEmptyViewAndTheEndOfAListSaysSo() throws Exception {
		TestSupport.newUser();
		final Activity search = search(0, "无此货" + tag());
		final ListView list = list(search, R.id.surround_search_listView);
		TestSupport.waitFor("the empty view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) list.getEmptyView().findViewById(R.id.empty_order_text)).getText().toString().contains("没有你要的农货");
			}
		});
		// A pull up on an empty result answers with the end-of-list toast.
		refresh(search, false);
		assertEquals("到底了~~", ShadowToast.getTextOfLatestToast());
	}

	/** The sort tab holds on pull down and pull up, and a tab change starts again at page 1. */
	@Test
	public void goodsSearchKeepsItsSortAcrossPagesAndRefresh() throws Exception {
		String key = "苹果" + tag();
		UserMessage seller = TestSupport.newUser();
		// Eleven goods, _a to _k, are priced 1 to 11. For p = 1 the title ends in _a with price 1;
		// for p = 11 it ends in _k with price 11.
		for (int p = 1; p <= 11; p++) {
			TestSupport.publishGoods(seller, key + "_" + (char) ('a' + p - 1), String.valueOf(p));
		}
		TestSupport.newUser();
		Activity search = search(0, key);
		ListView list = list(search, R.id.surround_search_listView);
		// _k, published last, shows on the first page, and a pull up brings in the eleventh row.
		waitForRow(list, key + "_k");
		refresh(search, false);
		assertEquals(11, rowsOf(list, key));
		((RadioGroup) search.findViewById(R.id.surround_search_radioGroup)).getChildAt(2).performClick();
		settle();
		// After the tab change only 10 rows show: the list starts again at page 1, which holds 10
		// items here.
		assertEquals(10, rowsOf(list, key));
		refresh(search, false);
		assertEquals(11, rowsOf(list, key));
		// Under the price tab the cheapest, _a, only arrives with the second page.
		assertTrue(titles(list).contains(key + "_a"));
		// A pull down reloads page 1 and keeps the price tab: _k (price 11) comes before _j (price
		// 10).
		refresh(search, true);
		String rows = titles(list);
		assertTrue(rows, rows.contains(key + "_k") && rows.indexOf(key + "_k") < rows.indexOf(key + "_j"));
	}

	// ---- helpers

	private static String tag() {
		// Everything from the eighth character of a fresh phone number is used as a short suffix
		// that differs between runs.
		return TestSupport.newPhone().substring(7);
	}

	/** The owner (in Beijing) publishes a resource with a photo and lists it; its zyId. */
	private static String publishResource(UserMessage owner, String title) throws Exception {
		// The owner's regionId and la/lo are set before np-zy-add. The resource is then added,
		// given a picture with isGt=1, and put on sale, in that order.
		TestSupport.post(API + "np-user-update", "yhId=" + owner.getYhId() + "&regionId=1435580110105&la=39.93&lo=116.45");
		String zyId = TestSupport.post(API + "np-zy-add", "yhId=" + owner.getYhId() + "&title=" + title + "&zytd=体壮")
				.getJSONObject("npZy").getString("zyId");
		TestSupport.upload(API + "np-zyAtt-upload", "zyId", zyId, "yhId", owner.getYhId(), "isGt", "1");
		TestSupport.post(API + "np-zy-put-on", "zyId=" + zyId);
		return zyId;
	}

	private static String favourites(UserMessage me) throws Exception {
		// Returns the favourites array as JSON text, so callers test membership by substring. Only
		// the first 20 favourites are seen.
		return TestSupport.post(API + "np-favorite-list", "currentPage=1&pageSize=20&yhId=" + me.getYhId()).getJSONArray("favorites").toString();
	}

	/** From the start, a tap on one of the 周边 tab's four showcases. */
	private static Activity showcase(int id) throws Exception {
		// A fresh MainActivity each time; view() waits until the showcase button exists before
		// clicking it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		view(main, id).performClick();
		return follow(main, SurroundHotActivity.class);
	}

	/** From the start (after choosing 周边农场 or 周边资源 in the switch when mode is not 0), a search for the key. */
	private static Activity search(int mode, String key) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (mode != 0) {
			// The switch opens a popup window, and mode is the id of the view to tap inside its
			// content.
			view(main, R.id.surround_change_layout).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(mode).performClick();
		}
		view(main, R.id.surround_title_search).performClick();
		Activity search = follow(main, SurroundSearchActivity.class);
		((EditText) search.findViewById(R.id.surround_search_title_search)).setText(key);
		// The ensure button starts the search with the key typed into the title field.
		search.findViewById(R.id.surround_search_ensure_button).performClick();
		return search;
	}

	/**
	 * Polls until the activity can find the view, then looks it up again to return it.
	 */
	private static View view(final Activity a, final int id) throws Exception {
		TestSupport.waitFor("view " + id, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(id) != null;
			}
		});
		return a.findViewById(id);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Takes the next intent the activity started, checks its target class, then builds that
		// activity and runs it through setup.
		Intent i = TestSupport.started(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps a plain ListView; rows, headers and the empty view live
		// on that inner list.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Waits for a row with the title (read from the list's items: building rows loads their pictures), then the rows' texts. */
	private static String waitForRow(final ListView list, final String title) throws Exception {
		TestSupport.waitFor(title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return titles(list).contains(title);
			}
		});
		return TestSupport.texts(list);
	}

	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// Each adapter item gives one line, with an empty line for any other item type, so a
		// title's line follows the adapter's order.
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			b.append(o instanceof SurroundObjectMessage ? ((SurroundObjectMessage) o).getTitle()
					: o instanceof SurroundShopMessage ? ((SurroundShopMessage) o).getTitle() : "").append('\n');
		}
		return b.toString();
	}

	private static void waitFor(String what, final View v, final String text) throws Exception {
		TestSupport.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches the text of the view and its children, as TestSupport.texts gathers it,
				// anywhere in that text.
				return TestSupport.texts(v).contains(text);
			}
		});
	}

	/** A row as the list's adapter makes it, found by a text in it. */
	private static View row(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// getView with a null convertView builds a new view on every call, bound to that
			// item's listeners. The first row containing the text wins.
			View v = a.getView(i, null, list);
			if (TestSupport.texts(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static int position(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// An exact match on text plus newline, so a longer name that merely contains the text
			// does not match.
			if (TestSupport.texts(a.getView(i, null, list)).equals(text + "\n")) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static int rowsOf(ListView list, String key) {
		// Counts occurrences of the key. The -1 limit keeps trailing empty parts, so
		// "苹果12_a\n苹果12_b\n" split on "苹果12" gives three parts and a count of 2.
		return titles(list).split(key, -1).length - 1;
	}

	/** A pull down (true) or pull up (false) on the search list, then the stand-in's answer. */
	@SuppressWarnings("unchecked")
	private static void refresh(Activity a, boolean down) throws Exception {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.surround_search_listView);
		// The listener sits in a private field of the library's base class. It is read by
		// reflection and called directly, which skips any touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p);
		if (down) {
			l.onPullDownToRefresh(p);
		} else {
			l.onPullUpToRefresh(p);
		}
		// Each refresh request shows the loading dialog, so settle waits for the answer before the
		// rows are read.
		settle();
	}

	/** Until the search's "loading..." is gone. */
	private static void settle() throws Exception {
		TestSupport.waitFor("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// No dialog at all also counts as settled, for screens that never showed one.
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static JSONObject find(JSONObject answer, String key, String value) throws Exception {
		JSONArray rows = answer.getJSONObject("page").getJSONArray("results");
		for (int i = 0; i < rows.length(); i++) {
			// optString gives an empty string for a missing key, so rows without that key are
			// skipped instead of throwing.
			if (value.equals(rows.getJSONObject(i).optString(key))) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError("no " + key + " " + value + " in " + answer);
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes the whole stream a single token. An empty body makes next()
			// throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
