package com.velvatec.niupai.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: MainActivity with the stand-in's adverts and goods on the 周边 tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void startShowsTheNearbyTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		TestSupport.waitFor("the goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.surround_pulltorefreshListView) != null;
			}
		});
		View screen = main.findViewById(android.R.id.content);
		System.out.println("== first screen ==\n" + TestSupport.texts(screen));
		assertTrue(TestSupport.texts(screen).length() > 0);
	}
}
