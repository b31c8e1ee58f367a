/*
 * Robolectric tests that drive the resource screens against the server at API: the paged list of
 * the user's own resources and favourites, a resource's web page, the add form with camera photos,
 * the preview left after publishing, listing, unlisting and deleting, and going on to a product.
 * Static helpers create users and resources through TestSupport HTTP calls. Each next screen is
 * built from the Intent the previous one started (follow), and results are handed back with
 * result. Waits poll the screen until a progress dialog closes, a toast appears or the rows read
 * as expected. Every test starts from reset, because Bimp's photo lists are static and outlive the
 * activities of a previous test.
 */
package com.velvatec.niupai.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.morepic.PhotoActivity;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.product.NewProductAddOneActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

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

/** My resources and favourites, publishing a resource with photos, its preview. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {
	/**
	 * Base of every REST call here; each endpoint name is appended directly, with query values
	 * concatenated unencoded into the body.
	 */
	static final String API = "http://app.shop.example/np/restf/";
	/** The screens the test has built, to pause and resume them. */
	static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** The stand-in up, a fresh database and no photos left in the form's shared lists from another test. */
	static void reset() throws Exception {
		TestSupport.setUp();
		SCREENS.clear();
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.picIds.clear();
		Bimp.max = 0;
	}

	/** A new user who has set up a shop (yhLx 5), as the shop settings leave him. */
	static UserMessage owner() throws Exception {
		UserMessage u = TestSupport.newUser();
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", u.getYhId(), "yhId", u.getYhId());
		u.setYhLx(5);
		// Only the yhLx column of the local user record is written. The 开店 entries read that
		// record, and a user without it gets the toast '请去我的任务完善信息！' instead of the list, as
		// formRulesEmptyFieldsAndPhotoLimits shows with a plain new user.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(u, null, "yhLx");
		return u;
	}

	/** The user's resource made through the stand-in, with one photo; its zyId. */
	static String resource(UserMessage u, String title) throws Exception {
		// Category 5 / 运输 is fixed, so every resource made here sorts under the same category; the
		// new zyId is read from the reply's npZy object.
		String zyId = TestSupport.post(API + "np-zy-add", "yhId=" + u.getYhId() + "&title=" + title + "&zjhjId=5&zjhjName=运输&zytd=体壮")
				.getJSONObject("npZy").getString("zyId");
		// One attachment with isGt=1 gives the resource the single photo that viewAResourcesPage
		// finds as an img tag and that theNativePreview counts as 1/1.
		TestSupport.upload(API + "np-zyAtt-upload", "yhId", u.getYhId(), "zyId", zyId, "isGt", "1");
		return zyId;
	}

	/**
	 * Reads the server's current copy of a resource, so tests can check its shzt state, fields and
	 * attacheList after a screen acts on it.
	 */
	static JSONObject zy(String zyId) throws Exception {
		return TestSupport.post(API + "np-zy-getById", "zyId=" + zyId).getJSONObject("npZy");
	}

	/** The screen that a started last, built from the Intent it started (checked to be of the class). */
	static <T extends Activity> T follow(Activity a, Class<T> cls) {
		Intent i = TestSupport.started(a);
		assertNotNull("nothing started from " + a, i);
		// Fails fast with the class name when the tap started the wrong screen, before anything is
		// built from the Intent.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup() runs the screen through create, start and resume, so it loads its data as if a
		// user had opened it.
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		SCREENS.put(c.get(), c);
		return c.get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void result(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		// Robolectric matches the request code by the Intent the caller started; the callee was
		// built from that same Intent in follow, so its getIntent matches it.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		TestSupport.waitFor(what, c);
	}

	/** Waits until the screen's last progress dialog is gone (its request answered). */
	static void loaded() throws Exception {
		waitFor("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Also true when no dialog exists (null fails instanceof) or the latest dialog is
				// another kind, so a request that has not yet shown its dialog is not waited for.
				return !(d instanceof ProgressDialog) || !d.isShowing();
			}
		});
	}

	/** 我的资源 from the 开店 tab. */
	static ResourceListActivity openList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_radioButton_renWu).performClick();
		// The tab's content appears only after its fragment is attached, so the view is polled for
		// rather than looked up at once.
		TestSupport.waitFor("the 开店 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.kaidian_my_resource) != null;
			}
		});
		// Calls started until it returns null, so that follow below reads the Intent from the 我的资源
		// tap and not one started earlier from main.
		while (TestSupport.started(main) != null) {
		}
		main.findViewById(R.id.kaidian_my_resource).performClick();
		ResourceListActivity list = follow(main, ResourceListActivity.class);
		loaded();
		return list;
	}

	static ListView rows(Activity list) {
		// The pull-to-refresh widget wraps the real ListView; items, headers and clicks all belong
		// to the inner view.
		return ((PullToRefreshListView) list.findViewById(R.id.resource_listView)).getRefreshableView();
	}

	static int count(ListView lv) {
		// The adapter count includes header and footer views, so they are subtracted: for example
		// 22 adapter items with one header and one footer give 20 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Pulls the list up (next page), as the end of a user's swipe calls it. */
	@SuppressWarnings("unchecked")
	static void pullUp(Activity list) throws Exception {
		PullToRefreshListView p = (PullToRefreshListView) list.findViewById(R.id.resource_listView);
		// The listener is held in a private field of the library, so it is read by reflection and
		// called directly instead of simulating a drag gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p)).onPullUpToRefresh(p);
		loaded();
	}

	/** Taps row i (from 0) and the dialog's button. */
	static void rowAction(Activity list, int i, int button) {
		ListView lv = rows(list);
		// Adapter positions start after any header views, so row i is clicked at i plus the header
		// count.
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), i);
		// The row's action dialog is the latest one shown; the button is looked up by its id
		// inside it.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** A photo taken with the camera for the resource form. */
	static void takePhoto(AddResourceThreeActivity form) throws Exception {
		GridView grid = (GridView) form.findViewById(R.id.resource_add_three_gridview);
		// The last grid cell is the add cell, whatever the number of photos already picked.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_from_take).performClick();
		Intent camera = TestSupport.started(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A small green 40 by 30 JPEG is written to the path the form gave the camera, so the form
		// finds a real image file when it receives RESULT_OK with no data.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF4CAF50);
		FileOutputStream os = new FileOutputStream(out.getPath());
		b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The preview (mode 14) of the user's new resource, as publishing leaves it: its zyId in the phone's draft. */
	static ResourceWebActivity preview(UserMessage u, String title) throws Exception {
		String zyId = resource(u, title);
		ResourceMessage m = AllDBUtiltools.getResourcesMessageFromDBUtils(RuntimeEnvironment.getApplication());
		m.setZyId(zyId);
		m.setTitle(title);
		// Row id 1 of the local draft gets the new zyId and title, which the preview reads along
		// with its Intent.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(m, WhereBuilder.b("id", "=", 1), "zyId", "title");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ResourceWebActivity.class).putExtra("zyId", zyId).putExtra("tag", 14);
		ActivityController<ResourceWebActivity> c = Robolectric.buildActivity(ResourceWebActivity.class, i).setup();
		SCREENS.put(c.get(), c);
		final TextView putOn = (TextView) c.get().findViewById(R.id.resource_web_preview_put_on);
		// The put-on button shows 上架 only once the resource's state has arrived, so waiting for it
		// means the screen has finished loading.
		waitFor("the resource's state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return putOn.getText().toString().equals("上架");
			}
		});
		TestSupport.settle();
		return c.get();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void myResourcesPageByPage() throws Exception {
		UserMessage u = owner();
		for (int i = 1; i <= 21; i++) {
			TestSupport.post(API + "np-zy-add", "yhId=" + u.getYhId() + "&title=黄牛" + i + "&zjhjId=5&zjhjName=运输&zytd=体壮");
		}
		ResourceListActivity list = openList();
		ListView lv = rows(list);
		// Of 21 resources the first page holds 20, newest first: 黄牛21 leads, and 黄牛1 is absent
		// (the trailing newline keeps 黄牛10 to 黄牛19 from matching).
		assertEquals(20, count(lv));
		String first = TestSupport.texts(lv);
		assertTrue(first, first.startsWith("黄牛21\n未上架\n") && !first.contains("黄牛1\n"));
		pullUp(list);
		// The second page holds the one remaining resource, 黄牛1, appended at the end.
		assertEquals(21, count(lv));
		assertTrue(TestSupport.texts(lv).endsWith("黄牛1\n未上架\n"));
		pullUp(list);
		// A third page has nothing left, and the screen says so with a toast instead of adding
		// rows.
		assertEquals("到底了~~", toast());
		// back from another screen the list reloads from page 1, each row once
		SCREENS.get(list).pause().resume();
		loaded();
		assertEquals(20, count(lv));
		assertEquals(first, TestSupport.texts(lv));
	}

	@Test
	public void myFavouritesAndRemovingOne() throws Exception {
		UserMessage seller = TestSupport.newUser();
		UserMessage u = owner();
		for (int i = 1; i <= 21; i++) {
			// A second user owns the 21 resources and the shop owner favourites each, so the
			// favourites tab has 21 entries while the owner's own list stays empty.
			TestSupport.post(API + "np-favorite-add", "yhId=" + u.getYhId() + "&zyId="
					+ TestSupport.post(API + "np-zy-add", "yhId=" + seller.getYhId() + "&title=收藏" + i + "&zjhjId=5&zytd=好").getJSONObject("npZy").getString("zyId"));
		}
		final ResourceListActivity list = openList();
		((RadioGroup) list.findViewById(R.id.resource_list_radioGroup)).getChildAt(1).performClick();
		loaded();
		final ListView lv = rows(list);
		assertEquals(20, count(lv));
		// Favourite rows show the title over an empty second line, hence the double newline.
		assertTrue(TestSupport.texts(lv).startsWith("收藏21\n\n收藏20\n"));
		// Adding a resource is hidden on the favourites tab.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.resource_list_add_resource).getVisibility());
		pullUp(list);
		assertEquals(21, count(lv));
		assertTrue(TestSupport.texts(lv).endsWith("收藏1\n\n"));
		pullUp(list);
		assertEquals("到底了~~", toast());

		rowAction(list, 0, R.id.two_item_list_two);
		waitFor("the favourite gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(lv) == 20 && TestSupport.texts(lv).startsWith("收藏20\n");
			}
		});
		// pageSize 50 fetches every remaining favourite in one page, so the server's count is
		// compared directly: 21 minus the removed one gives 20.
		assertEquals(20, TestSupport.post(API + "np-favorite-list", "yhId=" + u.getYhId() + "&pageSize=50&currentPage=1").getJSONArray("favorites").length());
	}

	@Test
	public void viewAResourcesPage() throws Exception {
		UserMessage u = owner();
		String zyId = resource(u, "拖拉机出租");
		ResourceListActivity list = openList();
		rowAction(list, 0, R.id.item_list_one);
		ResourceWebActivity web = follow(list, ResourceWebActivity.class);
		assertEquals(zyId, web.getIntent().getStringExtra("zyId"));
		// Opened from the list, with no tag 14, the page hides the put-on button that the preview
		// shows.
		assertEquals(View.GONE, web.findViewById(R.id.resource_web_preview_put_on).getVisibility());
		String url = shadowOf((WebView) web.findViewById(R.id.resource_webView)).getLastLoadedUrl();
		// The page URL is built from the zyId with a fixed distance of 0KM and isShare=0.
		assertEquals("http://app.shop.example/np/web/np-zy-detail?id=" + zyId + "&distance=0KM&isShare=0", url);
		String page = new String(readAll(new URL(url).openStream()), "UTF-8");
		// 面议 appears because the resource has no price, and the img tag is the one photo uploaded
		// by resource().
		assertTrue(page, page.contains("拖拉机出租") && page.contains("面议") && page.contains("<img"));
		web.findViewById(R.id.resource_web_back_text).performClick();
		assertTrue(web.isFinishing());
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop; each chunk of up to 8192
		// bytes is appended.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	@Test
	public void publishAResourceWithPhotos() throws Exception {
		UserMessage u = owner();
		ResourceListActivity list = openList();
		list.findViewById(R.id.resource_list_add_resource).performClick();
		AddResourceThreeActivity form = follow(list, AddResourceThreeActivity.class);
		((EditText) form.findViewById(R.id.resource_three_title)).setText("黄牛出租");
		((EditText) form.findViewById(R.id.resource_three_content)).setText("体壮能干");
		form.findViewById(R.id.resource_three_type).performClick();
		ResourceServiceListActivity types = follow(form, ResourceServiceListActivity.class);
		final ListView tl = (ListView) types.findViewById(R.id.resource_service_listView);
		waitFor("the categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tl.getAdapter().getCount() > 0;
			}
		});
		// The category is picked by its text, so the test does not depend on where 运输 sits in the
		// list.
		int pick = Arrays.asList(TestSupport.texts(tl).split("\n")).indexOf("运输");
		tl.performItemClick(null, pick, pick);
		result(form, types);
		assertEquals("运输", ((TextView) form.findViewById(R.id.resource_three_type)).getText().toString());
		takePhoto(form);
		takePhoto(form);
		GridView grid = (GridView) form.findViewById(R.id.resource_add_three_gridview);
		// Two photos plus the add cell make three grid cells.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent big = TestSupport.started(form);
		assertEquals(PhotoActivity.class.getName(), big.getComponent().getClassName());
		// Tapping cell 1 (the second photo) opens the full-size view with that index as its ID
		// extra.
		assertEquals(1, big.getIntExtra("ID", -1));
		assertNotNull(((ImageView) Robolectric.buildActivity(PhotoActivity.class, big).setup().get().findViewById(R.id.image)).getDrawable());
		form.findViewById(R.id.resource_add_three_next_button).performClick();
		// The upload toast is shown after the last photo is sent, so the server holds both photos
		// before the preview is followed.
		waitFor("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "最后一个上传完成了".equals(toast());
			}
		});
		ResourceWebActivity preview = follow(form, ResourceWebActivity.class);
		assertEquals(14, preview.getIntent().getIntExtra("tag", -1));
		JSONObject z = zy(preview.getIntent().getStringExtra("zyId"));
		assertEquals("黄牛出租", z.getString("title"));
		assertEquals("体壮能干", z.getString("zytd"));
		assertEquals("运输", z.getString("zjhjName"));
		assertEquals(u.getYhId(), z.getString("yhId"));
		// Both camera photos reached the server as attachments of the new resource.
		assertEquals(2, z.getJSONArray("attacheList").length());
		// Publishing empties the shared photo list, so the next form starts with no photos.
		assertTrue(Bimp.drr.isEmpty());
	}

	@Test
	public void formRulesEmptyFieldsAndPhotoLimits() throws Exception {
		UserMessage u = TestSupport.newUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_radioButton_renWu).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.kaidian_my_resource).performClick();
		// A user without a set-up shop (no yhLx 5) is stopped before the list opens.
		assertEquals("请去我的任务完善信息！", toast());

		u = owner();
		ResourceListActivity list = openList();
		list.findViewById(R.id.resource_list_add_resource).performClick();
		AddResourceThreeActivity form = follow(list, AddResourceThreeActivity.class);
		View next = form.findViewById(R.id.resource_add_three_next_button);
		// Each press of the next button reports the first missing field, in order: title, type,
		// content and then photos.
		next.performClick();
		assertEquals("请填写资源名称", toast());
		((EditText) form.findViewById(R.id.resource_three_title)).setText("收割机");
		next.performClick();
		assertEquals("请选择资源类型", toast());
		// leaving the category list picks its first entry
		form.findViewById(R.id.resource_three_type).performClick();
		final ResourceServiceListActivity types = follow(form, ResourceServiceListActivity.class);
		waitFor("the categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) types.findViewById(R.id.resource_service_listView)).getAdapter().getCount() > 0;
			}
		});
		types.onBackPressed();
		result(form, types);
		// Back from the category list returns its first entry, 饲料, as the chosen type.
		assertEquals("饲料", ((TextView) form.findViewById(R.id.resource_three_type)).getText().toString());
		next.performClick();
		assertEquals("请填写资源特点", toast());
		((EditText) form.findViewById(R.id.resource_three_content)).setText("日收百亩");
		next.performClick();
		// The photo rule is only reported after the form has created the resource on the server,
		// so its toast is waited for.
		waitFor("the photo rule", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "至少一张图片!".equals(toast());
			}
		});
		for (int i = 0; i < 4; i++) {
			takePhoto(form);
		}
		GridView grid = (GridView) form.findViewById(R.id.resource_add_three_gridview);
		// After four photos the add cell sits at position 4, and tapping it is refused with the
		// four-photo limit.
		grid.performItemClick(null, 4, 4);
		assertEquals("最多添加四张图片", toast());
		// the resource was made before the photo rule stopped it; it has no photo yet
		JSONObject z = zy(AllDBUtiltools.getZyIdByDb());
		assertEquals("收割机", z.getString("title"));
		assertEquals(0, z.getJSONArray("attacheList").length());
	}

	@Test
	public void applyToListFromThePreview() throws Exception {
		UserMessage u = owner();
		ResourceWebActivity web = preview(u, "青贮饲料");
		String zyId = web.getIntent().getStringExtra("zyId");
		web.findViewById(R.id.resource_web_preview_put_on).performClick();
		waitFor("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "申请上架成功！".equals(toast());
			}
		});
		// Applying to list sets shzt to 3, which the list shows as 已上架.
		assertEquals("3", zy(zyId).getString("shzt"));
		ResourceListActivity list = follow(web, ResourceListActivity.class);
		loaded();
		// The preview goes on to the user's list, where the one resource now reads as listed.
		assertEquals("青贮饲料\n已上架\n", TestSupport.texts(rows(list)));
	}

	@Test
	public void goOnToAProductAndPickItsType() throws Exception {
		UserMessage u = owner();
		ResourceWebActivity web = preview(u, "有机肥");
		web.findViewById(R.id.resource_web_preview_cometo_product).performClick();
		NewProductAddOneActivity product = follow(web, NewProductAddOneActivity.class);
		// The product form is started with tag 100, and the preview closes behind it.
		assertEquals(100, product.getIntent().getIntExtra("tag", -1));
		assertTrue(web.isFinishing());

		product.findViewById(R.id.product_new_one_fenlei).performClick();
		ZyTypeListActivity top = follow(product, ZyTypeListActivity.class);
		final ListView l1 = (ListView) top.findViewById(R.id.resource_zytype_listView);
		waitFor("the types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return l1.getAdapter().getCount() == 3;
			}
		});
		// The top-level product types load from the server; the first, 畜牧, leads to its sub-types.
		assertEquals("畜牧\n种植\n农资\n", TestSupport.texts(l1));
		l1.performItemClick(null, 0, 0);
		ZyTypeList2Activity sub = follow(top, ZyTypeList2Activity.class);
		final ListView l2 = (ListView) sub.findViewById(R.id.resource_zytype2_listView);
		waitFor("the sub-types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return l2.getAdapter().getCount() == 2;
			}
		});
		assertEquals("生猪\n肉牛\n", TestSupport.texts(l2));
		// Position 1 picks 肉牛, whose result passes back through the top-level list to the product
		// form.
		l2.performItemClick(null, 1, 1);
		result(top, sub);
		result(product, top);
		assertEquals("肉牛", ((TextView) product.findViewById(R.id.product_new_one_fenlei)).getText().toString());
		// Once the top-level list has received the result, its own Intent carries the picked
		// sub-type's id, 12.
		assertEquals("12", top.getIntent().getStringExtra("id"));
	}

	@Test
	public void listUnlistAndDelete() throws Exception {
		UserMessage u = owner();
		String a = resource(u, "旋耕机");
		String b = resource(u, "播种机");
		ResourceListActivity list = openList();
		final ListView lv = rows(list);
		// Newest first: 播种机 was made after 旋耕机, so it is row 0.
		assertEquals("播种机\n未上架\n旋耕机\n未上架\n", TestSupport.texts(lv));
		// The fifth dialog button toggles listing: on an unlisted row it lists it (shzt 3, 已上架).
		rowAction(list, 0, R.id.item_list_five);
		rowsShow(lv, "播种机\n已上架\n旋耕机\n未上架\n");
		assertEquals("3", zy(b).getString("shzt"));
		rowAction(list, 0, R.id.item_list_five);
		// a listed resource can't be edited or deleted
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.item_list_two).getVisibility());
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.item_list_three).getVisibility());
		// The same button on a listed row unlists it, so shzt becomes 4 and the row shows 已下架.
		rowsShow(lv, "播种机\n已下架\n旋耕机\n未上架\n");
		assertEquals("4", zy(b).getString("shzt"));

		// Row 1 is 旋耕机, still unlisted, so its delete button is visible; deleting asks for
		// confirmation first.
		rowAction(list, 1, R.id.item_list_three);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rowsShow(lv, "播种机\n已下架\n");
		// A result of 0 from getById means the server no longer finds the resource.
		assertEquals("0", TestSupport.post(API + "np-zy-getById", "zyId=" + a).getString("result"));
	}

	static void rowsShow(final ListView lv, final String text) throws Exception {
		// Waits for an exact match of every row's text, as the list refreshes asynchronously after
		// each action.
		waitFor("rows " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(lv).equals(text);
			}
		});
	}

	@Test
	public void theNativePreview() throws Exception {
		UserMessage u = owner();
		String zyId = resource(u, "烘干机");
		ResourceMessage m = AllDBUtiltools.getResourcesMessageFromDBUtils(RuntimeEnvironment.getApplication());
		m.setZyId(zyId);
		// Only the zyId column of the local draft is set, which the native preview reads for the
		// resource it shows.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(m, WhereBuilder.b("id", "=", 1), "zyId");
		final ResourcePreviewActivity p = Robolectric.buildActivity(ResourcePreviewActivity.class,
				new Intent().putExtra("zyId", zyId).putExtra("tag", 14)).setup().get();
		waitFor("the resource and its photo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The page indicator reads 1/1 once the resource and its single photo have loaded.
				return ((TextView) p.findViewById(R.id.resource_preview_page_text)).getText().toString().equals("1/1");
			}
		});
		assertEquals("烘干机", ((TextView) p.findViewById(R.id.resource_preview_title_text)).getText().toString());
		assertEquals("面议", ((TextView) p.findViewById(R.id.resource_preview_price)).getText().toString());
		p.findViewById(R.id.resource_preview_put_on).performClick();
		waitFor("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "申请上架成功！".equals(toast());
			}
		});
		assertEquals("3", zy(zyId).getString("shzt"));
		// After applying to list, the native preview starts the user's resource list.
		assertEquals(ResourceListActivity.class.getName(), TestSupport.started(p).getComponent().getClassName());
	}
}
