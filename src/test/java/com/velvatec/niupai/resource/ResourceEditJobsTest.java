/*
 * Robolectric tests that drive the resource editing screens end to end and check each change both
 * on the server record and in the locally stored draft. Each test gets an owner and a resource
 * through ResourceJobsTest helpers, then clicks through the list, the revise hub or the numbered
 * step screens. The helpers here are chained by the tests: hub walks from a preview back through
 * the list into the hub, pick fills in a picker screen and returns its result, and photosLoaded
 * waits for the photo list. Saves finish asynchronously, so checks on saved values sit inside
 * waitFor polls.
 */
package com.velvatec.niupai.resource;

import static com.velvatec.niupai.resource.ResourceJobsTest.API;
import static com.velvatec.niupai.resource.ResourceJobsTest.follow;
import static com.velvatec.niupai.resource.ResourceJobsTest.owner;
import static com.velvatec.niupai.resource.ResourceJobsTest.result;
import static com.velvatec.niupai.resource.ResourceJobsTest.toast;
import static com.velvatec.niupai.resource.ResourceJobsTest.waitFor;
import static com.velvatec.niupai.resource.ResourceJobsTest.zy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.ResourceMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.Arrays;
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
import org.robolectric.shadows.ShadowLooper;

/** Editing a resource from the list or through the edit hub, and the step-by-step create. */
@RunWith(RobolectricTestRunner.class)
public class ResourceEditJobsTest {

	/**
	 * Runs ResourceJobsTest.reset before every test, so each test starts from that helper's
	 * starting state rather than from whatever an earlier test left behind.
	 */
	@Before
	public void setUp() throws Exception {
		ResourceJobsTest.reset();
	}

	/**
	 * TestSupport.settle runs after every test, whether it passed or failed.
	 */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/**
	 * Reads the draft from the local database on every call, so a poll that calls it again sees
	 * values written since the last call.
	 */
	static ResourceMessage draft() {
		return AllDBUtiltools.getResourcesMessageFromDBUtils(RuntimeEnvironment.getApplication());
	}

