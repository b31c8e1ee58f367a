/*
 * Exercises the seller's side of orders under Robolectric: sales orders by status, shipping and
 * return handling, and resource-use requests that a resource owner agrees to or refuses. Orders
 * and requests are seeded through direct posts, then reached as a user would through the 开店
 * entries of MainActivity, whose started intent builds the target screen. Assertions check both
 * the screen and the state the server reports afterwards. Which user is logged in matters:
 * request() logs the owner in, and resourceUseOrders logs the seller back in before opening the
 * sales screen.
 */
package com.velvatec.niupai.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.OrderEnsureMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.task.OrderEnsureActivity;
import com.velvatec.niupai.task.OrdersEnsureListActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The seller's sales orders, resource-use orders and the requests to agree to. */
@RunWith(RobolectricTestRunner.class)
public class SellerOrderJobsTest {
	/**
	 * Shares the base URL with BuyerOrderJobsTest, so both classes hit the same service.
	 */
	private static final String API = BuyerOrderJobsTest.API;
	private UserMessage buyer, seller;
	private String goods;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		buyer = TestSupport.newUser();
		seller = TestSupport.newUser();
		// Every order and request here uses this one goods, posted at 5.
		goods = TestSupport.publishGoods(seller, "西红柿", "5");
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void salesOrdersToShipRefundsAll() throws Exception {
		// After this update the sales list shows ￥4.0, although lines are posted at price 5.
		TestSupport.post(API + "np-person-goods-new-update", "id=" + goods + "&isGh=1&discut=0.8");
		// Status 1 is where a paid order is left; 4 is a return awaiting the seller.
		order(1);
		order(4);
		// The all tab lists both orders; each later tab shows one group whose flag equals the
		// status given.
		MySaleOrderActivity a = sales(R.id.kaidian_all_dingdan, 2);
		String s = TestSupport.texts(list(a));
		assertTrue(s, s.contains("待发货(支付宝)") && s.contains("退货待确认(支付宝)") && s.contains("收货人:张三") && s.contains("￥4.0"));
		a = sales(R.id.kaidian_unsend, 1);
		assertEquals(1, group(a, 0).getFlag());
		a = sales(R.id.kaidian_shenqingtuikuan, 1);
		assertEquals(4, group(a, 0).getFlag());
	}

