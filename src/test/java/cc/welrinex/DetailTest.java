/*
 * Checks the item detail screen: its texts and images, and the praise toggle with its local and
 * served counts. It also covers the deltas the screen returns to the opening row, and the download
 * bar that opens the editor or, for paipai items, the camera selector. The last test opens a
 * detail while its row is still downloading. openFromRow taps a feed row and returns only after
 * the server has counted one view. text and bar read views of any activity, and AuthorTest uses
 * them too.
 */
package cc.welrinex;

import static cc.welrinex.DownloadTest.holder;
import static cc.welrinex.DownloadTest.imageRes;
import static cc.welrinex.DownloadTest.openMain;
import static cc.welrinex.DownloadTest.row;
import static cc.welrinex.DownloadTest.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.welrinex.StickNavLayout.ListItemViewHolder;
import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.ActivityImageCameraSelector;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.ActivityTidDetail;
import cc.welrinex.welrinex.MoestApp;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressStateBar;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		driver.close();
	}

	/** Taps the row of tid in the list of type and follows to the detail screen. */
	ActivityTidDetail openFromRow(ActivityMain main, int type, int tid) {
		// The bottom list of the given type on the main feed.
		ListView list = DownloadTest.feed(main).getBottomListView(type);
		View row = row(list, tid);
		int pos = list.getPositionForView(row);
		// The served count before the tap, compared with the count after it.
		int views = served(tid, "mobile_view_count");
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		ActivityTidDetail detail = driver.follow(main);
		// one view counted; the app's requests share one client, so the next waits for it as a user would
		assertTrue(AppDriver.waitFor(() -> served(tid, "mobile_view_count") == views + 1, 5000));
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static TextRoundCornerProgressStateBar bar(Activity a) {
		return (TextRoundCornerProgressStateBar) a.findViewById(R.id.stateprogress);
	}

	@Test
	public void detailShowsTheItemCountsAViewTogglesPraiseAndReturnsTheDeltas() {
		ActivityMain main = openMain(driver);
		ListItemViewHolder row = holder(row(main, 0, 101));
		int views = served(101, "mobile_view_count"), praises = served(101, "praise_count");
		int rowViews = Integer.parseInt(row.views.getText().toString());
		int rowPraises = Integer.parseInt(row.praise.getText().toString());

		ActivityTidDetail detail = openFromRow(main, 0, 101);
		assertEquals("萌小兔", text(detail, R.id.text_author));
		assertEquals("兔子表情第一弹", text(detail, R.id.subject));
		assertEquals("两张萌吐槽，配上文字就能用。", text(detail, R.id.detail));
		assertEquals("萌小兔 版权所有", text(detail, R.id.copyright));
		for (int id : new int[] { R.id.cover, R.id.image_author, R.id.overView }) {
			ImageView v = (ImageView) detail.findViewById(id);
			// Picasso hands its results over in batches after 200 ms: let the clock run
			assertTrue(AppDriver.waitFor(() -> {
				AppDriver.advance(20);
				// Done once the view shows a BitmapDrawable that was not built from a resource id,
				// a loaded image rather than a resource placeholder.
				return v.getDrawable() instanceof BitmapDrawable && shadowOf(v.getDrawable()).getCreatedFromResId() <= 0;
			}, 10000));
		}

		Button praise = (Button) detail.findViewById(R.id.btn_praise);
		assertEquals("点 赞", praise.getText().toString());
		praise.performClick();
		assertEquals("已 赞", praise.getText().toString());
		// Praise is kept per tid in the local database: 1 after a praise, 0 after it is taken
		// back.
		assertEquals(1, MoestApp.getDb().queryPraiseCountByTid("101"));
		// Each toggle reaches the server, whose count goes up and back down by one.
		assertTrue(AppDriver.waitFor(() -> served(101, "praise_count") == praises + 1, 5000));
		praise.performClick();
		assertEquals("点 赞", praise.getText().toString());
		assertEquals(0, MoestApp.getDb().queryPraiseCountByTid("101"));
		assertTrue(AppDriver.waitFor(() -> served(101, "praise_count") == praises, 5000));
		// A third tap praises again, so the net change is one.
		praise.performClick();
		assertTrue(AppDriver.waitFor(() -> served(101, "praise_count") == praises + 1, 5000));
		// Praising counted no further view.
		assertEquals(views + 1, served(101, "mobile_view_count"));

		detail.onBackPressed();
		Intent result = shadowOf(detail).getResultIntent();
		// The result carries net deltas: one praise and one view.
		assertEquals(1, result.getIntExtra(ActivityTidDetail.KEY_PRAISE_COUNT_CHANGE, 0));
		assertEquals(1, result.getIntExtra(ActivityTidDetail.KEY_VIEW_COUNT_CHANGE, 0));
		driver.reap();
		// The ended detail's result goes to the main screen, which updates the row's counts and
		// praise icon.
		shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, result);
		assertEquals(rowViews + 1, Integer.parseInt(row.views.getText().toString()));
		assertEquals(rowPraises + 1, Integer.parseInt(row.praise.getText().toString()));
		assertEquals(R.drawable.item_praise_valid, imageRes(row.icon_praise));
	}

	@Test
	public void aDownloadInTheDetailOpensTheEditorOrForPaipaiTheCameraSelector() {
		ActivityMain main = openMain(driver);
		ViewPager carousel = DownloadTest.feed(main).viewPagerTopListPager;
		View page = null;
		// The current carousel page is the child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < carousel.getChildCount(); i++)
			if (carousel.getChildAt(i).getLeft() == carousel.getScrollX())
				page = carousel.getChildAt(i);
		// The page tag is the item's map, and its tid also names a row in the list of type 3.
		int tid = (Integer) ((HashMap<?, ?>) page.getTag()).get("tid"), views = served(tid, "mobile_view_count");
		ListItemViewHolder row = holder(row(main, 3, tid));
		int rowViews = Integer.parseInt(row.views.getText().toString());
		page.performClick();
		ActivityTidDetail detail = driver.follow(main);
		assertTrue(AppDriver.waitFor(() -> served(tid, "mobile_view_count") == views + 1, 5000));
		assertEquals("圆角气泡", text(detail, R.id.subject));
		assertEquals(401, tid);

		TextRoundCornerProgressStateBar bar = bar(detail);
		DownloadTest.tapWithTheServerDown(bar, 401);
		// This item has three files, so the labels count from 1/3 to 3/3.
		assertEquals(List.of("下载", "等待", "1/3", "2/3", "3/3", "打开"), DownloadTest.watchTap(bar, 401));
		assertEquals(2, MoestApp.getDb().queryStatusByTid("401"));
		// Each file is stored with a .pre.png beside it, icon.png included.
		assertEquals(List.of("icon.png", "icon.png.pre.png", "round.svg", "round.svg.pre.png", "square.svg",
				"square.svg.pre.png"), DownloadTest.files(401));
		bar.performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
		// The editor gets start_type 0 inside a bundle stored under the same key.
		assertEquals(0, edit.getBundleExtra("start_type").getInt("start_type"));
		detail.onBackPressed();
		driver.reap();
		// the carousel's detail returns its view count to the row of its type
		shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(rowViews + 1, Integer.parseInt(row.views.getText().toString()));

		// A paipai item this time, taken from list type 1.
		detail = openFromRow(main, 1, 202);
		DownloadTest.watchTap(bar(detail), 202);
		bar(detail).performClick();
		assertEquals(ActivityImageCameraSelector.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDetailOpenedWhileItsRowDownloadsFollowsItAndATapOnlyAsksToWait() {
		ActivityMain main = openMain(driver);
		List<Runnable> held = new CopyOnWriteArrayList<>();
		// The paused AsyncTask shadow runs background work through the given executor. Adding the
		// work to a list instead holds the download until the test starts it.
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the download task waits until let go
		ListItemViewHolder row = holder(row(main, 0, 102));
		int dls = served(102, "mobile_download");
		row.stateProgress.performClick();
		// The download task is queued before the detail opens.
		assertTrue(AppDriver.waitFor(() -> !held.isEmpty(), 5000));

		ActivityTidDetail detail = openFromRow(main, 0, 102);
		TextRoundCornerProgressStateBar bar = bar(detail);
		// The detail picks up the row's waiting state.
		assertEquals("等待", bar.getTextView().getText().toString());
		bar.performClick();
		// A tap meanwhile only shows a toast and starts nothing.
		assertEquals("正在下载，请稍候", ShadowToast.getTextOfLatestToast());
		// The held task runs on its own thread, while watch keeps turning the main looper.
		new Thread(held.get(0)).start();
		// Collects the bar's labels until its state reaches 2.
		List<String> seen = DownloadTest.watch(bar.getTextView(), () -> bar.getCurrentState() == 2, 15000);
		assertEquals(List.of("等待", "1/2", "2/2", "打开"), seen);
		assertEquals(2, row.stateProgress.getCurrentState());
		// The tap in the detail queued no second task.
		assertEquals(1, held.size());
		// The server counted exactly one download.
		assertTrue(AppDriver.waitFor(() -> served(102, "mobile_download") == dls + 1, 5000));
	}
}
