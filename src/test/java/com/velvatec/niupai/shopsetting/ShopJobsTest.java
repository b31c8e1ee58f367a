/*
 * Robolectric tests of the shop settings screens, run against the server at API: the settings
 * summary, editing the shop text, shop photos, choosing the default account, viewing accounts, and
 * the Alipay and bank card forms, with their limits and refusals. Each test builds a shop owner,
 * opens a screen directly or from the Intent a tap started, and polls until the screen shows or
 * closes. It then checks the result on the server through the shop record or the account list.
 * setUp clears Bimp's static photo lists so a photo screen starts without another test's picks.
 */
package com.velvatec.niupai.shopsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.morepic.Bimp;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shop settings, shop text, shop photos, the default account, viewing an account, Alipay, bank card. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// the pictures being edited, as a fresh start of the app has them
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.picIds.clear();
	}

	/** A logged-in user whose shop is set up (a shop photo, as ShopPicActivity records it: yhLx 5). */
	private static UserMessage shopOwner() throws Exception {
		UserMessage me = TestSupport.newUser();
		TestSupport.upload(API + "np-shopAtt-upload", "shopId", me.getYhId(), "yhId", me.getYhId());
		me.setYhLx(5);
		// Only yhLx is written to the local user record; without it the settings stay closed, as
		// shopRulesAndMistakes checks.
		AllDBUtiltools.getDbUtils(RuntimeEnvironment.getApplication()).update(me, null, "yhLx");
		return me;
	}

	private static JSONObject shop(UserMessage me) throws Exception {
		return TestSupport.post(API + "np-shop-list", "yhId=" + me.getYhId()).getJSONObject("npShop");
	}

	private static String addAccount(UserMessage me, String type, String no, String name, String bankId) throws Exception {
		// accountTypeId 1 is shown as the Alipay account and 2 as a bank card; each account is
		// added with isSelected=1, and the new account's id is returned.
		return TestSupport.post(API + "np-account-add", "yhId=" + me.getYhId() + "&accountTypeId=" + type + "&accountNo=" + no
				+ "&accountName=" + name + "&bankId=" + bankId + "&isSelected=1").getString("id");
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Fails on a wrong target class before building the screen.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void waitFor(String what, final Activity a, final String text) throws Exception {
		TestSupport.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches against all text under the screen's content view, so the text may appear
				// in any of its views.
				return TestSupport.texts(a.findViewById(android.R.id.content)).contains(text);
			}
		});
	}

	private static void waitGone(final Activity a) throws Exception {
		TestSupport.waitFor("the screen closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void shopSettingsShowTheShopAndOpenItsParts() throws Exception {
		UserMessage me = shopOwner();
		// Shop id and user id are the same value, as the photo upload in shopOwner also uses.
		TestSupport.post(API + "np-shop-update", "yhId=" + me.getYhId() + "&id=" + me.getYhId() + "&title=老王农场&content=自家散养&ztdz=朝阳区农展馆");
		addAccount(me, "1", "wang@example.com", "王五", "");

		ShopSettingActivity s = open(ShopSettingActivity.class, TestSupport.tapOnTab(R.id.main_activity_radioButton_renWu, R.id.kaidian_dianpu_setting));
		waitFor("the shop", s, "老王农场");
		String screen = TestSupport.texts(s.findViewById(android.R.id.content));
		// One photo from shopOwner gives 1张照片, and the account added above shows as 已设置.
		assertTrue(screen, screen.contains("1张照片") && screen.contains("朝阳区农展馆") && screen.contains("已设置"));
		// Loading the settings copies the shop's name into the local user record.
		assertEquals("老王农场", AllDBUtiltools.getMessageFromDBUtils(s).getShopName());

		s.findViewById(R.id.shop_setting_content_text1).performClick();
		Intent content = TestSupport.started(s);
		assertEquals("自家散养", content.getStringExtra("content"));
		// The text editor receives the current text and the shop's id.
		assertEquals(me.getYhId(), content.getStringExtra("id"));
		s.findViewById(R.id.shop_setting_takepic_layout).performClick();
		assertEquals(ShopPicActivity.class.getName(), TestSupport.started(s).getComponent().getClassName());
		s.findViewById(R.id.shop_setting_account_layout).performClick();
		assertEquals(ShopAccountActivity.class.getName(), TestSupport.started(s).getComponent().getClassName());
	}

	@Test
	public void editTheShopText() throws Exception {
		UserMessage me = shopOwner();
		ShopSettingActivity s = Robolectric.buildActivity(ShopSettingActivity.class).setup().get();
		// Opened without an Intent, the screen still loads the logged-in user's shop.
		waitFor("the shop", s, "1张照片");
		s.findViewById(R.id.shop_setting_content_layout).performClick();
		ShopContentActivity c = open(ShopContentActivity.class, TestSupport.started(s));
		((EditText) c.findViewById(R.id.shop_content_edit)).setText("有机蔬菜，当天采摘");
		c.findViewById(R.id.shop_content_ok).performClick();
		waitGone(c);
		assertEquals("有机蔬菜，当天采摘", shop(me).getString("content"));
	}

	@Test
	public void shopPhotosDeleteOneAndUploadANewOne() throws Exception {
		final UserMessage me = shopOwner();
		String old = shop(me).getJSONArray("shopAttacheFiles").getJSONObject(0).getString("id");
		final ShopPicActivity p = Robolectric.buildActivity(ShopPicActivity.class, new Intent().putExtra("id", me.getYhId())).setup().get();
		final GridView grid = (GridView) p.findViewById(R.id.shop_pic_gridView);
		TestSupport.waitFor("the shop's photo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One shop photo plus the add cell make two cells.
				return grid.getAdapter().getCount() == 2;
			}
		});
		grid.performItemClick(null, 1, 1);
		TestSupport.takePhoto(p);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the mark on cell 0 drops the old photo, leaving the new one and the add cell.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.renwu_detail_mark).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		p.findViewById(R.id.shop_pic_ok).performClick();
		waitGone(p);
		TestSupport.waitFor("one new photo", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Saving deletes the dropped photo and uploads the new one, so the shop ends with
				// exactly one attachment, with a new id.
				return shop(me).getInt("attacheCount") == 1;
			}
		});
		assertTrue(!old.equals(shop(me).getJSONArray("shopAttacheFiles").getJSONObject(0).getString("id")));
		// Saving the photos keeps the local yhLx at 5.
		assertEquals(5, AllDBUtiltools.getMessageFromDBUtils(p).getYhLx());
	}

	@Test
	public void chooseTheDefaultAccountAndViewEach() throws Exception {
		UserMessage me = shopOwner();
		addAccount(me, "1", "wang@example.com", "王五", "");
		addAccount(me, "2", "6222020000001234", "王五", "3");
		final ShopAccountActivity a = Robolectric.buildActivity(ShopAccountActivity.class, new Intent().putExtra("id", me.getYhId())).setup().get();
		final RadioButton alipay = (RadioButton) a.findViewById(R.id.shop_account_zhifubao_radiobutton);
		final RadioButton bank = (RadioButton) a.findViewById(R.id.shop_account_backcard_radiobutton);
		// Both accounts were added as selected; the screen shows the bank card, added last, as the
		// default.
		TestSupport.waitFor("the bank card as default", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bank.isChecked();
			}
		});
		// Lets the screen finish its loading before the tap, so a late answer does not reset the
		// radio buttons.
		settle();
		alipay.performClick();
		// Choosing Alipay unchecks the bank card at once, before the server is updated.
		assertTrue(!bank.isChecked());
		TestSupport.waitFor("Alipay as default", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject acc = shop(me).optJSONObject("defaultAccount");
				return acc != null && "1".equals(acc.getString("accountTypeId"));
			}
		});

		// the bank card, then the Alipay account
		a.findViewById(R.id.shop_account_bankcard_layout).performClick();
		AccountPreviewActivity card = open(AccountPreviewActivity.class, TestSupport.started(a));
		// bankId 3 is shown as 中国银行, over the holder's name and the card number.
		assertEquals("中国银行\n王五\n6222020000001234", text(card, R.id.account_pre_bankName) + "\n" + text(card, R.id.account_pre_name) + "\n" + text(card, R.id.account_pre_no));
		card.findViewById(R.id.shop_account_pre_revice).performClick();
		// The preview's edit button opens the form for the account's type.
		assertEquals(BankCardActivity.class.getName(), TestSupport.started(card).getComponent().getClassName());
		a.findViewById(R.id.shop_account_zhifubao_layout).performClick();
		AccountPreviewActivity ali = open(AccountPreviewActivity.class, TestSupport.started(a));
		assertEquals("支付宝收款账户\nwang@example.com", text(ali, R.id.account_pre_bankName) + "\n" + text(ali, R.id.account_pre_no));
		ali.findViewById(R.id.shop_account_pre_revice).performClick();
		assertEquals(ZhiFuBaoActivity.class.getName(), TestSupport.started(ali).getComponent().getClassName());
	}

	/** A second and a half of the app's own work (answers that show nothing on the screen). */
	private static void settle() throws Exception {
		// Measured by the wall clock, so the wait is about 1.5 seconds no matter how often the
		// condition is polled.
		final long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor("a moment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void addThenEditTheAlipayAccount() throws Exception {
		UserMessage me = shopOwner();
		ShopAccountActivity a = Robolectric.buildActivity(ShopAccountActivity.class).setup().get();
		a.findViewById(R.id.shop_account_zhifubao_layout).performClick();
		ZhiFuBaoActivity add = open(ZhiFuBaoActivity.class, TestSupport.started(a));
		((EditText) add.findViewById(R.id.shop_zhifubao_account)).setText("li@example.com");
		((EditText) add.findViewById(R.id.shop_zhifubao_name)).setText("李四");
		add.findViewById(R.id.shop_zhifubao_ok_button).performClick();
		waitGone(add);
		JSONObject acc = shop(me).getJSONObject("defaultAccount");
		// The new Alipay account becomes the shop's default, with type 1.
		assertEquals("li@example.com 李四 1", acc.getString("accountNo") + " " + acc.getString("accountName") + " " + acc.getString("accountTypeId"));

		ShopAccountActivity again = Robolectric.buildActivity(ShopAccountActivity.class).setup().get();
		final RadioButton alipay = (RadioButton) again.findViewById(R.id.shop_account_zhifubao_radiobutton);
		TestSupport.waitFor("the account", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return alipay.isChecked();
			}
		});
		again.findViewById(R.id.shop_account_zhifubao_layout).performClick();
		AccountPreviewActivity pre = open(AccountPreviewActivity.class, TestSupport.started(again));
		assertEquals("li@example.com", text(pre, R.id.account_pre_no));
		pre.findViewById(R.id.shop_account_pre_revice).performClick();
		final ZhiFuBaoActivity edit = open(ZhiFuBaoActivity.class, TestSupport.started(pre));
		((EditText) edit.findViewById(R.id.shop_zhifubao_account)).setText("li4@example.com");
		((EditText) edit.findViewById(R.id.shop_zhifubao_name)).setText("李四");
		// Lets the form load the existing account before it is saved, so the save edits that
		// account.
		settle();
		edit.findViewById(R.id.shop_zhifubao_ok_button).performClick();
		waitGone(edit);
		assertEquals("li4@example.com", shop(me).getJSONObject("defaultAccount").getString("accountNo"));
		// One type-1 account after editing means the edit changed the account and did not add
		// another.
		assertEquals(1, TestSupport.post(API + "np-account-list", "yhId=" + me.getYhId() + "&accountTypeId=1").getJSONArray("accountList").length());
	}

	@Test
	public void addABankCardChosenFromTheBankList() throws Exception {
		UserMessage me = shopOwner();
		ShopAccountActivity a = Robolectric.buildActivity(ShopAccountActivity.class).setup().get();
		a.findViewById(R.id.shop_account_bankcard_layout).performClick();
		BankCardActivity card = open(BankCardActivity.class, TestSupport.started(a));
		card.findViewById(R.id.shop_bank_from_name_layout).performClick();
		// The bank list is started for a result, so its Intent comes from the next
		// started-for-result record.
		Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
		BankListActivity banks = open(BankListActivity.class, pick);
		final ListView lv = (ListView) banks.findViewById(R.id.shop_bank_list);
		TestSupport.waitFor("the banks", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter().getCount() > 1;
			}
		});
		// Position 1 picks 中国农业银行, which the form shows once the list's result is passed back.
		lv.performItemClick(null, 1, 1);
		shadowOf(card).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("中国农业银行", text(card, R.id.shop_bank_from_text2));
		((EditText) card.findViewById(R.id.shop_bank_name)).setText("赵六");
		((EditText) card.findViewById(R.id.shop_bank_account)).setText("6228480000005678");
		card.findViewById(R.id.shop_bank_ok_button).performClick();
		waitGone(card);
		JSONObject acc = TestSupport.post(API + "np-account-list", "yhId=" + me.getYhId() + "&accountTypeId=2").getJSONArray("accountList").getJSONObject(0);
		// The saved card has the typed number and name, the picked bank, and isSelected 1.
		assertEquals("6228480000005678 赵六 中国农业银行 1", acc.getString("accountNo") + " " + acc.getString("accountName") + " "
				+ acc.getJSONObject("bank").getString("name") + " " + acc.getInt("isSelected"));
	}

	@Test
	public void shopRulesAndMistakes() throws Exception {
		// without a set-up shop the settings stay closed
		TestSupport.newUser();
		// A plain new user has no yhLx 5, so tapping the settings starts nothing and a toast
		// explains.
		assertEquals(null, TestSupport.tapOnTab(R.id.main_activity_radioButton_renWu, R.id.kaidian_dianpu_setting));
		assertEquals("请去我的任务完善信息！", ShadowToast.getTextOfLatestToast());

		// a shop text over 180 characters is refused and not sent
		UserMessage me = shopOwner();
		ShopContentActivity c = Robolectric.buildActivity(ShopContentActivity.class, new Intent().putExtra("id", me.getYhId())).setup().get();
		((EditText) c.findViewById(R.id.shop_content_edit)).setText(new String(new char[181]).replace('\0', '菜'));
		c.findViewById(R.id.shop_content_ok).performClick();
		assertEquals("字数限制180个字", ShadowToast.getTextOfLatestToast());
		assertTrue(!c.isFinishing());
		// The refused text was not sent: the shop's content is still empty.
		assertEquals("", shop(me).getString("content"));

		// five photos are the most
		for (int i = 0; i < 4; i++) {
			TestSupport.upload(API + "np-shopAtt-upload", "shopId", me.getYhId(), "yhId", me.getYhId());
		}
		final ShopPicActivity p = Robolectric.buildActivity(ShopPicActivity.class, new Intent().putExtra("id", me.getYhId())).setup().get();
		final GridView grid = (GridView) p.findViewById(R.id.shop_pic_gridView);
		TestSupport.waitFor("five photos", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Five photos plus the add cell make six cells; cell 5 is the add cell.
				return grid.getAdapter().getCount() == 6;
			}
		});
		grid.performItemClick(null, 5, 5);
		assertEquals("最多添加五张图片", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.shop_pic_head_back_image).performClick();

		// an Alipay form left empty, or with the name alone, sends nothing
		ZhiFuBaoActivity z = Robolectric.buildActivity(ZhiFuBaoActivity.class, new Intent().putExtra("id", "1")).setup().get();
		z.findViewById(R.id.shop_zhifubao_ok_button).performClick();
		((EditText) z.findViewById(R.id.shop_zhifubao_name)).setText("李四");
		z.findViewById(R.id.shop_zhifubao_ok_button).performClick();
		settle();
		// Neither attempt closes the form, and the shop still has no default account.
		assertTrue(!z.isFinishing());
		assertTrue(shop(me).isNull("defaultAccount"));

		// leaving the bank list with back chooses no bank
		BankCardActivity card = Robolectric.buildActivity(BankCardActivity.class, new Intent().putExtra("id", "2")).setup().get();
		String none = text(card, R.id.shop_bank_from_text2);
		card.findViewById(R.id.shop_bank_from_text1).performClick();
		// A cancelled result with no data stands for backing out of the bank list.
		shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(!card.isFinishing());
		assertEquals(none, text(card, R.id.shop_bank_from_text2));

		// a bank card form with the holder's name alone sends nothing
		((EditText) card.findViewById(R.id.shop_bank_name)).setText("赵六");
		card.findViewById(R.id.shop_bank_ok_button).performClick();
		settle();
		assertTrue(!card.isFinishing());
		// The refused bank form adds no type-2 account.
		assertEquals(0, TestSupport.post(API + "np-account-list", "yhId=" + me.getYhId() + "&accountTypeId=2").getJSONArray("accountList").length());
	}
}
