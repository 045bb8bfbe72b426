/*
 * Opens ActivityEdit under Robolectric with native graphics and checks it by what it draws. The
 * tests cover the picture each grid tap puts in place, the text bubble's size and mirroring, a
 * downloaded material shown as an extra tab, saving to the album, and the help screen. open passes
 * the start type inside a Bundle stored under the same key as the extra. grid waits until the
 * pager's fragment for a page has been created and laid out with the expected number of cells. tap
 * and type press a grid cell or one of the editor's type buttons, and results are compared by
 * pixels or with sameAs.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.ActivityHelp;
import cc.welrinex.welrinex.ActivityImageSelector;
import cc.welrinex.welrinex.MoestApp;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The editor (ActivityEdit) as the 萌吐槽 button (type 0) and the face flow (type 1) open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	/**
	 * Closed after each test; aDownloadedMaterialShowsAsAFurtherPageWithItsIcon also closes it
	 * partway through before opening the editor again.
	 */
	AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		driver.close();
	}

	ActivityEdit open(int type) {
		Bundle b = new Bundle();
		// The start type goes in as an int inside a Bundle, and that Bundle is itself the extra
		// under the same key.
		b.putInt(MoestApp.ACTIVITYEDIT_START_TYPE, type);
		return driver.launch(new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
				.putExtra(MoestApp.ACTIVITYEDIT_START_TYPE, b));
	}

	/** The grid of the pager's page i, once laid out with n cells. */
	static GridView grid(ActivityEdit a, int i, int n) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.editor_pager);
		// A one-element array lets the lambda hand its result out.
		GridView[] g = new GridView[1];
		assertTrue(AppDriver.waitFor(() -> {
			// instantiateItem returns the pager's fragment for page i, creating it if needed. Its
			// view stays null until the fragment is attached, so the wait keeps retrying.
			Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			g[0] = f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.gridView);
			// Exactly n children are required, so a grid still being laid out, or one with another
			// count, keeps the wait going until five seconds pass and the assert fails.
			return g[0] != null && g[0].getChildCount() == n;
		}, 5000));
		return g[0];
	}

	static void tap(GridView g, int i) {
		// Position and id are both i, and the clicked view is the child at index i; the two match
		// only while the grid is not scrolled.
		g.performItemClick(g.getChildAt(i), i, i);
	}

	static void type(ActivityEdit a, int button) {
		((ViewGroup) a.findViewById(R.id.editor_types)).getChildAt(button).performClick();
	}

	static Bitmap bitmap(Object drawable) {
		// Any drawable that is not a BitmapDrawable, including null, gives null, so
		// assertNotNull(bitmap(...)) checks both that something is set and that it is a bitmap.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void typeZeroShowsTheBuiltInPicturesAndEachTapChangesThePicture() {
		ActivityEdit a = open(MoestApp.START_TYPE_MENGTIETU);
		// Only one tab exists before any material has been downloaded.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.editor_tabs)).getChildCount());
		GridView g = grid(a, 0, 3);
		assertEquals("edit/pic/pic1.png", ((cc.welrinex.util.gridview.GridViewItem) g.getChildAt(0).getTag()).mPicPath);
		assertNotNull(bitmap(((ImageView) g.getChildAt(0)).getDrawable()));

		ImageView pic = (ImageView) a.findViewById(R.id.img_pic);
		// Nothing is shown in the picture view before the first tap.
		assertNull(pic.getDrawable());
		tap(g, 1);
		assertNotNull(bitmap(pic.getDrawable()));

		View area = a.findViewById(R.id.frame_pic_area);
		type(a, 1);
		tap(grid(a, 0, 3), 0);
		assertNotNull(bitmap(area.getBackground()));

		View bubble = a.findViewById(R.id.editor_dlg_root);
		// The bubble already has a background before type 2 is chosen; sameAs compares size and
		// pixels, so the tap must change what is drawn.
		Bitmap before = bitmap(bubble.getBackground());
		type(a, 2);
		tap(grid(a, 0, 2), 1);
		Bitmap after = bitmap(bubble.getBackground());
		assertFalse(before.sameAs(after));

		ImageView trick = (ImageView) a.findViewById(R.id.img_peishi);
		type(a, 3);
		tap(grid(a, 0, 2), 0);
		assertNotNull(bitmap(trick.getDrawable()));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bubbleKeepsTwoLinesOfTenResizesAndMirrors() throws Exception {
		ActivityEdit a = open(MoestApp.START_TYPE_MENGTIETU);
		View bubble = a.findViewById(R.id.editor_dlg_root);
		EditText input = (EditText) a.findViewById(R.id.editInput);
		int emptyWidth = bubble.getLayoutParams().width;
		// Characters are inserted one at a time at the cursor, so each insert is handled on its
		// own, as typing would be.
		for (char c : "萌萌哒今天天气真好啊哈哈\nabcdefghijkl\n第三行不要了不要了不要了".toCharArray())
			input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
		// Called with a condition that already holds, to settle queued work before the text and
		// width are read.
		AppDriver.waitFor(() -> true, 0);
		// Each line keeps its first ten characters and the third line is dropped: 萌萌哒今天天气真好啊哈哈
		// loses 哈哈, and abcdefghijkl loses kl.
		assertEquals("萌萌哒今天天气真好啊\nabcdefghij", input.getText().toString());
		assertNotEquals(emptyWidth, bubble.getLayoutParams().width);
		// the text's margins fill the room the bubble gives beside it, at density 2 too
		FrameLayout.LayoutParams m = (FrameLayout.LayoutParams) input.getLayoutParams();
		// Adding 0.5 before the int cast rounds the measured width to the nearest pixel.
		int text = (int) (Layout.getDesiredWidth(input.getText(), input.getPaint()) + 0.5);
		// A delta of 2 px allows for rounding at xhdpi, where each dp is two pixels.
		assertEquals(bubble.getLayoutParams().width, m.leftMargin + text + m.rightMargin, 2.0);
		Bitmap bg = bitmap(bubble.getBackground());
		// The background bitmap is drawn at the bubble's current width.
		assertEquals(bubble.getLayoutParams().width, bg.getWidth());

		a.findViewById(R.id.imageViewMirror).performClick();
		Bitmap mirrored = bitmap(bubble.getBackground());
		int w = bg.getWidth(), h = bg.getHeight();
		// Every 7th row and 5th column is sampled. Pixel x of the original must equal pixel w - 1
		// - x of the mirrored copy, for example x 0 against w - 1.
		for (int y = 0; y < h; y += 7)
			for (int x = 0; x < w; x += 5)
				assertEquals(bg.getPixel(x, y), mirrored.getPixel(w - 1 - x, y));
		// Only a non-empty file is required of the screenshot.
		File shot = AppDriver.screenshot(a, "editor");
		assertTrue(shot.length() > 0);

		// emptied, the bubble goes back to its first size
		input.setText("");
		// Checked straight after setText with no looper step, so the width must go back as soon as
		// the text is set.
		assertEquals(emptyWidth, bubble.getLayoutParams().width);
	}

	@Test
	public void aDownloadedMaterialShowsAsAFurtherPageWithItsIcon() throws Exception {
		open(MoestApp.START_TYPE_MENGTIETU);
		int tid = 9201;
		File dir = FileUtil.getExtPrivateStorageDownloadUserDir(RuntimeEnvironment.getApplication(), "" + tid);
		for (String name : new String[] { "m1.png", "icon.png" }) {
			// Each file and its .pre.png copy are solid magenta. Each name is recorded as an
			// INDEX_TIETU item row under the same tid and directory.
			File f = ScreensTest.picture(dir, name, Color.MAGENTA);
			ScreensTest.picture(dir, name + ".pre.png", Color.MAGENTA);
			MoestApp.getDb().insertItemData(tid, "下载的萌图", MoestApp.INDEX_TIETU, dir.getPath(), f.getName());
		}
		// Status 2 marks the material finished; together with the item rows, this is what the
		// reopened editor reads.
		ContentValues done = new ContentValues();
		done.put("tid", tid);
		done.put("status", 2);
		MoestApp.getDb().insertStatus(done);
		// The first editor is closed so that the next open builds its tabs again from the
		// database.
		driver.close();

		ActivityEdit a = open(MoestApp.START_TYPE_MENGTIETU);
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.editor_tabs);
		assertEquals(2, tabs.getChildCount());
		// The new tab's icon is the magenta icon.png; pixel (5,5) is sampled inside the image.
		assertEquals(Color.MAGENTA, bitmap(((ImageView) tabs.getChildAt(1)).getDrawable()).getPixel(5, 5));
		tabs.getChildAt(1).performClick();
		// Time is advanced so that the pager's page change can finish.
		AppDriver.advance(1000);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.editor_pager)).getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		// Page 1 holds one cell, m1.png; icon.png is not listed there as a picture.
		GridView g = grid(a, 1, 1);
		assertNotNull(bitmap(((ImageView) g.getChildAt(0)).getDrawable()));
		tap(g, 0);
		Bitmap shown = bitmap(((ImageView) a.findViewById(R.id.img_pic)).getDrawable());
		assertEquals(Color.MAGENTA, shown.getPixel(5, 5));
	}

	@Test
	public void saveWritesAPngIntoTheAlbumThatTheSelectorLists() {
		// The album's names are taken before the editor opens, so the single new name afterwards
		// is the saved file.
		File album = FileUtil.getAlbumExtPublicPicDir();
		Set<String> before = new HashSet<>(Arrays.asList(album.list()));
		ActivityEdit a = open(MoestApp.START_TYPE_MENGTIETU);
		tap(grid(a, 0, 3), 0);
		// The file is already there right after the click, so the save completes within it.
		a.findViewById(R.id.editor_btn_save).performClick();
		Set<String> added = new HashSet<>(Arrays.asList(album.list()));
		added.removeAll(before);
		assertEquals(1, added.size());
		String name = added.iterator().next();
		// The toast text names the saved file.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(name));
		View area = a.findViewById(R.id.frame_pic_area);
		Bitmap png = BitmapFactory.decodeFile(new File(album, name).getPath());
		// The PNG has the picture area's exact size.
		assertEquals(area.getWidth(), png.getWidth());
		assertEquals(area.getHeight(), png.getHeight());
		// The saved image is pixel-equal to the bitmap the app keeps for sharing.
		assertTrue(png.sameAs(((MoestApp) a.getApplication()).getSharePic()));

		Activity sel = driver.launch(new Intent(a, ActivityImageSelector.class).putExtra("dir", album.getPath()));
		GridView g = (GridView) sel.findViewById(R.id.grid_images);
		// One more cell than the album held before means the new file is listed.
		assertTrue(AppDriver.waitFor(() -> g.getChildCount() == before.size() + 1, 5000));
		assertTrue(IntStream.range(0, g.getCount()).anyMatch(i -> name.equals(g.getItemAtPosition(i))));
	}

	@Test
	public void typeOneShowsTheFaceOverTheTemplatesAndItsHelp() {
		// A blank 30×40 bitmap; the face view must show this very object, which is checked with
		// ==.
		Bitmap face = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		((MoestApp) RuntimeEnvironment.getApplication()).setFaceBitmap(face);
		ActivityEdit a = open(MoestApp.START_TYPE_MENGPAIPAI);
		ImageView shown = (ImageView) a.findViewById(R.id.editor_img_face);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertTrue(bitmap(shown.getDrawable()) == face);
		GridView g = grid(a, 0, 2);
		// Start type 1 lists the paipai templates instead of the built-in pictures.
		assertEquals("edit/paipai/tpl1.png", ((cc.welrinex.util.gridview.GridViewItem) g.getChildAt(0).getTag()).mPicPath);
		tap(g, 0);
		assertNotNull(bitmap(((ImageView) a.findViewById(R.id.img_pic)).getDrawable()));
		help(a, 1, R.drawable.help_mengpaipai);
	}

	@Test
	public void helpOfTypeZeroShowsItsImageAndATapClosesIt() {
		help(open(MoestApp.START_TYPE_MENGTIETU), 0, R.drawable.help_mengtucao);
	}

	/**
	 * Taps help, checks the HELP_TYPE extra of the intent that was started and follows it into
	 * ActivityHelp. The close button's image is compared with the decoded resource, and tapping
	 * the button must finish the help screen.
	 */
	void help(ActivityEdit a, int type, int image) {
		a.findViewById(R.id.editor_btn_help).performClick();
		// -1 comes back when the extra is missing, which matches neither type.
		assertEquals(type, shadowOf(a).peekNextStartedActivity().getIntExtra(ActivityHelp.HELP_TYPE, -1));
		// peekNextStartedActivity leaves the intent queued, so follow can still start it.
		Activity help = driver.follow(a);
		View close = help.findViewById(R.id.btnClose);
		Bitmap expected = BitmapFactory.decodeResource(help.getResources(), image);
		assertTrue(expected.sameAs(bitmap(((ImageView) close).getDrawable())));
		close.performClick();
		assertTrue(help.isFinishing());
	}
}
