/*
 * Drives the app's main screen under Robolectric and checks the 周边 tab against the service at API:
 * rows of goods, shops and resources, adverts, paging, changing city, search, and the screens each
 * tap starts. Each test seeds its own data by posting to the service through TestSupport.post,
 * builds MainActivity, and then waits on the tab's ListView for a row with its freshly made title.
 * Rows are looked up by title through the list's unwrapped data adapter and rebuilt from it. What
 * a tap opens is read from the Intent the activity last started, often by building that activity
 * and checking its title and the URL its web view loaded.
 */
package com.velvatec.niupai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velvatec.niupai.R;
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.SurroundObjectMessage;
import com.velvatec.niupai.bean.SurroundShopMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.finals.UrlFinals;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.surround.SurroundHotActivity;
import com.velvatec.niupai.surround.SurroundLocationActivity;
import com.velvatec.niupai.surround.SurroundSearchActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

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

/** The app's shell and the 周边 tab. The start and its update check are StartTest. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	/**
	 * Base of every endpoint the tests post to; each call appends a path such as np-advert-list or
	 * np-user-update.
	 */
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/** A link with a goods id opens its detail page over the main screen. */
	@Test
	public void anOlderInstalledVersionIsOfferedTheUpdate() throws Exception {
		// Sets the installed versionName to 0.9 before MainActivity is built, so the activity sees
		// 0.9 as its own version; the test then expects a dialog titled 更新提示 whose positive button
		// starts an ACTION_VIEW intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AlertDialog[] prompt = new AlertDialog[1];
		TestSupport.waitFor("the update prompt", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Scans every dialog shown so far and keeps the AlertDialog titled 更新提示; other
				// dialogs are passed over, and the condition stays false until one appears.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && "更新提示".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
						prompt[0] = (AlertDialog) d;
					}
				}
				return prompt[0] != null;
			}
		});
		prompt[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted on the main looper before the started intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Intent.ACTION_VIEW, TestSupport.started(main).getAction());
	}

	@Test
	public void openAnItemFromALink() throws Exception {
		String title = title("黄桃");
		String id = TestSupport.publishGoods(seller(), title, "9.5");
		// A launch Intent carrying the extras id and type "1"; MainActivity is expected to start
		// the web screen with tag 105 at once while staying open itself.
		Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", id).putExtra("type", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		Intent web = TestSupport.started(main);
		assertEquals(105, web.getIntExtra("tag", 0));
		assertWebPage(web, "商品详情", UrlFinals.HTTPWEB_PRODUCT_DETAIL_NEW + id, title);
		assertFalse(main.isFinishing());
	}

	/** Back to the 周边 tab after another; the back key leaves only when pressed twice. */
	@Test
	public void switchTabsAndLeave() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Goes to 我的 first, so the return to 周边 must swap the container's fragment back, which
		// waitTab checks by class.
		main.findViewById(R.id.main_activity_radioButton_woDe).performClick();
		waitTab(main, MainWoDeFragment.class);
		main.findViewById(R.id.main_activity_radioButton_zhouBian).performClick();
		waitTab(main, MainZhouBianFragment.class);
		// The first back press only shows the 再按一次退出 toast and keeps the activity; a second press
		// straight after it finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The seller's two goods with price and button, the city's adverts, pulling up to the end; buying asks a guest to log in. */
	@Test
	public void nearbyGoodsWithAdverts() throws Exception {
		UserMessage seller = seller();
		String t1 = title("白菜"), t2 = title("萝卜");
		TestSupport.publishGoods(seller, t1, "1.5");
		TestSupport.publishGoods(seller, t2, "2.5");
		MainActivity main = start();
		ListView list = list(main);
		waitRow(list, t1);
		waitRow(list, t2);
		// The row's texts joined into one string; the posted price 1.5 must show as ￥1.5/斤, next
		// to the 俺要买 button.
		String row = TestSupport.texts(row(list, t1));
		assertTrue(row, row.contains("￥1.5/斤") && row.contains("俺要买"));
		// The expected advert count is whatever the service returns for 北京市, so the check follows
		// the adverts the service holds.
		int ads = TestSupport.post(API + "np-advert-list", "cityName=北京市").getJSONArray("adverts").length();
		waitAdverts(list, ads);
		pullUpToTheEnd(main, list);
		// No user is logged in here, so the buy button leads to LoginActivity.
		row(list, t1).findViewById(R.id.surround_product_order_button).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.started(main).getComponent().getClassName());
	}

	/** 周边农场 lists the seller's shop nearest first; a tap opens the shop's page; the back arrow returns to the goods. */
	@Test
	public void nearbyShopsAndOpenOne() throws Exception {
		UserMessage seller = seller();
		String name = title("农场");
		String goods = title("鸡蛋");
		TestSupport.publishGoods(seller, goods, "1");
		// Puts the seller at a latitude of his own and the buyer at the same point, lo being la +
		// 80 for both, so the seller's shop is the nearest one.
		double la = place(seller);
		TestSupport.post(API + "np-user-update", "yhId=" + seller.getYhId() + "&yhMc=" + name);
		UserMessage buyer = TestSupport.newUser();
		buyer.setLa(la);
		buyer.setLo(la + 80);
		// Only the la and lo columns of the buyer's record in the app's database are updated.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(buyer, null, "la", "lo");
		MainActivity main = start();
		ListView list = list(main);
		menu(main, R.id.pop3_text2);
		waitRow(list, name);
		String row = TestSupport.texts(row(list, name));
		assertTrue(row, row.contains(seller.getPhone()) && row.contains("朝阳区"));
		// index counts positions in the data adapter, while ListView positions include the header
		// rows, so the header count is added; with one header row, the shop at data index 0 is
		// list position 1.
		int pos = index(list, name) + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent web = TestSupport.started(main);
		assertEquals(seller.getYhId(), web.getStringExtra("id"));
		assertWebPage(web, "店铺详情", UrlFinals.HTTPWEB_SHOP_DETAIL + seller.getYhId(), name);
		// The title bar's back arrow returns the list to goods; switching back with the 周边商品 entry
		// brings the adverts back as well.
		main.findViewById(R.id.surround_title_city_backlayout).performClick();
		waitRow(list, goods);
		menu(main, R.id.pop3_text1);
		waitAdverts(list, TestSupport.post(API + "np-advert-list", "cityName=北京市").getJSONArray("adverts").length());
	}

	/** 周边资源 lists the city's listed resources with price and favourite button; a guest's favourite asks to log in. */
	@Test
	public void nearbyResources() throws Exception {
		String title = title("拖拉机");
		resource(seller(), title);
		MainActivity main = start();
		ListView list = list(main);
		// Switches to 周边资源; resource() priced the item at 300 per 台, which the row shows as
		// ￥300.0/台 beside its 代耕 type.
		menu(main, R.id.pop3_text3);
		waitRow(list, title);
		String row = TestSupport.texts(row(list, title));
		assertTrue(row, row.contains("￥300.0/台") && row.contains("加入收藏") && row.contains("代耕"));
		// In this tab the row's order button is the favourite button, and a guest tapping it is
		// sent to LoginActivity.
		row(list, title).findViewById(R.id.surround_product_order_button).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.started(main).getComponent().getClassName());
	}

	/** A logged-in user favourites a resource and takes it back; the stand-in and the button follow. */
	@Test
	public void favouriteAndUnfavouriteAResource() throws Exception {
		String title = title("收割机");
		final String zyId = resource(seller(), title);
		final UserMessage user = TestSupport.newUser();
		MainActivity main = start();
		final ListView list = list(main);
		menu(main, R.id.pop3_text3);
		waitRow(list, title);
		// The first pass favourites the resource and waits until the service lists its zyId for
		// the user, then expects 已收藏; the second pass takes it back and expects 加入收藏. The row is
		// rebuilt from the adapter on each pass, so it shows the current data.
		for (final boolean on : new boolean[] {true, false}) {
			row(list, title).findViewById(R.id.surround_product_order_button).performClick();
			TestSupport.waitFor("the favourite " + on, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// favourites() joins the ids with spaces, and contains is a plain substring
					// test on that string.
					return on == favourites(user).contains(zyId);
				}
			});
			String row = TestSupport.texts(row(list, title));
			assertTrue(row, row.contains(on ? "已收藏" : "加入收藏"));
		}
	}

	/** 俺要买 makes the order of one piece and opens its confirmation with the goods. */
	@Test
	public void buyNow() throws Exception {
		String title = title("土豆");
		String goodsId = TestSupport.publishGoods(seller(), title, "3.5");
		UserMessage buyer = TestSupport.newUser();
		final MainActivity main = start();
		ListView list = list(main);
		waitRow(list, title);
		// Unlike the guest case, this tap is expected to start ShoppingOrderEnsureActivity.
		row(list, title).findViewById(R.id.surround_product_order_button).performClick();
		final Intent[] ensure = new Intent[1];
		TestSupport.waitFor("the order confirmation", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ensure[0] = TestSupport.started(main);
				return ensure[0] != null;
			}
		});
		assertEquals(ShoppingOrderEnsureActivity.class.getName(), ensure[0].getComponent().getClassName());
		// The first entry of the datas list extra is the new order's id.
		String orderId = ensure[0].getStringArrayListExtra("datas").get(0);
		// The buyer is new, so the first result of his order list is taken as the order just made;
		// it must hold this goods with num 1.
		JSONObject order = TestSupport.post(API + "person/np-orders-list", "yhId=" + buyer.getYhId()).getJSONObject("page").getJSONArray("results").getJSONObject(0);
		JSONObject line = order.getJSONArray("personOrderGoodsList").getJSONObject(0);
		assertEquals(orderId, order.getString("id"));
		assertEquals(goodsId, line.getString("goodsId"));
		assertEquals(1, line.getInt("num"));
		final Activity confirm = Robolectric.buildActivity(ShoppingOrderEnsureActivity.class, ensure[0]).setup().get();
		// The confirmation screen fills in its goods after it starts, so the test waits until its
		// content reads 件数：1.
		TestSupport.waitFor("the order's goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(confirm.findViewById(android.R.id.content)).contains("件数：1");
			}
		});
	}

	/** A goods row opens its detail page, its seller's avatar the shop page, an advert its own page. */
	@Test
	public void openDetailSellerAndAdvertPages() throws Exception {
		UserMessage seller = seller();
		String title = title("山药");
		String id = TestSupport.publishGoods(seller, title, "7");
		MainActivity main = start();
		ListView list = list(main);
		waitRow(list, title);
		// A tap on the title opens the detail page with the goods title as its heading, where a
		// link gets 商品详情.
		row(list, title).findViewById(R.id.surround_product_title).performClick();
		assertWebPage(TestSupport.started(main), title, UrlFinals.HTTPWEB_PRODUCT_DETAIL_NEW + id, title);
		// The avatar opens the seller's shop page, whose served text must contain the seller's
		// phone.
		row(list, title).findViewById(R.id.surround_product_circleImageView).performClick();
		assertWebPage(TestSupport.started(main), "店铺详情", UrlFinals.HTTPWEB_SHOP_DETAIL + seller.getYhId(), seller.getPhone());
		// The first advert's content and href give the heading, URL and page text expected when
		// the first banner is tapped, so banners must appear in the service's order.
		JSONObject ad = TestSupport.post(API + "np-advert-list", "cityName=北京市").getJSONArray("adverts").getJSONObject(0);
		waitAdverts(list, TestSupport.post(API + "np-advert-list", "cityName=北京市").getJSONArray("adverts").length());
		adverts(list).get(0).performClick();
		assertWebPage(TestSupport.started(main), ad.getString("content"), ad.getString("href"), ad.getString("content"));
	}

	/** The four header buttons open the curated lists with their names. */
	@Test
	public void openTheFourCuratedLists() throws Exception {
		MainActivity main = start();
		int[] buttons = {R.id.surround_sale_hot, R.id.surround_new_product, R.id.surround_sale_tejia, R.id.surround_fresh_product};
		// The three arrays run in step: button i opens urls[i] with tag i + 1 on a screen showing
		// titles[i]; for example i = 2 is surround_sale_tejia, np-goods-special, tag 3 and 划算价.
		String[] urls = {"np-goods-hots", "np-goods-news", "np-goods-special", "np-goods-fresh"}, titles = {"都在抢", "刚上市", "划算价", "正新鲜"};
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent hot = TestSupport.started(main);
			assertEquals(urls[i], hot.getStringExtra("url"));
			assertEquals(i + 1, hot.getIntExtra("tag", 0));
			Activity a = Robolectric.buildActivity(SurroundHotActivity.class, hot).setup().get();
			assertTrue(TestSupport.texts(a.findViewById(android.R.id.content)).contains(titles[i]));
		}
	}

	/** Picking 上海市 shows its name, its adverts and its goods, not Beijing's. */
	@Test
	public void changeCity() throws Exception {
		UserMessage seller = seller();
		String there = title("青菜"), here = title("大葱");
		// here comes from one fresh seller and stays in 北京市; there belongs to a second seller who
		// is moved to another region, and that goods is given state 2 next.
		TestSupport.publishGoods(seller(), here, "2");
		String id = TestSupport.publishGoods(seller, there, "4");
		TestSupport.post(API + "np-user-update", "yhId=" + seller.getYhId() + "&regionId=1435580310101");
		TestSupport.post(API + "np-person-goods-state", "id=" + id + "&state=2");
		// The controller is kept so the main screen can be paused and stopped while the picker is
		// up, and restarted and resumed after it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		ListView list = list(main);
		waitRow(list, here);
		TestSupport.settle();
		main.findViewById(R.id.surround_title_city).performClick();
		Activity pick = Robolectric.buildActivity(SurroundLocationActivity.class, TestSupport.started(main)).setup().get();
		c.pause().stop();
		final ListView provinces = (ListView) pick.findViewById(R.id.surround_location_listView1);
		waitRow(provinces, "上海市");
		// Region rows are matched by LocationMessage name; the click passes no view and id 0, so
		// only the position carries the pick.
		provinces.performItemClick(null, index(provinces, "上海市"), 0);
		ListView cities = (ListView) pick.findViewById(R.id.surround_location_listView2);
		cities.performItemClick(null, index(cities, "上海市"), 0);
		// Picking the city in the second list finishes the picker.
		assertTrue(pick.isFinishing());
		c.restart().resume();
		waitRow(list, there);
		// The title shows 上海 for the picked 上海市, and the 北京 goods row is gone, giving index -1.
		assertEquals("上海", ((TextView) main.findViewById(R.id.surround_title_city)).getText().toString());
		assertEquals(-1, index(list, here));
		int ads = TestSupport.post(API + "np-advert-list", "cityName=上海市").getJSONArray("adverts").length();
		waitAdverts(list, ads);
	}

	/** Search opens for goods, and for resources once the tab shows them. */
	@Test
	public void search() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.surround_title_search).performClick();
		Intent search = TestSupport.started(main);
		assertEquals(SurroundSearchActivity.class.getName(), search.getComponent().getClassName());
		// viewType is 1 while the tab shows goods and 2 after switching to 周边资源.
		assertEquals(1, search.getIntExtra("viewType", 0));
		menu(main, R.id.pop3_text3);
		main.findViewById(R.id.surround_title_search).performClick();
		assertEquals(2, TestSupport.started(main).getIntExtra("viewType", 0));
	}

	// ---- helpers

	private static String title(String what) {
		// The name plus the phone's characters from index 7 on; for a phone such as 13900004821
		// that is 4821, giving 白菜4821, so each title picks out one row.
		return what + TestSupport.newPhone().substring(7);
	}

	/** A user registered with the stand-in only; the app stays as it is. */
	private static UserMessage seller() throws Exception {
		// np-user-sns has the service send a code, characters 10 to 13 of that phone's SMS text
		// are the code, and np-user-regist makes the account; the returned yhId and the phone fill
		// a UserMessage that is not saved in the app.
		String phone = TestSupport.newPhone();
		TestSupport.post(API + "np-user-sns", "phone=" + phone);
		JSONObject u = TestSupport.post(API + "np-user-regist", "yhDm=" + phone + "&mm=secret1&code=" + TestSupport.smsText(phone).substring(10, 14))
				.getJSONObject("user");
		UserMessage um = new UserMessage();
		um.setYhId(u.getString("yhId"));
		um.setPhone(phone);
		um.setYhDm(phone);
		return um;
	}

	/** Moves the user to a place of his own (no other test's user is there); its latitude. */
	private static double place(UserMessage u) throws Exception {
		// Built from the phone's digits from index 7 on: for 4821 this gives 20 + 4.821 = 24.821,
		// and lo = 104.821.
		double la = 20 + Integer.parseInt(u.getPhone().substring(7)) / 1000.0;
		TestSupport.post(API + "np-user-update", "yhId=" + u.getYhId() + "&la=" + la + "&lo=" + (la + 80));
		return la;
	}

	/** The owner in 朝阳区 lists a resource at ￥300/台; its zyId. */
	private static String resource(UserMessage owner, String title) throws Exception {
		// Moves the owner to 朝阳区 at a fixed point, then adds the resource, sets its price zydj to
		// 300 with isMianyi 0, and puts it on.
		TestSupport.post(API + "np-user-update", "yhId=" + owner.getYhId() + "&regionId=1435580110105&la=39.92&lo=116.46");
		String zyId = TestSupport.post(API + "np-zy-add", "yhId=" + owner.getYhId() + "&title=" + title + "&zytd=代耕&dw=台")
				.getJSONObject("npZy").getString("zyId");
		TestSupport.post(API + "np-zy-update", "zyId=" + zyId + "&zydj=300&isMianyi=0");
		TestSupport.post(API + "np-zy-put-on", "zyId=" + zyId);
		return zyId;
	}

	private static String favourites(UserMessage u) throws Exception {
		// Asks for up to 100 favourites and joins their zyIds, each followed by a space, for
		// example "z1 z2 "; an empty list gives an empty string.
		JSONArray l = TestSupport.post(API + "np-favorite-list", "yhId=" + u.getYhId() + "&pageSize=100").getJSONArray("favorites");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.length(); i++) {
			b.append(l.getJSONObject(i).getString("zyId")).append(' ');
		}
		return b.toString();
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static ListView list(Activity main) {
		// The pull-to-refresh wrapper holds the real ListView under android.R.id.list.
		return (ListView) main.findViewById(R.id.surround_pulltorefreshListView).findViewById(android.R.id.list);
	}

	/** Taps the tab's switch and picks an entry of its menu (周边商品 / 周边农场 / 周边资源). */
	private static void menu(Activity main, int entry) {
		// The menu is read as the application's latest PopupWindow, so the entry must be clicked
		// before any other popup shows.
		main.findViewById(R.id.surround_change_layout).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		p.getContentView().findViewById(entry).performClick();
	}

	private static void waitTab(final MainActivity main, final Class<?> tab) throws Exception {
		TestSupport.waitFor("the tab " + tab.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// True once the container's current fragment is an instance of the given class.
				return tab.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_anctivity_container));
			}
		});
	}

	/** The list's data adapter (without the header rows). */
	private static Adapter data(ListView list) {
		Adapter a = list.getAdapter();
		// A ListView with header or footer rows wraps its adapter in HeaderViewListAdapter;
		// unwrapping gives positions that start at the first data item, not at the first header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The index of the row named so (goods and resources by title, shops by title, regions by name), or -1. */
	private static int index(ListView list, String name) {
		Adapter a = data(list);
		// A null adapter, as before the list is filled, ends the loop at once and yields -1.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Items of any other type map to null and never match.
			String n = o instanceof SurroundObjectMessage ? ((SurroundObjectMessage) o).getTitle()
					: o instanceof SurroundShopMessage ? ((SurroundShopMessage) o).getTitle()
					: o instanceof com.velvatec.niupai.bean.LocationMessage ? ((com.velvatec.niupai.bean.LocationMessage) o).getName() : null;
			if (name.equals(n)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView list, String name) {
		// The row is built fresh from the data adapter rather than read off the screen; a missing
		// name gives position -1, so call this only after waitRow has found it.
		return data(list).getView(index(list, name), null, list);
	}

	private static void waitRow(final ListView list, final String name) throws Exception {
		TestSupport.waitFor("the row " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return index(list, name) >= 0;
			}
		});
	}

	/** The advert banners in the list's header, each the view the user taps. */
	private static java.util.List<View> adverts(ListView list) {
		java.util.List<View> ads = new java.util.ArrayList<View>();
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			// Header rows take the first positions of the ListView's own adapter, so positions
			// below getHeaderViewsCount are the headers.
			View h = list.getAdapter().getView(i, null, list);
			// Only direct children of a header ViewGroup are checked; each child holding a
			// surround_ad_imageView counts as one banner, and a header that is not a ViewGroup
			// adds none.
			for (int j = 0; h instanceof ViewGroup && j < ((ViewGroup) h).getChildCount(); j++) {
				if (((ViewGroup) h).getChildAt(j).findViewById(R.id.surround_ad_imageView) != null) {
					ads.add(((ViewGroup) h).getChildAt(j));
				}
			}
		}
		return ads;
	}

	private static void waitAdverts(final ListView list, final int n) throws Exception {
		TestSupport.waitFor(n + " adverts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exact equality, so the wait does not end while more or fewer banners than
				// expected are shown.
				return adverts(list).size() == n;
			}
		});
	}

	/** Pulls the list up, page after page, until the tab says it has reached the end. */
	@SuppressWarnings("unchecked")
	private static void pullUpToTheEnd(MainActivity main, final ListView list) throws Exception {
		PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) main.findViewById(R.id.surround_pulltorefreshListView);
		// The listener is a private field of PullToRefreshBase, so it is read by reflection and
		// onPullUpToRefresh is called directly instead of dragging the list.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		// Clears older toasts so that a leftover 到底了~~ cannot end the loop before any page has
		// been pulled.
		ShadowToast.reset();
		// At most 50 pulls; if the end toast never appears, the assert after the loop fails.
		for (int i = 0; i < 50 && !"到底了~~".equals(ShadowToast.getTextOfLatestToast()); i++) {
			// The count taken before the pull lets the wait end either when a page adds rows or
			// when the end toast shows.
			final int before = data(list).getCount();
			l.onPullUpToRefresh(ptr);
			TestSupport.waitFor("the next page", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return data(list).getCount() > before || "到底了~~".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		assertEquals("到底了~~", ShadowToast.getTextOfLatestToast());
	}

	/** The web screen the intent opens shows the title and loads the page, which the stand-in serves with the text. */
	private static void assertWebPage(Intent web, String title, String url, String text) throws Exception {
		assertEquals(SurroundWebActivity.class.getName(), web.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(SurroundWebActivity.class, web).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.surround_web_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.surround_webView)).getLastLoadedUrl());
		// Fetches the URL over the network and reads the whole body as UTF-8: the \A delimiter
		// matches only at the start of input, so next() returns everything.
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			String page = s.useDelimiter("\\A").next();
			assertTrue(page, page.contains(text));
		}
	}
}
