/*
 * Covers where the splash screen leads and how its delay behaves. On a first run it goes to the
 * introduction and finishes itself; on the next launch it goes to the main screen and isFirstIn is
 * stored in first_pref. Leaving the splash before its delay ends must keep it from starting
 * anything, and coming back must start the delay again.
 */
package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import cc.welrinex.welrinex.ActivityIntroduction;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.ActivityWelcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void firstRunShowsTheIntroductionThenLaterRunsGoToTheMainScreen() {
		AppDriver.startServer();
		Activity splash = driver.launchMain();
		assertTrue(splash instanceof ActivityWelcome);
		AppDriver.advance(2000);
		assertTrue(driver.follow(splash) instanceof ActivityIntroduction);
		assertTrue(splash.isFinishing());
		// Closing the driver does not clear the shared preferences, so the relaunch below counts
		// as a later run and must lead to the main screen.
		driver.close();

		splash = driver.launchMain();
		AppDriver.advance(2000);
		assertTrue(driver.follow(splash) instanceof ActivityMain);
		// Only the presence of isFirstIn is checked, not its value.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.contains("isFirstIn"));
	}

	@Test
	public void leavingTheSplashStopsItsDelayAndAReturnStartsItAgain() {
		// isFirstIn is written before the activity is built, and commit writes synchronously, so
		// this splash counts as a later run and heads for the main screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		// The activity is built with Robolectric directly instead of through the driver, so the
		// test drives each lifecycle step itself.
		ActivityController<ActivityWelcome> c = Robolectric.buildActivity(ActivityWelcome.class).setup();
		// Home is pressed 1000 ms into the 2000 ms delay. The 3000 ms that follow pass the first
		// deadline, and nothing may have been started.
		AppDriver.advance(1000);
		c.pause().stop(); // home
		AppDriver.advance(3000);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// On return the delay must run again: 2000 ms after resume, the main screen has been
		// started.
		c.restart().resume();
		AppDriver.advance(2000);
		assertEquals(ActivityMain.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();

		Activity splash = driver.launchMain();
		AppDriver.advance(1000);
		// Back is pressed 1000 ms into the delay; after 3000 more ms the splash must have started
		// nothing.
		splash.onBackPressed();
		driver.reap();
		AppDriver.advance(3000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
