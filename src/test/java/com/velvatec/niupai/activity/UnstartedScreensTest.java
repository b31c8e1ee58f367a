package com.velvatec.niupai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.UpdatePictureMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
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

/** Screens nothing in the program starts, run from the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** A seller's good with a second picture at position 2, on or off the shelf; the picture as the product screens keep it. */
	private static UpdatePictureMessage picture(int isSj) throws Exception {
		UserMessage seller = TestSupport.newUser();
		String goodsId = TestSupport.publishGoods(seller, "红富士", "5");
		// The second attachment goes in at xh 2 with isGt the opposite of isSj, so an off-shelf
		// picture (isSj 0) is sent with isGt 1.
		JSONObject att = TestSupport.upload(API + "np-goodsAtt-upload", "goodsId", goodsId, "yhId", seller.getYhId(), "xh", "2", "isGt", String.valueOf(1 - isSj), "isSj", String.valueOf(isSj));
		UpdatePictureMessage pic = new UpdatePictureMessage();
		pic.setPicId(att.getString("id"));
		pic.setPath("");
		pic.setIsGt(1 - isSj);
		pic.setIsSj(isSj);
		set(pic, "goodsId", goodsId);
		set(pic, "xh", "2");
		return pic;
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the field must be declared there
	 * and not in a superclass, and the value's type must fit the field.
	 */
	private static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static PictureSoreActivity pictureScreen(UpdatePictureMessage pic) {
		// The size extra of 3 is the upper bound at which the position stops in the bounds test
		// below.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PictureSoreActivity.class).putExtra("pic", pic).putExtra("size", 3);
		return Robolectric.buildActivity(PictureSoreActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aPicturesPositionAndShelfStateAreSaved() throws Exception {
		UpdatePictureMessage pic = picture(0);
		final PictureSoreActivity a = pictureScreen(pic);
		assertEquals("2", text(a, R.id.picture_sore_position));
		Switch onShelf = (Switch) a.findViewById(R.id.picture_sore_switch);
		assertFalse(onShelf.isChecked());
		a.findViewById(R.id.picture_sore_add).performClick();
		onShelf.performClick();
		a.findViewById(R.id.picture_sore_ensure_button).performClick();
		TestSupport.waitFor("the screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		JSONArray atts = TestSupport.post(API + "np-goods-new-getById", "goodsId=" + pic.getGoodsId()).getJSONObject("goods").getJSONArray("attacheFiles");
		// The last attachment is taken because picture() uploaded this one after publishGoods'
		// first picture.
		JSONObject att = atts.getJSONObject(atts.length() - 1);
		assertEquals(pic.getPicId(), att.getString("id"));
		assertEquals("3", att.getString("xh"));
		assertEquals(1, att.getInt("isSj"));
		assertEquals(0, att.getInt("isGt"));
	}

	@Test
	public void taskPhotosAreTakenAndUploadedOnce() throws Exception {
		final RenWuDetailActivity a = Robolectric.buildActivity(RenWuDetailActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.renwu_activity_gridview);
		// The grid starts with one cell, and tapping it opens the picture-source dialog.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_photo_from_select).performClick();
		answer(a, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// Peeking leaves the crop request in place, so the next answer() can consume it with its
		// request code.
		assertEquals("com.android.camera.action.CROP", shadowOf(a).peekNextStartedActivityForResult().intent.getAction());
		answer(a, new Intent().putExtra("data", Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)));
		grid = (GridView) a.findViewById(R.id.renwu_activity_gridview);
		assertEquals(2, grid.getAdapter().getCount());

		a.findViewById(R.id.renwu_activity_upload_button).performClick();
		TestSupport.waitFor("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("success----");
			}
		});
		JSONObject answer = new JSONArray(ShadowToast.getTextOfLatestToast().substring(11)).getJSONObject(0);
		InputStream in = new URL("http://app.shop.example" + answer.getString("attPath")).openStream();
		assertTrue(in.read() >= 0);
		in.close();
		List<UpdatePictureMessage> stored = AllDBUtiltools.getDbUtils(a).findAll(UpdatePictureMessage.class);
		assertEquals(1, stored.size());
		assertEquals("1", stored.get(0).getState());
		// an uploaded photo is not sent again
		ShadowToast.reset();
		a.findViewById(R.id.renwu_activity_upload_button).performClick();
		// A fixed wait replaces polling here because the test passes only if no toast ever
		// appears.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Answers the next outside app (gallery, crop) the activity started for a result. */
	private static void answer(Activity a, Intent data) throws Exception {
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		// getNextStartedActivityForResult removes the request it returns, so successive calls
		// answer the gallery and then the crop in launch order; onActivityResult is protected,
		// hence the reflection.
		m.invoke(a, shadowOf(a).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, data);
	}

	@Test
	public void theBaiduLocationScreenStartsAndItsTextDoesNothing() {
		BaiDuLocationActivity a = Robolectric.buildActivity(BaiDuLocationActivity.class).setup().get();
		a.findViewById(R.id.text_location).performClick();
		// Null means the tap started no activity.
		assertNull(TestSupport.started(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPictureOnTheShelfShowsSoAndItsPositionStaysBetweenOneAndTheCount() throws Exception {
		PictureSoreActivity a = pictureScreen(picture(1));
		assertTrue(((Switch) a.findViewById(R.id.picture_sore_switch)).isChecked());
		// From 2, the first add reaches 3 and the second is refused with a toast, leaving 3.
		a.findViewById(R.id.picture_sore_add).performClick();
		a.findViewById(R.id.picture_sore_add).performClick();
		assertEquals("不能再加了", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(a, R.id.picture_sore_position));
		// Three subtractions from 3 go to 2, then to 1, and the third is refused, leaving 1.
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.picture_sore_sub).performClick();
		}
		assertEquals("不能再减了", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(a, R.id.picture_sore_position));
	}
}
