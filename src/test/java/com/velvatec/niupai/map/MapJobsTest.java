/*
 * Robolectric tests drive the shop's pickup address and its map position end to end, from the main
 * screen's 开店 tab through the shop settings, the address screen and the map screen. They also read
 * back what the server keeps by posting to the endpoints under API. Robolectric does not open a
 * launched screen by itself, so each test takes the intent with TestSupport.started, builds that
 * activity, and passes results back with receiveResult. TestSupport.waitFor polls until
 * asynchronous loads and requests have landed. Positions go through BaiDuMapTools: the getBD
 * conversions give the map's target from stored values, and the getGD conversions give stored
 * values from the map's target.
 */
package com.velvatec.niupai.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.shopsetting.ShopSettingActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.BaiDuMapTools;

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
import org.robolectric.shadows.ShadowToast;

/** The shop's pickup address and pinning the location on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	/**
	 * Base URL that every endpoint name below is appended to.
	 */
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** No request of this test may answer into the next one. */
	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	// ---- the shop's pickup address, from 开店 → 店铺设置
	@Test
	public void setTheShopsPickupAddress() throws Exception {
		final UserMessage me = TestSupport.newUser();
		// Uploads one shop photo first, so that the later wait for the "1张照片" label tells the test
		// when the shop record has loaded.
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", me.getYhId(), "yhId", me.getYhId());
		// The user type is saved to the local database before MainActivity is built, so the main
		// screen finds the 开店 tab's shop-settings entry that the test taps next.
		me.setYhLx(5);
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(me, null, "yhLx");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_radioButton_renWu).performClick();
		// The tab's content appears asynchronously, so the entry may be missing right after the
		// click.
		TestSupport.waitFor("the 开店 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.kaidian_dianpu_setting) != null;
			}
		});
		main.findViewById(R.id.kaidian_dianpu_setting).performClick();
		// The controller is kept, not only the activity, so that pause and resume can later stand
		// for leaving and returning to the shop settings.
		ActivityController<ShopSettingActivity> sc = Robolectric.buildActivity(ShopSettingActivity.class, TestSupport.started(main)).setup();
		final ShopSettingActivity shop = sc.get();
		final TextView label = (TextView) shop.findViewById(R.id.shop_setting_location_text2);
		// Until the photo count shows, the location label may not yet reflect the server, so
		// asserting "未设置" before this would race the load.
		TestSupport.waitFor("the shop", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) shop.findViewById(R.id.shop_setting_takepic_text2)).getText().toString().equals("1张照片");
			}
		});
		assertEquals("未设置", label.getText().toString());
		label.performClick();
		// Kept because receiveResult must get back the same intent the shop settings launched, or
		// the result would not match its request.
		Intent toLocation = TestSupport.started(shop);
		Activity location = Robolectric.buildActivity(ProductLocationActivity.class, toLocation).setup().get();
		EditText address = (EditText) location.findViewById(R.id.location_name_editText);
		assertEquals("", address.getText().toString());
		// substring(7) keeps the characters of a fresh phone number from index 7 on, so each run
		// writes an address that differs from earlier ones and the server check below cannot pass
		// on stale data.
		final String place = "北京市朝阳区农展馆南路" + TestSupport.newPhone().substring(7) + "号";
		address.setText(place);
		location.findViewById(R.id.location_name_positive_button).performClick();
		// 确定 saves the address on the server before opening the map, so the map launch arrives
		// only after a request and must be waited for.
		TestSupport.waitFor("the map, once the address is saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(location).peekNextStartedActivity() != null;
			}
		});
		Intent toMap = TestSupport.started(location);
		assertEquals(BaiDuMapActivity.class.getName(), toMap.getComponent().getClassName());
		// The typed address travels to the map as the "title" extra.
		assertEquals(place, toMap.getStringExtra("title"));
		TestSupport.waitFor("the stand-in's address", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polls the shop list until its ztdz field holds the typed address.
				return place.equals(TestSupport.post(API + "np-shop-list", "yhId=" + me.getYhId()).getJSONObject("npShop").getString("ztdz"));
			}
		});
		// the map answers, the address screen hands the address back, the shop settings show it
		sc.pause();
		// The address screen must finish on the map's RESULT_OK and hand the address back under
		// "position"; its code and intent are then forwarded unchanged to the shop settings.
		shadowOf(location).receiveResult(toMap, Activity.RESULT_OK, null);
		assertTrue(location.isFinishing());
		assertEquals(place, shadowOf(location).getResultIntent().getStringExtra("position"));
		shadowOf(shop).receiveResult(toLocation, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		// Resuming is what lets the shop settings show the returned address, which the final wait
		// checks.
		sc.resume();
		TestSupport.waitFor("the new address", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label.getText().toString().equals(place);
			}
		});
	}

	// ---- pin the location: pan the map, confirm
	@Test
	public void pinTheLocationOnTheMap() throws Exception {
		UserMessage me = located();
		final BaiDuMapActivity map = openMap(me);
		MapView view = (MapView) map.findViewById(R.id.baidumap_mapView);
		LatLng start = view.getMap().getMapStatus().target;
		// The map opens centred on the stored 39.92/116.46 after conversion with getBDLa, matched
		// to within 1e-9.
		assertEquals(BaiDuMapTools.getBDLa(39.92, 116.46), start.latitude, 1e-9);
		long t = SystemClock.uptimeMillis();
		// A drag from (200,200) to (100,150) moves the finger 100 px left and 50 px up. The map
		// content follows the finger, so the centre moves east and south, giving a larger
		// longitude and a smaller latitude.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 150, 0));
		LatLng target = view.getMap().getMapStatus().target;
		assertTrue(target.longitude > start.longitude && target.latitude < start.latitude);
		// The values expected on the server are computed from the dragged target before
		// confirming, with the same getGD conversions the app is expected to apply.
		double la = BaiDuMapTools.getGDLa(target.latitude, target.longitude), lo = BaiDuMapTools.getGDLo(target.latitude, target.longitude);
		confirm(map);
		JSONObject user = user(me);
		assertEquals(la, user.getDouble("la"), 1e-9);
		assertEquals(lo, user.getDouble("lo"), 1e-9);
		// the phone keeps the new place: the next map opens on it
		assertEquals(la, AllDBUtiltools.getMessageFromDBUtils(map).getLa(), 1e-9);
		assertEquals(BaiDuMapTools.getBDLo(la, lo), ((MapView) openMap(me).findViewById(R.id.baidumap_mapView)).getMap().getMapStatus().target.longitude, 1e-9);
	}

	// ---- rules: an empty address is refused; a confirm without touching the map keeps the place
	@Test
	public void emptyAddressIsRefusedAndAnUntouchedMapKeepsThePlace() throws Exception {
		UserMessage me = located();
		// An empty title leaves the address field empty, so 确定 must show the toast and launch
		// nothing.
		Activity location = Robolectric.buildActivity(ProductLocationActivity.class, address(me, "")).setup().get();
		location.findViewById(R.id.location_name_positive_button).performClick();
		assertEquals("请输入自提地址!", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.started(location));

		// Confirming an untouched map must keep exactly 39.92/116.46 on the server, so converting
		// there and back must not drift beyond 1e-9.
		confirm(openMap(me));
		JSONObject user = user(me);
		assertEquals(39.92, user.getDouble("la"), 1e-9);
		assertEquals(116.46, user.getDouble("lo"), 1e-9);
	}

	/** A new user, at 39.92/116.46 on the stand-in and on the phone. */
	private static UserMessage located() throws Exception {
		UserMessage me = TestSupport.newUser();
		// The position is set on the server and, through the la and lo columns, in the phone's
		// database, because the tests check each of them.
		TestSupport.post(API + "np-user-update", "yhId=" + me.getYhId() + "&la=39.92&lo=116.46");
		me.setLa(39.92);
		me.setLo(116.46);
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(me, null, "la", "lo");
		return me;
	}

	/** The address screen as the shop settings start it. */
	private static Intent address(UserMessage me, String title) {
		// A non-empty title lets 确定 go on to the map without typing, which openMap relies on.
		return new Intent(RuntimeEnvironment.getApplication(), ProductLocationActivity.class).putExtra("title", title).putExtra("id", me.getYhId());
	}

	/** The map, as the address screen opens it after its 确定. */
	private static BaiDuMapActivity openMap(UserMessage me) {
		Activity location = Robolectric.buildActivity(ProductLocationActivity.class, address(me, "朝阳区农展馆")).setup().get();
		location.findViewById(R.id.location_name_positive_button).performClick();
		// Builds the map from the intent the address screen launched, with its title as the
		// address.
		return Robolectric.buildActivity(BaiDuMapActivity.class, TestSupport.started(location)).setup().get();
	}

	private static void confirm(final BaiDuMapActivity map) throws Exception {
		// The map screen saves the position before finishing, so the test waits for the finish and
		// then requires RESULT_OK.
		map.findViewById(R.id.baidumap_head_ensure).performClick();
		TestSupport.waitFor("the map's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
	}

	private static JSONObject user(UserMessage me) throws Exception {
		// Logging in with the user's phone and the password secret1 returns the user record, which
		// carries la and lo.
		return TestSupport.post(API + "np-user-login", "yhDm=" + me.getPhone() + "&mm=secret1").getJSONObject("user");
	}
}
