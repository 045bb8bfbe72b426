package cc.welrinex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cc.welrinex.welrinex.ActivityIntroduction;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.ActivityWelcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		driver.close();

		splash = driver.launchMain();
		AppDriver.advance(2000);
		assertTrue(driver.follow(splash) instanceof ActivityMain);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.contains("isFirstIn"));
	}
}
