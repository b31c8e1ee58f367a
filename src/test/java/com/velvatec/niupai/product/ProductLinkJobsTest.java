/*
 * Drives the supply-chain link screen, AddProductSixActivity, and the screens it starts through
 * Robolectric against the REST endpoints under API, then checks both what the views show and what
 * the server returns afterwards. The draft and resource helpers create data on the server. draft
 * also copies the goods' id, title and end time into the phone's stored ProductMessage, so the
 * link and task screens work on that goods. Each step builds the next screen from the Intent the
 * previous one started, taps its views, and reads the result back through linked, groups or
 * np-taskRule-get.
 */
package com.velvatec.niupai.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A product's supply-chain links (中间环节): link types, resources with their task rules, orders; and its preview. */
@RunWith(RobolectricTestRunner.class)
public class ProductLinkJobsTest {
	/**
	 * Base of every REST endpoint these tests call; helpers append the endpoint name and send a
	 * form-encoded body.
	 */
	static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/** A goods of the user's, made the draft on the phone as the list's 编辑 leaves it; its id. */
	static String draft(UserMessage u, String title) throws Exception {
		// A fresh goods id is fetched first, then the goods is added under that id with price,
		// unit, quantity and an end time of 2030-1-1, the date the task screen later shows.
		String id = TestSupport.post(API + "np-person-goods-new-getId", "").getString("goodsId");
		TestSupport.post(API + "np-person-goods-new-add", "id=" + id + "&yhId=" + u.getYhId() + "&title=" + title + "&jg=5&dw=斤&cl=100&endTime=2030-1-1");
		// Only cpId, title and endTime of the stored ProductMessage row are updated, so the link
		// and task screens started later see this goods and its end time.
		ProductMessage pm = AllDBUtiltools.getProductMessageFromDBUtils(RuntimeEnvironment.getApplication());
		pm.setCpId(id);
		pm.setTitle(title);
		pm.setEndTime("2030-1-1");
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(pm, null, "cpId", "title", "endTime");
		return id;
	}

	static String resource(UserMessage u, String title) throws Exception {
		// Adds a resource for the user with a fixed zytd value and returns the zyId from the npZy
		// object of the reply.
		return TestSupport.post(API + "np-zy-add", "yhId=" + u.getYhId() + "&title=" + title + "&zytd=高蛋白").getJSONObject("npZy").getString("zyId");
	}