	@Test
	public void shipAnOrderOnceTheIdPhotosAreThere() throws Exception {
		final String id = order(1);
		final MySaleOrderActivity a = sales(R.id.kaidian_unsend, 1);
		// Shipping is refused until ID photos exist: two toasts appear and the status stays 1.
		act(a, 0, R.id.text_text_button_button2, "确认发货");
		TestSupport.waitFor("the ID photo prompts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals(1, status(id));
		// Uploads type 0 and type 1 for the seller, after which the second attempt succeeds.
		TestSupport.upload(API + "np-user-uploadYhID", "yhId", seller.getYhId(), "type", "0");
		TestSupport.upload(API + "np-user-uploadYhID", "yhId", seller.getYhId(), "type", "1");
		act(a, 0, R.id.text_text_button_button2, "确认发货");
		TestSupport.waitFor("shipped", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// A shipped order leaves the to-ship tab, so the group count falls to 0.
				return status(id) == 2 && list(a).getExpandableListAdapter().getGroupCount() == 0;
			}
		});
	}

	@Test
	public void acceptOrRefuseAReturn() throws Exception {
		// Two returns; index() finds each by id rather than relying on row order.
		final String accepted = order(4), refused = order(4);
		final MySaleOrderActivity a = sales(R.id.kaidian_shenqingtuikuan, 2);
		// Accepting with button1 sets status 5 and removes the group; refusing with button2 sets
		// 6.
		act(a, index(a, accepted), R.id.text_text_button_button1, "确认退货");
		TestSupport.waitFor("return accepted", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return status(accepted) == 5 && list(a).getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		act(a, index(a, refused), R.id.text_text_button_button2, "拒绝退货");
		TestSupport.waitFor("return refused", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return status(refused) == 6;
			}
		});
	}

	@Test
	public void resourceUseOrders() throws Exception {
		UserMessage owner = TestSupport.newUser();
		request(owner, "拍照记录生长");
		// request() left the owner logged in, so the seller logs in again before opening the sales
		// screen.
		BuyerOrderJobsTest.login(seller);
		// The seller has no sales orders here, so zero groups is the expected load.
		final MySaleOrderActivity a = sales(R.id.kaidian_all_dingdan, 0);
		((RadioButton) ((RadioGroup) a.findViewById(R.id.order_sale_list_radioGroup)).getChildAt(1)).performClick();
		// The second radio button swaps to a plain list of resource-use orders.
		final ListView l = ((PullToRefreshListView) a.findViewById(R.id.order_sale_list_listView)).getRefreshableView();
		TestSupport.waitFor("the resource order", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one data row, since the adapter count includes header and footer views.
				return l.getAdapter().getCount() == l.getHeaderViewsCount() + l.getFooterViewsCount() + 1;
			}
		});
		String s = TestSupport.texts(l);
		assertTrue(s, s.contains("拍照记录生长") && s.contains("编辑状态"));
		int p = l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
		OrderEnsureActivity e = Robolectric.buildActivity(OrderEnsureActivity.class, TestSupport.started(a)).setup().get();
		// The title names the seller's getYhDm value and the goods 西红柿 from the request.
		assertEquals(seller.getYhDm() + "在他的西红柿商品中使用了您的大棚资源，并向您提出了拍照记录的要求，您是否同意?",
				((TextView) e.findViewById(R.id.order_ensure_title)).getText().toString());
	}

	@Test
	public void requestsAwaitingMe() throws Exception {
		UserMessage owner = TestSupport.newUser();
		request(owner, "拍照记录生长");
		request(owner, "拍照记录采摘");
		// request() left the owner logged in, so the list holds the requests awaiting the owner.
		OrdersEnsureListActivity a = requests(2);
		String s = TestSupport.texts(((PullToRefreshListView) a.findViewById(R.id.order_ensure_listView)).getRefreshableView());
		assertTrue(s, s.contains("拍照记录生长") && s.contains("拍照记录采摘") && s.contains("编辑状态"));
	}

	@Test
	public void agreeOrRefuse() throws Exception {
		UserMessage owner = TestSupport.newUser();
		final String agreed = request(owner, "拍照记录生长"), refused = request(owner, "拍照记录采摘");
		answer(requests(2), agreed, R.id.order_ensure_agree_button);
		// After one answer only one request still waits, hence 1 on the second open.
		answer(requests(1), refused, R.id.order_ensure_disagree_button);
		TestSupport.waitFor("both answered", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONArray l = TestSupport.post(API + "np-ZyOrder-list", "yhId=" + seller.getYhId()).getJSONObject("page").getJSONArray("results");
				// Agreeing stores state 1 and refusing state 2, so the first two entries sum to 3
				// once both answers are saved.
				return l.getJSONObject(0).getInt("state") + l.getJSONObject(1).getInt("state") == 3;
			}
		});
		JSONArray l = TestSupport.post(API + "np-ZyOrder-list", "yhId=" + seller.getYhId()).getJSONObject("page").getJSONArray("results");
		for (int i = 0; i < l.length(); i++) {
			// Matches each entry by id rather than by position.
			assertEquals(agreed.equals(l.getJSONObject(i).getString("id")) ? 1 : 2, l.getJSONObject(i).getInt("state"));
		}
	}

	// ---- helpers

	/** A buyer's paid Alipay order with a consignee, moved on to the status given. */
	private String order(int status) throws Exception {
		// Builds the order in steps: the order with the seller as shop, one line of 2 at price 5,
		// a pickup consignee, then a typeId update.
		String id = TestSupport.post(API + "person/np-orders-add", "shopId=" + seller.getYhId() + "&totalNum=2&totalPrice=0&yhId=" + buyer.getYhId())
				.getJSONObject("personOrder").getString("id");
		TestSupport.post(API + "person/np-orders-goods-add", "goodsId=" + goods + "&shopId=" + seller.getYhId() + "&num=2&price=5&orderId=" + id);
		TestSupport.post(API + "person/np-orders-goods-address-add", "orderId=" + id + "&shrName=张三&shrPhone=13900000001&shAddress=朝阳区幸福路1号&isSelf=1");
		TestSupport.post(API + "person/np-orders-update", "id=" + id + "&typeId=1");
		// The Alipay success notice leaves the order at status 1, so for 1 no further update is
		// posted.
		TestSupport.post(API + "np-alipay-notify", "id=" + id + "&tradeStatus=TRADE_SUCCESS&tradeNo=T1");
		if (status != 1) {
			TestSupport.post(API + "person/np-orders-update-status", "id=" + id + "&status=" + status);
		}
		return id;
	}

	private int status(String id) throws Exception {
		// Scans the seller's shop orders as the service returns them; -1 means the id is not
		// there.
		JSONArray l = TestSupport.post(API + "person/np-shop-orders-list", "yhId=" + seller.getYhId()).getJSONObject("page").getJSONArray("results");
		for (int i = 0; i < l.length(); i++) {
			if (id.equals(l.getJSONObject(i).getString("id"))) {
				return l.getJSONObject(i).getInt("status");
			}
		}
		return -1;
	}

	/** The seller's goods uses the owner's resource 大棚 with a photo record: a request waiting for the owner, who is logged in. */
	private String request(UserMessage owner, String title) throws Exception {
		String zy = TestSupport.post(API + "np-zy-add", "yhId=" + owner.getYhId() + "&title=大棚").getJSONObject("npZy").getString("zyId");
		BuyerOrderJobsTest.login(owner);
		// perTime 7 is what answer() later finds on the request screen as 7天一拍.
		return TestSupport.post(API + "np-taskRule-add", "goodsId=" + goods + "&zyId=" + zy + "&yhId=" + seller.getYhId() + "&title=" + title
				+ "&content=每周拍一次&perTime=7&startTime=2024-5-1&endTime=2024-6-1").getString("id");
	}

	private static MainActivity main(int entry) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the tab holding the 开店 entries; the wait is on kaidian_unsure because that
		// tab's views appear only after loading.
		main.findViewById(R.id.main_activity_radioButton_renWu).performClick();
		TestSupport.waitFor("the 开店 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.kaidian_unsure) != null;
			}
		});
		main.findViewById(entry).performClick();
		return main;
	}

	private static Intent started(MainActivity main, Class<?> c) {
		Intent i = TestSupport.started(main);
		// Skips intents for other screens until the one for class c; the loop has no bound of its
		// own.
		while (!c.getName().equals(i.getComponent().getClassName())) {
			i = TestSupport.started(main);
		}
		return i;
	}

	/** Opens the sales orders from the 开店 tab entry, with its rows loaded. */
	private static MySaleOrderActivity sales(int entry, final int rows) throws Exception {
		// Builds the target screen from the intent the entry started, then waits until exactly the
		// given number of groups has loaded.
		final MySaleOrderActivity a = Robolectric.buildActivity(MySaleOrderActivity.class, started(main(entry), MySaleOrderActivity.class)).setup().get();
		TestSupport.waitFor(rows + " orders", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(a).getExpandableListAdapter().getGroupCount() == rows;
			}
		});
		return a;
	}

	private static ExpandableListView list(MySaleOrderActivity a) {
		return (ExpandableListView) a.findViewById(R.id.order_sale_list_expandalbe);
	}

	private static JinHuoCountMessageShop group(MySaleOrderActivity a, int g) {
		// Each group is one order record; getFlag gives its status and getOrderId its id.
		return (JinHuoCountMessageShop) list(a).getExpandableListAdapter().getGroup(g);
	}

	private static int index(MySaleOrderActivity a, String orderId) {
		// Stops only on a match, so the order must be listed.
		for (int g = 0;; g++) {
			if (orderId.equals(group(a, g).getOrderId())) {
				return g;
			}
		}
	}

	/** Taps the labelled button on the order's action row, and 确定 in the dialog it opens. */
	private static void act(MySaleOrderActivity a, int g, int button, String label) {
		ExpandableListAdapter ad = list(a).getExpandableListAdapter();
		// A group's last child is its action row holding the buttons.
		Button b = (Button) ad.getChildView(g, ad.getChildrenCount(g) - 1, true, null, list(a)).findViewById(button);
		// Visibility and label are checked first because the same button ids carry different
		// actions per status.
		assertEquals(View.VISIBLE, b.getVisibility());
		assertEquals(label, b.getText().toString());
		b.performClick();
		// Each action asks for confirmation; this taps the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The requests awaiting the logged-in user, opened from the 开店 tab. */
	private static OrdersEnsureListActivity requests(final int rows) throws Exception {
		final OrdersEnsureListActivity a = Robolectric.buildActivity(OrdersEnsureListActivity.class,
				started(main(R.id.kaidian_unsure), OrdersEnsureListActivity.class)).setup().get();
		TestSupport.waitFor(rows + " requests", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView l = ((PullToRefreshListView) a.findViewById(R.id.order_ensure_listView)).getRefreshableView();
				// Data rows are the adapter count minus header and footer views.
				return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == rows;
			}
		});
		return a;
	}

	/** Opens the request from the list and taps agree or refuse; the screen closes once the answer is saved. */
	private static void answer(OrdersEnsureListActivity a, String id, int button) throws Exception {
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.order_ensure_listView)).getRefreshableView();
		int p = l.getHeaderViewsCount();
		// Starts at the first data row and walks down until the order id matches; the id must be
		// listed.
		while (!id.equals(((OrderEnsureMessage) l.getAdapter().getItem(p)).getOrderId())) {
			p++;
		}
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
		OrderEnsureActivity e = Robolectric.buildActivity(OrderEnsureActivity.class, TestSupport.started(a)).setup().get();
		// Checks the request's perTime of 7 before answering.
		assertTrue(TestSupport.texts(e.findViewById(android.R.id.content)).contains("7天一拍"));
		e.findViewById(button).performClick();
		TestSupport.waitFor("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return e.isFinishing();
			}
		});
	}
}
