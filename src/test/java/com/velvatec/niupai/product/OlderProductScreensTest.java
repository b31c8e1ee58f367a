/*
 * Drives the older product wizard steps, their edit hub and the order-link screen under
 * Robolectric. Each screen is built straight from the intent its host would send, with step()
 * playing the hub by adding tag 100. Tests prepare goods, resources and orders on the server
 * through TestSupport and ProductLinkJobsTest helpers. They check results in two places: the
 * server's goods record via goods() and the local draft product row via draftRow(), which the
 * steps share through AllDBUtiltools.
 */
package com.velvatec.niupai.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.ProductMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.view.SlideSwitch;

import java.util.concurrent.Callable;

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

/** The older product wizard, its edit hub and the order-link screen: nothing starts them, so each opens as its host does. */
@RunWith(RobolectricTestRunner.class)
public class OlderProductScreensTest {
	/**
	 * Shares ProductLinkJobsTest's base URL so goods and drafts made through that class's helpers
	 * are read from the same endpoints.
	 */
	static final String API = ProductLinkJobsTest.API;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/** A step screen as the edit hub opens it (tag 100). */
	static <T extends Activity> T step(Class<T> c) {
		// setup() takes the screen through create, start and resume. The tests check that with tag
		// 100 saving returns to ProductReviseActivity.
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("tag", 100)).setup().get();
	}

	static JSONObject goods(String id) throws Exception {
		// The server's full goods record by id, unwrapped from its "goods" member.
		return TestSupport.post(API + "np-goods-getById", "goodsId=" + id).getJSONObject("goods");
	}

	static ProductMessage draftRow() {
		// The local product row the wizard steps read and update; its cpId is the goods the steps
		// work on.
		return AllDBUtiltools.getProductMessageFromDBUtils(RuntimeEnvironment.getApplication());
	}

	/**
	 * isFinishing turns true once finish() is called; the wait covers screens that finish only
	 * after a request returns.
	 */
	static void waitFinishing(final Activity a) throws Exception {
		TestSupport.waitFor("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void theHubOpensEachStepForEditingAndBackGoesToTheList() throws Exception {
		// The hub needs no extras. Each of the six rows is clicked in turn and the intent it
		// started is taken, so every row is checked against its own step class and tag 100.
		ProductReviseActivity hub = Robolectric.buildActivity(ProductReviseActivity.class).setup().get();
		int[] rows = {R.id.resource_revise_step_one, R.id.resource_revise_step_two, R.id.resource_revise_step_three,
				R.id.resource_revise_step_four, R.id.resource_revise_step_five, R.id.resource_revise_step_six};
		Class<?>[] steps = {AddProductOneActivity.class, AddProductTwoActivity.class, AddProductThreeActivity.class,
				AddProductFourActivity.class, AddProductFiveActivity.class, AddProductSixActivity.class};
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			Intent started = TestSupport.started(hub);
			assertEquals(steps[i].getName(), started.getComponent().getClassName());
			assertEquals(100, started.getIntExtra("tag", -1));
		}
		hub.findViewById(R.id.product_revise_head_back_button).performClick();
		// Back from the hub starts the product list and finishes the hub.
		assertEquals(ProductListActivity.class.getName(), TestSupport.started(hub).getComponent().getClassName());
		assertTrue(hub.isFinishing());
	}

	/**
	 * Checks the laid-out child count as well as the adapter count, so the rows are really drawn;
	 * n = 0 waits for an empty list. settle afterwards lets trailing loads finish before rows are
	 * tapped.
	 */
	static ListView rows(final AddProductOneActivity one, final int n) throws Exception {
		final ListView lv = (ListView) one.findViewById(R.id.product_add_one_listView);
		TestSupport.waitFor(n + " linked rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter().getCount() == n && lv.getChildCount() == n;
			}
		});
		TestSupport.settle();
		return lv;
	}

	@Test
	public void stepOneLinksAResourceToANewProductListsItWithAnOrderAndRemovesThem() throws Exception {
		// The supplier's published goods is what the later order buys; u owns the resource that
		// gets linked.
		UserMessage supplier = TestSupport.newUser();
		String feed = TestSupport.publishGoods(supplier, "饲料A", "100");
		UserMessage u = TestSupport.newUser();
		String zy = ProductLinkJobsTest.resource(u, "玉米饲料");

		// a new product: nothing linked yet, so 下一步 asks for data; add a resource through 我的资源
		Intent host = new Intent(RuntimeEnvironment.getApplication(), AddProductOneActivity.class);
		AddProductOneActivity one = Robolectric.buildActivity(AddProductOneActivity.class, host).setup().get();
		rows(one, 0);
		one.findViewById(R.id.product_add_one_next_button).performClick();
		assertEquals("请把数据填完整!", ShadowToast.getTextOfLatestToast());
		one.findViewById(R.id.product_add_one_add_text).performClick();
		// The add dialog's first item leads to the user's resources with tag 11. The chain then
		// runs resource row → rule list → first rule → task form.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_list_one).performClick();
		Intent i = TestSupport.started(one);
		assertEquals(11, i.getIntExtra("tag", -1));
		ProductResourceListActivity mine = Robolectric.buildActivity(ProductResourceListActivity.class, i).setup().get();
		ProductLinkJobsTest.waitRows(mine, 1).getChildAt(0).findViewById(R.id.text_text_state).performClick();
		ProductTaskSelectActivity select = Robolectric.buildActivity(ProductTaskSelectActivity.class, TestSupport.started(mine)).setup().get();
		ListView rules = (ListView) select.findViewById(R.id.product_task_select_list);
		rules.performItemClick(rules.getChildAt(0), 0, 0);
		final ProductMakeTaskActivity make = Robolectric.buildActivity(ProductMakeTaskActivity.class, TestSupport.started(select)).setup().get();
		((EditText) make.findViewById(R.id.product_one_task_title_editview)).setText("喂养记录");
		((EditText) make.findViewById(R.id.product_one_task_content)).setText("每周拍照");
		// Without an end time, 下一步 only shows a toast. Once a date is picked it saves the task and
		// reopens step one.
		make.findViewById(R.id.product_one_task_next_button).performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		make.findViewById(R.id.product_one_task_endtime_layout).performClick();
		ProductLinkJobsTest.pickDate(2030, 5, 1);
		make.findViewById(R.id.product_one_task_next_button).performClick();
		TestSupport.waitFor("step one again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(make).peekNextStartedActivity() != null;
			}
		});
		assertEquals(AddProductOneActivity.class.getName(), TestSupport.started(make).getComponent().getClassName());
		// Saving the task created a goods for the user and put its id in the draft row; the task
		// rule is stored under that user, resource and goods.
		String goods = draftRow().getCpId();
		assertEquals(u.getYhId(), goods(goods).getString("yhId"));
		assertEquals("喂养记录", ProductLinkJobsTest.object(API + "np-taskRule-get", "yhId=" + u.getYhId() + "&zyId=" + zy + "&goodsId=" + goods)
				.getJSONObject("taskRule").getString("title"));

		// with an order linked too (as the order screen links one), both are listed and removed
		String order = TestSupport.post(API + "np-orders-add", "yhId=" + u.getYhId() + "&goodsId=" + feed + "&num=1&price=100&totalPrice=100")
				.getJSONObject("orders").getString("id");
		// The order is linked straight on the server. Step one is rebuilt with cpId, so it lists
		// that goods' links: the resource and the order.
		TestSupport.post(API + "np-goodsOrder-add", "goodsId=" + goods + "&orderId=" + order + "&yhId=" + u.getYhId());
		one = Robolectric.buildActivity(AddProductOneActivity.class, host.putExtra("cpId", goods)).setup().get();
		ListView lv = rows(one, 2);
		// Row texts: the resource title, then the supplier's code and the order id.
		assertEquals("玉米饲料\n" + supplier.getYhDm() + "订单 " + order + "\n", TestSupport.texts(lv));
		// Tapping a row and the dialog's first item removes that link. rows() waits for the list
		// to shrink before the next row is tapped, so the removals happen one by one.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.two_item_list_one).performClick();
		lv = rows(one, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.two_item_list_one).performClick();
		rows(one, 0);
		// Removing the resource also clears its task rule, which then reads back with an empty id.
		assertEquals("[]", ProductLinkJobsTest.object(API + "np-goodsZy-get", "goodsId=" + goods).getJSONArray("goodsZyList").toString());
		assertEquals("[]", ProductLinkJobsTest.object(API + "np-goodsOrder-get", "goodsId=" + goods).getJSONArray("goodsOrderList").toString());
		assertEquals("", ProductLinkJobsTest.object(API + "np-taskRule-get", "yhId=" + u.getYhId() + "&zyId=" + zy + "&goodsId=" + goods)
				.getJSONObject("taskRule").getString("id"));

		// opened from the hub, 保存 goes back to it
		AddProductOneActivity edit = step(AddProductOneActivity.class);
		edit.findViewById(R.id.product_add_one_next_button).performClick();
		assertEquals(ProductReviseActivity.class.getName(), TestSupport.started(edit).getComponent().getClassName());
	}

	/** A goods of the user's with one picture, the draft as the list's 编辑 leaves it, category 生猪; its id. */
	static String pictured(UserMessage u, String title) throws Exception {
		String id = ProductLinkJobsTest.draft(u, title);
		TestSupport.post(API + "np-person-goods-update", "id=" + id + "&yhId=" + u.getYhId() + "&typeId=11&typeName=生猪");
		TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", id, "yhId", u.getYhId(), "xh", "1", "isGt", "1", "isSj", "0");
		ProductMessage pm = draftRow();
		pm.setTypeId("11");
		pm.setTypeName("生猪");
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(pm, null, "typeId", "typeName");
		return id;
	}

	/**
	 * Checks only the adapter count, not laid-out children, then settles so picture loads finish.
	 */
	static void waitCells(final GridView grid, final int n) throws Exception {
		TestSupport.waitFor(n + " cells", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == n;
			}
		});
		TestSupport.settle();
	}

	@Test
	public void stepTwoShowsTheProductsPicturesAndSavesNameAndFeatures() throws Exception {
		UserMessage u = TestSupport.newUser();
		String id = pictured(u, "土猪肉");
		AddProductTwoActivity two = step(AddProductTwoActivity.class);
		GridView grid = (GridView) two.findViewById(R.id.prodcut_add_two_gridview);
		// The goods' one picture gives a two-cell grid.
		waitCells(grid, 2);
		// a crop that leaves no picture adds none
		grid.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_photo_from_select).performClick();
		Intent pick = shadowOf(two).getNextStartedActivityForResult().intent;
		shadowOf(two).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(two).getNextStartedActivityForResult().intent;
		shadowOf(two).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "done"));
		assertEquals(2, grid.getAdapter().getCount());
		TestSupport.settle();
		assertEquals("生猪", ((TextView) two.findViewById(R.id.product_two_fenlei_edittext2)).getText().toString());
		EditText title = (EditText) two.findViewById(R.id.product_two_title_edittext2);
		assertEquals("土猪肉", title.getText().toString());
		title.setText("");
		two.findViewById(R.id.product_add_two_next_button).performClick();
		assertEquals("请输入名称！", ShadowToast.getTextOfLatestToast());
		title.setText("黑猪肉");
		((EditText) two.findViewById(R.id.product_two_tedian)).setText(new String(new char[301]).replace('\0', '香'));
		two.findViewById(R.id.product_add_two_next_button).performClick();
		assertEquals("特点限制300字", ShadowToast.getTextOfLatestToast());
		((EditText) two.findViewById(R.id.product_two_tedian)).setText("散养一年");
		two.findViewById(R.id.product_add_two_next_button).performClick();
		// A valid title and feature text save and close the screen. The server then holds the new
		// title, text, category and one attachment, and the draft row the new title.
		waitFinishing(two);
		TestSupport.settle();
		JSONObject g = goods(id);
		assertEquals("黑猪肉|散养一年|生猪|1", g.getString("title") + "|" + g.getString("discription") + "|" + g.getString("typeName") + "|" + g.getJSONArray("attacheFiles").length());
		assertEquals("黑猪肉", draftRow().getTitle());
	}

	@Test
	public void stepThreeSavesTheSupplyPeriodUnitsAndQuantity() throws Exception {
		UserMessage u = TestSupport.newUser();
		String id = ProductLinkJobsTest.draft(u, "土猪肉");
		AddProductThreeActivity three = step(AddProductThreeActivity.class);
		three.findViewById(R.id.product_add_three_next_button).performClick();
		// The start date is checked first.
		assertEquals("请选择开始时间！", ShadowToast.getTextOfLatestToast());
		three.findViewById(R.id.product_three_starttime_layout).performClick();
		// pickDate takes a zero-based month, as DatePicker does: (2030, 2, 1) is saved as
		// "2030-3-1" and (2030, 11, 31) as "2030-12-31".
		ProductLinkJobsTest.pickDate(2030, 2, 1);
		three.findViewById(R.id.product_three_endtime_layout).performClick();
		ProductLinkJobsTest.pickDate(2030, 11, 31);
		three.findViewById(R.id.product_three_jl_name).performClick();
		Intent pick = shadowOf(three).getNextStartedActivityForResult().intent;
		// The unit picker is asked with tag 130 and answers in "name"; the spec-unit picker
		// answers in "danwei".
		assertEquals(130, pick.getIntExtra("tag", -1));
		shadowOf(three).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "公斤"));
		three.findViewById(R.id.product_three_gg_name).performClick();
		pick = shadowOf(three).getNextStartedActivityForResult().intent;
		shadowOf(three).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("danwei", "头"));
		three.findViewById(R.id.product_add_three_next_button).performClick();
		assertEquals("请输入数量！", ShadowToast.getTextOfLatestToast());
		((TextView) three.findViewById(R.id.product_three_count)).setText("120");
		three.findViewById(R.id.product_add_three_next_button).performClick();
		waitFinishing(three);
		assertEquals(ProductReviseActivity.class.getName(), TestSupport.started(three).getComponent().getClassName());
		JSONObject g = goods(id);
		assertEquals("2030-3-1|2030-12-31|公斤|头|120", g.getString("startTime") + "|" + g.getString("endTime") + "|" + g.getString("jldw")
				+ "|" + g.getString("dw") + "|" + g.getInt("cl"));
		// The draft row keeps cl as a number, so 120 reads back as 120.0.
		assertEquals("2030-3-1|公斤|120.0", draftRow().getStartTime() + "|" + draftRow().getJldw() + "|" + draftRow().getCl());
	}

	@Test
	public void stepFourSavesPriceSpecAndSpecUnit() throws Exception {
		UserMessage u = TestSupport.newUser();
		String id = ProductLinkJobsTest.draft(u, "土猪肉");
		AddProductFourActivity four = step(AddProductFourActivity.class);
		((EditText) four.findViewById(R.id.product_four_price)).setText("35.5");
		four.findViewById(R.id.product_add_four_next_button).performClick();
		// With price only, 下一步 starts nothing; the spec amount and unit are still missing.
		assertTrue(TestSupport.started(four) == null);
		((EditText) four.findViewById(R.id.product_four_ggbz)).setText("5");
		four.findViewById(R.id.product_four_jiliang).performClick();
		Intent pick = shadowOf(four).getNextStartedActivityForResult().intent;
		// The spec-unit picker uses tag 140; its "name" is stored as gg and the typed 5 as gybz.
		assertEquals(140, pick.getIntExtra("tag", -1));
		shadowOf(four).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "斤/袋"));
		four.findViewById(R.id.product_add_four_next_button).performClick();
		waitFinishing(four);
		assertEquals(ProductReviseActivity.class.getName(), TestSupport.started(four).getComponent().getClassName());
		JSONObject g = goods(id);
		assertEquals("35.5|5|斤/袋", g.getString("jg") + "|" + g.getString("gybz") + "|" + g.getString("gg"));
		assertEquals(35.5, draftRow().getJg(), 0);
	}

	@Test
	public void stepFiveFromTheHubShowsAndUpdatesTheStoredDelivery() throws Exception {
		final String id = ProductLinkJobsTest.draft(TestSupport.newUser(), "土猪肉");
		// A stored self-pickup record must be loaded into the screen: the address field is filled
		// and the switch is on.
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + id + "&isSelf=1&addressSelf=朝阳区菜市场&isSend=0&isTcDelivery=0&isqgDelivery=0");
		final AddProductFiveActivity five = step(AddProductFiveActivity.class);
		TestSupport.waitFor("the stored delivery", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((EditText) five.findViewById(R.id.product_five_ziti_edit)).getText().toString().equals("朝阳区菜市场");
			}
		});
		assertTrue(((SlideSwitch) five.findViewById(R.id.product_five_ziti)).isSeleced());
		((EditText) five.findViewById(R.id.product_five_ziti_edit)).setText("朝阳区农展馆");
		five.findViewById(R.id.product_five_next_button).performClick();
		TestSupport.waitFor("the update", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return goods(id).getJSONObject("goodsDelivery").getString("addressSelf").equals("朝阳区农展馆");
			}
		});
	}

	@Test
	public void completedOrdersTickedAreLinkedToANewProduct() throws Exception {
		UserMessage supplier = TestSupport.newUser();
		String feed = TestSupport.publishGoods(supplier, "饲料A", "100");
		UserMessage u = TestSupport.newUser();
		String[] orders = new String[2];
		for (int k = 0; k < 2; k++) {
			// Two orders by u for the supplier's goods, set to status 3, which the list shows as
			// 已收货.
			orders[k] = TestSupport.post(API + "np-orders-add", "yhId=" + u.getYhId() + "&goodsId=" + feed + "&num=" + (k + 1) + "&price=100&totalPrice=100&payTypeId=1")
					.getJSONObject("orders").getString("id");
			TestSupport.post(API + "np-orders-update-status", "id=" + orders[k] + "&status=3");
		}
		// a new product: step one's back leaves no product id on the draft
		final ProductOrderActivity p = Robolectric.buildActivity(ProductOrderActivity.class).setup().get();
		final ExpandableListView lv = (ExpandableListView) p.findViewById(R.id.product_order_list_expandableListView);
		TestSupport.waitFor("the orders", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the adapter to be set, both order groups to be present and at least
				// one row to be laid out before reading texts.
				return lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 2 && lv.getChildCount() > 0;
			}
		});
		TestSupport.settle();
		String shown = TestSupport.texts(lv);
		assertTrue(shown, shown.contains(supplier.getYhDm() + "\n已收货\n"));
		assertTrue(shown, shown.contains("饲料A\n"));
		lv.getChildAt(0).findViewById(R.id.item_chackbox_text_box).performClick();
		p.findViewById(R.id.product_order_ensure).performClick();
		waitFinishing(p);
		// The draft row now names a new goods, which has exactly one linked order. Either order id
		// is accepted because the shown order of the two is not fixed here.
		String goods = draftRow().getCpId();
		JSONObject linked = ProductLinkJobsTest.object(API + "np-goodsOrder-get", "goodsId=" + goods);
		assertEquals(1, linked.getJSONArray("goodsOrderList").length());
		assertTrue(linked.toString(), linked.toString().contains(orders[0]) || linked.toString().contains(orders[1]));
	}

	@Test
	public void theOldBasicsScreenSavesTheTextsShowsThePicturesAndGoesOn() throws Exception {
		UserMessage u = TestSupport.newUser();
		String id = pictured(u, "土猪肉");
		ProductAddOneActivity old = step(ProductAddOneActivity.class);
		GridView grid = (GridView) old.findViewById(R.id.product_add_one_gridview);
		// Both grids of the old screen hold two cells for the one picture.
		waitCells(grid, 2);
		waitCells((GridView) old.findViewById(R.id.product_add_one_gridview2), 2);
		old.findViewById(R.id.product_one_fenlei2).performClick();
		Intent pick = shadowOf(old).getNextStartedActivityForResult().intent;
		// The category picker's result carries both id and name; the name is saved as typeName.
		shadowOf(old).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "12").putExtra("name", "肉牛"));
		((EditText) old.findViewById(R.id.product_one_title)).setText("黄牛肉");
		((EditText) old.findViewById(R.id.product_one_content)).setText("草饲");
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("请选择图片来源", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The typed texts and category are already on the server here, before 下一步 is pressed.
		TestSupport.settle();
		JSONObject g = goods(id);
		assertEquals("黄牛肉|草饲|肉牛", g.getString("title") + "|" + g.getString("discription") + "|" + g.getString("typeName"));
		old.findViewById(R.id.product_add_one_next).performClick();
		// 下一步 goes on to the second old screen.
		assertEquals(ProductAddTwoActivity.class.getName(), TestSupport.started(old).getComponent().getClassName());
	}
}