	/** The link screen as the form's 中间环节 opens it (tag 100), once its tiles show. */
	static ActivityController<AddProductSixActivity> links(int tiles) throws Exception {
		// setup takes the activity through create, start and resume before the wait for the
		// expected tile count begins.
		ActivityController<AddProductSixActivity> c = Robolectric.buildActivity(AddProductSixActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddProductSixActivity.class).putExtra("tag", 100)).setup();
		waitTiles(c.get(), tiles);
		return c;
	}

	static void waitTiles(AddProductSixActivity six, final int tiles) throws Exception {
		final GridView grid = (GridView) six.findViewById(R.id.prodcut_add_six_gridview);
		TestSupport.waitFor(tiles + " tiles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the adapter count and the laid-out child count must match, because tile()
				// reads children by index and would fail on a grid whose adapter is filled but not
				// yet drawn.
				return grid.getAdapter().getCount() == tiles && grid.getChildCount() == tiles;
			}
		});
		TestSupport.settle();
	}

	static CheckBox tile(AddProductSixActivity six, int i) {
		// i is a child index of the grid, so it equals the adapter position only while all tiles
		// are laid out, which waitTiles ensures.
		return (CheckBox) ((GridView) six.findViewById(R.id.prodcut_add_six_gridview)).getChildAt(i).findViewById(R.id.image_text_select_checkbox);
	}

	/** The link groups as the user sees them after opening each: group names and child rows. */
	static String groups(AddProductSixActivity six) {
		ExpandableListView lv = (ExpandableListView) six.findViewById(R.id.product_add_six_listView);
		// A list with no adapter counts as having no groups and yields the empty string.
		if (lv.getExpandableListAdapter() == null) {
			return "";
		}
		// Every group is expanded first so its child rows are laid out and appear in the text, for
		// example "饲料\n玉米饲料\n点我添加\n" for one group holding one resource.
		for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
			lv.expandGroup(g);
		}
		return TestSupport.texts(lv);
	}

	/** Taps child row `child` of group `group` (opening the group first), as the user does. */
	static void tapChild(AddProductSixActivity six, int group, int child) {
		ExpandableListView lv = (ExpandableListView) six.findViewById(R.id.product_add_six_listView);
		lv.expandGroup(group);
		// The packed (group, child) position is turned into a flat position that counts group
		// headers and expanded children, so group 0 child 1 becomes flat position 2.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// The view passed is null, so the click handler gets only the position.
		lv.performItemClick(null, flat, 0);
	}

	/**
	 * Renders the server's links for a goods as the link name and a colon, then each resource
	 * title and each "order <id>" followed by a comma; one 饲料 link with resource 玉米饲料 gives
	 * "饲料:玉米饲料,", and no links give "".
	 */
	static String linked(String goodsId) throws Exception {
		JSONArray zs = TestSupport.post(API + "np-goods-zjhj-person-list", "goodsId=" + goodsId).getJSONArray("zjhjs");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < zs.length(); i++) {
			JSONObject z = zs.getJSONObject(i);
			b.append(z.getString("name")).append(':');
			for (int j = 0; j < z.getJSONArray("zyList").length(); j++) {
				b.append(z.getJSONArray("zyList").getJSONObject(j).getString("title")).append(',');
			}
			for (int j = 0; j < z.getJSONArray("orList").length(); j++) {
				// Orders are identified by the id inside each orList entry's personOrder object.
				b.append("order ").append(z.getJSONArray("orList").getJSONObject(j).getJSONObject("personOrder").getString("id")).append(',');
			}
		}
		return b.toString();
	}

	@Test
	public void aCustomLinkTypeBecomesATileAndATickedTileAGroup() throws Exception {
		UserMessage u = TestSupport.newUser();
		draft(u, "土猪肉");
		// Characters from index 8 of a new phone number make the link name differ between runs.
		String name = "冷链" + TestSupport.newPhone().substring(8);
		// At the start there are five tiles, with 饲料 first and 自定义 last.
		ActivityController<AddProductSixActivity> c = links(5);
		AddProductSixActivity six = c.get();
		assertEquals("饲料", tile(six, 0).getText().toString());
		assertEquals("自定义", tile(six, 4).getText().toString());

		// Tapping 自定义 starts ProductGongYiZiDingYiActivity; the test builds that screen from the
		// captured Intent.
		tile(six, 4).performClick();
		Intent i = TestSupport.started(six);
		assertEquals(ProductGongYiZiDingYiActivity.class.getName(), i.getComponent().getClassName());
		final ProductGongYiZiDingYiActivity custom = Robolectric.buildActivity(ProductGongYiZiDingYiActivity.class, i).setup().get();
		// Confirming with an empty field only shows the 请输入内容 toast, and the screen stays open.
		custom.findViewById(R.id.product_gongyi_zidingyi_positive_button).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) custom.findViewById(R.id.product_gongyi_zidingyi_editText)).setText(name);
		custom.findViewById(R.id.product_gongyi_zidingyi_positive_button).performClick();
		TestSupport.waitFor("the custom screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return custom.isFinishing();
			}
		});
		// The new link type must now be in the user's np-zjhj-list on the server.
		assertTrue(TestSupport.post(API + "np-zjhj-list", "yhId=" + u.getYhId()).getJSONArray("zjhjList").toString().contains(name));

		// After pause and resume the grid shows six tiles, with the new type placed just before
		// 自定义.
		c.pause().resume();
		waitTiles(six, 6);
		assertEquals(name, tile(six, 4).getText().toString());
		assertEquals("自定义", tile(six, 5).getText().toString());

		tile(six, 4).performClick();
		// Ticking a tile adds a group that holds only the 点我添加 row.
		assertEquals(name + "\n点我添加\n", groups(six));
		// A ticked group without a resource or order makes 下一步 show a toast, and the screen stays
		// open.
		six.findViewById(R.id.product_add_six_next_button).performClick();
		assertEquals("有未添加的中间环节", ShadowToast.getTextOfLatestToast());
		assertTrue(!six.isFinishing());
		// Unticking removes the group, and 下一步 then finishes the screen.
		tile(six, 4).performClick();
		assertEquals("", groups(six));
		six.findViewById(R.id.product_add_six_next_button).performClick();
		assertTrue(six.isFinishing());
	}

	@Test
	public void aResourceWithANewTaskRuleIsLinkedUnderItsGroup() throws Exception {
		// This resource belongs to another user and is favourited below, so it appears under 收藏资源
		// but not under 我的资源.
		String fav = resource(TestSupport.newUser(), "有机肥");
		UserMessage u = TestSupport.newUser();
		String goods = draft(u, "土鸡蛋");
		String zy = resource(u, "玉米饲料");
		resource(u, "豆粕");
		TestSupport.post(API + "np-favorite-add", "yhId=" + u.getYhId() + "&zyId=" + fav);
		// The shop name is stored locally because the task heading is built from it:
		// 老王的店-土鸡蛋-饲料-玉米饲料.
		u.setShopName("老王的店");
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(u, null, "shopName");

		AddProductSixActivity six = links(5).get();
		tile(six, 0).performClick();
		// Group 0 child 0 is the 点我添加 row of the 饲料 group, and tapping it opens the 产品编辑 dialog.
		tapChild(six, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Doubled newlines are collapsed so empty views do not change the comparison.
		assertEquals("产品编辑\n我的资源\n收藏资源\n取消\n", TestSupport.texts(d.findViewById(R.id.item_list_one).getRootView()).replace("\n\n", "\n"));
		// 收藏资源 lists the favourites
		d.findViewById(R.id.item_list_two).performClick();
		Intent i = TestSupport.started(six);
		// Tag 107 opens the favourites list; the 我的资源 item below opens the list with tag 106.
		assertEquals(107, i.getIntExtra("tag", -1));
		ProductResourceListActivity favs = Robolectric.buildActivity(ProductResourceListActivity.class, i).setup().get();
		waitRows(favs, 1);
		assertEquals("收藏资源", ((TextView) favs.findViewById(R.id.product_resource_head_title)).getText().toString());
		assertEquals("有机肥\n制定任务\n", TestSupport.texts(favs.findViewById(R.id.product_resource_listView)));

		// The dialog is opened again because the first tap went to 收藏资源; 我的资源 also passes the
		// group name as zjhjName.
		tapChild(six, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_list_one).performClick();
		i = TestSupport.started(six);
		assertEquals(106, i.getIntExtra("tag", -1));
		assertEquals("饲料", i.getStringExtra("zjhjName"));
		ProductResourceListActivity mine = Robolectric.buildActivity(ProductResourceListActivity.class, i).setup().get();
		ListView rows = waitRows(mine, 2);
		assertEquals("我的资源", ((TextView) mine.findViewById(R.id.product_resource_head_title)).getText().toString());
		// Both of the user's own resources are listed with 豆粕 first, so child 1 is 玉米饲料, and its
		// 制定任务 is tapped.
		assertEquals("豆粕\n制定任务\n玉米饲料\n制定任务\n", TestSupport.texts(rows));
		rows.getChildAt(1).findViewById(R.id.text_text_state).performClick();

		i = TestSupport.started(mine);
		assertEquals(ProductTaskSelectActivity.class.getName(), i.getComponent().getClassName());
		ProductTaskSelectActivity select = Robolectric.buildActivity(ProductTaskSelectActivity.class, i).setup().get();
		ListView rules = (ListView) select.findViewById(R.id.product_task_select_list);
		// With no rules yet, only 新增加任务 is offered.
		assertEquals("新增加任务\n\n", TestSupport.texts(rules));
		rules.performItemClick(rules.getChildAt(0), 0, 0);

		i = TestSupport.started(select);
		final ProductMakeTaskActivity make = Robolectric.buildActivity(ProductMakeTaskActivity.class, i).setup().get();
		assertEquals("请给老王的店-土鸡蛋-饲料-玉米饲料制定任务", ((TextView) make.findViewById(R.id.product_one_resource_name)).getText().toString());
		// The end time starts at the goods' 2030-1-1 set by draft.
		assertEquals("2030-1-1", ((TextView) make.findViewById(R.id.product_one_task_endtime_eidttext2)).getText().toString());
		make.findViewById(R.id.product_one_task_endtime_layout).performClick();
		// DatePicker months are zero-based, so month 5 is June and the saved end time becomes
		// 2030-6-1.
		pickDate(2030, 5, 1);
		((EditText) make.findViewById(R.id.product_one_task_title_editview)).setText("每周喂养记录");
		((EditText) make.findViewById(R.id.product_one_task_frequency)).setText("3");
		((EditText) make.findViewById(R.id.product_one_task_content)).setText("上传喂养照片");
		// Saving links the resource, stores the rule and then starts the link screen, which the
		// wait watches for.
		make.findViewById(R.id.product_one_task_next_button).performClick();
		TestSupport.waitFor("the link screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(make).peekNextStartedActivity() != null;
			}
		});
		i = TestSupport.started(make);
		assertEquals(AddProductSixActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("饲料:玉米饲料,", linked(goods));
		JSONObject rule = object(API + "np-taskRule-get", "yhId=" + u.getYhId() + "&zyId=" + zy + "&goodsId=" + goods).getJSONObject("taskRule");
		// perTime comes back as 3, the frequency typed above.
		assertEquals("每周喂养记录|3|上传喂养照片|2030-6-1", rule.getString("title") + "|" + rule.getInt("perTime") + "|" + rule.getString("content") + "|" + rule.getString("endTime"));
		// A freshly opened link screen rebuilds from the server: the group holds the resource and
		// the 饲料 tile is ticked.
		AddProductSixActivity back = links(5).get();
		assertEquals("饲料\n玉米饲料\n点我添加\n", groups(back));
		assertTrue(tile(back, 0).isChecked());
	}

	@Test
	public void removingAResourceAndThenAnOrderEmptiesTheGroup() throws Exception {
		UserMessage supplier = TestSupport.newUser();
		// A goods published by another user, bought below to serve as the linked order.
		String feed = TestSupport.publishGoods(supplier, "饲料A", "100");
		UserMessage u = TestSupport.newUser();
		String goods = draft(u, "土猪肉");
		String zy = resource(u, "玉米饲料");
		// The task rule, the resource link and the order link all use the same zjhjId, so they
		// appear together in one group.
		TestSupport.post(API + "np-taskRule-add", "goodsId=" + goods + "&zyId=" + zy + "&zjhjId=3&yhId=" + u.getYhId() + "&title=喂养&perTime=7&startTime=2030-1-1&endTime=2030-6-1");
		TestSupport.post(API + "np-goods-zjhj-zy-add", "goodsId=" + goods + "&zyId=" + zy + "&zjhjId=3");
		String order = TestSupport.post(API + "np-orders-add", "yhId=" + u.getYhId() + "&goodsId=" + feed + "&num=1&price=100&totalPrice=100")
				.getJSONObject("orders").getString("id");
		// The order's status is set to 3 before the order is attached to the goods.
		TestSupport.post(API + "np-orders-update-status", "id=" + order + "&status=3");
		TestSupport.post(API + "np-goodsOrder-add", "goodsId=" + goods + "&orderId=" + order + "&zjhjId=3&yhId=" + u.getYhId());
		final AddProductSixActivity six = links(5).get();
		// The order row, shown as the supplier's yhDm and the order id, comes before the resource
		// row and 点我添加.
		assertEquals("饲料\n" + supplier.getYhDm() + "-" + order + "\n玉米饲料\n点我添加\n", groups(six));

		// Child 1 is the resource row here, because the order row is child 0.
		tapChild(six, 0, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A child row's dialog has 删除 as its first item.
		assertEquals("删除", ((TextView) d.findViewById(R.id.two_item_list_one)).getText().toString());
		d.findViewById(R.id.two_item_list_one).performClick();
		final String orderRow = "饲料\n" + supplier.getYhDm() + "-" + order + "\n点我添加\n";
		// The condition calls groups() again on each check until only the order row remains.
		TestSupport.waitFor("the resource row to go", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups(six).equals(orderRow);
			}
		});
		assertEquals("饲料:order " + order + ",", linked(goods));
		// Removing the resource also removes its task rule, so the rule returned has an empty id.
		assertEquals("", object(API + "np-taskRule-get", "yhId=" + u.getYhId() + "&zyId=" + zy + "&goodsId=" + goods).getJSONObject("taskRule").getString("id"));

		// With the resource gone, child 0 is the order row.
		tapChild(six, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.two_item_list_one).performClick();
		TestSupport.waitFor("the group to go", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups(six).isEmpty();
			}
		});
		assertEquals("", linked(goods));
		// Once the group is empty, its tile is unticked too.
		assertTrue(!tile(six, 0).isChecked());
	}

	@Test
	public void thePreviewShowsThePageNavigatesToTheSellerAndShelves() throws Exception {
		UserMessage u = TestSupport.newUser();
		// Stores the seller's la and lo, which later show up as the navigation destination
		// starting with latlng:39.9.
		TestSupport.post(API + "np-user-update", "yhId=" + u.getYhId() + "&la=39.92&lo=116.46");
		String goods = draft(u, "富硒大米");
		// Gives the goods a picture and a self-pickup delivery method before it is shelved at the
		// end.
		TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", goods, "yhId", u.getYhId(), "xh", "1", "isGt", "1", "isSj", "0");
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + goods + "&isSelf=1&addressSelf=朝阳区&isSend=0&isTcDelivery=0&isqgDelivery=0");

		// the link screen's 下一步 (not opened for edit) previews without "next"
		AddProductSixActivity six = Robolectric.buildActivity(AddProductSixActivity.class).setup().get();
		// Without a tag, 下一步 opens the preview with tag 106 and the draft's id, and that preview
		// hides its next button.
		six.findViewById(R.id.product_add_six_next_button).performClick();
		Intent i = TestSupport.started(six);
		assertEquals(106, i.getIntExtra("tag", -1));
		assertEquals(goods, i.getStringExtra("id"));
		ProductPreviewActivity hidden = Robolectric.buildActivity(ProductPreviewActivity.class, i).setup().get();
		assertTrue(!hidden.findViewById(R.id.surround_preview_next).isShown());

		// the form's preview (tag 15)
		final ProductPreviewActivity p = Robolectric.buildActivity(ProductPreviewActivity.class,
				new Intent().putExtra("id", goods).putExtra("tag", 15)).setup().get();
		// With tag 15 the preview loads the goods' detail page and shows its next button.
		WebView web = (WebView) p.findViewById(R.id.surround_preview_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/np/person/web/np-goods-detail?id=" + goods));
		String page = body(url, null);
		assertTrue(page, page.contains("<h3>富硒大米</h3>"));
		// Pulls the first href containing np-map-navigation out of the page HTML and unescapes
		// &amp; so it matches the URL the WebView would request.
		String link = page.replaceAll("(?s).*href=\"([^\"]*np-map-navigation[^\"]*)\".*", "$1").replace("&amp;", "&");
		// the page starts loading (the engine tells the client), then the user taps 导航到卖家
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		// eLa is read by reflection; a nonzero value means the seller's position has arrived after
		// onPageStarted.
		TestSupport.waitFor("the seller's place", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ((Double) field(p, "eLa")) != 0;
			}
		});
		// The client takes over the navigation link and starts an ACTION_VIEW intent whose
		// destination carries the seller's latitude.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		i = TestSupport.started(p);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString(), i.getData().getQueryParameter("destination").startsWith("latlng:39.9"));

		p.findViewById(R.id.surround_preview_next).performClick();
		assertEquals(AddProductSixActivity.class.getName(), TestSupport.started(p).getComponent().getClassName());
		// 上架 on the preview finishes it and starts the product list, and the server then holds the
		// goods at state 2.
		p.findViewById(R.id.surround_preview_up).performClick();
		TestSupport.waitFor("the product list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return p.isFinishing();
			}
		});
		assertEquals(ProductListActivity.class.getName(), TestSupport.started(p).getComponent().getClassName());
		assertEquals(2, TestSupport.post(API + "np-goods-getById", "goodsId=" + goods).getJSONObject("goods").getInt("state"));
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses, so the field
	 * must be declared on that exact class.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Picks a date in the open date dialog and confirms it. */
	static void pickDate(int year, int month, int day) {
		// The cast fails unless the most recent dialog is a DatePickerDialog.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller reads the
		// screen.
		ShadowLooper.idleMainLooper();
	}

	/** The stand-in's answer to a GET (form null) or a form POST, as text. */
	static String body(String url, String form) throws Exception {
		// With a form, the body is written as UTF-8 and HttpURLConnection sends a POST; with a
		// null form it sends a GET.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// throws NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	/**
	 * The reply must be a single JSON object, or the constructor throws.
	 */
	static JSONObject object(String url, String form) throws Exception {
		return new JSONObject(body(url, form));
	}

	static ListView waitRows(final ProductResourceListActivity a, final int n) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.product_resource_listView);
		TestSupport.waitFor(n + " resources", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both counts must match, as in waitTiles, because callers read rows by child
				// index.
				return lv.getAdapter().getCount() == n && lv.getChildCount() == n;
			}
		});
		return lv;
	}
}
