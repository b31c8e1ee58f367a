/*
 * Drives the income and withdrawal screens under Robolectric against the backend that
 * TestSupport.post reaches. Each test first builds a seller whose buyer has one received order of
 * 50 and one still open, so every expected income and balance is 50, not 100. The screens are then
 * used as a user would use them: tabs and buttons are clicked and amounts typed. Each outcome is
 * read from the shown text, the latest toast and the cash figure that np-account-count returns.
 */
package com.velvatec.niupai.takeingcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.UserMessage;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Income and balance, and withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobsTest {
	/**
	 * Base of every endpoint the helpers post to; each call appends an endpoint name and passes
	 * form-encoded parameters.
	 */
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** A seller (logged in) whose buyer received one order of 2 x 25 and has another one open. */
	private static UserMessage sellerWithIncome() throws Exception {
		// Two fresh users: the buyer orders the seller's goods, and only the seller is returned,
		// so the seller is the one whose income the tests read.
		UserMessage buyer = TestSupport.newUser();
		UserMessage seller = TestSupport.newUser();
		// The goods are priced "25", which matches the price=25, num=2 and totalPrice=50 of each
		// order below.
		String goods = TestSupport.publishGoods(seller, "土鸡蛋", "25");
		for (int i = 0; i < 2; i++) {
			// The new order's id is read from the "orders" object of the response so that its
			// status can be moved on.
			String id = TestSupport.post(API + "np-orders-add", "yhId=" + buyer.getYhId() + "&goodsId=" + goods + "&price=25&num=2&totalPrice=50&yf=0"
					+ "&payTypeId=2&state=1&isSelf=1&shrName=买家&shrPhone=13900000000&address=朝阳区").getJSONObject("orders").getString("id");
			// Only the first order is moved on, through status 2 and then 3. The second stays at
			// state 1, so the expected 50 shows that an open order adds nothing to income or cash.
			if (i == 0) {
				TestSupport.post(API + "np-orders-update-status", "id=" + id + "&status=2");
				TestSupport.post(API + "np-orders-update-status", "id=" + id + "&status=3");
			}
		}
		return seller;
	}

	private static double cash(UserMessage me) throws Exception {
		// The balance is the "cash" field of np-account-count, compared by the callers with a
		// 0.001 tolerance because it is a double.
		return TestSupport.post(API + "np-account-count", "yhId=" + me.getYhId()).getDouble("cash");
	}

	/** The withdrawal screen, once it has shown the default account or its lack. */
	private static TakingCash2Activity withdrawal(double num) throws Exception {
		// The withdrawable amount arrives as the double extra "num", as TakingCachActivity passes
		// it.
		final TakingCash2Activity w = Robolectric.buildActivity(TakingCash2Activity.class, new Intent().putExtra("num", num)).setup().get();
		TestSupport.waitFor("the default account", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The text is filled both when a default account is shown and when its lack is
				// reported, so callers can assert either case.
				return ((TextView) w.findViewById(R.id.taking_cash2_text)).getText().length() > 0;
			}
		});
		return w;
	}

	private static void ask(final TakingCash2Activity w, String money, final String toast) throws Exception {
		((EditText) w.findViewById(R.id.taking_cash2_edit)).setText(money);
		w.findViewById(R.id.taking_cash2_button).performClick();
		// The latest toast may already match from an earlier call, because two calls in a row can
		// expect the same message. The check therefore also waits until 500 ms after the click
		// before accepting a match.
		final long end = System.currentTimeMillis() + 500;
		TestSupport.waitFor(toast, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end && toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void incomeAndWithdrawableBalance() throws Exception {
		UserMessage me = sellerWithIncome();
		// The tab tap returns the intent the main screen started; its target is checked before the
		// screen is built from it.
		Intent i = TestSupport.tapOnTab(R.id.main_activity_radioButton_renWu, R.id.kaidian_input);
		assertEquals(TakingCachActivity.class.getName(), i.getComponent().getClassName());
		final TakingCachActivity t = Robolectric.buildActivity(TakingCachActivity.class, i).setup().get();
		TestSupport.waitFor("the income", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The ￥ prefix appears only once the income has loaded, so the assertions below do
				// not read a blank field.
				return ((TextView) t.findViewById(R.id.taking_cash_text1)).getText().toString().startsWith("￥");
			}
		});
		// Both figures are 50.0: only the received order counts, whereas both orders would give
		// 100.
		assertEquals("￥50.0", ((TextView) t.findViewById(R.id.taking_cash_text1)).getText().toString());
		assertEquals("￥50.0", ((TextView) t.findViewById(R.id.taking_cash_text2)).getText().toString());
		assertEquals(50.0, cash(me), 0.001);
		t.findViewById(R.id.taking_cash_button).performClick();
		Intent next = TestSupport.started(t);
		assertEquals(TakingCash2Activity.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing num extra fail this check instead of passing silently.
		assertEquals(50.0, next.getDoubleExtra("num", -1), 0.001);
	}

	@Test
	public void withdrawToTheDefaultAccount() throws Exception {
		UserMessage me = sellerWithIncome();
		// isSelected=1 makes this account the default one that the withdrawal screen shows.
		TestSupport.post(API + "np-account-add", "yhId=" + me.getYhId() + "&accountTypeId=1&accountNo=seller@example.com&accountName=卖家&isSelected=1");
		TakingCash2Activity w = withdrawal(50.0);
		assertEquals("可提现金额为50.0", ((EditText) w.findViewById(R.id.taking_cash2_edit)).getHint().toString());
		assertEquals("提到账户seller@example.com", ((TextView) w.findViewById(R.id.taking_cash2_text)).getText().toString());
		// A request for 20 out of 50 succeeds: the screen closes and the balance drops to 50 - 20
		// = 30.
		ask(w, "20", "申请提现成功！");
		assertTrue(w.isFinishing());
		assertEquals(30.0, cash(me), 0.001);
	}

	@Test
	public void withdrawRulesAndMistakes() throws Exception {
		UserMessage me = sellerWithIncome();
		// no default account: told so, and nothing is asked for
		TakingCash2Activity none = withdrawal(50.0);
		assertTrue(((TextView) none.findViewById(R.id.taking_cash2_text)).getText().toString().startsWith("您还没有设置默认账户"));
		ask(none, "20", "您还没有设置默认账户，请去店铺设置收款账户！");
		// With no default account, the request stops at the account check, so the screen stays
		// open and the cash stays at 50.
		assertTrue(!none.isFinishing());
		assertEquals(50.0, cash(me), 0.001);

		TestSupport.post(API + "np-account-add", "yhId=" + me.getYhId() + "&accountTypeId=2&accountNo=6222020000009999&accountName=卖家&bankId=4");
		TakingCash2Activity w = withdrawal(50.0);
		ask(w, "", "请输入提现金额！");
		// A lone "." is refused the same way as an empty field.
		ask(w, ".", "请输入提现金额！");
		// 60 is more than the 50 passed in as num.
		ask(w, "60", "没有这么多钱可提！");
		// With num 0, any amount, here 5, is refused for lack of a withdrawable quota.
		ask(withdrawal(0), "5", "没有可提取额度！");
		assertEquals(50.0, cash(me), 0.001);
	}
}
