/*
 * Starts ActivityMain the way the splash screen does and checks its bottom tabs, the tools mask
 * behind the centre tab and the back key. setUp takes the splash's started intent and builds the
 * main activity under a controller held by the test, so a test can pause, stop or destroy it
 * itself; tearDown destroys it only when the test has not. Tab state is read from drawable
 * resource ids and text colours. The exit is caught with a security manager that turns System.exit
 * into an exception.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.ActivityImageCameraSelector;
import cc.welrinex.welrinex.ActivityMain;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bottom tabs, the tools mask and the back key of ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	AppDriver driver = new AppDriver();
	/**
	 * Owned by the test rather than the driver, so the main activity can be stopped and destroyed
	 * on demand.
	 */
	ActivityController<ActivityMain> controller;
	ActivityMain main;

	/** The splash's start of ActivityMain, kept under a controller of our own to stop it later. */
	@Before
	public void setUp() {
		AppDriver.startServer();
		// Marks the app as already run once in first_pref before the splash starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity splash = driver.launchMain();
		// Two seconds of clock let the splash reach the start of its next activity.
		AppDriver.advance(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// setup() takes the activity through create, start and resume up to a visible window.
		controller = Robolectric.buildActivity(ActivityMain.class, next).setup();
		main = controller.get();
		driver.reap();
	}

	@After
	public void tearDown() {
		// The centre-tab test destroys the activity itself, so it is destroyed here only if still
		// alive.
		if (!main.isDestroyed())
			controller.pause().stop().destroy();
		driver.close();
	}

	@Test
	public void leftAndRightTabsSwitchFragmentsAndColours() {
		View feed = main.findViewById(R.id.pull_to_refresh);
		assertTrue(feed.isShown());
		// The right tab's fragment has no view in the layout until that tab is first shown.
		assertNull(main.findViewById(R.id.relative_manage_tietu));
		assertTabs(true);

		main.findViewById(R.id.right_tab).performClick();
		AppDriver.waitFor(() -> true, 0);
		assertFalse(feed.isShown());
		assertTrue(main.findViewById(R.id.relative_manage_tietu).isShown());
		assertTabs(false);

		main.findViewById(R.id.left_tab).performClick();
		AppDriver.waitFor(() -> true, 0);
		assertTrue(feed.isShown());
		assertFalse(main.findViewById(R.id.relative_manage_tietu).isShown());
		assertTabs(true);

		// a new intent keeps the fragments: no second feed is added over the first
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
		// newIntent delivers the intent to the running activity instead of creating a new one.
		controller.newIntent(new Intent(main, ActivityMain.class));
		AppDriver.waitFor(() -> true, 0);
		assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.content));
		assertTrue(feed.isShown());
	}

	@Test
	public void centreTabFadesInTheToolsWhoseButtonsOpenTheEditorAndTheCameraSelector() throws Exception {
		View mask = main.findViewById(R.id.tools_mask);
		assertEquals(View.INVISIBLE, mask.getVisibility());
		main.findViewById(R.id.center_tab).performClick();
		// The click shows the mask at once and starts a fade-in on it.
		assertEquals(View.VISIBLE, mask.getVisibility());
		assertTrue(mask.getAnimation() instanceof AlphaAnimation);

		main.findViewById(R.id.imageButtonMengPaipai).performClick();
		Intent camera = shadowOf(main).peekNextStartedActivity();
		assertEquals(ActivityImageCameraSelector.class.getName(), camera.getComponent().getClassName());
		// Compared with the canonical path, so the extra must name the album folder in fully
		// resolved form.
		assertEquals(FileUtil.getAlbumExtPublicPicDir().getCanonicalPath(), camera.getStringExtra("dir"));
		assertTrue(driver.follow(main) instanceof ActivityImageCameraSelector);
		driver.close();
		main.findViewById(R.id.btnClose).performClick();
		// The close button hides the mask again, so the next centre tap starts from hidden.
		assertEquals(View.INVISIBLE, mask.getVisibility());

		main.findViewById(R.id.center_tab).performClick();
		main.findViewById(R.id.imageButtonTietu).performClick();
		Intent edit = shadowOf(main).peekNextStartedActivity();
		// Start type 0 here, while the face flow checked in ScreensTest passes 1.
		assertEquals(0, edit.getBundleExtra("start_type").getInt("start_type"));
		assertTrue(driver.follow(main) instanceof ActivityEdit);
		assertEquals(View.VISIBLE, mask.getVisibility()); // closed only once the editor covers the main screen
		controller.pause().stop();
		assertEquals(View.INVISIBLE, mask.getVisibility());
		// Destroyed here, so tearDown skips its own destroy.
		controller.destroy();
	}

	@Test
	public void backClosesTheMaskFirstThenTwoBacksWithin2sExit() {
		String exitMsg = main.getString(R.string.app_exit);
		main.findViewById(R.id.center_tab).performClick();
		// With the mask shown, back only hides it and shows no toast.
		back();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tools_mask).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());

		back();
		assertEquals(exitMsg, ShadowToast.getTextOfLatestToast());
		// 2100 ms is past the 2 s window, so the next back shows the toast again instead of
		// exiting.
		AppDriver.advance(2100);
		back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		AppDriver.advance(1000);
		// The next back comes 1000 ms after the second toast, inside the window. checkPermission
		// is left empty so that installing and restoring the manager are allowed, while checkExit
		// throws, turning System.exit(0) into an exception the test catches.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back();
			fail("the second back within 2 s did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
			AppDriver.advance(2000); // the exit window closes for the tests that follow
		}
		// The exit also leaves the activity finishing, with the toast count still at 2.
		assertTrue(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	void back() {
		// A down and then an up event, as a hardware key press sends them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The selected tab has its selected icon and the sky-blue label, the other the normal ones. */
	void assertTabs(boolean leftSelected) {
		// Icons are compared by the resource id each drawable was created from.
		assertEquals(leftSelected ? R.drawable.tab_left_selected : R.drawable.tab_left_unselected, icon(R.id.left_tab_image));
		assertEquals(leftSelected ? R.drawable.tab_right_unselected : R.drawable.tab_right_selected, icon(R.id.right_tab_image));
		int blue = main.getResources().getColor(R.color.skyblue), normal = main.getResources().getColor(R.color.color_text_normal);
		assertEquals(leftSelected ? blue : normal, ((TextView) main.findViewById(R.id.left_tab_text)).getCurrentTextColor());
		assertEquals(leftSelected ? normal : blue, ((TextView) main.findViewById(R.id.right_tab_text)).getCurrentTextColor());
	}

	int icon(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
