/*
 * Drives the one-page product form NewProductAddOneActivity and the screens it opens, under
 * Robolectric against the app's HTTP endpoints. The form's controller is paused and stopped
 * whenever a screen opens and restarted, fed the result and resumed in back(), much as Android
 * would do it. The opened map links each built screen to the intent that started it, so its result
 * reaches the form's pending request. Bimp's static picture lists are the form's note pictures;
 * they are cleared before each test and read to know when the form has loaded. Results are checked
 * on the server through held() and delivery().
 */
package com.velvatec.niupai.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.map.BaiDuMapActivity;
import com.velvatec.niupai.map.ProductLocationActivity;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.morepic.PhotoActivity;
import com.velvatec.niupai.morepic.PublishedActivity;
import com.velvatec.niupai.resource.ResourceDanWeiActivity;
import com.velvatec.niupai.resource.ResourceWebActivity;
import com.velvatec.niupai.resource.ZyTypeList2Activity;
import com.velvatec.niupai.resource.ZyTypeListActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The one-page product form (添加商品 / 编辑商品) and the screens it opens: pictures, units, discount, delivery. */
@RunWith(RobolectricTestRunner.class)
public class ProductFormJobsTest {
	static final String API = ProductListJobsTest.API;
	/**
	 * Keyed by the screen built in next(); holds the intent as its starter recorded it, which
	 * receiveResult needs to match the pending request.
	 */
	private final Map<Activity, Intent> opened = new HashMap<Activity, Intent>();
	/**
	 * Set by addForm, editForm or the last test before any helper below is used; text, type, open,
	 * back and the picture helpers all read it.
	 */
	private ActivityController<NewProductAddOneActivity> form;
	private UserMessage u;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// the pictures a fresh start of the app holds
		Bimp.drr.clear();
		// Bimp's lists are static and outlive a test, so leftovers would shift the add-cell
		// position and the picture counts.
		Bimp.bmp.clear();
		Bimp.picIds.clear();
		// The seller comes after the clear, and every goods in these tests belongs to it.
		u = ProductListJobsTest.seller();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** 我的产品 → 添加: the form once it has reserved its goods id; that id. */
	private String addForm() throws Exception {
		// Opens the seller's product list with no rows and taps 添加.
		ProductListActivity list = ProductListJobsTest.openList(0);
		list.findViewById(R.id.product_list_add_product).performClick();
		form = Robolectric.buildActivity(NewProductAddOneActivity.class, TestSupport.started(list)).setup();
		TestSupport.waitFor("the reserved id", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A filled start time is taken as the sign that the id is reserved; the id is then
				// read from the local database.
				return text(R.id.product_new_one_starttime).length() > 0;
			}
		});
		return AllDBUtiltools.getCpIdByDb();
	}

	/** A goods of the seller's with every field, a scroll image, a note picture and self pickup; its id. */
	private String fullGoods(String title) throws Exception {
		// The id must come from getId before add. The two uploads make one scroll image (isGt=1)
		// and one note picture (isSj=1). Description, price 30, quantity 50, category 生猪 and
		// isGh=0 are the values the edit tests expect to see loaded.
		String id = TestSupport.post(API + "np-person-goods-new-getId", "").getString("goodsId");
		TestSupport.post(API + "np-person-goods-new-add", "id=" + id + "&yhId=" + u.getYhId() + "&title=" + title
				+ "&discription=散养&jg=30&dw=只&cl=50&gybz=1&gg=个&startTime=2030-1-1&endTime=2030-2-1&typeId=11&typeName=生猪&isGh=0&discut=0.0");
		TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", id, "yhId", u.getYhId(), "xh", "1", "isGt", "1", "isSj", "0");
		TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", id, "yhId", u.getYhId(), "xh", "1", "isGt", "0", "isSj", "1");
		TestSupport.post(API + "np-goodsDelivery-add", "goodsId=" + id + "&isSelf=1&addressSelf=朝阳区&isSend=0&isTcDelivery=0&isqgDelivery=0");
		return id;
	}

	/** 我的产品 → the row → 编辑: the form once it shows the goods and its note pictures. */
	private void editForm(final String title) throws Exception {
		editForm(title, 1);
	}

	/** The same, with the given number of goods in the list, the goods being the newest. */
	private void editForm(final String title, int rows) throws Exception {
		// The wait holds until the title shows and exactly one note picture is in Bimp.drr. The
		// scroll-image prompt must also be hidden, since the goods has a scroll image.
		ProductListActivity list = ProductListJobsTest.openList(rows);
		ProductListJobsTest.action(list, 0, R.id.item_list_two).performClick();
		form = Robolectric.buildActivity(NewProductAddOneActivity.class, TestSupport.started(list)).setup();
		TestSupport.waitFor("the goods in the form", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.id.product_new_one_title).equals(title) && Bimp.drr.size() == 1
						&& !form.get().findViewById(R.id.new_product_guntu_text).isShown();
			}
		});
	}

	private String text(int id) {
		return ((TextView) form.get().findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((EditText) form.get().findViewById(id)).setText(s);
	}

	/** The goods as the stand-in holds it. */
	static JSONObject held(String id) throws Exception {
		return TestSupport.post(API + "np-goods-new-getById", "goodsId=" + id).getJSONObject("goods");
	}

	/** The form opens a screen from the view: the form stops while the screen shows. */
	private <T extends Activity> T open(int viewId, Class<T> cls) {
		form.get().findViewById(viewId).performClick();
		// The form is stopped while the screen shows; every open must be followed by back(), which
		// restarts it.
		form.pause().stop();
		return next(form.get(), cls);
	}

	/** The screen the given one started last, as the user then sees it. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = TestSupport.started(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// the started screen gets its own copy of the intent, as on a phone
		T to = Robolectric.buildActivity(cls, new Intent(i)).setup().get();
		opened.put(to, i);
		return to;
	}

	/** The screen has closed: back in the form, with the screen's result when it was asked for one. */
	private void back(Activity screen, boolean result) {
		// Precondition: the screen has finished. The result is delivered after restart and before
		// resume, the order in which Android delivers it on return.
		assertTrue(screen.isFinishing());
		form.restart();
		if (result) {
			shadowOf(form.get()).receiveResult(opened.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		form.resume();
	}

	/** Waits until the list shows a row with the text and taps it. */
	static void tapRow(Activity a, int listId, final String text) throws Exception {
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// A one-element array lets the polling callback hand the matching position out. Views come
		// from the adapter for each position, so rows not laid out are found too.
		final int[] pos = {-1};
		TestSupport.waitFor("the row " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (TestSupport.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], pos[0]);
	}

	/** The camera the screen opened saves a small photo where it was asked to and returns. */
	static void camera(Activity a) throws Exception {
		// Reads the output URI the screen put in EXTRA_OUTPUT and writes an 8×6 JPEG at quality 90
		// to its path. The result carries no data because the photo is already at that path.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream os = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Taps the grid's last cell (add a note picture) and takes a photo. */
	private void takeNote() throws Exception {
		// The add cell follows the pictures, so its position equals drr's size: with two pictures
		// it is cell 2.
		tapCell(Bimp.drr.size());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_photo_from_take).performClick();
		camera(form.get());
	}

	private void tapCell(int i) {
		AdapterView<?> grid = (AdapterView<?>) form.get().findViewById(R.id.product_new_one_suiji_gridview);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/** 添加图片 → 拍照: the scroll-image screen takes a photo and uploads it; back in the form once it shows. */
	private void scrollImage() throws Exception {
		// The form stops while PublishedActivity shows, and that screen stops in turn while the
		// camera runs. Sending uploads the photo and closes it with no result for the form. The
		// final wait holds until the prompt is hidden and the image has a drawable.
		form.get().findViewById(R.id.new_product_guntu_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_photo_from_take2).performClick();
		form.pause().stop();
		Intent i = TestSupport.started(form.get());
		ActivityController<PublishedActivity> pub = Robolectric.buildActivity(PublishedActivity.class, i).setup();
		pub.pause().stop();
		camera(pub.get());
		pub.restart().resume();
		pub.get().findViewById(R.id.activity_selectimg_send).performClick();
		waitFinished(pub.get());
		back(pub.get(), false);
		TestSupport.waitFor("the scroll image", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !form.get().findViewById(R.id.new_product_guntu_text).isShown()
						&& ((ImageView) form.get().findViewById(R.id.product_new_guntu_image)).getDrawable() != null;
			}
		});
	}

	static void waitFinished(final Activity a) throws Exception {
		TestSupport.waitFor("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void waitToast(final String text) throws Exception {
		TestSupport.waitFor("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The delivery screen from the form: self pickup on (the shop's address is filled in), saved; back once the form shows it. */
	private void selfPickup() throws Exception {
		AddProductFiveActivity five = open(R.id.product_new_one_peisong, AddProductFiveActivity.class);
		five.findViewById(R.id.product_five_ziti).performClick();
		five.findViewById(R.id.product_five_next_button).performClick();
		waitFinished(five);
		back(five, true);
		TestSupport.waitFor("the delivery icons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.get().findViewById(R.id.product_new_one_peison_image1).isShown();
			}
		});
	}

	/**
	 * Sums a 0/1 flag over attachments: one with isGt 1 and one with 0 gives 1.
	 */
	private static int count(JSONArray atts, String flag) throws Exception {
		int n = 0;
		for (int i = 0; i < atts.length(); i++) {
			n += atts.getJSONObject(i).getInt(flag);
		}
		return n;
	}

	@Test
	public void addingAProductSavesItAndOpensThePreview() throws Exception {
		String id = addForm();
		assertEquals("添加商品", text(R.id.product_new_one_head_title));
		scrollImage();
		takeNote();
		takeNote();
		type(R.id.product_new_one_title, "有机菜心");
		type(R.id.product_new_one_content, "本地种植");
		type(R.id.product_new_one_price, "6.5");
		type(R.id.product_new_one_chanliang, "300");
		type(R.id.product_new_one_jl_count, "2");
		form.get().findViewById(R.id.product_new_one_next).performClick();
		// Checks come in order: with texts filled, a missing category is refused first, then a
		// missing delivery.
		assertEquals("请选择商品分类", ShadowToast.getTextOfLatestToast());
		ZyTypeListActivity types = open(R.id.product_new_one_fenlei, ZyTypeListActivity.class);
		tapRow(types, R.id.resource_zytype_listView, "种植");
		ZyTypeList2Activity kinds = next(types, ZyTypeList2Activity.class);
		tapRow(kinds, R.id.resource_zytype2_listView, "蔬菜");
		// The category is two levels deep: the second list's result is handed to the first list,
		// and only then is the first list's result handed to the form.
		shadowOf(types).receiveResult(opened.get(kinds), shadowOf(kinds).getResultCode(), shadowOf(kinds).getResultIntent());
		back(types, true);
		assertEquals("蔬菜", text(R.id.product_new_one_fenlei));
		form.get().findViewById(R.id.product_new_one_next).performClick();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
		selfPickup();
		form.get().findViewById(R.id.product_new_one_endtime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The month argument is zero-based: (2031, 4, 20) shows as "2031-5-20".
		date.updateDate(2031, 4, 20);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2031-5-20", text(R.id.product_new_one_endtime));

		assertEquals("保存并预览", text(R.id.product_new_one_next));
		form.get().findViewById(R.id.product_new_one_next).performClick();
		// Saving shows this toast once the last picture upload has finished, and only then is the
		// preview started.
		waitToast("最后一个上传完成了");
		Intent preview = TestSupport.started(form.get());
		assertEquals(ProductPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(id, preview.getStringExtra("id"));
		assertEquals(15, preview.getIntExtra("tag", 0));
		JSONObject g = held(id);
		// 份 and 个 are units the form filled in by itself; 21 is the id of the 蔬菜 category picked;
		// state 0 is what a new product is saved with.
		assertEquals("有机菜心|本地种植|6.5|份|300|2|个|蔬菜|21|2031-5-20|0|" + u.getYhId(), g.getString("title") + "|" + g.getString("discription") + "|"
				+ g.getString("jg") + "|" + g.getString("dw") + "|" + g.getString("cl") + "|" + g.getString("gybz") + "|" + g.getString("gg") + "|"
				+ g.getString("typeName") + "|" + g.getString("typeId") + "|" + g.getString("endTime") + "|" + g.getString("state") + "|" + g.getString("yhId"));
		assertEquals(2, g.getJSONArray("attacheFilesSj").length());
		assertEquals(1, count(g.getJSONArray("attacheFiles"), "isGt"));
		assertEquals(1, g.getJSONObject("goodsDelivery").getInt("isSelf"));
	}

	@Test
	public void editingAProductSavesTheChanges() throws Exception {
		String id = fullGoods("土鸡");
		editForm("土鸡");
		// The edit form shows the saved values: price as 30.0, and 不提供 for the discount because
		// the goods has isGh=0.
		assertEquals("编辑商品|保存|30.0|50|生猪|不提供", text(R.id.product_new_one_head_title) + "|" + text(R.id.product_new_one_next) + "|"
				+ text(R.id.product_new_one_price) + "|" + text(R.id.product_new_one_chanliang) + "|" + text(R.id.product_new_one_fenlei) + "|"
				+ text(R.id.product_new_one_sale));
		assertTrue(form.get().findViewById(R.id.product_new_one_peison_image1).isShown());
		type(R.id.product_new_one_title, "土鸡（散养）");
		type(R.id.product_new_one_price, "32");
		form.get().findViewById(R.id.product_new_one_next).performClick();
		waitFinished(form.get());
		TestSupport.waitFor("the saved goods", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return held(id).getString("title").equals("土鸡（散养）");
			}
		});
		assertEquals(32, held(id).getInt("jg"));
		// The one note picture remains after saving; nothing is uploaded twice.
		assertEquals(1, held(id).getJSONArray("attacheFilesSj").length());
		// the next goods edited shows its own pictures, not those of the goods saved before
		String other = fullGoods("黑猪");
		editForm("黑猪", 2);
		// picIds holds the server ids of the loaded note pictures; after editForm its first id
		// belongs to the goods just opened.
		assertEquals(held(other).getJSONArray("attacheFilesSj").getJSONObject(0).getString("id"), Bimp.picIds.get(0));
	}

	@Test
	public void notePicturesAreAddedEnlargedAndDeleted() throws Exception {
		final String id = fullGoods("土鸡");
		editForm("土鸡");
		final String old = held(id).getJSONArray("attacheFilesSj").getJSONObject(0).getString("id");
		assertEquals(old, Bimp.picIds.get(0));
		takeNote();
		takeNote();
		tapCell(3);
		// One loaded plus two taken makes three, so cell 3 is the add cell and is refused.
		assertEquals("最多添加三张图片", ShadowToast.getTextOfLatestToast());
		tapCell(0);
		PhotoActivity big = next(form.get(), PhotoActivity.class);
		assertNotNull(((ImageView) big.findViewById(R.id.image)).getDrawable());
		big.findViewById(R.id.photo_bt_exit).performClick();
		assertTrue(big.isFinishing());
		AdapterView<?> grid = (AdapterView<?>) form.get().findViewById(R.id.product_new_one_suiji_gridview);
		// The delete mark on cell 0 drops the loaded picture; two pictures plus the add cell leave
		// 3 cells, and the server copy is deleted.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.renwu_detail_mark).performClick();
		assertEquals(3, grid.getAdapter().getCount());
		TestSupport.waitFor("the server's picture deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return held(id).getJSONArray("attacheFilesSj").length() == 0;
			}
		});
		// the second picture's upload fails: the form stays, and saving again sends only that one
		File second = new File(Bimp.drr.get(1));
		byte[] jpeg = Files.readAllBytes(second.toPath());
		// Replacing the photo file with a directory makes its upload fail while the first new one
		// succeeds, so the server has one and the form stays open.
		assertTrue(second.delete() && second.mkdir());
		form.get().findViewById(R.id.product_new_one_next).performClick();
		TestSupport.settle();
		assertFalse(form.get().isFinishing());
		assertEquals(1, held(id).getJSONArray("attacheFilesSj").length());
		assertTrue(second.delete());
		Files.write(second.toPath(), jpeg);
		form.get().findViewById(R.id.product_new_one_next).performClick();
		waitFinished(form.get());
		TestSupport.settle();
		// With the file restored, saving sends the remaining picture: two on the server and the
		// deleted one's id gone.
		assertEquals(2, held(id).getJSONArray("attacheFilesSj").length());
		assertFalse(held(id).getJSONArray("attacheFilesSj").toString().contains("\"" + old + "\""));
	}

	@Test
	public void theScrollImageIsTakenAndUploaded() throws Exception {
		String id = addForm();
		form.get().findViewById(R.id.product_new_one_next).performClick();
		// An empty new form is refused for a missing picture first; once the scroll image is in,
		// the next refusal is for the name.
		assertEquals("请添加产品图片", ShadowToast.getTextOfLatestToast());
		scrollImage();
		assertTrue(form.get().findViewById(R.id.new_product_guntu_image).isShown());
		JSONArray gt = TestSupport.post(API + "np-goodsGt-getByGoodsId", "goodsId=" + id).getJSONArray("goodsAttacheFiles");
		assertEquals(1, gt.length());
		form.get().findViewById(R.id.product_new_one_next).performClick();
		assertEquals("请填写产品名称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSpecUnitIsPickedFromTheList() throws Exception {
		final String id = fullGoods("蜂蜜");
		editForm("蜂蜜");
		ProductJiLiangListActivity units = open(R.id.product_new_one_jldw, ProductJiLiangListActivity.class);
		tapRow(units, R.id.product_jiliang_listview, "袋");
		back(units, true);
		// The spec-unit list sets gg. The unit list is opened from dw1, but the choice shows in
		// dw3 and is saved as dw.
		assertEquals("袋", text(R.id.product_new_one_jldw));
		ResourceDanWeiActivity dw = open(R.id.product_new_one_dw1, ResourceDanWeiActivity.class);
		tapRow(dw, R.id.resource_danwei_listView, "箱");
		back(dw, true);
		assertEquals("箱", text(R.id.product_new_one_dw3));
		form.get().findViewById(R.id.product_new_one_next).performClick();
		TestSupport.waitFor("the units saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return held(id).getString("gg").equals("袋") && held(id).getString("dw").equals("箱");
			}
		});
	}

	@Test
	public void aDiscountIsChosenAndSaved() throws Exception {
		final String id = fullGoods("腊肉");
		editForm("腊肉");
		ProductSaleActivity sale = open(R.id.product_new_one_sale, ProductSaleActivity.class);
		sale.findViewById(R.id.product_sale_or_not).performClick();
		// Turning the discount on shows the choices; confirming without one is refused.
		assertTrue(sale.findViewById(R.id.product_sale_radiogroup).isShown());
		sale.findViewById(R.id.product_sale_ensure).performClick();
		assertEquals("请选择折扣价", ShadowToast.getTextOfLatestToast());
		((RadioButton) sale.findViewById(R.id.product_sale_count3)).performClick();
		sale.findViewById(R.id.product_sale_ensure).performClick();
		back(sale, true);
		assertEquals("8.5折", text(R.id.product_new_one_sale));
		form.get().findViewById(R.id.product_new_one_next).performClick();
		TestSupport.waitFor("the discount saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The third choice shows as 8.5折 and is saved as isGh=1 with discut 0.85.
				return held(id).getInt("isGh") == 1 && held(id).getDouble("discut") == 0.85;
			}
		});
	}

	@Test
	public void deliveryOptionsAreAddedAndChanged() throws Exception {
		final String id = addForm();
		AddProductFiveActivity five = open(R.id.product_new_one_peisong, AddProductFiveActivity.class);
		five.findViewById(R.id.product_five_next_button).performClick();
		assertEquals("请选择一种交货方式！", ShadowToast.getTextOfLatestToast());
		five.findViewById(R.id.product_five_ziti).performClick();
		// Switching self pickup on fills in the shop's address.
		assertEquals("北京市朝阳区农展馆南路1号", ((TextView) five.findViewById(R.id.product_five_ziti_edit)).getText().toString());
		five.findViewById(R.id.product_five_kuaidi_quanguo).performClick();
		five.findViewById(R.id.product_five_next_button).performClick();
		// Nationwide delivery needs a fee, so the screen refuses until one is typed.
		assertEquals("请完善全国运费", ShadowToast.getTextOfLatestToast());
		((EditText) five.findViewById(R.id.product_five_kuaidi_edit3)).setText("12");
		five.findViewById(R.id.product_five_next_button).performClick();
		waitFinished(five);
		back(five, true);
		TestSupport.waitFor("two delivery icons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.get().findViewById(R.id.product_new_one_peison_image1).isShown()
						&& form.get().findViewById(R.id.product_new_one_peison_image4).isShown();
			}
		});
		// Reads isSelf|isSend|isTcDelivery|isqgDelivery|qgyf|address: self pickup plus nationwide
		// at fee 12.
		assertEquals("1|0|0|1|12|北京市朝阳区农展馆南路1号", delivery(id));

		final AddProductFiveActivity again = open(R.id.product_new_one_peisong, AddProductFiveActivity.class);
		TestSupport.waitFor("the saved options", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The reopened screen first loads the saved options; the wait holds until the
				// nationwide switch is on.
				return ((com.velvatec.niupai.view.SlideSwitch) again.findViewById(R.id.product_five_kuaidi_quanguo)).isSeleced();
			}
		});
		again.findViewById(R.id.product_five_kuaidi_quanguo).performClick();
		again.findViewById(R.id.product_five_shangmen).performClick();
		((EditText) again.findViewById(R.id.product_five_shangmen_edit2)).setText("三环内送货");
		again.findViewById(R.id.product_five_next_button).performClick();
		waitFinished(again);
		back(again, true);
		TestSupport.waitFor("the changed options", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Nationwide turned off saves qgyf as 0, and door delivery on sets isSend with its
				// note in pssm.
				return delivery(id).equals("1|1|0|0|0|北京市朝阳区农展馆南路1号");
			}
		});
		assertEquals("三环内送货", held(id).getJSONObject("goodsDelivery").getString("pssm"));
	}

	/** isSelf|isSend|isTcDelivery|isqgDelivery|qgyf|addressSelf of the goods' delivery record at the stand-in. */
	private static String delivery(String id) throws Exception {
		// Read with a GET query, unlike the POST used elsewhere.
		JSONObject r = new JSONObject(ProductListJobsTest.get(API + "np-goodsDelivery-get?goodsId=" + id)).getJSONObject("goodsDelivery");
		return r.getInt("isSelf") + "|" + r.getInt("isSend") + "|" + r.getInt("isTcDelivery") + "|" + r.getInt("isqgDelivery") + "|"
				+ r.getInt("qgyf") + "|" + r.getString("addressSelf");
	}

	@Test
	public void thePickupAddressIsChangedThroughTheShop() throws Exception {
		final String id = addForm();
		final AddProductFiveActivity five = open(R.id.product_new_one_peisong, AddProductFiveActivity.class);
		five.findViewById(R.id.product_five_ziti).performClick();
		five.findViewById(R.id.product_five_xiugai).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Changing the pickup address goes through the shop: confirming opens the shop's address
		// screen filled with the current address.
		assertEquals("请到 开店页面-->店铺设置 中修改地址", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the shop's address screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = shadowOf(five).peekNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(ProductLocationActivity.class.getName());
			}
		});
		ProductLocationActivity where = next(five, ProductLocationActivity.class);
		EditText address = (EditText) where.findViewById(R.id.location_name_editText);
		assertEquals("北京市朝阳区农展馆南路1号", address.getText().toString());
		address.setText("北京市朝阳区农展馆南路2号");
		where.findViewById(R.id.location_name_positive_button).performClick();
		TestSupport.waitFor("the map, once the address is saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(where).peekNextStartedActivity() != null;
			}
		});
		BaiDuMapActivity map = next(where, BaiDuMapActivity.class);
		map.findViewById(R.id.baidumap_head_ensure).performClick();
		waitFinished(map);
		// Results go back innermost first, map to address screen and then address screen to
		// delivery, as each returns in turn.
		shadowOf(where).receiveResult(opened.get(map), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		shadowOf(five).receiveResult(opened.get(where), shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
		assertEquals("北京市朝阳区农展馆南路2号", ((TextView) five.findViewById(R.id.product_five_ziti_edit)).getText().toString());
		// The new address reaches the delivery field, the local draft row and the shop on the
		// server before delivery is saved.
		assertEquals("北京市朝阳区农展馆南路2号", AllDBUtiltools.getProductMessageFromDBUtils(five).getAddressSelf());
		TestSupport.waitFor("the shop's new address", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return TestSupport.post(API + "np-shop-list", "yhId=" + u.getYhId()).getJSONObject("npShop").getString("ztdz").equals("北京市朝阳区农展馆南路2号");
			}
		});
		five.findViewById(R.id.product_five_next_button).performClick();
		waitFinished(five);
		TestSupport.waitFor("the new pickup address", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return delivery(id).endsWith("|北京市朝阳区农展馆南路2号");
			}
		});
	}

	@Test
	public void theFormRefusesAnEmptyNameOrSpecAndSavesNothing() throws Exception {
		String id = fullGoods("山药");
		editForm("山药");
		type(R.id.product_new_one_title, "");
		form.get().findViewById(R.id.product_new_one_next).performClick();
		assertEquals("请填写产品名称", ShadowToast.getTextOfLatestToast());
		type(R.id.product_new_one_title, "铁棍山药");
		type(R.id.product_new_one_jl_count, "");
		form.get().findViewById(R.id.product_new_one_next).performClick();
		assertEquals("请填写产品规格", ShadowToast.getTextOfLatestToast());
		assertFalse(form.get().isFinishing());
		// Both refusals keep the form open and save nothing: the server title is unchanged.
		assertEquals("山药", held(id).getString("title"));
	}

	@Test
	public void backingOutOfAnEditedSpecAsksAndSavesIt() throws Exception {
		final String id = fullGoods("粉条");
		editForm("粉条");
		// an emptied price counts as a change; put back, the form leaves without asking
		String price = text(R.id.product_new_one_price);
		type(R.id.product_new_one_price, "");
		// Emptying the price counts as a change, so back asks. The negative button keeps the form,
		// and restoring the value lets back leave without asking.
		form.get().onBackPressed();
		assertEquals("确定保存退出么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		type(R.id.product_new_one_price, price);
		form.get().onBackPressed();
		assertTrue(form.get().isFinishing());
		editForm("粉条");
		type(R.id.product_new_one_jl_count, "5");
		form.get().onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定保存退出么？", shadowOf(ask).getMessage().toString());
		// With the spec changed, the positive button saves the new gybz and closes the form.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFinished(form.get());
		TestSupport.waitFor("the new spec", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return held(id).getString("gybz").equals("5");
			}
		});
	}

	@Test
	public void backingOutOfANewProductSavesItAndLeavesWithoutThePreview() throws Exception {
		final String id = addForm();
		scrollImage();
		takeNote();
		type(R.id.product_new_one_title, "冬枣");
		// Clears earlier starts so the final null check sees only what backing out started: no
		// preview.
		shadowOf(form.get()).clearNextStartedActivities();
		form.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFinished(form.get());
		TestSupport.waitFor("the saved draft", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Backing out of a new product still saves its title and note picture.
				return held(id).getString("title").equals("冬枣") && held(id).getJSONArray("attacheFilesSj").length() == 1;
			}
		});
		assertEquals(null, TestSupport.started(form.get()));
	}

	@Test
	public void aPickerThatReturnsNothingLeavesTheFormAsItWas() throws Exception {
		addForm();
		ResourceDanWeiActivity dw = open(R.id.product_new_one_dw1, ResourceDanWeiActivity.class);
		// The form is stopped twice without a back() between. The canceled results arrive while it
		// is still stopped.
		ZyTypeListActivity types = open(R.id.product_new_one_fenlei, ZyTypeListActivity.class);
		// both lists close before they have loaded, without a result
		shadowOf(form.get()).receiveResult(opened.get(dw), Activity.RESULT_CANCELED, null);
		shadowOf(form.get()).receiveResult(opened.get(types), Activity.RESULT_CANCELED, null);
		// Without a result both fields keep the texts they started with.
		assertEquals("|如：生猪", text(R.id.product_new_one_dw1) + "|" + text(R.id.product_new_one_fenlei));
	}

	@Test
	public void fromAResourcesPreviewTheFormReservesItsOwnId() throws Exception {
		// A resource preview built with tag 14 and a resource id; its button opens the form.
		Intent i = new Intent().putExtra("zyId", "1").putExtra("tag", 14);
		ResourceWebActivity web = Robolectric.buildActivity(ResourceWebActivity.class, i).setup().get();
		web.findViewById(R.id.resource_web_preview_cometo_product).performClick();
		form = Robolectric.buildActivity(NewProductAddOneActivity.class, TestSupport.started(web)).setup();
		TestSupport.waitFor("the reserved id", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.id.product_new_one_starttime).length() > 0;
			}
		});
		String id = AllDBUtiltools.getCpIdByDb();
		assertTrue(id, id.length() > 0);
		// The form reserves a fresh goods id of its own, whose record on the server has an empty
		// title.
		assertEquals("", held(id).getString("title"));
	}
}
