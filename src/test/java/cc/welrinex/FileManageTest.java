/*
 * Drives the file-manage screen under Robolectric through its views and checks each outcome
 * against the app database and the disk. feedRows and tids read state, one from the view tree and
 * the other from the database in its stored order. drag and touch turn list coordinates into
 * screen touches sent through the window, and frames advances the clock and runs the main looper
 * so list animations settle. The first test downloads materials on the main screen and keeps their
 * view holders, so it can check those rows again after leaving.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import cc.welrinex.StickNavLayout.ListItemViewHolder;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.SQLiteDBHelperWrapper;
import cc.welrinex.util.gridview.PageData;
import cc.welrinex.welrinex.ActivityFileManage;
import cc.welrinex.welrinex.ActivityImageSelector;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.MoestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FileManageTest {
	AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Walks the tree depth first and keeps, in visit order, each view holder tag whose tid divided
	 * by 100 is 1: tid 105 gives 1 and is kept, while 205 gives 2 and 99 gives 0, so both are left
	 * out.
	 */
	static void feedRows(View v, List<ListItemViewHolder> out) {
		if (v.getTag() instanceof ListItemViewHolder && ((ListItemViewHolder) v.getTag()).tid / 100 == 1)
			out.add((ListItemViewHolder) v.getTag());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				feedRows(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Tids of one type in the order the database returns them; the tests compare these lists to
	 * see the saved order.
	 */
	static List<Integer> tids(int type) {
		List<Integer> out = new ArrayList<>();
		for (PageData d : MoestApp.getDb().queryItemsByType(type))
			out.add(d.getTid());
		return out;
	}

	/** Drags row from by its handle to below the next row, with finger moves. */
	static void drag(ListView list, int from, int to) {
		// from and to are adapter positions, so the first visible position is subtracted to reach
		// the child view.
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		float x = row.findViewById(R.id.drag_handle).getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// dy is the distance between the two rows' tops; the ten moves step by dy/8, so the finger
		// ends 10*dy/8 below the start, e.g. 100 px for a dy of 80, a quarter past the target row.
		float dy = list.getChildAt(to - list.getFirstVisiblePosition()).getTop() - row.getTop();
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++)
			touch(list, MotionEvent.ACTION_MOVE, x, y + i * dy / 8);
		touch(list, MotionEvent.ACTION_UP, x, y + 10 * dy / 8);
		// Sixty frames, about 960 ms, let the drop animation finish before the order is read.
		frames(60);
	}

	/** A touch at (x, y) of v, sent through its window as a finger's would be. */
	static void touch(View v, int action, float x, float y) {
		int[] at = new int[2];
		// x and y are local to v; adding its screen position makes the event land on v when the
		// root view dispatches it.
		v.getLocationOnScreen(at);
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
		// Two frames after each event let the view react before the next event comes.
		frames(2);
	}

	/** Lets n frames of 16 ms pass; the list's animators repost themselves each frame. */
	static void frames(int n) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < n; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// At most 50 tasks run per frame, so self-reposting animators cannot keep the loop
			// going; it stops earlier once the looper is idle.
			for (int k = 0; k < 50 && !looper.isIdle(); k++)
				looper.runOneTask();
		}
	}

	@Test
	public void downloadedMaterialsAreListedReorderedRemovedAndOpened() {
		ActivityMain main = DownloadTest.openMain(driver);
		View decor = main.getWindow().getDecorView();
		SQLiteDBHelperWrapper db = MoestApp.getDb();
		// the two 萌吐槽 rows on screen (tids 1xx), downloaded through their state bars
		List<ListItemViewHolder> rows = new ArrayList<>();
		feedRows(decor, rows);
		// subList needs at least two such rows on screen; each download is waited for, up to 20 s,
		// until its status reads 2.
		for (ListItemViewHolder h : rows.subList(0, 2)) {
			h.stateProgress.performClick();
			assertTrue(AppDriver.waitFor(() -> db.queryStatusByTid(String.valueOf(h.tid)) == 2, 20000));
		}

		main.findViewById(R.id.right_tab).performClick();
		// With a condition that is never true, the call is used only for the time it waits.
		AppDriver.waitFor(() -> false, 50);
		main.findViewById(R.id.relative_manage_sucai).performClick();
		ActivityFileManage fm = driver.follow(main);
		ListView list = fm.getListView();
		AppDriver.waitFor(() -> false, 100);
		List<String> shown = AppDriver.texts(list);
		for (String t : new String[] { "萌吐槽", "萌拍拍", "背景", "对话框", "配饰" })
			assertTrue(t, shown.contains(t));
		List<Integer> before = tids(0);
		assertEquals(2, before.size());
		// List position 1, not 0, must show the first stored material of type 0.
		assertEquals(db.queryItemsByType(0).get(0).getTitle(), shown.get(1));

		// drag the first row of 萌吐槽 by its handle below the second: the saved order follows
		drag(list, 1, 2);
		List<Integer> after = tids(0);
		// Two rows swapped, so the saved order is the reverse of the one before.
		assertEquals(List.of(before.get(1), before.get(0)), after);

		// remove the (new) first row
		int gone = after.get(0);
		String dir = db.queryItemsByType(0).get(0).getDir();
		// The main screen's state bar still shows 2 before the removal; after it, the bar of the
		// removed row must show 0.
		assertEquals(2, rows.get(0).stateProgress.getCurrentState());
		View remove = list.getChildAt(1).findViewById(R.id.click_remove);
		// The button's left is used as it is and its top is offset by the row's top, to place the
		// touch in list coordinates.
		float rx = remove.getLeft() + remove.getWidth() / 2f, ry = list.getChildAt(1).getTop() + remove.getTop() + remove.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, rx, ry);
		touch(list, MotionEvent.ACTION_UP, rx, ry);
		frames(60);
		// Removal drops the row, resets its status to 0 and deletes its folder.
		assertEquals(List.of(before.get(0)), tids(0));
		assertEquals(0, db.queryStatusByTid(String.valueOf(gone)));
		assertFalse(new File(dir).exists());
		// Picks whichever of the two main-screen holders carried the removed tid.
		ListItemViewHolder goneRow = rows.get(rows.get(0).tid == gone ? 0 : 1);
		assertEquals(0, goneRow.stateProgress.getCurrentState());

		// a tap opens the selector on the material left
		list.performItemClick(list.getChildAt(1), 1, 1);
		ActivityImageSelector sel = driver.follow(fm);
		assertEquals(db.queryItemsByType(0).get(0).getDir(), sel.getIntent().getStringExtra("dir"));
		assertTrue(sel.getIntent().getBooleanExtra("db_associate", false));
		assertEquals((int) before.get(0), sel.getIntent().getIntExtra("tid", 0));
		// The selector's grid holds one cell per file name stored for that material.
		assertEquals(db.queryItemsByType(0).get(0).getFileNames().size(),
				((GridView) sel.findViewById(R.id.grid_images)).getAdapter().getCount());
	}

	@Test
	public void dragInTheLastSectionSavesItsRanks() throws Exception {
		MoestApp app = (MoestApp) RuntimeEnvironment.getApplication();
		app.addActivity(this); // the app is running: its database is open
		for (int tid : new int[] { 901, 902 }) { // stored as a finished download stores them
			File dir = FileUtil.getExtPrivateStorageDownloadUserDir(app, String.valueOf(tid));
			new FileOutputStream(new File(dir, "hat.png")).close();
			// Type 4, with its file created just above so the row has a picture on disk.
			MoestApp.getDb().insertItemData(tid, "配饰" + tid, 4, dir.toString(), "hat.png");
			ContentValues cv = new ContentValues();
			cv.put("tid", tid);
			cv.put("status", SQLiteDBHelperWrapper.STATUS_COMPLETED);
			MoestApp.getDb().insertStatus(cv);
		}
		List<Integer> before = tids(4);
		ActivityFileManage fm = driver.launch(new Intent(app, ActivityFileManage.class));
		// 5 and 6 are list positions, which count section titles as well as rows.
		drag(fm.getListView(), 5, 6);
		assertEquals(List.of(before.get(1), before.get(0)), tids(4));
		app.removeActivity(this);
	}
}
