/*
 * Robolectric tests of the task screens: the list of my tasks, a task's list of days, recording a
 * day's text and photo, and changing or deleting a day. Each test first creates its user, goods
 * and tasks by posting to the server through TestSupport, then builds the activities. Each next
 * screen is built from the Intent the previous activity started, read with TestSupport.started.
 * Loads that finish later are awaited with TestSupport.waitFor, which polls a Callable. The setUp
 * and settle hooks run TestSupport's preparation before each test and its settling after it.
 */
package com.velvatec.niupai.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TaskTimeListActivity;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import org.robolectric.shadows.ShadowToast;

/** My tasks, and recording a day's progress. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
	/**
	 * Base for the user, shop, goods, resource and task-rule endpoints; TASKS below is a different
	 * host with the same path, used for the endpoints that store and list a task instance's daily
	 * results.
	 */
	private static final String API = "http://app.shop.example/np/restf/";
	private static final String TASKS = "http://app.taskshop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** A logged-in user whose shop is set up (a shop photo, as ShopPicActivity records it: yhLx 5). */
	private static UserMessage shopOwner() throws Exception {
		UserMessage me = TestSupport.newUser();
		// The shop photo is uploaded with the user's own id as shopId, so the user's shop shares
		// his id.
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", me.getYhId(), "yhId", me.getYhId());
		me.setYhLx(5);
		// Only the yhLx column is written, so the other columns on the phone keep the values
		// newUser stored.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(me, null, "yhLx");
		return me;
	}

	/** A task on the owner's goods that uses his own resource; its id. */
	private static String task(UserMessage me, String goodsId, String title) throws Exception {
		// The resource gets the task title plus a suffix as its title, and its zyId is read from
		// the npZy object of the reply. The rule then ties goods, resource and user together with
		// one photo a day over the year's range. The returned id is later passed as taskInstanceId
		// when reading the day records.
		String zy = TestSupport.post(API + "np-zy-add", "yhId=" + me.getYhId() + "&title=" + title + "资源").getJSONObject("npZy").getString("zyId");
		return TestSupport.post(API + "np-taskRule-add", "goodsId=" + goodsId + "&zyId=" + zy + "&yhId=" + me.getYhId() + "&title=" + title
				+ "&content=每天拍照&perTime=1&startTime=2026-1-1&endTime=2026-12-31").getString("id");
	}

	/**
	 * Waits until the adapter holds exactly the expected number of rows, because the list fills
	 * after the screen is built.
	 */
	private static ListView tasksOf(final MyTaskListActivity list, final int rows) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.task_listView);
		TestSupport.waitFor("the task rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter().getCount() == rows;
			}
		});
		return lv;
	}

	@Test
	public void myTasksListsMyTasksAndOpensOne() throws Exception {
		UserMessage me = shopOwner();
		String goods = TestSupport.publishGoods(me, "黑猪", "30");
		task(me, goods, "称重记录");
		task(me, goods, "饲喂记录");

		// Tapping the tasks tab and then the my-duty entry yields the Intent that the second tap
		// started.
		Intent i = TestSupport.tapOnTab(R.id.main_activity_radioButton_renWu, R.id.kaidian_my_duty);
		assertEquals(MyTaskListActivity.class.getName(), i.getComponent().getClassName());
		MyTaskListActivity list = Robolectric.buildActivity(MyTaskListActivity.class, i).setup().get();
		ListView lv = tasksOf(list, 2);
		String screen = TestSupport.texts(list.findViewById(android.R.id.content));
		// Each row shows the title, a line break, and then the not-done status.
		assertTrue(screen, screen.contains("称重记录\n任务未完成") && screen.contains("饲喂记录\n任务未完成"));
		// The second prompt row stays hidden for a user whose shop is set up.
		assertEquals(View.GONE, list.findViewById(R.id.task_list_two_layout).getVisibility());
		assertEquals(2, TestSupport.post(API + "np-persion-task-getTask", "yhId=" + me.getYhId()).getJSONArray("taskNewInstanceList").length());

		// No row view is passed, and position 1 picks the second task created, so the days screen
		// below must show that task's title and date range.
		lv.performItemClick(null, 1, 1);
		Intent open = TestSupport.started(list);
		assertEquals(TaskTimeListActivity.class.getName(), open.getComponent().getClassName());
		TaskTimeListActivity days = Robolectric.buildActivity(TaskTimeListActivity.class, open).setup().get();
		String daysScreen = TestSupport.texts(days.findViewById(android.R.id.content));
		assertTrue(daysScreen, daysScreen.contains("饲喂记录") && daysScreen.contains("2026-1-1 ~ 2026-12-31"));
	}

	@Test
	public void recordTodaysProgressWithTextAndAPhoto() throws Exception {
		UserMessage me = shopOwner();
		final String id = task(me, TestSupport.publishGoods(me, "黄牛", "40"), "放牧记录");
		MyTaskListActivity list = Robolectric.buildActivity(MyTaskListActivity.class).setup().get();
		tasksOf(list, 1).performItemClick(null, 0, 0);
		// The controller is kept so that the days screen can be paused and resumed later, which
		// makes it load its list again.
		org.robolectric.android.controller.ActivityController<TaskTimeListActivity> dc = Robolectric.buildActivity(TaskTimeListActivity.class, TestSupport.started(list)).setup();
		final TaskTimeListActivity days = dc.get();
		days.findViewById(R.id.task_time_list_add_layout).performClick();
		final MyTaskDetailActivity detail = Robolectric.buildActivity(MyTaskDetailActivity.class, TestSupport.started(days)).setup().get();

		GridView grid = (GridView) detail.findViewById(R.id.task_detail_gridView);
		// Cell 0 is tapped to add a photo; after one photo the grid holds two cells.
		grid.performItemClick(null, 0, 0);
		TestSupport.takePhoto(detail);
		assertEquals(2, grid.getAdapter().getCount());
		((EditText) detail.findViewById(R.id.task_detail_editText)).setText("今天放牧三小时");
		// the photo's upload fails once; the next press sends it again
		File photo = new File(Bimp.drr.get(0));
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		assertTrue(photo.delete() && photo.mkdir());
		detail.findViewById(R.id.task_detail_complete).performClick();
		TestSupport.waitFor("the failed upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "上传失败一张".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The directory is removed and the original bytes are written back, so the second press
		// sends the same photo and the screen finishes.
		assertTrue(photo.delete());
		Files.write(photo.toPath(), jpeg);
		detail.findViewById(R.id.task_detail_complete).performClick();
		TestSupport.waitFor("the photo uploaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals("最后一个上传完成了", ShadowToast.getTextOfLatestToast());

		// Today's date, formatted the same way as the day's time field returned by the server.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		TestSupport.waitFor("the day's text at the stand-in", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polls until the first result of this task instance carries the text that was
				// typed.
				return "今天放牧三小时".equals(TestSupport.post(TASKS + "np-taskAtt-getByTaskInstanceId-list", "taskInstanceId=" + id)
						.optJSONArray("taskResults").optJSONObject(0).optString("content"));
			}
		});
		JSONObject day = TestSupport.post(TASKS + "np-taskAtt-getByTaskInstanceId-list", "taskInstanceId=" + id).getJSONArray("taskResults").getJSONObject(0);
		assertEquals(today, day.getString("time"));
		// Only one file is attached, which shows that the failed attempt left no attachment
		// behind.
		assertEquals(1, day.getJSONArray("taskResultAttacheFiles").length());
		dc.pause().resume();
		TestSupport.waitFor("the day in the time list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(days.findViewById(android.R.id.content)).contains(today);
			}
		});
	}

	@Test
	public void tasksRulesPromptsAndEditingADay() throws Exception {
		// a user whose profile is not complete sees the prompt, and it opens the profile form
		TestSupport.newUser();
		MyTaskListActivity prompts = Robolectric.buildActivity(MyTaskListActivity.class).setup().get();
		assertTrue(prompts.findViewById(R.id.task_list_one_layout).isShown());
		assertTrue(!prompts.findViewById(R.id.task_list_two_layout).isShown());
		prompts.findViewById(R.id.task_list_one_layout).performClick();
		assertEquals("com.velvatec.niupai.usermessage.UserMessageAddActivity", TestSupport.started(prompts).getComponent().getClassName());

		// a shop owner without tasks sees the empty view, and "查看" opens nothing
		UserMessage me = shopOwner();
		final MyTaskListActivity empty = Robolectric.buildActivity(MyTaskListActivity.class).setup().get();
		TestSupport.waitFor("the empty view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.findViewById(R.id.task_emptyView).isShown();
			}
		});
		empty.findViewById(R.id.task_list_head_ensure).performClick();
		// The shop owner has no tasks, so the head button starts no activity.
		assertEquals(null, TestSupport.started(empty));

		// a day's text is changed, then emptied: the record is updated, then deleted
		final String id = task(me, TestSupport.publishGoods(me, "山羊", "50"), "剪毛记录");
		// A day is seeded directly on the server so that the loop has a record to edit.
		TestSupport.post(TASKS + "np-taskAtt-upload", "taskInstanceId=" + id + "&time=2026-03-02&yhId=" + me.getYhId() + "&content=剪了十只");
		// The first pass changes the text. The second pass empties it, and an empty text must
		// remove the record.
		for (final String text : new String[] {"剪了十二只", ""}) {
			MyTaskListActivity list = Robolectric.buildActivity(MyTaskListActivity.class).setup().get();
			tasksOf(list, 1).performItemClick(null, 0, 0);
			TaskTimeListActivity days = Robolectric.buildActivity(TaskTimeListActivity.class, TestSupport.started(list)).setup().get();
			final ExpandableListView ev = (ExpandableListView) days.findViewById(R.id.task_time_list_listview);
			TestSupport.waitFor("the day", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ev.getExpandableListAdapter().getGroupCount() == 1;
				}
			});
			// The group row is built from the adapter and its second item is clicked, which opens
			// the detail screen for that day.
			ev.getExpandableListAdapter().getGroupView(0, true, null, ev).findViewById(R.id.item_image_text_image_text2).performClick();
			final MyTaskDetailActivity detail = Robolectric.buildActivity(MyTaskDetailActivity.class, TestSupport.started(days)).setup().get();
			EditText edit = (EditText) detail.findViewById(R.id.task_detail_editText);
			// The editor shows the previous text: the seeded text in the first pass, and in the
			// second pass the text saved by the first.
			assertEquals(text.isEmpty() ? "剪了十二只" : "剪了十只", edit.getText().toString());
			edit.setText(text);
			detail.findViewById(R.id.task_detail_complete).performClick();
			TestSupport.waitFor("the record saved", new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					JSONArray l = TestSupport.post(TASKS + "np-taskAtt-getByTaskInstanceId-list", "taskInstanceId=" + id).getJSONArray("taskResults");
					// For the empty text, success means no results remain; otherwise the first
					// result must hold the new text.
					return text.isEmpty() ? l.length() == 0 : l.getJSONObject(0).getString("content").equals(text);
				}
			});
		}
	}
}
