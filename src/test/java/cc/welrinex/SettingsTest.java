/*
 * Checks the settings tab of the main screen. Opening the tab must hide the feed, and each
 * settings row must start its own screen: the image selector on the public picture folder, the
 * file manager, and the app-info screen. The back arrow must then bring the feed back and hide the
 * rows.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.welrinex.ActivityAppInfo;
import cc.welrinex.welrinex.ActivityFileManage;
import cc.welrinex.welrinex.ActivityImageSelector;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.FragmentSetting;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	AppDriver driver = new AppDriver();

	/**
	 * JUnit runs this after every test, including one that fails an assertion, so the driver is
	 * always closed.
	 */
	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void settingsRowsOpenTheirScreensAndBackReturnsToTheFeed() throws Exception {
		ActivityMain main = DownloadTest.openMain(driver);
		// An empty file is written before the tab opens, so the image selector has at least this
		// entry to list. The grid check below expects it as the last item.
		File pic = new File(FileUtil.getAlbumExtPublicPicDir(), "saved.png");
		new FileOutputStream(pic).close();

		// The feed view is kept from before the tab switch so its visibility can be checked after
		// the switch and again after back.
		View feed = main.findViewById(R.id.id_stickynavlayout_topview);
		main.findViewById(R.id.right_tab).performClick();
		// The settings rows exist only once the tab switch has run, so the test polls for up to
		// 2000 ms instead of looking once.
		assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.relative_manage_tietu) != null, 2000));
		assertFalse(feed.isShown());

		main.findViewById(R.id.relative_manage_tietu).performClick();
		// peekNextStartedActivity reads the intent without removing it from Robolectric's queue,
		// so it is still there for the follow step.
		Intent next = shadowOf(main).peekNextStartedActivity();
		// Both sides are in canonical form, so the extra must hold the resolved folder path and
		// not one with dot segments or links.
		assertEquals(FileUtil.getAlbumExtPublicPicDir().getCanonicalPath(), next.getStringExtra(FragmentSetting.KEY_PATH));
		ActivityImageSelector selector = driver.follow(main);
		Adapter grid = ((GridView) selector.findViewById(R.id.grid_images)).getAdapter();
		assertEquals("saved.png", grid.getItem(grid.getCount() - 1));

		main.findViewById(R.id.relative_manage_sucai).performClick();
		assertTrue(driver.follow(main) instanceof ActivityFileManage);
		main.findViewById(R.id.relative_contact).performClick();
		assertTrue(driver.follow(main) instanceof ActivityAppInfo);

		// A condition that never holds makes this a plain pause of up to 100 ms, so the back
		// arrow's switch can run before visibility is checked.
		main.findViewById(R.id.actionbar_left_arrow).performClick();
		AppDriver.waitFor(() -> false, 100);
		assertTrue(feed.isShown());
		assertFalse(main.findViewById(R.id.relative_manage_tietu).isShown());
	}
}
