/*
 * Checks the feed ActivityMain loads from the local ContentServer. It covers the loading dialog,
 * the five tab lists and the carousel, the failure toast with the server down, pull-to-refresh,
 * paging at a list's end, and a page that fails after the screen is left. To control timing, hook
 * reaches the running HttpServer by reflection. Its handler records each query and waits on a
 * Semaphore before calling the server's own handle method. drag and touch feed MotionEvents to the
 * activity, while served and count read the server's data file so that expected counts follow it.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.welrinex.StickNavLayout.SimpleViewPagerIndicator;
import cc.welrinex.progressdialog.CustomProgressDialog;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.toolkit.WomoeCircleIndicatorLayout;
import cc.welrinex.base.MoestFragment;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.FragmentMainNavLayout;
import cc.welrinex.welrinex.MoestApp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home feed of ActivityMain against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * The tab titles in order; the indicator's texts must equal this list.
	 */
	static final String[] TITLES = { "萌吐槽", "萌拍拍", "背景", "气泡", "配饰" };
	AppDriver driver = new AppDriver();
	/**
	 * The application object, whose getRefresh flag tells the tests whether a load is in progress.
	 */
	MoestApp app = (MoestApp) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void firstLoadFillsTheTabsAndTheCarouselWhichAdvancesEvery3s() throws Exception {
		ActivityMain main = driver.openMain();
		// Right after opening, the latest dialog is the loading dialog; it must be gone once the
		// feed has loaded.
		Dialog pd = ShadowDialog.getLatestDialog();
		assertTrue(pd instanceof CustomProgressDialog);
		assertTrue(AppDriver.texts(pd.getWindow().getDecorView()).contains("努力加载中"));
		FragmentMainNavLayout feed = waitForFeed(main);
		assertFalse(pd.isShowing());

		Properties data = served();
		SimpleViewPagerIndicator tabs = (SimpleViewPagerIndicator) main.findViewById(R.id.id_stickynavlayout_indicator);
		assertEquals(List.of(TITLES), AppDriver.texts(tabs));
		for (int type = 0; type < 5; type++) {
			ListView list = feed.getBottomListView(type);
			// List type t shows the served items whose pictype is t + 1, so type 0 shows pictype
			// 1.
			assertEquals(count(data, "pictype", type + 1) + 1, list.getAdapter().getCount()); // + the footer
			// Every row the app holds for a type carries the matching pictype.
			for (HashMap<String, Object> row : JsonContent.getInstance().getTypeContent(type))
				assertEquals(type + 1, row.get("pictype"));
		}

		// Items with displayorder 1 are the carousel pages, one dot each.
		int top = count(data, "displayorder", 1);
		WomoeCircleIndicatorLayout dots = (WomoeCircleIndicatorLayout) main.findViewById(R.id.indicator_layout_homoe);
		assertEquals(top, dots.getChildCount());
		assertEquals(0, selectedDot(dots));
		// The pager starts at index top rather than 0, with dot 0 selected. Each 3 s step moves
		// one page on, and the selected dot is the step count modulo top: after one step it is 1 %
		// top, which is 0 when top is 1.
		int page = feed.viewPagerTopListPager.getCurrentItem();
		assertEquals(top, page);
		AppDriver.advance(3000);
		assertEquals(page + 1, feed.viewPagerTopListPager.getCurrentItem());
		assertEquals(1 % top, selectedDot(dots));
		AppDriver.advance(3000);
		assertEquals(page + 2, feed.viewPagerTopListPager.getCurrentItem());
		int pages = feed.viewPagerTopListPager.getChildCount();
		AppDriver.advance(3000);
		assertEquals(pages, feed.viewPagerTopListPager.getChildCount()); // the pages passed are let go

		ViewPager pager = (ViewPager) main.findViewById(R.id.id_stickynavlayout_viewpager);
		// Tapping tab 2 moves the pager there. Dragging right to left from four fifths to one
		// fifth of the pager's width then moves it on to page 3, and the tab highlight follows.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertFocused(tabs, 2);
		Rect r = shown(pager);
		drag(main, r.left + r.width() * 4 / 5, r.centerY(), r.left + r.width() / 5, r.centerY());
		assertEquals(3, pager.getCurrentItem());
		assertFocused(tabs, 3);
	}

	@Test
	public void theServerDownGivesTheFailureToast() throws Exception {
		// Stopping the server before the app opens makes its first load fail; finally restarts it
		// for later tests.
		ContentServer.stop();
		try {
			ActivityMain main = driver.openMain();
			Dialog pd = ShadowDialog.getLatestDialog();
			String fail = main.getString(R.string.msg_http_fail);
			// Up to 30 s is allowed for the failed request to end in the toast.
			assertTrue(AppDriver.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 30000));
			assertFalse(pd.isShowing());
			// The refresh flag is cleared after the failure.
			assertFalse(app.getRefresh());
		} finally {
			AppDriver.startServer();
		}
	}

	@Test
	public void pullDownAtTheTopReloadsTheFeed() throws Exception {
		ActivityMain main = driver.openMain();
		FragmentMainNavLayout feed = waitForFeed(main);
		ListView list = feed.getBottomListView(0);
		TextView views = (TextView) list.getChildAt(0).findViewById(R.id.text_views);
		// The first row's view count is read, then raised by one through a direct request to the
		// add-view-count URL, so a reload must show before + 1.
		int before = Integer.parseInt(views.getText().toString());
		int tid = (Integer) JsonContent.getInstance().getTypeContent(0).get(0).get("tid");
		get(main.getString(R.string.server_address) + main.getString(R.string.url_add_view_count) + tid);

		View content = main.findViewById(R.id.stickyNavLayout);
		List<String> asked = new CopyOnWriteArrayList<>();
		Semaphore release = new Semaphore(0);
		// The next /api/init request is recorded and held until release, so the refreshing header
		// can be checked while the reload is pending.
		HttpServer server = hook("/api/init", asked, release);
		try {
			Rect r = shown(content);
			// A downward drag through the content, from 20 px below its top to 20 px above its
			// bottom.
			drag(main, r.centerX(), r.top + 20, r.centerX(), r.bottom - 20);
			assertTrue(AppDriver.waitFor(() -> asked.size() == 1, 5000));
			assertTrue(content.getTranslationY() > 0); // the refreshing header shows
			release.release();
			assertTrue(AppDriver.waitFor(() -> !app.getRefresh(), 10000));
		} finally {
			// Spare permits free any request still waiting before the recording handler is
			// removed.
			release.release(10);
			server.removeContext("/api/init");
		}
		assertEquals(String.valueOf(before + 1), ((TextView) list.getChildAt(0).findViewById(R.id.text_views)).getText());
		// The header is fully hidden again once the reload has ended.
		assertEquals(0f, content.getTranslationY(), 0f);
	}

	@Test
	public void scrollingATabToItsEndLoadsTheNextFourRowsFromTheRowsHeld() throws Exception {
		ActivityMain main = driver.openMain();
		ListView list = waitForFeed(main).getBottomListView(0);
		// The app's own list for type 0; the test edits it in place.
		ArrayList<HashMap<String, Object>> rows = JsonContent.getInstance().getTypeContent(0);
		int served = rows.size();
		Object lastTid = rows.get(served - 1).get("tid");
		View footer = list.findViewById(R.id.footer_container);
		List<String> asked = new CopyOnWriteArrayList<>();
		Semaphore release = new Semaphore(0);
		HttpServer server = hook("/api/page", asked, release);
		try {
			// first the app holds every served row; then one fewer, as if the server had gained one since
			for (int held = served; held >= served - 1; held--) {
				if (held < served) {
					// With held equal to served - 1, this removes the last row, and the wrapped
					// adapter is told so the list shrinks.
					rows.remove(held);
					((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}
				asked.clear();
				// Drags upwards from near the bottom, up to 30 times with 500 ms between, until
				// the app sets its refresh flag on reaching the list's end.
				for (int i = 0; i < 30 && !app.getRefresh(); i++) {
					Rect r = shown(list);
					drag(main, r.centerX(), r.bottom - 20, r.centerX(), r.bottom - 220);
					AppDriver.advance(500);
				}
				assertTrue(AppDriver.waitFor(() -> !asked.isEmpty(), 5000));
				// The page request asks for type 1, the server's number for list 0, starting at
				// the number of rows held, with four rows: for example, 10 rows held gives
				// pn=10&rn=4.
				assertEquals(List.of("type=1&pn=" + held + "&rn=4"), asked);
				assertEquals(View.VISIBLE, footer.getVisibility());
				int end = list.getAdapter().getCount() - 1; // the footer row opens nothing
				list.performItemClick(footer, end, list.getItemIdAtPosition(end));
				assertNull(shadowOf(main).getNextStartedActivity());
				release.release();
				assertTrue(AppDriver.waitFor(() -> !app.getRefresh(), 10000));
				assertEquals(View.GONE, footer.getVisibility());
				// In both rounds the list ends with the served rows plus the footer and the same
				// last tid: the second round's reply refills the removed row, and the first round
				// adds nothing twice.
				assertEquals(served + 1, list.getAdapter().getCount()); // + the footer
				assertEquals(lastTid, rows.get(served - 1).get("tid"));
			}
			// asked was cleared at the start of the second round, so exactly one request came in
			// that round.
			assertEquals(1, asked.size());
		} finally {
			release.release(10);
			server.removeContext("/api/page");
		}
	}

	@Test
	public void aPageThatFailsAfterTheScreenWasLeftOnlyEndsTheLoading() throws Exception {
		ActivityMain main = driver.openMain();
		ListView list = waitForFeed(main).getBottomListView(0);
		Semaphore release = new Semaphore(0);
		HttpServer server = server();
		// A handler of its own that waits for release and then answers 500 with no body, so the
		// page load fails.
		server.createContext("/api/page", ex -> {
			try {
				// The wait gives up after ten seconds and its result is ignored, so the 500 is
				// sent even without a permit.
				release.tryAcquire(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		try {
			for (int i = 0; i < 30 && !app.getRefresh(); i++) {
				Rect r = shown(list);
				drag(main, r.centerX(), r.bottom - 20, r.centerX(), r.bottom - 220);
				AppDriver.advance(500);
			}
			// The load must still be pending when the screen is left.
			assertTrue(app.getRefresh());
			main.finish();
			driver.reap();
			// The toast count is taken before the failure; the same count afterwards shows that
			// the failure only ended the loading, with no toast.
			int toasts = ShadowToast.shownToastCount();
			release.release();
			assertTrue(AppDriver.waitFor(() -> !app.getRefresh(), 10000));
			assertEquals(toasts, ShadowToast.shownToastCount());
		} finally {
			release.release(10);
			server.removeContext("/api/page");
		}
	}

	static HttpServer server() throws Exception {
		// Reads ContentServer's private static server field so that handlers can be added to the
		// running HttpServer.
		Field f = ContentServer.class.getDeclaredField("server");
		f.setAccessible(true);
		return (HttpServer) f.get(null);
	}

	/** Routes the stand-in's requests for path through a recorder that holds each reply until release. */
	static HttpServer hook(String path, List<String> asked, Semaphore release) throws Exception {
		HttpServer server = server();
		// The server's private static handle method is invoked after the wait, so the held reply
		// is the one the server would normally send.
		Method handle = ContentServer.class.getDeclaredMethod("handle", HttpExchange.class);
		handle.setAccessible(true);
		// HttpServer throws IllegalArgumentException on a second context for the same path, so
		// each caller removes this one in finally.
		server.createContext(path, ex -> {
			// The raw query is recorded before the wait, so a test can see a request arrive while
			// its reply is held.
			asked.add(ex.getRequestURI().getRawQuery());
			try {
				// tryAcquire gives up after ten seconds and the reply is then sent anyway, so a
				// test that never releases does not block the server thread for longer.
				release.tryAcquire(10, TimeUnit.SECONDS);
				handle.invoke(null, ex);
			} catch (ReflectiveOperationException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		return server;
	}

	static FragmentMainNavLayout waitForFeed(ActivityMain main) {
		MoestApp app = (MoestApp) main.getApplication();
		// Both must hold: the refresh flag is off and list type 0 has rows.
		assertTrue(AppDriver.waitFor(() -> !app.getRefresh() && !JsonContent.getInstance().getTypeContent(0).isEmpty(), 15000));
		return (FragmentMainNavLayout) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** A finger drag in window coordinates, in 10 steps of 20 ms. */
	static void drag(Activity a, int x0, int y0, int x1, int y1) {
		try {
			// a finger down sooner than this after the last is a double tap, which the app swallows
			Thread.sleep(MoestFragment.DOUBLE_CLICK_INTERVAL + 50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// All events share the down time t; the moves come at t + 20 up to t + 200, and the up at
		// t + 220.
		long t = SystemClock.uptimeMillis();
		touch(a, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++)
			touch(a, t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		touch(a, t, t + 220, MotionEvent.ACTION_UP, x1, y1);
		AppDriver.waitFor(() -> true, 0);
	}

	static void touch(Activity a, long down, long t, int action, int x, int y) {
		// metaState is 0; the event is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The part of v shown in the window. */
	static Rect shown(View v) {
		Rect r = new Rect();
		// Fails the test if v is not visible in the window at all.
		assertTrue(v.getGlobalVisibleRect(r));
		return r;
	}

	static int selectedDot(WomoeCircleIndicatorLayout dots) {
		// At most one dot may use the selected drawable: a second match fails the assert, and none
		// gives -1.
		int found = -1;
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.indicator_dot_selected) {
				assertEquals(-1, found);
				found = i;
			}
		return found;
	}

	static void assertFocused(SimpleViewPagerIndicator tabs, int index) {
		// The focused tab is the one whose text colour is skyblue, and the loop requires it to be
		// the only one.
		int focus = tabs.getResources().getColor(R.color.skyblue);
		for (int i = 0; i < tabs.getChildCount(); i++)
			assertEquals(i == index, ((TextView) tabs.getChildAt(i)).getCurrentTextColor() == focus);
	}

	static Properties served() throws Exception {
		Properties p = new Properties();
		// The path is relative to the directory the tests run in, and the file is read as UTF-8
		// rather than the ISO-8859-1 that Properties.load(InputStream) would assume.
		try (InputStreamReader r = new InputStreamReader(new FileInputStream("stubs/contentserver/data/index.properties"),
				StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	static int count(Properties data, String field, int value) {
		int n = 0;
		// Counts keys that start with item. and end with .field whose value equals value as text;
		// for example, item.3.pictype=1 counts towards count(data, "pictype", 1).
		for (String k : data.stringPropertyNames())
			if (k.startsWith("item.") && k.endsWith("." + field) && data.getProperty(k).equals(String.valueOf(value)))
				n++;
		return n;
	}

	static void get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The body is read to the end and dropped; only the request's effect on the server
			// matters.
			in.readAllBytes();
		}
	}
}
