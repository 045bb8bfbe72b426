/*
 * Walks the introduction pager, the image selector on an album folder and on a downloaded
 * material, and the face flow from the camera selector through clipping and adjusting into the
 * editor. Pictures are real PNG files drawn with native graphics, so the tests can read back pixel
 * colours of the face bitmap the app keeps. Folders are emptied first with freshDir, so counts
 * depend only on the files each test writes, and driver.follow moves on to the activity the
 * previous one started.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.util.gridview.PageData;
import cc.welrinex.welrinex.ActivityAdjust;
import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.ActivityFaceClip;
import cc.welrinex.welrinex.ActivityImageCameraSelector;
import cc.welrinex.welrinex.ActivityImageSelector;
import cc.welrinex.welrinex.ActivityIntroduction;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.MoestApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The introduction, the image selector and the 萌拍拍 face flow (camera selector → clip → adjust → editor). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		driver.close();
	}

	static Intent intent(Class<?> cls) {
		// Explicit intents built from the application context, so no activity has to be running.
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** A small PNG picture, as a user's album holds. */
	static File picture(File dir, String name, int color) throws Exception {
		// One colour fills both halves.
		return picture(dir, name, color, color);
	}

	/** A tall picture, its top half one colour and its bottom half another. */
	static File picture(File dir, String name, int top, int bottom) throws Exception {
		// 60 by 200 pixels: eraseColor fills all of it with top, then the clip limits drawColor to
		// rows 100 to 199, so bottom covers only the lower half.
		Bitmap b = Bitmap.createBitmap(60, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(top);
		Canvas c = new Canvas(b);
		c.clipRect(0, 100, 60, 200);
		c.drawColor(bottom);
		File f = new File(dir, name);
		// try-with-resources closes the stream even when compression fails.
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	static File freshDir(File dir) {
		// Deletes the folder with all it holds, then recreates it empty.
		FileUtil.deleteFile(dir);
		dir.mkdirs();
		return dir;
	}

	@Test
	public void introductionPagesThroughToTheMainScreen() {
		FragmentActivity intro = driver.launch(intent(ActivityIntroduction.class));
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager_introduction);
		// Three pages, and only a tap on the last one leaves.
		assertEquals(3, pager.getAdapter().getCount());
		// a tap on a page that is not the last does nothing
		page(intro, pager, 0).performClick();
		assertFalse(intro.isFinishing());
		for (int i = 1; i < 3; i++) {
			pager.setCurrentItem(i);
			// A second per page lets the pager's smooth scroll finish.
			AppDriver.advance(1000);
		}
		// The pager has settled on page 2 when its scroll equals that page's left edge.
		assertEquals(pager.getScrollX(), page(intro, pager, 2).getLeft());
		page(intro, pager, 2).performClick();
		assertTrue(driver.follow(intro) instanceof ActivityMain);
		assertTrue(intro.isFinishing());
	}

	static View page(FragmentActivity a, ViewPager pager, int i) {
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so a
		// page's fragment can be found by its position.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i)
				.getView().findViewById(R.id.fragment_linear);
	}

	GridView grid(Activity a, int count) {
		GridView grid = (GridView) a.findViewById(R.id.grid_images);
		// Waits up to 5 s for exactly count cells and fails the test if they do not appear.
		assertTrue(AppDriver.waitFor(() -> grid.getChildCount() == count, 5000));
		return grid;
	}

	String count(Activity a) {
		// The label reads selected/total, e.g. 2/4 after two taps among four pictures.
		return ((TextView) a.findViewById(R.id.text_select_count)).getText().toString();
	}

	@Test
	public void selectorSelectsAllAndDeletesTwoOfTheAlbum() throws Exception {
		File dir = freshDir(FileUtil.getAlbumExtPublicPicDir());
		for (int i = 1; i <= 4; i++)
			picture(dir, "p" + i + ".png", Color.RED);
		Activity a = driver.launch(intent(ActivityImageSelector.class).putExtra("dir", dir.getPath()));
		GridView grid = grid(a, 4);
		assertEquals("0/4", count(a));
		a.findViewById(R.id.btn_select_all).performClick();
		assertEquals("4/4", count(a));
		a.findViewById(R.id.btn_select_none).performClick();
		assertEquals("0/4", count(a));
		// Cells 0 and 2 must be p1 and p3, the two files checked as deleted below.
		grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		grid.getChildAt(2).findViewById(R.id.id_item_image).performClick();
		assertEquals("2/4", count(a));
		a.findViewById(R.id.btn_delete).performClick();
		// The grid shrinks to two cells and the count goes back to none selected.
		grid(a, 2);
		assertEquals("0/2", count(a));
		assertFalse(new File(dir, "p1.png").exists());
		assertFalse(new File(dir, "p3.png").exists());
		assertTrue(new File(dir, "p2.png").exists());
	}

	@Test
	public void selectorOfAMaterialLeavesOutPreviewsAndRemovesTheDatabaseRows() throws Exception {
		int tid = 9101;
		File dir = freshDir(FileUtil.getExtPrivateStorageDownloadUserDir(RuntimeEnvironment.getApplication(), "" + tid));
		// the settings' album selector is open while the material is downloaded
		driver.launch(intent(ActivityImageSelector.class).putExtra("dir", FileUtil.getAlbumExtPublicPicDir().getPath()));
		// Each picture but icon.png also gets a .pre.png preview, so the folder holds seven files:
		// four pictures and three previews.
		for (String name : new String[] { "a.png", "b.png", "c.png", "icon.png" }) {
			picture(dir, name, Color.BLUE);
			if (!name.equals("icon.png"))
				picture(dir, name + ".pre.png", Color.BLUE);
			// One database row per file name, all under the same tid.
			MoestApp.getDb().insertItemData(tid, "素材", MoestApp.INDEX_TRICK, dir.getPath(), name);
		}
		ContentValues done = new ContentValues();
		done.put("tid", tid);
		done.put("status", 2);
		MoestApp.getDb().insertStatus(done);
		assertEquals(3, files(tid).size());
		Activity a = driver.launch(intent(ActivityImageSelector.class).putExtra("dir", dir.getPath())
				.putExtra("db_associate", true).putExtra("tid", tid));
		// Three cells: neither the previews nor the icon are listed.
		grid(a, 3);
		a.findViewById(R.id.btn_select_all).performClick();
		assertEquals("3/3", count(a));
		a.findViewById(R.id.btn_delete).performClick();
		// After deleting everything, no cells remain and the count reads 0/0.
		assertEquals("0/0", count(a));
		// only the tab icon is left, on disk and in the database
		assertEquals(1, dir.list().length);
		assertTrue(new File(dir, "icon.png").exists());
		assertEquals(0, files(tid).size());
	}

	/** The file rows of a downloaded material, as the editor reads them. */
	static java.util.List<String> files(int tid) {
		// Scans the materials of type INDEX_TRICK for the tid; an absent tid fails the test rather
		// than returning null.
		for (PageData p : MoestApp.getDb().queryItemsByType(MoestApp.INDEX_TRICK))
			if (p.getTid() == tid)
				return p.getFileNames();
		throw new AssertionError("no material " + tid);
	}

	@Test
	public void cameraSelectorTapClipsAdjustsAndOpensTheEditorWithTheFace() throws Exception {
		File dir = freshDir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos"));
		picture(dir, "a.png", Color.GREEN);
		// b.png is red on top and blue below, for the crop check further down.
		picture(dir, "b.png", Color.RED, Color.BLUE);
		Activity sel = driver.launch(intent(ActivityImageCameraSelector.class).putExtra("dir", dir.getPath()));
		// Cell 1 must be b.png, as the path check that follows asserts.
		grid(sel, 2).getChildAt(1).findViewById(R.id.id_item_image).performClick();
		Activity clip = driver.follow(sel);
		assertTrue(clip instanceof ActivityFaceClip);
		assertEquals(new File(dir, "b.png").getPath(), clip.getIntent().getStringExtra("CAPTURE_PATH"));

		// the screen draws itself: the window shows and the photo is fitted to it
		View root = clip.getWindow().getDecorView();
		AppDriver.waitFor(() -> true, 0);
		// Drawing the whole window into a spare bitmap runs the draw pass of every view in it
		// before OK is pressed.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		View clipView = clip.findViewById(R.id.clipview);
		clip.findViewById(R.id.btn_ok).performClick();
		MoestApp app = (MoestApp) clip.getApplication();
		Bitmap face = app.getFaceBitmap();
		// The face is three fifths of the clip view's width with integer division, e.g. 480 * 3 /
		// 5 = 288 pixels.
		assertEquals(clipView.getWidth() * 3 / 5, face.getWidth());
		// the photo is fitted to the screen width and centred: its middle lies in the middle of the window
		assertEquals(Color.RED, face.getPixel(face.getWidth() / 2, face.getHeight() / 4));
		assertEquals(Color.BLUE, face.getPixel(face.getWidth() / 2, face.getHeight() * 3 / 4));

		Activity adjust = driver.follow(clip);
		assertTrue(adjust instanceof ActivityAdjust);
		ViewPager pager = (ViewPager) adjust.findViewById(R.id.view_pager);
		// Up to 10 s for exactly two pages to exist, each with a drawable in its image view.
		assertTrue(AppDriver.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((ImageView) pager.getChildAt(i).findViewById(R.id.imageViewAdjust)).getDrawable() == null)
					return false;
			return pager.getChildCount() == 2;
		}, 10000));
		adjust.findViewById(R.id.buttonOK).performClick();
		Bitmap adjusted = app.getFaceBitmap();
		// OK stores a new bitmap in the app rather than the clipped one.
		assertTrue(adjusted != face);
		// outside the oval the face is cleared
		assertEquals(0, Color.alpha(adjusted.getPixel(0, 0)));
		// the first page's face is gray
		int p = adjusted.getPixel(adjusted.getWidth() / 2, adjusted.getHeight() / 4);
		// A visible pixel whose red, green and blue are equal counts as gray.
		assertTrue(Color.alpha(p) > 0 && Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));

		Intent next = shadowOf(adjust).peekNextStartedActivity();
		Bundle type = next.getBundleExtra(MoestApp.ACTIVITYEDIT_START_TYPE);
		// Start type 1 marks the face flow; the main screen's sticker button passes 0.
		assertEquals(1, type.getInt(MoestApp.ACTIVITYEDIT_START_TYPE));
		Activity edit = driver.follow(adjust);
		assertTrue(edit instanceof ActivityEdit);
		ImageView shown = (ImageView) edit.findViewById(R.id.editor_img_face);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// The editor shows the very bitmap the adjust screen stored, compared by identity.
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap() == adjusted);
	}

	@Test
	public void cameraSelectorWithNoFolderListsTheAlbumAndClipsANewPhoto() throws Exception {
		File album = FileUtil.getAlbumExtPublicPicDir();
		// n counts what the shared album already holds, since this test does not empty it.
		int n = album.list().length;
		picture(album, "zz.png", Color.RED);
		Activity sel = driver.launch(intent(ActivityImageCameraSelector.class));
		assertEquals(n + 1, ((GridView) sel.findViewById(R.id.grid_images)).getCount());
		sel.findViewById(R.id.btn_take_photo).performClick();
		// The selector starts the camera for a result and names the output file in EXTRA_OUTPUT.
		Intent camera = shadowOf(sel).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(album, photo.getParentFile());
		picture(album, photo.getName(), Color.GREEN); // the camera app writes it
		// Returning RESULT_OK with no data makes the selector clip the file it named, not a
		// picture carried by the result.
		shadowOf(sel).receiveResult(camera, Activity.RESULT_OK, null);
		Intent clip = shadowOf(sel).getNextStartedActivity();
		assertEquals(ActivityFaceClip.class.getName(), clip.getComponent().getClassName());
		assertEquals(photo.getPath(), clip.getStringExtra("CAPTURE_PATH"));
	}
}
