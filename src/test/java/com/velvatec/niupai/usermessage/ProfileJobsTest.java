/*
 * Robolectric tests of the profile screens, checked both in the record stored on the phone and in
 * the user the server returns at login. A child screen opened for a result is built by child,
 * which keeps its parent and request code in REQUESTS. done later waits for that child to finish
 * and passes its result code and Intent to the parent's onActivityResult, so every child passed to
 * done must have been built by child. answer does the same for outside apps such as the gallery
 * and crop, always reporting RESULT_OK. pickRegion chains these helpers through the region levels.
 */
package com.velvatec.niupai.usermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.shopsetting.ShopSettingActivity;
import com.velvatec.niupai.task.MyTaskListActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The personal information screens: name, sex, birthday, region, identity, log out, shop name, nickname, district list. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Base of the user, shop and ID-photo endpoints on the server.
	 */
	static final String API = "http://app.shop.example/np/restf/";
	/** Each screen started for a result: the screen that started it and the request code it used. */
	private static final Map<Activity, Object[]> REQUESTS = new HashMap<Activity, Object[]>();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** A new user stored on the phone with every field as the login screen stores them. */
	static UserMessage user() throws Exception {
		UserMessage um = TestSupport.newUser();
		// The server's view of the new user is copied onto the phone's record, so the screens
		// start from the same values the server holds.
		JSONObject u = stored(um);
		um.setYhMc(u.getString("yhMc"));
		um.setXb(u.getInt("xb"));
		um.setYhSr(u.getString("yhSr"));
		um.setYhSfzh(u.getString("yhSfzh"));
		um.setPhotoPath(u.getString("photoPath"));
		um.setShopName(u.getString("shopName"));
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(um, null, new String[0]);
		return um;
	}

	/** The user as the stand-in now holds him. */
	static JSONObject stored(UserMessage um) throws Exception {
		// Logging in again returns the server's current user record, so every call reflects
		// updates made since the last one.
		return TestSupport.post(API + "np-user-login", "yhDm=" + um.getYhDm() + "&mm=secret1").getJSONObject("user");
	}

	static UserMessage phone() {
		return AllDBUtiltools.getMessageFromDBUtils(RuntimeEnvironment.getApplication());
	}

	/** A column of the stored user that no screen reads back. */
	private static Object phone(String column) throws Exception {
		// The name must match a declared field of UserMessage exactly, or getDeclaredField throws
		// NoSuchFieldException; setAccessible allows reading a private field.
		java.lang.reflect.Field f = UserMessage.class.getDeclaredField(column);
		f.setAccessible(true);
		return f.get(phone());
	}

	/** The screen the activity started for a result, built from the Intent it started. */
	static <T extends Activity> T child(Activity parent, Class<T> cls) {
		// This call takes the next start-for-result entry off the parent's queue, so every call to
		// child consumes one started screen.
		ShadowActivity.IntentForResult r = shadowOf(parent).getNextStartedActivityForResult();
		assertNotNull("nothing started for " + cls.getSimpleName(), r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		T c = Robolectric.buildActivity(cls, r.intent).setup().get();
		// Recorded so that done can find out which screen to answer and with which request code.
		REQUESTS.put(c, new Object[] {parent, r.requestCode});
		return c;
	}

	/** Waits until the screen closes and hands its result to the screen that started it. */
	static void done(final Activity c) throws Exception {
		TestSupport.waitFor(c.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.isFinishing();
			}
		});
		// Removing the entry keeps finished screens out of the static map and makes each child's
		// result deliverable only once.
		Object[] p = REQUESTS.remove(c);
		// The child's own result code and Intent are passed on, so a screen closed with back sends
		// whatever result it set, or the default one.
		result((Activity) p[0], (Integer) p[1], shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Answers the next outside app (camera, gallery, crop) the activity started for a result. */
	static void answer(Activity a, Intent data) throws Exception {
		// Consumes the next start-for-result entry and answers it with RESULT_OK; in photo that is
		// first the gallery, then the crop.
		result(a, shadowOf(a).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, data);
	}

	private static void result(Activity a, int requestCode, int resultCode, Intent data) throws Exception {
		// onActivityResult is protected, so it is reached by reflection; idling the main looper
		// afterwards runs anything the handler posted, so the screen is up to date when the call
		// returns.
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(a, requestCode, resultCode, data);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row with this name once the list has it. */
	static void tap(Activity a, int listId, final String name) throws Exception {
		final ListView list = (ListView) a.findViewById(listId);
		// The list fills after a load, so the test waits until the name appears followed by a line
		// break.
		TestSupport.waitFor(name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(list).contains(name + "\n");
			}
		});
		// The row text must equal the name plus a line break, so a longer name that starts with
		// the same text is not picked; if no row matches, nothing is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view is built for each position and then passed to the click.
			View row = list.getAdapter().getView(i, null, list);
			if (TestSupport.texts(row).equals(name + "\n")) {
				list.performItemClick(row, i, i);
				return;
			}
		}
	}

	/** Picks a region level by level in the picker the activity started. */
	static void pickRegion(Activity parent, String... names) throws Exception {
		// The first name is chosen in the province list of UserLocationActivity, and each later
		// name in a UserLocationCityActivity started by the level before it. For three names,
		// levels 1 and 2 are both city pickers. At least one name is needed.
		Activity[] levels = new Activity[names.length];
		levels[0] = child(parent, UserLocationActivity.class);
		tap(levels[0], R.id.user_location_listView_province, names[0]);
		for (int i = 1; i < names.length; i++) {
			levels[i] = child(levels[i - 1], UserLocationCityActivity.class);
			tap(levels[i], R.id.user_location_listView_city, names[i]);
		}
		// Results are delivered from the deepest level upward: level 2 first, then 1, then 0, so
		// each level has its child's answer before its own goes to its parent.
		for (int i = names.length - 1; i >= 0; i--) {
			done(levels[i]);
		}
	}

	/** The personal information screen, opened from 我的任务's 完善个人资料 row. */
	private static UserMessageAddActivity profile() {
		// The profile screen is built from a plain start, not from child, so it never enters
		// REQUESTS and is never passed to done.
		MyTaskListActivity tasks = Robolectric.buildActivity(MyTaskListActivity.class).setup().get();
		tasks.findViewById(R.id.task_list_one_layout).performClick();
		return Robolectric.buildActivity(UserMessageAddActivity.class, TestSupport.started(tasks)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity a, final int id, final String text) throws Exception {
		TestSupport.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/**
	 * equals compares against the JSON value, so the expected value must have its type: an Integer
	 * for xb, a String for regionId.
	 */
	private static void waitStored(final UserMessage um, final String key, final Object value) throws Exception {
		TestSupport.waitFor(key + " " + value, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return value.equals(stored(um).get(key));
			}
		});
	}

	@Test
	public void theNameIsSavedOnThePhoneAndTheServer() throws Exception {
		UserMessage um = user();
		UserMessageAddActivity profile = profile();
		profile.findViewById(R.id.user_message_add_name).performClick();
		UserNameActivity name = child(profile, UserNameActivity.class);
		assertEquals("请输入姓名", text(name, R.id.user_message_title_textView));
		((EditText) name.findViewById(R.id.user_name_editText)).setText("张三");
		// The name screen is left by its positive button; done then hands the entered name back to
		// the profile screen.
		name.findViewById(R.id.user_name_positive_button).performClick();
		done(name);
		assertEquals("张三", text(profile, R.id.user_message_add_user_name));
		waitStored(um, "yhMc", "张三");
		assertEquals("张三", phone().getYhMc());
	}

	@Test
	public void theSexIsSavedOnThePhoneAndTheServer() throws Exception {
		UserMessage um = user();
		UserMessageAddActivity profile = profile();
		assertEquals("保密", text(profile, R.id.user_message_add_user_sex));
		profile.findViewById(R.id.user_message_add_sex).performClick();
		UserSexActivity sex = child(profile, UserSexActivity.class);
		// The sex screen opens on the secret option, which matches the profile's initial text.
		assertTrue(((RadioButton) sex.findViewById(R.id.user_sex_radio_button_baomi)).isChecked());
		((RadioButton) sex.findViewById(R.id.user_sex_radio_button_nv)).setChecked(true);
		// Checking a radio button alone closes the sex screen, so done is called without a button
		// tap.
		done(sex);
		assertEquals("女", text(profile, R.id.user_message_add_user_sex));
		// The second option is stored as xb 0.
		waitStored(um, "xb", 0);
		assertEquals(0, phone().getXb());
	}

	@Test
	public void theBirthdayIsSavedOnThePhoneAndTheServer() throws Exception {
		UserMessage um = user();
		UserMessageAddActivity profile = profile();
		profile.findViewById(R.id.user_message_add_birthday).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// The date picker opens at 1970 when no birthday has been set.
		assertEquals(1970, dialog.getDatePicker().getYear());
		// DatePicker months count from 0, so month 6 is shown and stored as 7. The result has no
		// zero padding: 1985-7-9.
		dialog.updateDate(1985, 6, 9);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1985-7-9", text(profile, R.id.user_message_add_user_birthday));
		waitStored(um, "yhSr", "1985-7-9");
		// The phone's copy is written after the server reply, so it is polled as well.
		TestSupport.waitFor("the birthday on the phone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1985-7-9".equals(phone().getYhSr());
			}
		});
	}

	@Test
	public void theRegionIsPickedLevelByLevelAndCompletesTheProfile() throws Exception {
		UserMessage um = user();
		// A name is set on the server first; after the region is picked, the phone's user type
		// must read back as 2.
		TestSupport.post(API + "np-user-update", "yhId=" + um.getYhId() + "&yhMc=李四");
		UserMessageAddActivity profile = profile();
		profile.findViewById(R.id.user_message_add_location).performClick();
		pickRegion(profile, "河北省", "石家庄市", "长安区");
		assertEquals("长安区", text(profile, R.id.user_message_add_user_location));
		waitStored(um, "regionId", "1435580130102");
		TestSupport.waitFor("the user type read back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return phone().getYhLx() == 2;
			}
		});
		assertEquals("长安区", phone().getCityName());
		// The picked region id is kept in the cityId field on the phone.
		assertEquals("1435580130102", phone("cityId"));
	}

	@Test
	public void theIdentityAndBothIdPhotosAreUploaded() throws Exception {
		final UserMessage um = user();
		UserMessageAddActivity profile = profile();
		profile.findViewById(R.id.user_message_add_ID).performClick();
		UserIDActivity id = child(profile, UserIDActivity.class);
		((EditText) id.findViewById(R.id.user_id_name)).setText("王五");
		((EditText) id.findViewById(R.id.user_id_numb)).setText("130102198507090012");
		// The two photos use different colours.
		photo(id, R.id.user_id_add_photo_front, 0xff2e7d32);
		photo(id, R.id.user_id_add_photo_behind, 0xffad1457);
		id.findViewById(R.id.user_id_upload_photo).performClick();
		// the screen stays while the photo uploads
		assertFalse(id.isFinishing());
		done(id);
		waitStored(um, "yhSfzh", "130102198507090012");
		assertEquals("王五", stored(um).getString("yhMc"));
		TestSupport.waitFor("both ID photos", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Type 1 and type 0 are the two sides of the ID, and each must come back
				// non-empty.
				return idPhoto(um, 1) > 0 && idPhoto(um, 0) > 0;
			}
		});
		// Settling first lets the phone's copy catch up before the ID number is read from it.
		TestSupport.settle();
		assertEquals("130102198507090012", phone().getYhSfzh());
	}

	/** Taps the ID photo, picks a picture in the gallery and crops it, as those apps answer. */
	private static void photo(Activity id, int view, int colour) throws Exception {
		id.findViewById(view).performClick();
		// Choosing the gallery option in the dialog starts the gallery for a result, which answer
		// then replies to with a content Uri.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_photo_from_select).performClick();
		answer(id, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The crop request is only looked at here; answer below consumes it.
		Intent crop = shadowOf(id).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The JPEG is registered as the content behind the crop's output Uri, so when the activity
		// reads that Uri it gets these bytes.
		Uri out = (Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(out, new ByteArrayInputStream(jpeg.toByteArray()));
		answer(id, new Intent().putExtra("crop", "done"));
	}

	/** The size of the ID photo the stand-in serves. */
	private static int idPhoto(UserMessage um, int type) throws Exception {
		// Counts the response bytes one at a time; an empty body gives 0.
		InputStream in = new URL(API + "np-user-getYhID?yhId=" + um.getYhId() + "&type=" + type).openStream();
		try {
			int n = 0;
			while (in.read() >= 0) {
				n++;
			}
			return n;
		} finally {
			in.close();
		}
	}

	@Test
	public void loggingOutForgetsTheUser() throws Exception {
		user();
		UserMessageAddActivity profile = profile();
		profile.findViewById(R.id.user_message_add_exit_login_button).performClick();
		// The profile screen finishes at once on logout, and the local user id becomes empty.
		assertTrue(profile.isFinishing());
		assertEquals("", AllDBUtiltools.getYhIdByDb());
		MyTaskListActivity tasks = Robolectric.buildActivity(MyTaskListActivity.class).setup().get();
		tasks.findViewById(R.id.task_list_one_layout).performClick();
		// Once the user is gone, the prompt row leads to the login screen instead of the profile.
		assertEquals(com.velvatec.niupai.login.LoginActivity.class.getName(), TestSupport.started(tasks).getComponent().getClassName());
	}

	@Test
	public void theShopIsRenamed() throws Exception {
		UserMessage um = user();
		// A shop needs its photo before a title can be set.
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", um.getYhId(), "yhId", um.getYhId());
		TestSupport.post(API + "np-shop-update", "yhId=" + um.getYhId() + "&title=旧店名");
		final ShopSettingActivity shop = Robolectric.buildActivity(ShopSettingActivity.class).setup().get();
		waitText(shop, R.id.shop_setting_name_text2, "旧店名");
		shop.findViewById(R.id.shop_setting_name_layout).performClick();
		// The shop screen starts the name screen with a plain start, so closed is used rather than
		// done.
		UserNameActivity name = Robolectric.buildActivity(UserNameActivity.class, TestSupport.started(shop)).setup().get();
		assertEquals("请输入店铺名称", text(name, R.id.user_message_title_textView));
		assertEquals("旧店名", text(name, R.id.user_name_editText));
		((EditText) name.findViewById(R.id.user_name_editText)).setText("新绿农庄");
		name.findViewById(R.id.user_name_positive_button).performClick();
		closed(name);
		// The new shop name must reach the phone, the user record and the shop record.
		assertEquals("新绿农庄", phone().getShopName());
		assertEquals("新绿农庄", stored(um).getString("shopName"));
		assertEquals("新绿农庄", TestSupport.post(API + "np-shop-list", "yhId=" + um.getYhId()).getJSONObject("npShop").getString("title"));
	}

	/**
	 * Only waits for the screen to finish and delivers no result; it is meant for screens not
	 * built by child.
	 */
	private static void closed(final Activity a) throws Exception {
		TestSupport.waitFor("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void theNicknameIsTheNewLoginName() throws Exception {
		UserMessage um = user();
		UserMessageActivity info = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		assertEquals(um.getYhDm(), text(info, R.id.user_message_user_nicheng));
		info.findViewById(R.id.user_message_nicheng).performClick();
		UserNameActivity name = Robolectric.buildActivity(UserNameActivity.class, TestSupport.started(info)).setup().get();
		assertEquals("请输入昵称", text(name, R.id.user_message_title_textView));
		// A suffix taken from a fresh phone number keeps the nickname distinct from other users'
		// login names.
		String nick = "农夫" + TestSupport.newPhone().substring(5);
		((EditText) name.findViewById(R.id.user_name_editText)).setText(nick);
		name.findViewById(R.id.user_name_positive_button).performClick();
		closed(name);
		assertEquals(nick, phone().getYhDm());
		// Logging in with the new nickname returns the same user id, so the nickname replaced the
		// login name.
		assertEquals(um.getYhId(), TestSupport.post(API + "np-user-login", "yhDm=" + nick + "&mm=secret1").getJSONObject("user").getString("yhId"));
	}

	@Test
	public void aDistrictFromTheBundledListBecomesTheUsersRegion() throws Exception {
		UserMessage um = user();
		// Province 0 and city 0 select the first entry at each level of the bundled list; tag 101
		// is passed as the calling screen uses it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserLocationDistrictActivity.class)
				.putExtra("provinceId", 0).putExtra("cityId", 0).putExtra("tag", 101);
		UserLocationDistrictActivity district = Robolectric.buildActivity(UserLocationDistrictActivity.class, i).setup().get();
		ListView list = (ListView) district.findViewById(R.id.user_location_listView_district);
		assertTrue(TestSupport.texts(list).startsWith("长安区\n桥西区\n"));
		// Position 1 is the second district, and the result carries that position as districtId.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(district.isFinishing());
		assertEquals(1, shadowOf(district).getResultIntent().getIntExtra("districtId", -1));
		// The district name and the city name are written to the phone, and the server's region
		// follows.
		assertEquals("桥西区", phone("districtName"));
		assertEquals("石家庄市", phone().getCityName());
		waitStored(um, "regionName", "桥西区");
		assertEquals("1435580130104", stored(um).getString("regionId"));
	}

	@Test
	public void profileInputMistakesAreCaughtAndACancelledPickKeepsTheRegion() throws Exception {
		// A second user's login name, later used as an already taken nickname.
		String taken = TestSupport.newUser().getYhDm();
		UserMessage um = user();
		TestSupport.post(API + "np-user-update", "yhId=" + um.getYhId() + "&regionId=1435580110105");
		um.setCityId("1435580110105");
		um.setCityName("朝阳区");
		// The region is set on both the server and the phone, so that the cancelled pick at the
		// end can be shown to keep it.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(um, null, "cityId", "cityName");
		UserMessageAddActivity profile = profile();
		// an empty name
		profile.findViewById(R.id.user_message_add_name).performClick();
		UserNameActivity name = child(profile, UserNameActivity.class);
		// An empty name shows the enter-content toast and keeps the screen open; back then closes
		// it, and done delivers its result.
		name.findViewById(R.id.user_name_positive_button).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
		name.onBackPressed();
		done(name);
		// an identity without a name, then with a short number
		profile.findViewById(R.id.user_message_add_ID).performClick();
		UserIDActivity id = child(profile, UserIDActivity.class);
		// a crop that leaves no picture changes nothing
		id.findViewById(R.id.user_id_add_photo_front).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_photo_from_select).performClick();
		answer(id, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// No input stream is registered for the crop output, so no picture is set and the flow
		// continues unchanged.
		answer(id, new Intent().putExtra("crop", "done"));
		((EditText) id.findViewById(R.id.user_id_numb)).setText("130102198507090012");
		id.findViewById(R.id.user_id_upload_photo).performClick();
		// The ID number is filled in but the name is missing, so the name toast comes first.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) id.findViewById(R.id.user_id_name)).setText("王五");
		((EditText) id.findViewById(R.id.user_id_numb)).setText("13010219850709001");
		id.findViewById(R.id.user_id_upload_photo).performClick();
		assertEquals("输入的身份证号格式有错", ShadowToast.getTextOfLatestToast());
		assertFalse(id.isFinishing());
		// a nickname someone else logs in with
		UserMessageActivity info = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		info.findViewById(R.id.user_message_nicheng).performClick();
		UserNameActivity nick = Robolectric.buildActivity(UserNameActivity.class, TestSupport.started(info)).setup().get();
		((EditText) nick.findViewById(R.id.user_name_editText)).setText(taken);
		nick.findViewById(R.id.user_name_positive_button).performClick();
		// The taken nickname is reported only after a server check, so the toast is polled for.
		TestSupport.waitFor("the taken nickname", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "该昵称已注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(nick.isFinishing());
		// backing out of the region picker
		profile.findViewById(R.id.user_message_add_location).performClick();
		UserLocationActivity picker = child(profile, UserLocationActivity.class);
		picker.onBackPressed();
		// Backing out of the first picker level delivers its result through done; the profile, the
		// phone and the server all keep the earlier region.
		done(picker);
		assertEquals("朝阳区", text(profile, R.id.user_message_add_user_location));
		assertEquals("朝阳区", phone().getCityName());
		assertEquals("1435580110105", stored(um).getString("regionId"));
	}
}
