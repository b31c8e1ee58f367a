/*
 * Robolectric tests of the shopping cart screen, run against the server at API. setUp publishes
 * goods from two sellers, 西红柿 at 5 and 土豆 at 2.5 discounted by 0.8, and puts 2 tomatoes and 1
 * potato in a new buyer's cart. The tests open the cart from the 我的 tab and tap controls on the
 * rows the list adapter builds. They check the total text, then read the cart lines and orders
 * back from the server.
 */
package com.velvatec.niupai.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.ShoppingOrderEnsureActivity;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.UserMessage;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cart: two shops' goods, one of them discounted. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
	private static final String API = "http://app.shop.example/np/restf/";
	private UserMessage buyer;
	private String tomatoes, potatoes;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		UserMessage a = TestSupport.newUser(), b = TestSupport.newUser();
		tomatoes = TestSupport.publishGoods(a, "西红柿", "5");
		potatoes = TestSupport.publishGoods(b, "土豆", "2.5");
		// isGh=1 with discut=0.8 shows the potatoes at 2.5 × 0.8 = 2.0, the ￥2.0 checked in the
		// cart.
		TestSupport.post(API + "np-person-goods-new-update", "id=" + potatoes + "&isGh=1&discut=0.8");
		buyer = TestSupport.newUser();
		// Cart lines are added through the /np/new/restf path, not API, and each names the seller
		// as shopId.
		TestSupport.post("http://app.shop.example/np/new/restf/np-purchase-add", "yhId=" + buyer.getYhId() + "&goodsId=" + tomatoes + "&shopId=" + a.getYhId() + "&num=2");
		TestSupport.post("http://app.shop.example/np/new/restf/np-purchase-add", "yhId=" + buyer.getYhId() + "&goodsId=" + potatoes + "&shopId=" + b.getYhId() + "&num=1");
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void viewTheCartChangeQuantitiesSelect() throws Exception {
		ShoppingCartActivity2 c = cart();
		String s = TestSupport.texts(c.findViewById(R.id.shopping_cart_listview2));
		assertTrue(s, s.contains("西红柿") && s.contains("土豆") && s.contains("￥2.0"));
		// 2 tomatoes × 5 plus 1 potato × 2.0 give 12.0.
		assertEquals("12.0", total(c));
		tap(c, 0, R.id.shopping_more_item_add);
		// A third tomato gives 3 × 5 + 2.0 = 17.0.
		assertEquals("17.0", total(c));
		tap(c, 1, R.id.shopping_more_item_checkbox);
		// Unchecking the potato row leaves only the tomatoes: 15.0.
		assertEquals("15.0", total(c));
		tap(c, 1, R.id.shopping_more_item_add);
		// The total stays at 15.0 because more of an unchecked row does not count.
		assertEquals("15.0", total(c));
		assertEquals(2, lines().getJSONObject(0).getJSONArray("goodsStoreList").getJSONObject(0).getInt("num"));
	}

	@Test
	public void aGoodsWhosePicturesAreGoneStaysInTheCart() throws Exception {
		String picture = TestSupport.post(API + "np-goods-getById", "goodsId=" + potatoes).getJSONObject("goods").getJSONArray("attacheFiles").getJSONObject(0).getString("id");
		TestSupport.post(API + "np-goodsAtt-delete", "id=" + picture);
		String s = TestSupport.texts(cart().findViewById(R.id.shopping_cart_listview2));
		assertTrue(s, s.contains("西红柿") && s.contains("土豆"));
	}

	@Test
	public void deleteSelectedGoods() throws Exception {
		final ShoppingCartActivity2 c = cart();
		tap(c, 1, R.id.shopping_more_item_checkbox);
		// With the potatoes unchecked only the tomatoes are selected, so they are deleted and the
		// cart screen closes.
		c.findViewById(R.id.shopping_cart_checkBox2).performClick();
		TestSupport.waitFor("the cart closed", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return c.isFinishing() && lines().length() == 1;
			}
		});
		assertEquals(potatoes, lines().getJSONObject(0).getJSONArray("goodsStoreList").getJSONObject(0).getJSONObject("goods").getString("id"));
	}

	@Test
	public void cartIntoOrders() throws Exception {
		final ShoppingCartActivity2 c = cart();
		ExpandableListView l = (ExpandableListView) c.findViewById(R.id.shopping_cart_listview2);
		// The group view's checkbox unselects all of shop 1, so only shop 0's goods go into the
		// order.
		l.getExpandableListAdapter().getGroupView(1, true, null, l).findViewById(R.id.item_chackbox_text_box).performClick();
		tap(c, 0, R.id.shopping_more_item_add);
		c.findViewById(R.id.shopping_cart_ensure2).performClick();
		final Intent[] i = new Intent[1];
		TestSupport.waitFor("the checkout", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				i[0] = TestSupport.started(c);
				return i[0] != null && c.isFinishing();
			}
		});
		assertEquals(ShoppingOrderEnsureActivity.class.getName(), i[0].getComponent().getClassName());
		JSONArray orders = TestSupport.post(API + "person/np-orders-list", "yhId=" + buyer.getYhId()).getJSONObject("page").getJSONArray("results");
		assertEquals(1, orders.length());
		JSONObject o = orders.getJSONObject(0);
		ArrayList<String> ids = i[0].getStringArrayListExtra("datas");
		assertEquals("[" + o.getString("id") + "]", ids.toString());
		// The order has the tomatoes with the quantity raised to 3, totalling 3 × 5 = 15.0; the
		// unselected line stays in the cart.
		assertEquals(3, o.getJSONArray("personOrderGoodsList").getJSONObject(0).getInt("num"));
		assertEquals(15.0, o.getDouble("totalPrice"), 0.001);
		assertEquals(1, lines().length());
	}

	private JSONArray lines() throws Exception {
		// Lists the buyer's cart by shop, each with its goods and quantities.
		return TestSupport.post("http://app.shop.example/np/new/restf/np-purchase-get", "yhId=" + buyer.getYhId()).getJSONObject("purchaseStore").getJSONArray("shopStoreList");
	}

	/** Starts the app and opens the cart from the 我的 tab. */
	private static ShoppingCartActivity2 cart() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_radioButton_woDe).performClick();
		TestSupport.waitFor("the 我的 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.my_shopping_car) != null;
			}
		});
		main.findViewById(R.id.my_shopping_car).performClick();
		Intent i = TestSupport.started(main);
		// Intents started earlier from main are skipped until the cart's Intent comes up.
		while (!ShoppingCartActivity2.class.getName().equals(i.getComponent().getClassName())) {
			i = TestSupport.started(main);
		}
		final ShoppingCartActivity2 c = Robolectric.buildActivity(ShoppingCartActivity2.class, i).setup().get();
		// The cart is ready once both sellers' groups have loaded.
		TestSupport.waitFor("two shops", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ExpandableListView) c.findViewById(R.id.shopping_cart_listview2)).getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		return c;
	}

	/** Taps a control on the goods row of the given shop (one goods each). */
	private static void tap(ShoppingCartActivity2 c, int shop, int control) {
		ExpandableListView l = (ExpandableListView) c.findViewById(R.id.shopping_cart_listview2);
		// getChildView with no row to reuse builds the row as the adapter shows it; its click
		// handlers change the cart that the total is computed from.
		l.getExpandableListAdapter().getChildView(shop, 0, true, null, l).findViewById(control).performClick();
	}

	private static String total(ShoppingCartActivity2 c) {
		return ((TextView) c.findViewById(R.id.shopping_cart_totalprice)).getText().toString();
	}
}
