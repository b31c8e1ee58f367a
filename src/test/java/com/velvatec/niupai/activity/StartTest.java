package com.velvatec.niupai.activity;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.RadioButton;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.fragment.MainRenWuFragment;
import com.velvatec.niupai.fragment.MainWoDeFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: MainActivity opens the 周边 tab with the stand-in's adverts and goods; the other tabs open when tapped. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void startShowsTheStandInsAdvertsAndGoods() throws Exception {
		// Appends the last four characters of a fresh phone number, its counter part, so the title
		// differs from other goods published in this test run.
		final String title = "富士苹果" + TestSupport.newPhone().substring(7);
		TestSupport.publishGoods(TestSupport.newUser(), title, "6.5");
		TestSupport.setUp();

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor("the adverts and the goods rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(main.findViewById(android.R.id.content)).contains(title)
						&& main.findViewById(R.id.surround_ad_imageView) != null;
			}
		});
		System.out.println("== first screen (tab 周边) ==\n" + TestSupport.texts(main.findViewById(android.R.id.content)));
		assertTrue(((RadioButton) main.findViewById(R.id.main_activity_radioButton_zhouBian)).isChecked());
		// the version check answered the installed version: no update prompt
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A progress dialog may be the latest one while the screen loads; any other dialog would
		// be the update prompt.
		assertTrue(dialog == null || dialog instanceof ProgressDialog);

		main.findViewById(R.id.main_activity_radioButton_renWu).performClick();
		TestSupport.waitFor("the 开店 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(R.id.main_anctivity_container) instanceof MainRenWuFragment;
			}
		});
		main.findViewById(R.id.main_activity_radioButton_woDe).performClick();
		TestSupport.waitFor("the 我的 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(R.id.main_anctivity_container) instanceof MainWoDeFragment;
			}
		});
	}
}
