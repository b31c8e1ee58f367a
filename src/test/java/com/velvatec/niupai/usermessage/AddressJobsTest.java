/*
 * Exercises the delivery-address screens end to end under Robolectric. Addresses are seeded
 * through the backend, and LocationManageActivity is reached as a user reaches it, from
 * MainActivity's 我的 tab and its 收货地址 entry. The list rows, the default tick, the delete and edit
 * icons and AdressAddActivity's form are then driven by clicks. Each change is checked twice: on
 * screen through freshly built rows, and in the backend through np-address-list. Loading is
 * asynchronous, so the helpers poll with TestSupport.waitFor until a row count, a tick or a
 * closing screen appears.
 */
package com.velvatec.niupai.usermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.fragment.MainWoDeFragment;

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
import org.robolectric.shadows.ShadowToast;

/** The delivery addresses: the list from the 我的 tab, the default, deleting, adding and editing. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * Shared with ProfileJobsTest, so both classes post to the same base.
	 */
	private static final String API = ProfileJobsTest.API;
	/**
	 * District ids that the list renders as 北京市朝阳区 and 浙江省杭州市西湖区 in the assertions below.
	 */
	private static final String CHAOYANG = "1435580110105", XIHU = "1435580330106";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** An address the user saved earlier (each one saved becomes the default); its id. */
	private static String saved(UserMessage um, String name, String phone, String districtId, String detail) throws Exception {
		// Every seeded address has isEnable=1 and postcode 100000; the id is read from the
		// top-level "id" of the response.
		return TestSupport.post("http://app.shop-api.example/np/restf/np-address-add", "yhId=" + um.getYhId() + "&shrName=" + name
				+ "&shrPhone=" + phone + "&shrXxdz=" + detail + "&shrYb=100000&isEnable=1&districtId=" + districtId).getString("id");
	}

	/** The user's addresses as the stand-in holds them. */
	private static JSONArray stored(UserMessage um) throws Exception {
		return TestSupport.post(API + "np-address-list", "yhId=" + um.getYhId()).getJSONArray("addressList");
	}

	/**
	 * Linear search of the list by id; gives null when no entry has that id, for example after a
	 * delete.
	 */
	private static JSONObject stored(UserMessage um, String id) throws Exception {
		JSONArray l = stored(um);
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("id").equals(id)) {
				return l.getJSONObject(i);
			}
		}
		return null;
	}

	/** The address list, opened from the 我的 tab's 收货地址 entry. */
	private static ActivityController<LocationManageActivity> manager() throws Exception {
		// A new MainActivity is built on each call, so every test starts from the main screen.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_radioButton_woDe).performClick();
		TestSupport.waitFor("the 我的 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The 收货地址 entry belongs to the 我的 fragment, so the click below has to wait until
				// that fragment fills the container.
				return main.getSupportFragmentManager().findFragmentById(R.id.main_anctivity_container) instanceof MainWoDeFragment;
			}
		});
		main.findViewById(R.id.my_shouhuo).performClick();
		// The controller is returned rather than the activity, so tests can pause and resume the
		// list to make it reload after an add or edit.
		return Robolectric.buildActivity(LocationManageActivity.class, TestSupport.started(main)).setup();
	}

	/** The row views of the list once it shows this many addresses. */
	private static View[] rows(final Activity a, final int n) throws Exception {
		TestSupport.waitFor(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is filled after a backend reply, so its count is polled until it
				// equals n.
				return ((ListView) a.findViewById(R.id.location_manage_listView)).getAdapter().getCount() == n;
			}
		});
		ListView list = (ListView) a.findViewById(R.id.location_manage_listView);
		View[] rows = new View[n];
		for (int i = 0; i < n; i++) {
			// Each row is asked of the adapter with no view to reuse, so it is built from the
			// adapter's current data.
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		return rows;
	}

	private static boolean isDefault(View row) {
		// A row is the default when its tick view's background was created from image_ensure, as
		// read through the Robolectric shadow.
		return shadowOf(row.findViewById(R.id.location_manager_item_isdefault).getBackground()).getCreatedFromResId() == R.drawable.image_ensure;
	}

	/** Waits until the list shows the default tick on this row only. */
	private static void waitDefault(final Activity a, final int n, final int row) throws Exception {
		TestSupport.waitFor("the tick on row " + row, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The rows are rebuilt on every poll, so a change the adapter makes after the
				// click is seen.
				View[] r = rows(a, n);
				for (int i = 0; i < n; i++) {
					// Each row must match: ticked only at the given index and unticked elsewhere,
					// so exactly one tick passes.
					if (isDefault(r[i]) != (i == row)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String name, String phone, String detail, String postcode) {
		((EditText) a.findViewById(R.id.adress_add_name)).setText(name);
		((EditText) a.findViewById(R.id.adress_add_phone_numb)).setText(phone);
		((EditText) a.findViewById(R.id.adress_add_location_detail)).setText(detail);
		((EditText) a.findViewById(R.id.adress_add_postalcode)).setText(postcode);
	}

	private static void closed(final Activity a) throws Exception {
		TestSupport.waitFor("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Saving is asynchronous, so the form is only known to be done once it is
				// finishing.
				return a.isFinishing();
			}
		});
	}

	@Test
	public void theListShowsEachAddressAndTheDefault() throws Exception {
		UserMessage um = ProfileJobsTest.user();
		saved(um, "张三", "13800000001", CHAOYANG, "建国路1号");
		saved(um, "李四", "13800000002", XIHU, "文三路2号");
		LocationManageActivity a = manager().get();
		View[] rows = rows(a, 2);
		// A row reads as name, phone, then province, city and district followed by the detail, one
		// per line; startsWith leaves the rest of the row unchecked.
		assertTrue(TestSupport.texts(rows[0]).startsWith("张三\n13800000001\n北京市朝阳区建国路1号\n"));
		assertTrue(TestSupport.texts(rows[1]).startsWith("李四\n13800000002\n浙江省杭州市西湖区文三路2号\n"));
		assertFalse(isDefault(rows[0]));
		// The address saved last is the default one.
		assertTrue(isDefault(rows[1]));
	}

	@Test
	public void anAddressIsMadeTheDefault() throws Exception {
		UserMessage um = ProfileJobsTest.user();
		String first = saved(um, "张三", "13800000001", CHAOYANG, "建国路1号");
		String second = saved(um, "李四", "13800000002", XIHU, "文三路2号");
		LocationManageActivity a = manager().get();
		// Tapping the tick on the first row moves the default to it.
		rows(a, 2)[0].findViewById(R.id.location_manager_item_isdefault).performClick();
		waitDefault(a, 2, 0);
		// The backend keeps the default as isEnable: 1 for the new default and 0 for the address
		// that lost it.
		assertEquals(1, stored(um, first).getInt("isEnable"));
		assertEquals(0, stored(um, second).getInt("isEnable"));
	}

	@Test
	public void anAddressIsDeleted() throws Exception {
		UserMessage um = ProfileJobsTest.user();
		saved(um, "张三", "13800000001", CHAOYANG, "建国路1号");
		saved(um, "李四", "13800000002", XIHU, "文三路2号");
		LocationManageActivity a = manager().get();
		// Row 1 holds the second address; after the delete, rows(a, 1) waits for the list to
		// shrink to one row.
		rows(a, 2)[1].findViewById(R.id.location_manager_item_deleteImage).performClick();
		assertTrue(TestSupport.texts(rows(a, 1)[0]).startsWith("张三\n"));
		// The delete also reached the backend, which now holds one address.
		assertEquals(1, stored(um).length());
	}

	@Test
	public void anAddressIsAddedWithARegionFromThePicker() throws Exception {
		UserMessage um = ProfileJobsTest.user();
		ActivityController<LocationManageActivity> c = manager();
		c.get().findViewById(R.id.location_manage_add_location).performClick();
		// The add form is built from the intent the list started.
		AdressAddActivity add = Robolectric.buildActivity(AdressAddActivity.class, TestSupport.started(c.get())).setup().get();
		type(add, "王五", "13900000003", "文三路2号", "310000");
		add.findViewById(R.id.adress_add_location_select).performClick();
		// The region is chosen through the same picker helper that ProfileJobsTest uses for the
		// user's own region.
		ProfileJobsTest.pickRegion(add, "浙江省", "杭州市", "西湖区");
		// The field shows only the district name once the three levels are picked.
		assertEquals("西湖区", text(add, R.id.adress_add_location_select));
		add.findViewById(R.id.adress_add_ensure).performClick();
		closed(add);
		// Pausing and resuming the list makes it show the new address; the test relies on this
		// reload rather than on the form closing.
		c.pause().resume();
		View row = rows(c.get(), 1)[0];
		assertTrue(TestSupport.texts(row).startsWith("王五\n13900000003\n浙江省杭州市西湖区文三路2号\n"));
		// The only address is ticked as the default.
		assertTrue(isDefault(row));
		JSONObject a = stored(um).getJSONObject(0);
		assertEquals(XIHU, a.getString("districtId"));
		// The typed postcode is stored as shrYb.
		assertEquals("310000", a.getString("shrYb"));
		// the picker's region is the address's, not the user's own
		assertEquals("", ProfileJobsTest.stored(um).getString("regionId"));
	}

	@Test
	public void anAddressIsEditedKeepingItsRegion() throws Exception {
		UserMessage um = ProfileJobsTest.user();
		String id = saved(um, "张三", "13800000001", CHAOYANG, "建国路1号");
		ActivityController<LocationManageActivity> c = manager();
		rows(c.get(), 1)[0].findViewById(R.id.location_manager_item_editImage).performClick();
		AdressAddActivity edit = Robolectric.buildActivity(AdressAddActivity.class, TestSupport.started(c.get())).setup().get();
		assertEquals("张三", text(edit, R.id.adress_add_name));
		// The edit form shows the stored district as province plus city plus district text.
		assertEquals("北京市朝阳区", text(edit, R.id.adress_add_location_select));
		((EditText) edit.findViewById(R.id.adress_add_phone_numb)).setText("13800000009");
		// Only the phone is changed; the region field is not touched.
		edit.findViewById(R.id.adress_add_ensure).performClick();
		closed(edit);
		c.pause().resume();
		assertTrue(TestSupport.texts(rows(c.get(), 1)[0]).startsWith("张三\n13800000009\n北京市朝阳区建国路1号\n"));
		assertEquals("13800000009", stored(um, id).getString("shrPhone"));
		// The district id loaded into the form is kept on save, so editing does not drop the
		// region.
		assertEquals(CHAOYANG, stored(um, id).getString("districtId"));
	}

	@Test
	public void anAddressNeedsANameAnElevenDigitPhoneAndARegion() throws Exception {
		UserMessage um = ProfileJobsTest.user();
		ActivityController<LocationManageActivity> c = manager();
		c.get().findViewById(R.id.location_manage_add_location).performClick();
		AdressAddActivity add = Robolectric.buildActivity(AdressAddActivity.class, TestSupport.started(c.get())).setup().get();
		// An empty form is refused at the name first.
		add.findViewById(R.id.adress_add_ensure).performClick();
		assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the phone check; the empty postcode is never reported.
		type(add, "王五", "1390000000", "文三路2号", "");
		add.findViewById(R.id.adress_add_ensure).performClick();
		assertEquals("输入的手机号有误！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.adress_add_phone_numb)).setText("13900000003");
		// With a valid name and phone, the missing region is the next thing refused.
		add.findViewById(R.id.adress_add_ensure).performClick();
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// The form stayed open and none of the refused saves reached the backend.
		assertEquals(0, stored(um).length());
	}
}
