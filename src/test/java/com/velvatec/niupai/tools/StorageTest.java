/*
 * Checks two local stores under Robolectric with the application context. The first is the user
 * row that AllDBUtiltools keeps through the xUtils database: a first read creates one blank row,
 * and a yhId written to row 1 is read back. The second is the photo folder that FileUtils saves
 * bitmaps to.
 */
package com.velvatec.niupai.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.bean.UserMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's own storage that the jobs rest on: the stored user and the photo folder. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theFirstReadMakesTheBlankUserRowAndTheSavedYhIdIsReadBack() throws Exception {
		UserMessage blank = AllDBUtiltools.getMessageFromDBUtils(context);
		// The blank row's yhId is the empty string, and getYhIdByDb reads the same row.
		assertEquals("", blank.getYhId());
		assertEquals("", AllDBUtiltools.getYhIdByDb());

		blank.setYhId("1436000009999");
		// Only the yhId column of row id 1, the row made by the first read, is updated. The later
		// findAll count of 1 shows that no second row was added.
		AllDBUtiltools.getDbUtils(context).update(blank, WhereBuilder.b("id", "=", 1), "yhId");
		assertEquals("1436000009999", AllDBUtiltools.getYhIdByDb());
		assertEquals(1, AllDBUtiltools.getDbUtils(context).findAll(UserMessage.class).size());
	}

	@Test
	public void aSavedPictureIsFoundInThePhotoFolder() {
		assertFalse(FileUtils.photoExists(context, "user_id_front.jpg"));
		// The bitmap is saved under a name without extension; photoExists then finds it with
		// ".jpg" appended.
		FileUtils.saveBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), "user_id_front");
		assertTrue(FileUtils.photoExists(context, "user_id_front.jpg"));
	}
}
