package com.velvatec.niupai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatec.niupai.MyOrderNewActivity;
import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.activity.OtherWebActivity;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.jinhuo.JinHuoActivity;
import com.velvatec.niupai.login.LoginActivity;
import com.velvatec.niupai.morepic.PublishedActivity;
import com.velvatec.niupai.orders.MySaleOrderActivity;
import com.velvatec.niupai.product.NewProductAddOneActivity;
import com.velvatec.niupai.product.ProductListActivity;
import com.velvatec.niupai.resource.ResourceListActivity;
import com.velvatec.niupai.shoppingcart.ShoppingCartActivity2;
import com.velvatec.niupai.shopsetting.ShopSettingActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.takeingcash.TakingCachActivity;
import com.velvatec.niupai.task.MyTaskListActivity;
import com.velvatec.niupai.task.OrdersEnsureListActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.usermessage.LocationManageActivity;
import com.velvatec.niupai.usermessage.UserMessageActivity;

import java.time.LocalDate;
import java.time.ZoneId;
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
import org.robolectric.shadows.ShadowToast;

/** The 开店 tab (seller dashboard) and the 我的 tab: what they show and the screens their entries open. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** A seller with a set-up shop, one good on sale and one order of it to ship, logged in as the login screen stores him. */
	private static UserMessage seller(String shopName) throws Exception {
		// The buyer is created first so that the seller's newUser call is the last to write the
		// stored login.
		UserMessage buyer = TestSupport.newUser();
		UserMessage seller = TestSupport.newUser();
		String goodsId = TestSupport.publishGoods(seller, "土鸡蛋", "1.5");
		// The shop picture uses the seller's yhId as its shopId.
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", seller.getYhId(), "yhId", seller.getYhId());
		TestSupport.post(API + "np-shop-update", "yhId=" + seller.getYhId() + "&title=" + shopName);
		// A buyer's order of two at 1.5, total 3, with state 1, is the order the dashboard must
		// count as waiting to ship.
		TestSupport.post("http://app.shop.example/np/restf/person/np-orders-add", "yhId=" + buyer.getYhId() + "&goodsId=" + goodsId
				+ "&num=2&price=1.5&totalPrice=3&state=1");
		seller.setYhLx(5);
		seller.setShopName(shopName);
		// Only the yhLx and shopName columns are written, so the rest of the stored login stays as
		// newUser left it.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(seller, null, "yhLx", "shopName");
		return seller;
	}

	private static MainActivity tab(int radioId, final Class<?> fragment) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(radioId).performClick();
		TestSupport.waitFor("the tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_anctivity_container));
			}
		});
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the screen it started, built as the program starts it. */
	private static Activity open(Activity a, int id, Class<? extends Activity> cls) {
		a.findViewById(id).performClick();
		// Each call consumes the started intent, so a later open sees only what its own tap
		// started.
		Intent i = TestSupport.started(a);
		assertNotNull("nothing started by " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The new screen gets the very intent the tap made, so it sees the same extras as when the
		// app starts it.
		Activity next = Robolectric.buildActivity(cls, i).setup().get();
		// A screen that finishes during setup fails here, named by its class.
		assertFalse(cls.getSimpleName(), next.isFinishing());
		return next;
	}

	@Test
	public void theDashboardShowsTheWeatherTheOrderToShipTheDealerEntriesAndTheShop() throws Exception {
		UserMessage seller = seller("老王农场");
		final MainActivity main = tab(R.id.main_activity_radioButton_renWu, MainRenWuFragment.class);
		TestSupport.waitFor("the weather and the counts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(main, R.id.weather_forecast_weather3).length() > 0
						&& main.findViewById(R.id.kaidian_unsend_image).getVisibility() == View.VISIBLE
						&& main.findViewById(R.id.kaidian_jinhuos).getVisibility() == View.VISIBLE;
			}
		});
		// Expected date and weekday names are computed from today in Asia/Shanghai, plus one to
		// three days.
		LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
		// Beijing comes from publishGoods, which moved the seller there before the dashboard
		// loaded.
		assertEquals("北京市", text(main, R.id.weather_location));
		assertEquals(today.getMonthValue() + "月" + today.getDayOfMonth() + "日", text(main, R.id.weather_date));
		assertTrue(text(main, R.id.weather_tempertureNow).endsWith("℃"));
		String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
		// getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so minus one indexes
		// week: a Saturday tomorrow gives 6, index 5, 星期六.
		assertEquals(week[today.plusDays(1).getDayOfWeek().getValue() - 1], text(main, R.id.weather_forecast_dayname1));
		assertEquals(week[today.plusDays(2).getDayOfWeek().getValue() - 1], text(main, R.id.weather_forecast_dayname2));
		assertEquals(week[today.plusDays(3).getDayOfWeek().getValue() - 1], text(main, R.id.weather_forecast_dayname3));
		assertTrue(text(main, R.id.weather_forecast_tempertureOfday3).endsWith("℃"));
		assertEquals("老王农场", text(main, R.id.ren_wu_fragment_head_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_head_imageView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.kaidian_my_product_order).getVisibility());
		// No order waits for confirmation or refund, so those two badges stay invisible while the
		// unsend one shows.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.kaidian_unsure_image).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.kaidian_shenqingtuikuan_image).getVisibility());
		JSONObject state = TestSupport.post(API + "np-shop-state-new", "yhId=" + seller.getYhId());
		assertEquals(1, state.getInt("dfh"));
		assertEquals(0, state.getInt("sqtk"));
	}

	@Test
	public void eachSellerFunctionOpensItsScreen() throws Exception {
		UserMessage seller = seller("李家果园");
		final MainActivity main = tab(R.id.main_activity_radioButton_renWu, MainRenWuFragment.class);
		TestSupport.waitFor("the dealer entries", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.kaidian_jinhuos).getVisibility() == View.VISIBLE;
			}
		});
		open(main, R.id.kaidian_unsure, OrdersEnsureListActivity.class);
		Intent unsend = open(main, R.id.kaidian_unsend, MySaleOrderActivity.class).getIntent();
		assertEquals("1", unsend.getStringExtra("status"));
		assertEquals(1, unsend.getIntExtra("tag", 0));
		Intent refund = open(main, R.id.kaidian_shenqingtuikuan, MySaleOrderActivity.class).getIntent();
		assertEquals("4", refund.getStringExtra("status"));
		assertEquals(3, refund.getIntExtra("tag", 0));
		// The all-orders entry is checked only by tag 4; getIntExtra's default 0 would mean no tag
		// was passed.
		assertEquals(4, open(main, R.id.kaidian_all_dingdan, MySaleOrderActivity.class).getIntent().getIntExtra("tag", 0));
		open(main, R.id.kaidian_my_duty, MyTaskListActivity.class);
		open(main, R.id.kaidian_dianpu_setting, ShopSettingActivity.class);
		open(main, R.id.kaidian_my_product, ProductListActivity.class);
		open(main, R.id.kaidian_my_resource, ResourceListActivity.class);
		open(main, R.id.kaidian_input, TakingCachActivity.class);
		Activity study = open(main, R.id.kaidian_study, OtherWebActivity.class);
		assertEquals(108, study.getIntent().getIntExtra("tag", 0));
		String url = shadowOf((WebView) study.findViewById(R.id.other_webView)).getLastLoadedUrl();
		assertTrue(TestSupport.page(url).contains("学堂"));
		Intent shop = open(main, R.id.main_head_imageView, SurroundWebActivity.class).getIntent();
		// The head image opens the seller's own shop, and its id extra is the seller's yhId.
		assertEquals(seller.getYhId(), shop.getStringExtra("id"));
		assertEquals(102, shop.getIntExtra("tag", 0));
		open(main, R.id.kaidian_jinhuos, JinHuoActivity.class);
		assertEquals(1, open(main, R.id.kaidian_my_product_order, MyOrderNewActivity.class).getIntent().getIntExtra("tags", 0));
	}

	@Test
	public void dashboardGatesLoggedOutAndUnfinishedUsers() throws Exception {
		// logged out: no shop, no dealer entries, and every own function asks for the login first
		final MainActivity main = tab(R.id.main_activity_radioButton_renWu, MainRenWuFragment.class);
		// Logged out, the dealer entries disappear only after the role answer, so the test waits
		// for GONE rather than reading it at once.
		TestSupport.waitFor("the role answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.kaidian_jinhuos).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_head_imageView).getVisibility());
		// Each own function, tapped while logged out, starts LoginActivity instead of its screen.
		open(main, R.id.kaidian_unsend, LoginActivity.class);
		open(main, R.id.kaidian_dianpu_setting, LoginActivity.class);
		// a user whose profile and shop are not complete yet is sent to his tasks
		TestSupport.newUser();
		// The same activity is kept, so this tap must pick up the user newUser just stored.
		main.findViewById(R.id.kaidian_my_product).performClick();
		assertEquals("请去我的任务完善信息！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, TestSupport.started(main));
	}

	@Test
	public void theProfileSummaryShowsTheAvatarPhoneAndCity() throws Exception {
		UserMessage user = TestSupport.newUser();
		TestSupport.post(API + "np-user-update", "yhId=" + user.getYhId() + "&regionId=1435580330106");
		TestSupport.upload(API + "np-user-uploadPhoto", "yhId", user.getYhId());
		JSONObject stored = TestSupport.post(API + "np-user-login", "yhDm=" + user.getYhDm() + "&mm=secret1").getJSONObject("user");
		user.setCityName(stored.getString("regionName"));
		user.setPhotoPath(stored.getString("photoPath"));
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(user, null, "cityName", "photoPath");

		final MainActivity main = tab(R.id.main_activity_radioButton_woDe, MainWoDeFragment.class);
		final ImageView avatar = (ImageView) main.findViewById(R.id.wode_fragment_head_userphoto);
		TestSupport.waitFor("the uploaded avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Width 4 matches the 4 x 4 bitmap that upload sends; until it loads, a cast or
				// null failure is a RuntimeException, which waitFor counts as false.
				return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 4;
			}
		});
		assertEquals(user.getYhDm(), text(main, R.id.wode_fragment_user_name));
		// The district shown comes from the regionId posted above.
		assertEquals("西湖区", text(main, R.id.wode_fragment_user_location));
		assertEquals(View.GONE, main.findViewById(R.id.wode_fragment_head_login).getVisibility());
	}

	@Test
	public void eachPersonalFunctionOpensItsScreen() throws Exception {
		TestSupport.newUser();
		// With newUser's login stored, each entry opens its own screen rather than LoginActivity.
		MainActivity main = tab(R.id.main_activity_radioButton_woDe, MainWoDeFragment.class);
		open(main, R.id.wode_fragment_head, UserMessageActivity.class);
		open(main, R.id.my_shopping_car, ShoppingCartActivity2.class);
		open(main, R.id.my_order, MyOrderNewActivity.class);
		open(main, R.id.my_shouhuo, LocationManageActivity.class);
		// The settings entry opens the same UserMessageActivity as the profile head.
		open(main, R.id.my_setting, UserMessageActivity.class);
		open(main, R.id.my_service_number_test2, PublishedActivity.class);
		assertEquals(104, open(main, R.id.my_service_number_test3, NewProductAddOneActivity.class).getIntent().getIntExtra("tag", 0));
		// The service-number entry starts a phone-call intent rather than an app screen, so it is
		// read with started() directly instead of through open().
		main.findViewById(R.id.my_service_number).performClick();
		Intent call = TestSupport.started(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void theProfileTabAsksALoggedOutUserToLogIn() throws Exception {
		MainActivity main = tab(R.id.main_activity_radioButton_woDe, MainWoDeFragment.class);
		// Logged out, the header shows the login prompt and hides the name block.
		assertEquals(View.VISIBLE, main.findViewById(R.id.wode_fragment_head_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.wode_fragment_name_layout).getVisibility());
		open(main, R.id.wode_fragment_head, LoginActivity.class);
		main.findViewById(R.id.my_shouhuo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，是否要登录？", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the prompt, and idling the looper lets its click handling
		// run before the check that nothing was started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, TestSupport.started(main));
		main.findViewById(R.id.my_order).performClick();
		// The positive button on the same prompt, shown this time for the order entry, starts
		// LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), TestSupport.started(main).getComponent().getClassName());
	}
}
