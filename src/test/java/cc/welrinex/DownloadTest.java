/*
 * Runs the app under Robolectric against the local ContentServer to check downloads started from a
 * feed row. It checks the bar's texts, the files written to the item's download directory, the
 * status rows in the local database and the stored PageData. A test opens the main screen with
 * openMain, finds a row by its holder's tid and taps the row's progress bar through watchTap.
 * watchTap pumps the main looper with watch until the bar reaches state 2, then waits for the
 * server's download count to rise. Helpers such as servedRows, statusRows and files read back what
 * the server sends and what the app kept.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.welrinex.StickNavLayout.ListItemViewHolder;
import cc.welrinex.http.HttpUtil;
import cc.welrinex.toolkit.DownLoadUtil;
import cc.welrinex.toolkit.DownloadInfo;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.util.gridview.PageData;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.FragmentMainNavLayout;
import cc.welrinex.welrinex.MoestApp;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressStateBar;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Downloads from a row of the home feed. The helpers serve DetailTest and AuthorTest too. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own driver, and
	 * tearDown closes it after the test.
	 */
	AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		driver.close();
	}

	/** A later run of the app: splash, then the main screen with the feed shown. */
	static ActivityMain openMain(AppDriver d) {
		// The server is started before the activity opens so that the app's first load has
		// something to reach.
		AppDriver.startServer();
		ActivityMain main = d.openMain();
		// Row 101 of list type 0 is present only once the feed has loaded and been laid out; the
		// wait is bounded at 15 s and a timeout fails the test here.
		assertTrue(AppDriver.waitFor(() -> row(main, 0, 101) != null, 15000));
		return main;
	}

	static FragmentMainNavLayout feed(ActivityMain main) {
		// The feed fragment sits in the R.id.content container; the cast throws if another
		// fragment is there.
		return (FragmentMainNavLayout) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The shown row of tid in the list of type, or null. */
	static View row(ActivityMain main, int type, int tid) {
		return row(feed(main).getBottomListView(type), tid);
	}

	static View row(ListView list, int tid) {
		// Only attached children are scanned, so a row that has scrolled off or been rebound to
		// another tid is not found. A null list gives null, and children whose tag is not a
		// ListItemViewHolder, such as the footer, are skipped.
		for (int i = 0; list != null && i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() instanceof ListItemViewHolder h && h.tid == tid)
				return list.getChildAt(i);
		return null;
	}

	static ListItemViewHolder holder(View row) {
		return (ListItemViewHolder) row.getTag();
	}

	/** Runs the main looper one message at a time until cond holds; returns each new text of v. */
	static List<String> watch(TextView v, BooleanSupplier cond, long ms) {
		// The list starts with the text shown before any step, and a text is added only when it
		// differs from the last one kept. For example, from 等待 the texts 等待, 1/3, 1/3 give [等待,
		// 1/3].
		List<String> seen = new ArrayList<>(List.of(v.getText().toString()));
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before each step, so if it already holds only the starting text
		// is returned; reaching the deadline ends the loop without failing, leaving the assertion
		// to the caller.
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			// One task at a time lets each passing text be sampled before a later message replaces
			// it; when the looper is idle, a 1 ms sleep gives background threads time to post
			// more.
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			else
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			String t = v.getText().toString();
			if (!seen.get(seen.size() - 1).equals(t))
				seen.add(t);
		}
		return seen;
	}

	/** The rows of the stand-in's current init reply, by tid. */
	static Map<Integer, JSONObject> servedRows() {
		// Fetches the same init URL the app uses and decodes the body as GB2312. Every top-level
		// key other than result is a tid, and its value is URL-encoded JSON, which is itself
		// decoded with GB2312 before parsing.
		try (InputStream in = new URL(HttpUtil.getInitUrl(RuntimeEnvironment.getApplication())).openStream()) {
			JSONObject all = new JSONObject(new String(in.readAllBytes(), "GB2312"));
			Map<Integer, JSONObject> rows = new HashMap<>();
			for (Iterator<String> keys = all.keys(); keys.hasNext();) {
				String k = keys.next();
				if (!k.equals("result"))
					rows.put(Integer.valueOf(k), new JSONObject(URLDecoder.decode(all.getString(k), "GB2312")));
			}
			return rows;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int served(int tid, String field) {
		// The whole reply is fetched again on each call. A tid missing from the reply throws
		// NullPointerException, and a missing field reads as 0 through optInt.
		return servedRows().get(tid).optInt(field);
	}

	static long statusRows(int tid) {
		// Opens its own read-only handle on the app's database file; finally closes it even when
		// the query throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("homoe.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "table_local_status", "tid=?", new String[] { "" + tid });
		} finally {
			db.close();
		}
	}

	static List<String> files(int tid) {
		// If the directory does not exist, list() returns null and the sort throws. Names are
		// sorted so that tests can compare them with a fixed list.
		String[] names = FileUtil.getExtPrivateStorageDownloadUserDir(RuntimeEnvironment.getApplication(), "" + tid).list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	static PageData stored(int type, int tid) {
		// The first row of that type with a matching tid is returned; null means the item was not
		// stored.
		for (PageData p : MoestApp.getDb().queryItemsByType(type))
			if (p.getTid() == tid)
				return p;
		return null;
	}

	static int imageRes(ImageView v) {
		// Uses the resource id the shadow recorded when the drawable was created, so icons are
		// compared by id rather than by pixels.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Taps the bar and runs until it is complete and the stand-in has counted the download (when
	 * files came); returns the texts the bar showed. The app's requests share one client: the next
	 * waits for this one, as a user would.
	 */
	static List<String> watchTap(TextRoundCornerProgressStateBar bar, int tid) {
		// The count is read before the tap so that the later check sees only the rise from this
		// download.
		int count = served(tid, "mobile_download");
		// Captured before the click because the click itself may change the text, and watch would
		// then start from the changed value.
		String before = bar.getTextView().getText().toString();
		bar.performClick();
		// State 2 is the complete state, the one whose text the tests expect to be 打开.
		List<String> seen = watch(bar.getTextView(), () -> bar.getCurrentState() == 2, 15000);
		seen.add(0, before);
		assertEquals(2, bar.getCurrentState());
		// An item with no attachments leaves the directory empty and the server count unchanged,
		// so the expected rise is 0; otherwise it is exactly 1.
		int more = files(tid).isEmpty() ? 0 : 1;
		assertTrue(AppDriver.waitFor(() -> served(tid, "mobile_download") == count + more, 5000));
		return seen;
	}

	@Test
	public void aRowDownloadShowsItsProgressAndKeepsTheFiles() {
		ActivityMain main = openMain(driver);
		ListItemViewHolder h = holder(row(main, 0, 101));
		// Read before the download so that the last check can expect exactly one more.
		int shownBefore = Integer.parseInt(h.DLs.getText().toString());
		assertEquals(R.drawable.item_dl_invalid, imageRes(h.icon_DLs));

		// Three files give three steps shown as n/3: the icon and the two pictures. Each is also
		// saved with a .pre.png copy beside it, as the next assertion shows.
		assertEquals(List.of("下载", "等待", "1/3", "2/3", "3/3", "打开"), watchTap(h.stateProgress, 101));
		assertEquals(List.of("icon.png", "icon.png.pre.png", "pic1.png", "pic1.png.pre.png", "pic2.png",
				"pic2.png.pre.png"), files(101));
		// Status 2 is the value the tests treat as finished.
		assertEquals(2, MoestApp.getDb().queryStatusByTid("101"));
		PageData p = stored(0, 101);
		// getFileNames holds only the pictures; the icon is kept apart through getTabIcon.
		assertEquals(List.of("pic1.png", "pic2.png"), p.getFileNames());
		assertTrue(p.getTabIcon().endsWith("/101/icon.png"));
		assertEquals(R.drawable.item_dl_valid, imageRes(h.icon_DLs));
		assertEquals(shownBefore + 1, Integer.parseInt(h.DLs.getText().toString()));
	}

	@Test
	public void filesThatArriveBeforeTheRequestThreadGoesOnCountAgainstTheirTotal() {
		ActivityMain main = openMain(driver);
		// With tasks run inline, the batch completes on the thread that queues it before that
		// thread goes on. The bar must still show the same sequence of texts as in the normal run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the batch runs as soon as it is queued
		ListItemViewHolder h = holder(row(main, 0, 101));
		assertEquals(List.of("下载", "等待", "1/3", "2/3", "3/3", "打开"), watchTap(h.stateProgress, 101));
	}

	@Test
	public void anItemWithNoAttachmentsEndsCompleteWithNoStatusRow() {
		ActivityMain main = openMain(driver);
		ViewGroup titles = (ViewGroup) main.findViewById(R.id.id_stickynavlayout_indicator);
		titles.getChildAt(4).performClick(); // 配饰
		// Tab index 4 shows list type 4, and item 502 there has no attachments, so the bar goes
		// from 等待 straight to 打开.
		ListItemViewHolder h = holder(row(main, 4, 502));
		assertEquals(List.of("下载", "等待", "打开"), watchTap(h.stateProgress, 502));
		// Neither a status row nor a stored PageData is left for an item that had nothing to
		// fetch.
		assertEquals(0, statusRows(502));
		assertEquals(null, stored(4, 502));
	}

	/** Taps the bar with the stand-in down: the failed request puts it back to 下载 with no status row. */
	static void tapWithTheServerDown(TextRoundCornerProgressStateBar bar, int tid) {
		// Stopping the server before the tap makes the request fail; finally restarts it even when
		// an assertion fails, so later steps and tests find it running.
		ContentServer.stop();
		try {
			bar.performClick();
			// Right after the click, before any looper step, the bar shows 等待 and one status row
			// exists; the failure later removes that row.
			assertEquals("等待", bar.getTextView().getText().toString());
			assertEquals(1, statusRows(tid));
			// State 0 is the starting state, showing 下载.
			assertTrue(AppDriver.waitFor(() -> bar.getCurrentState() == 0, 10000));
			assertEquals("下载", bar.getTextView().getText().toString());
			assertEquals(0, statusRows(tid));
		} finally {
			AppDriver.startServer();
		}
	}

	@Test
	public void aFailedRequestLetsTheRowBeTappedAgainAndAQueuedDownloadRunsAfterTheFirst() {
		ActivityMain main = openMain(driver);
		ListItemViewHolder first = holder(row(main, 0, 101)), second = holder(row(main, 0, 102));
		// The failed tap comes first, so the later successful tap on 102 shows that a row can be
		// tapped again after a failure.
		tapWithTheServerDown(second.stateProgress, 102);
		AtomicInteger started = new AtomicInteger();
		CountDownLatch go = new CountDownLatch(1);
		// Each batch handed to the executor is counted and then run on its own thread only after
		// go is released. This keeps the first download waiting while the second row is tapped.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			started.incrementAndGet();
			new Thread(() -> {
				try {
					go.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				r.run();
			}).start();
		});
		first.stateProgress.performClick();
		// The first batch must reach the executor before the second row is tapped.
		assertTrue(AppDriver.waitFor(() -> started.get() == 1, 5000));
		second.stateProgress.performClick();
		// A total of 2 for 102 means the second item's file list is known. started stays at 1, so
		// its batch has not yet been handed to the executor.
		assertTrue(AppDriver.waitFor(() -> DownLoadUtil.getTotal(102) == 2, 5000));
		assertEquals(1, started.get()); // the second batch waits in the queue
		// Releasing go lets the first batch run; the second follows it, and watch records its
		// texts from 等待 onwards.
		go.countDown();
		assertEquals(List.of("等待", "1/2", "2/2", "打开"),
				watch(second.stateProgress.getTextView(), () -> second.stateProgress.getCurrentState() == 2, 15000));
		assertEquals(2, first.stateProgress.getCurrentState());
		assertEquals(2, MoestApp.getDb().queryStatusByTid("101"));
		assertEquals(2, MoestApp.getDb().queryStatusByTid("102"));
	}

	@Test
	public void aRowRecycledWhileItsAttachmentsAreAskedRecordsTheItemTapped() throws Exception {
		ActivityMain main = openMain(driver);
		ListView list = feed(main).getBottomListView(0);
		ListItemViewHolder h = holder(row(list, 101));
		// A thread-safe list, because the server's handler thread appends to it while the test
		// thread reads it.
		List<String> asked = new CopyOnWriteArrayList<>();
		Semaphore release = new Semaphore(0);
		// Each /api/attachment request is recorded and its reply is held until release gets a
		// permit, so the row can be scrolled while the request is pending.
		HttpServer server = FeedTest.hook("/api/attachment", asked, release);
		try {
			h.stateProgress.performClick();
			assertTrue(AppDriver.waitFor(() -> !asked.isEmpty(), 5000));
			// After the drag, the same holder is bound to another item, so h.tid changes.
			AuthorTest.drag(list, 2000); // scrolled to the end: the row shows another item
			int other = h.tid;
			assertNotEquals(101, other);
			release.release();
			// The status row and stored data must belong to 101, the item tapped, not to the item
			// the holder shows when the reply arrives.
			assertTrue(AppDriver.waitFor(() -> MoestApp.getDb().queryStatusByTid("101") == 2, 15000));
			assertEquals("兔子表情第一弹", stored(0, 101).getTitle());
			assertTrue(stored(0, 101).getDir().endsWith("/101"));
			assertNull(stored(0, other));
			// The rebound row shows the other item's own state, not the download's.
			assertEquals("下载", h.stateProgress.getTextView().getText().toString());
		} finally {
			// Spare permits free any request still waiting, so no server thread sits out its
			// ten-second wait; the recording handler is then removed.
			release.release(10);
			server.removeContext("/api/attachment");
		}
	}

	@Test
	public void aFileCutOffMidDownloadLeavesNoPartOfIt() throws Exception {
		openMain(driver);
		// A server socket on loopback with a backlog of 1, on a free port chosen by passing 0,
		// plays a file server that breaks off mid-body.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = peer.accept()) {
					// The request is read once without being parsed; the reply then promises
					// 100000 bytes but sends only 1000.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
					s.getOutputStream().write(new byte[1000]);
					s.setSoLinger(true, 0); // reset, not closed: the read fails
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();
			// The task is built by hand rather than from the feed, so that its URL points at the
			// breaking socket.
			DownloadInfo info = new DownloadInfo();
			info.tid = 107;
			info.userDir = "107";
			info.fileName = "cut.png";
			info.url = "http://" + peer.getInetAddress().getHostAddress() + ":" + peer.getLocalPort() + "/cut.png";
			// A status row of 1 is inserted first; the test then waits for the app to set it to 2
			// once the failed download has ended.
			ContentValues cv = new ContentValues();
			cv.put("tid", 107);
			cv.put("status", 1);
			MoestApp.getDb().insertStatus(cv);
			((MoestApp) RuntimeEnvironment.getApplication()).addDownloadTask(new ArrayList<>(List.of(info)));
			assertTrue(AppDriver.waitFor(() -> MoestApp.getDb().queryStatusByTid("107") == 2, 10000));
		}
		// The directory is empty afterwards, so no partial cut.png is kept.
		assertEquals(List.of(), files(107));
	}
}