	/** The edit hub, reached by going back from the preview of the user's new resource. */
	static ResourceReviseActivity hub(UserMessage u, String title) throws Exception {
		// The preview belongs to a resource just made for u, and its back text leads to the list.
		ResourceWebActivity web = ResourceJobsTest.preview(u, title);
		web.findViewById(R.id.resource_web_back_text).performClick();
		ResourceListActivity list = follow(web, ResourceListActivity.class);
		// The list starts the hub on its own after the preview's back click, so the test only
		// follows it.
		ResourceReviseActivity hub = follow(list, ResourceReviseActivity.class);
		// The hub is handed back only once the draft holds the resource, recognised by its feature
		// text 体壮, which later tests also expect as the unedited value.
		waitFor("the resource in the draft", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "体壮".equals(draft().getZytd());
			}
		});
		return hub;
	}

	/** Picks the named entry of a list screen that answers a result, and hands it back. */
	static void pick(Activity caller, Activity picker, int listId, String name) throws Exception {
		// The picker fills its list asynchronously, so the lookup waits until the adapter has at
		// least one row.
		final ListView l = (ListView) picker.findViewById(listId);
		waitFor("the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return l.getAdapter().getCount() > 0;
			}
		});
		// The row index is the position of name among the list texts split on newlines, and it
		// serves as both position and id for the click.
		int i = Arrays.asList(TestSupport.texts(l).split("\n")).indexOf(name);
		l.performItemClick(null, i, i);
		// Passes the picker's result back into the caller, which is how the caller's field gets
		// the picked value.
		result(caller, picker);
	}

	/**
	 * Polls until Bimp.drr holds exactly n entries, so both too few and too many keep it waiting.
	 */
	static void photosLoaded(final int n) throws Exception {
		waitFor(n + " photos", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Bimp.drr.size() == n;
			}
		});
	}

	@Test
	public void editFromTheListAndRemoveAPhoto() throws Exception {
		UserMessage u = owner();
		final String zyId = ResourceJobsTest.resource(u, "黄牛出租");
		// Adds a second attachment to the resource, so the edit form below shows two photos.
		TestSupport.upload(API + "np-zyAtt-upload", "yhId", u.getYhId(), "zyId", zyId, "isGt", "1");
		ResourceListActivity list = ResourceJobsTest.openList();
		// The row action on the first row opens step three in edit mode, whose button reads 完成
		// instead of a next-step label.
		ResourceJobsTest.rowAction(list, 0, R.id.item_list_two);
		final AddResourceThreeActivity form = follow(list, AddResourceThreeActivity.class);
		assertEquals("完成", ((TextView) form.findViewById(R.id.resource_add_three_next_button)).getText().toString());
		assertEquals("黄牛出租", ((EditText) form.findViewById(R.id.resource_three_title)).getText().toString());
		photosLoaded(2);
		// The second photo's id is kept so the test can check that removing the first leaves
		// exactly this one on the server.
		String kept = Bimp.picIds.get(1);
		GridView grid = (GridView) form.findViewById(R.id.resource_add_three_gridview);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.renwu_detail_mark).performClick();
		// Right after the click the grid's adapter still reports 2.
		assertEquals(2, grid.getAdapter().getCount());
		// The removal reaches the server asynchronously, so the attachment count is polled until
		// it drops to 1.
		waitFor("the photo removed", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return zy(zyId).getJSONArray("attacheList").length() == 1;
			}
		});
		assertEquals(kept, zy(zyId).getJSONArray("attacheList").getJSONObject(0).getString("zyAttId"));

		((EditText) form.findViewById(R.id.resource_three_title)).setText("黄牛两头出租");
		// Saving both finishes the form and updates the server title, and the poll waits for both.
		form.findViewById(R.id.resource_add_three_next_button).performClick();
		waitFor("the edit saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return form.isFinishing() && zy(zyId).getString("title").equals("黄牛两头出租");
			}
		});
	}

	@Test
	public void theEditHubAndTheTitle() throws Exception {
		UserMessage u = owner();
		ResourceReviseActivity hub = hub(u, "玉米秸秆");
		final String zyId = draft().getZyId();
		// Before any edit the preview's resource carries the category 运输, which the category test
		// later changes.
		assertEquals("运输", draft().getZjhjName());
		hub.findViewById(R.id.resource_revise_step_one).performClick();
		final AddResourceOneActivity one = follow(hub, AddResourceOneActivity.class);
		EditText name = (EditText) one.findViewById(R.id.resource_add_one_editText);
		assertEquals("玉米秸秆", name.getText().toString());
		assertEquals("保存", ((TextView) one.findViewById(R.id.resource_add_one_next_button)).getText().toString());
		name.setText("玉米秸秆青贮");
		// In edit mode this button reads 保存 and saves the title instead of moving to step two.
		one.findViewById(R.id.resource_add_one_next_button).performClick();
		// the screen closes once the title is saved, not before
		assertTrue(!one.isFinishing());
		waitFor("the title saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return one.isFinishing() && zy(zyId).getString("title").equals("玉米秸秆青贮") && "玉米秸秆青贮".equals(draft().getTitle());
			}
		});
		// The rename must update the existing resource rather than add one, so the owner's list
		// still totals 1 row.
		assertEquals(1, TestSupport.post(API + "np-zy-list", "yhId=" + u.getYhId()).getJSONObject("page").getInt("totalRows"));
		// Going back from the hub closes it immediately.
		hub.findViewById(R.id.resource_revise_head_back_button).performClick();
		assertTrue(hub.isFinishing());
	}

	@Test
	public void theCategoryStaysAfterTheNextEdit() throws Exception {
		UserMessage u = owner();
		ResourceReviseActivity hub = hub(u, "饲草");
		final String zyId = draft().getZyId();
		hub.findViewById(R.id.resource_revise_step_two).performClick();
		final AddResourceTwoActivity two = follow(hub, AddResourceTwoActivity.class);
		assertEquals("运输", ((TextView) two.findViewById(R.id.resource_service_name)).getText().toString());
		two.findViewById(R.id.resource_service_name).performClick();
		pick(two, follow(two, ResourceServiceListActivity.class), R.id.resource_service_listView, "饲料");
		assertEquals("饲料", ((TextView) two.findViewById(R.id.resource_service_name)).getText().toString());
		two.findViewById(R.id.resource_add_two_next_button).performClick();
		// Unlike step one, step two finishes at once on the click, and the save is checked
		// afterwards by polling.
		assertTrue(two.isFinishing());
		waitFor("the category saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return zy(zyId).getString("zjhjName").equals("饲料") && "饲料".equals(draft().getZjhjName());
			}
		});
		// The category id stored beside the name changes with the pick as well.
		assertEquals("3", zy(zyId).getString("zjhjId"));

		// the next edit (step three) keeps the new category
		hub.findViewById(R.id.resource_revise_step_three).performClick();
		final AddResourceThreeActivity form = follow(hub, AddResourceThreeActivity.class);
		assertEquals("饲料", ((TextView) form.findViewById(R.id.resource_three_type)).getText().toString());
		// The base resource has one photo, and the form is only used once it has loaded.
		photosLoaded(1);
		((EditText) form.findViewById(R.id.resource_three_content)).setText("青贮饲草");
		form.findViewById(R.id.resource_add_three_next_button).performClick();
		waitFor("the edit saved", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return form.isFinishing() && zy(zyId).getString("zytd").equals("青贮饲草");
			}
		});
		assertEquals("3", zy(zyId).getString("zjhjId"));
		assertEquals("饲料", zy(zyId).getString("zjhjName"));
	}

	@Test
	public void priceUnitAndFeatures() throws Exception {
		UserMessage u = owner();
		ResourceReviseActivity hub = hub(u, "良种公牛");
		String zyId = draft().getZyId();
		hub.findViewById(R.id.resource_revise_step_four).performClick();
		AddResourceFourActivity four = follow(hub, AddResourceFourActivity.class);
		// The price input stays hidden until the self-set price option is chosen.
		assertEquals(View.GONE, four.findViewById(R.id.resource_add_price_input_linearLayout).getVisibility());
		four.findViewById(R.id.resource_add_price_by_onself).performClick();
		assertEquals(View.VISIBLE, four.findViewById(R.id.resource_add_price_input_linearLayout).getVisibility());
		four.findViewById(R.id.resource_add_price_input_type).performClick();
		pick(four, follow(four, ResourceDanWeiActivity.class), R.id.resource_danwei_listView, "头");
		assertEquals("头", ((TextView) four.findViewById(R.id.resource_add_price_input_type)).getText().toString());
		// Picking a unit writes it to the draft straight away, before anything is saved.
		assertEquals("头", draft().getDw());
		((EditText) four.findViewById(R.id.resource_add_price_input)).setText("8000");
		((EditText) four.findViewById(R.id.resource_add_feather_input)).setText("血统纯正");
		// Save-and-look saves, closes step four and opens the web preview, polled because the save
		// is asynchronous.
		four.findViewById(R.id.resource_add_save_and_look).performClick();
		waitFor("the preview", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return four.isFinishing();
			}
		});
		ResourceWebActivity web = follow(four, ResourceWebActivity.class);
		assertEquals(14, web.getIntent().getIntExtra("tag", -1));
		JSONObject z = zy(zyId);
		assertEquals("8000", z.getString("zydj"));
		assertEquals("头", z.getString("dw"));
		// Choosing a self-set price turns isMianyi from 1 (its value before the edit) to 0 on the
		// server and to "0" in the draft.
		assertEquals(0, z.getInt("isMianyi"));
		assertEquals("血统纯正", z.getString("zytd"));
		assertEquals("0", draft().getIsMianyi());
	}

	@Test
	public void editRulesEmptyPriceLongFeaturesUnsavedChanges() throws Exception {
		UserMessage u = owner();
		ResourceReviseActivity hub = hub(u, "秸秆打捆");
		String zyId = draft().getZyId();
		hub.findViewById(R.id.resource_revise_step_four).performClick();
		AddResourceFourActivity four = follow(hub, AddResourceFourActivity.class);
		four.findViewById(R.id.resource_add_price_by_onself).performClick();
		// With the price option chosen but the price empty, saving is refused with a toast.
		four.findViewById(R.id.resource_add_save_and_look).performClick();
		assertEquals("请输入价格！", toast());
		((EditText) four.findViewById(R.id.resource_add_price_input)).setText("50");
		((EditText) four.findViewById(R.id.resource_add_feather_input)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		four.findViewById(R.id.resource_add_save_and_look).performClick();
		assertEquals("特点限制30个字", toast());
		// Backing out with unsaved edits asks for confirmation instead of saving.
		four.findViewById(R.id.resource_add_four_head_back).performClick();
		assertEquals("确认要放弃本次修改？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Gives any stray save time to reach the server before checking that the feature text and
		// isMianyi are unchanged.
		Thread.sleep(300);
		assertEquals("体壮", zy(zyId).getString("zytd"));
		assertEquals(1, zy(zyId).getInt("isMianyi"));

		hub.findViewById(R.id.resource_revise_step_one).performClick();
		AddResourceOneActivity one = follow(hub, AddResourceOneActivity.class);
		((EditText) one.findViewById(R.id.resource_add_one_editText)).setText("打捆机");
		// The changed title makes back show the confirm dialog, so the screen stays open.
		one.findViewById(R.id.resource_add_one_head_back_button).performClick();
		assertTrue(!one.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's finish runs on the main looper, which must be idled before
		// isFinishing turns true.
		ShadowLooper.idleMainLooper();
		assertTrue(one.isFinishing());
		assertEquals("秸秆打捆", zy(zyId).getString("title"));
	}

	@Test
	public void createStepByStepFromTheTitle() throws Exception {
		// Called only for its effect of setting up the owner the create flow works under.
		owner();
		// nothing in the program starts step one in its create mode: it is built as its host would start it
		final AddResourceOneActivity one = Robolectric.buildActivity(AddResourceOneActivity.class).setup().get();
		((EditText) one.findViewById(R.id.resource_add_one_editText)).setText("小麦收割");
		one.findViewById(R.id.resource_add_one_next_button).performClick();
		// step two opens once the new resource is in the draft
		assertEquals(null, shadowOf(one).peekNextStartedActivity());
		waitFor("step two", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(one).peekNextStartedActivity() != null;
			}
		});
		assertTrue(draft().getZyId() != null);
		final AddResourceTwoActivity two = follow(one, AddResourceTwoActivity.class);
		final String zyId = draft().getZyId();
		assertEquals("小麦收割", zy(zyId).getString("title"));
		two.findViewById(R.id.resource_add_two_next_button).performClick();
		// Leaving step two without a category is refused with this toast.
		assertEquals("信息没有完善，请完善信息！", toast());
		two.findViewById(R.id.resource_service_name).performClick();
		pick(two, follow(two, ResourceServiceListActivity.class), R.id.resource_service_listView, "农机");
		two.findViewById(R.id.resource_add_two_next_button).performClick();
		waitFor("step three", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(two).peekNextStartedActivity() != null;
			}
		});
		AddResourceThreeActivity form = follow(two, AddResourceThreeActivity.class);
		assertEquals("小麦收割", ((EditText) form.findViewById(R.id.resource_three_title)).getText().toString());
		assertEquals("农机", ((TextView) form.findViewById(R.id.resource_three_type)).getText().toString());
		((EditText) form.findViewById(R.id.resource_three_content)).setText("联合收割机");
		// Adds one photo to the form, which becomes the single attachment checked at the end.
		ResourceJobsTest.takePhoto(form);
		form.findViewById(R.id.resource_add_three_next_button).performClick();
		// The photo upload ends with this toast, and the preview is only followed after it.
		waitFor("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "最后一个上传完成了".equals(toast());
			}
		});
		// The create flow ends on the same preview, with tag 14, that step four's save-and-look
		// opens.
		assertEquals(14, follow(form, ResourceWebActivity.class).getIntent().getIntExtra("tag", -1));
		assertEquals("联合收割机", zy(zyId).getString("zytd"));
		assertEquals("农机", zy(zyId).getString("zjhjName"));
		assertEquals(1, zy(zyId).getJSONArray("attacheList").length());
	}
}
