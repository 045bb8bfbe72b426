/*
 * Checks the author screen opened from a feed row: its counters, introduction and contacts, the
 * copy buttons, and paging of the author's items on a drag. It also covers hiding of empty
 * contacts, downloads started from the author's rows, and the view count a detail screen opened
 * from it hands back. Local helpers drive touch drags and read the author list and the clipboard.
 * Row lookup, download watching and the served data come from DownloadTest and DetailTest. Each
 * test opens the main screen on a fresh AppDriver and closes it in tearDown.
 */
package cc.welrinex;

import static cc.welrinex.DownloadTest.holder;
import static cc.welrinex.DownloadTest.openMain;
import static cc.welrinex.DownloadTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cc.welrinex.StickNavLayout.ListItemViewHolder;
import cc.welrinex.author.AuthorListView;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.welrinex.ActivityAuthor;
import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.ActivityImageCameraSelector;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.ActivityTidDetail;
import cc.welrinex.welrinex.MoestApp;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorTest {
	AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		driver.close();
	}

	/** A finger drags the list up by dy px in slow strokes of 300 px. */
	static void drag(ListView list, int dy) {
		// Each stroke starts at the list's horizontal middle, 10 px above its bottom edge.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		// One stroke per started 300 px. A dy of 2000 runs with done at 0, 300, up to 1800: seven
		// strokes, 2100 px in all.
		for (int done = 0; done < dy; done += 300) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Ten moves of 30 px, each 20 ms apart on the looper clock, make up the stroke's 300
			// px.
			for (int i = 1; i <= 10; i++) {
				AppDriver.advance(20);
				list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
			}
			AppDriver.advance(200); // it stops before lifting: no fling
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 300, 0));
		}
		// Lets the list settle after the last lift.
		AppDriver.advance(100);
	}

	static ActivityAuthor openAuthor(AppDriver driver, ActivityMain main, int type, int tid) {
		// Tapping the author field of the row for tid, in the list of the given type, asks for the
		// author screen, and follow launches it.
		holder(row(main, type, tid)).author.performClick();
		ActivityAuthor author = driver.follow(main);
		// Waits up to 15 s until four author items have loaded and the introduction text is
		// filled.
		assertTrue(AppDriver.waitFor(() -> JsonContent.getInstance().getAuthorContent().size() == 4
				&& DetailTest.text(author, R.id.txt_introduce).length() > 0, 15000));
		return author;
	}

	static AuthorListView list(ActivityAuthor author) {
		return (AuthorListView) author.findViewById(R.id.threadList);
	}

	static List<Integer> tids() {
		// The tid of each loaded author item, in list order.
		return JsonContent.getInstance().getAuthorContent().stream().map(r -> (Integer) r.get("tid")).toList();
	}

	static String clip() {
		Context app = RuntimeEnvironment.getApplication();
		// Reads the first item of the primary clip, so something must have been copied before.
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
				.getText().toString();
	}

	@Test
	public void authorPageShowsCountersContactsAndPagesItsItems() {
		ActivityMain main = openMain(driver);
		ActivityAuthor author = openAuthor(driver, main, 0, 101);
		assertEquals("萌小兔", DetailTest.text(author, R.id.actionbar_titile));
		// The expected counters are sums over every served row with authorid 1, the author opened
		// here.
		int dls = 0, praises = 0, items = 0;
		for (JSONObject r : DownloadTest.servedRows().values())
			if (r.optInt("authorid") == 1) {
				dls += r.optInt("mobile_download");
				praises += r.optInt("praise_count");
				items++;
			}
		assertEquals("" + items, DetailTest.text(author, R.id.txt_product_count));
		assertEquals("" + dls, DetailTest.text(author, R.id.txt_dl));
		assertEquals("" + praises, DetailTest.text(author, R.id.txt_praise));
		assertEquals("爱画表情的兔子，每周更新萌吐槽。", DetailTest.text(author, R.id.txt_introduce));
		assertEquals(List.of("mengxiaotu", "weibo.com/mengxiaotu", "10001001", "mengxiaotu.zcool.com.cn",
				"mengxiaotu.taobao.com"), List.of(R.id.textWeixin, R.id.textSinaweibo, R.id.textQQ, R.id.textZhanku,
						R.id.textTaobao).stream().map(id -> DetailTest.text(author, id)).toList());

		author.findViewById(R.id.btnCopyQQ).performClick();
		assertEquals("10001001", clip());
		assertEquals(author.getString(R.string.msg_copy_success), ShadowToast.getTextOfLatestToast());
		// Tapping the row itself, not only its button, copies the contact as well.
		author.findViewById(R.id.relative_designer_taobao).performClick();
		assertEquals("mengxiaotu.taobao.com", clip());

		assertEquals(List.of(101, 301, 102, 103), tids());
		// A 2000 px drag reaches the end of the list and loads the next page, two more items.
		drag(list(author), 2000);
		assertTrue(AppDriver.waitFor(() -> tids().size() == 6, 5000));
		assertEquals(List.of(101, 301, 102, 103, 104, 105), tids());
		// Lets the looper run for 200 ms, so the new rows are laid out before their texts are
		// read.
		AppDriver.waitFor(() -> false, 200);
		assertTrue(AppDriver.texts(list(author)).containsAll(List.of("开心兔", "生气兔")));
		ListView l = list(author);
		int end = l.getAdapter().getCount() - 1; // the footer row opens nothing
		l.performItemClick(l.getChildAt(l.getChildCount() - 1), end, l.getItemIdAtPosition(end));
		assertNull(shadowOf(author).getNextStartedActivity());
	}

	@Test
	public void emptyContactsHideAndTheAuthorsRowsDownloadOpenAndShowTheirDetail() throws Exception {
		ActivityMain main = openMain(driver);
		ActivityAuthor author = openAuthor(driver, main, 1, 201);
		// This author's QQ, zcool and Taobao contacts are empty, so those rows are gone while the
		// weixin row shows.
		for (int id : new int[] { R.id.relative_designer_qq, R.id.relative_designer_zhanku, R.id.relative_designer_taobao })
			assertEquals(View.GONE, author.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, author.findViewById(R.id.relative_designer_weixin).getVisibility());
		assertEquals(List.of(201, 302, 202, 106), tids());

		// at the end of the list the rows first bound to 201 and 302 show 202 and 106: a download of
		// 201 asked for before the drag is recorded under 201 and leaves the row's new item alone
		ListItemViewHolder first = holder(row(list(author), 201));
		// The test waits until asked is no longer empty, drags, and only then gives release one
		// permit for the held attachment answer.
		List<String> asked = new CopyOnWriteArrayList<>();
		Semaphore release = new Semaphore(0);
		HttpServer server = FeedTest.hook("/api/attachment", asked, release);
		try {
			first.stateProgress.performClick();
			assertTrue(AppDriver.waitFor(() -> !asked.isEmpty(), 5000));
			drag(list(author), 2000);
			AppDriver.waitFor(() -> false, 200);
			// The holder was rebound to another item during the drag, so its tid changed.
			assertNotEquals(201, first.tid);
			release.release();
			// Status 2 is the value the other checks pair with the 打开 label.
			assertTrue(AppDriver.waitFor(() -> MoestApp.getDb().queryStatusByTid("201") == 2, 15000));
		} finally {
			// Runs even after a failed assert: spare permits let any held request go, and the
			// hook's context is removed from the server.
			release.release(10);
			server.removeContext("/api/attachment");
		}
		assertEquals("金色拍拍模板", DownloadTest.stored(1, 201).getTitle());
		// Nothing was stored under the tid the holder shows now.
		assertNull(DownloadTest.stored(1, first.tid));
		// The rebound row still shows 下载 for its new item.
		assertEquals("下载", first.stateProgress.getTextView().getText().toString());

		ListItemViewHolder tucao = holder(row(list(author), 106));
		DownloadTest.tapWithTheServerDown(tucao.stateProgress, 106);
		int dls = Integer.parseInt(tucao.DLs.getText().toString());
		// Labels in order: idle, waiting, one step per file (two here), then open.
		assertEquals(List.of("下载", "等待", "1/2", "2/2", "打开"), DownloadTest.watchTap(tucao.stateProgress, 106));
		assertEquals(dls + 1, Integer.parseInt(tucao.DLs.getText().toString()));
		assertEquals(R.drawable.item_dl_valid, DownloadTest.imageRes(tucao.icon_DLs));
		// A finished tucao item opens the editor, while the finished paipai item below opens the
		// camera selector.
		tucao.stateProgress.performClick();
		assertEquals(ActivityEdit.class.getName(), shadowOf(author).getNextStartedActivity().getComponent().getClassName());
		ListItemViewHolder paipai = holder(row(list(author), 202));
		DownloadTest.watchTap(paipai.stateProgress, 202);
		paipai.stateProgress.performClick();
		assertEquals(ActivityImageCameraSelector.class.getName(),
				shadowOf(author).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, MoestApp.getDb().queryStatusByTid("202"));

		// The row's view count before the detail opens; the detail's result adds one when it comes
		// back.
		int views = Integer.parseInt(paipai.views.getText().toString());
		ListView l = list(author);
		int pos = l.getPositionForView(row(l, 202));
		l.performItemClick(row(l, 202), pos, l.getItemIdAtPosition(pos));
		ActivityTidDetail detail = driver.follow(author);
		assertEquals("圆脸拍拍", DetailTest.text(detail, R.id.subject));
		DetailTest.bar(detail).performClick();
		assertEquals(ActivityImageCameraSelector.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Back sets the detail's result. reap ends the detail, and its result is then handed to
		// the author screen as the framework would.
		detail.onBackPressed();
		driver.reap();
		shadowOf(author).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(views + 1, Integer.parseInt(paipai.views.getText().toString()));
	}
}
