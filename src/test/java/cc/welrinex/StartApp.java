package cc.welrinex;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.welrinex.ActivityIntroduction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app on its Robolectric host, against the content-server
 * stand-in. Prints what each screen shows and saves a screenshot of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		AppDriver driver = new AppDriver();
		Activity screen = driver.launchMain();
		show(screen, "1-welcome");
		// Lets 2000 ms of the clock pass so the welcome screen's delay runs out and it starts the
		// next screen.
		AppDriver.advance(2000);
		screen = driver.follow(screen);
		// The introduction shows only on a first run; on later runs follow gives the main screen
		// and this block is skipped.
		if (screen instanceof ActivityIntroduction) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_introduction);
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				// Passing false skips the ViewPager scroll animation, so page i is current at once
				// for its capture.
				pager.setCurrentItem(i, false);
				AppDriver.waitFor(() -> true, 0);
				show(screen, "2-introduction-" + (i + 1));
			}
			// After paging to the end, the pager's last child is taken and its fragment_linear
			// view is clicked to leave the introduction.
			View page = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.fragment_linear);
			page.performClick();
			screen = driver.follow(screen);
		}
		// The first wait allows up to 15 s for type-0 content to be non-empty. The second wait
		// never succeeds, so it adds a 1.5 s pause before the main-screen capture.
		AppDriver.waitFor(() -> JsonContent.getInstance().getTypeContent(0).size() > 0, 15000);
		AppDriver.waitFor(() -> false, 1500);
		show(screen, "3-main");
		driver.close();
	}

	/**
	 * Prints the class name and the label, then each text under the window's decor view with
	 * newlines flattened to spaces, then where the screenshot went.
	 */
	static void show(Activity a, String name) throws Exception {
		System.out.println("== " + a.getClass().getSimpleName() + " (" + name + ")");
		for (String t : AppDriver.texts(a.getWindow().getDecorView()))
			System.out.println("   " + t.replace('\n', ' '));
		System.out.println("   screenshot: " + AppDriver.screenshot(a, name));
	}
}
