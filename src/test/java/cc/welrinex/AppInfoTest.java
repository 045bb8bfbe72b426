package cc.welrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import cc.welrinex.http.HttpUtil;
import cc.welrinex.welrinex.ActivityAppInfo;
import cc.welrinex.welrinex.ActivityMain;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	/**
	 * Built per test instance, so the feed data a previous test left is cleared.
	 */
	AppDriver driver = new AppDriver();
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Joins both feed URLs, so a single contains check covers the init URL and the first page URL.
	 */
	String feedUrls() {
		return HttpUtil.getInitUrl(app) + " " + HttpUtil.getPageDataUrl(app, 1, 0, 4);
	}

	/**
	 * performClick runs each tap at once on this thread, so a loop of taps falls well inside one
	 * second.
	 */
	static void tap(View v, int times) {
		for (int i = 0; i < times; i++)
			v.performClick();
	}

	@Test
	public void contactsCopyAndHundredQuickTapsToggleReviewMode() throws Exception {
		ActivityMain main = DownloadTest.openMain(driver);
		main.findViewById(R.id.right_tab).performClick();
		// A condition that never holds just runs the main looper for about 50 ms, so the tab
		// switch settles before the contact row is tapped.
		AppDriver.waitFor(() -> false, 50);
		main.findViewById(R.id.relative_contact).performClick();
		ActivityAppInfo about = driver.follow(main);

		String[] info = { "designer_wx", "10000001", "www.studio.example", "contact@studio.example" };
		List<String> texts = AppDriver.texts(about.getWindow().getDecorView());
		for (String s : info)
			assertTrue(s, texts.contains(s));
		int[][] copies = { { R.id.relative_designer_weixin, R.id.btnCopyWeixin }, { R.id.relative_designer_qq, R.id.btnCopyQQ },
				{ R.id.relative_designer_website, R.id.btnCopyWebsite }, { R.id.relative_designer_mail, R.id.btnCopyMail } };
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Six copies: for i 0 to 3, both the row and its button are tapped and must copy info[i];
		// for i 4 and 5 there is only a button, with its own expected text.
		for (int i = 0; i < 6; i++) {
			int[] ids = i < 4 ? copies[i] : new int[] { i == 4 ? R.id.btnCopyWeixingongzhong : R.id.btnCopySinaWeibo };
			String want = i < 4 ? info[i] : i == 4 ? "studio_official" : "studio_weibo";
			for (int id : ids) {
				// The toast and clipboard are reset before each tap, so an old copy or toast
				// cannot make the check pass.
				ShadowToast.reset();
				cm.setText("");
				about.findViewById(id).performClick();
				assertEquals(want, cm.getPrimaryClip().getItemAt(0).getText().toString());
				assertEquals(app.getString(R.string.msg_copy_success), ShadowToast.getTextOfLatestToast());
			}
		}

		// a pause of over a second breaks a series: 99 taps, the pause, then 100 taps (the slow one
		// starts over) fall one short
		View copyright = about.findViewById(R.id.txt_copyright1);
		assertFalse(feedUrls().contains("verifymode"));
		tap(copyright, 99);
		Thread.sleep(1100); // the screen times taps with the wall clock
		tap(copyright, 100);
		assertFalse(feedUrls().contains("verifymode"));
		// This single extra tap completes the series and turns review mode on.
		tap(copyright, 1);
		assertEquals(app.getString(R.string.msg_verify_mode_open), ShadowToast.getTextOfLatestToast());
		assertTrue(HttpUtil.getInitUrl(app).endsWith("&verifymode=1"));
		assertTrue(HttpUtil.getPageDataUrl(app, 1, 0, 4).endsWith("&verifymode=1"));
		// Right after the switch, another 100 quick taps turn the mode off again and drop the
		// parameter.
		tap(copyright, 100);
		assertEquals(app.getString(R.string.msg_verify_mode_close), ShadowToast.getTextOfLatestToast());
		assertFalse(feedUrls().contains("verifymode"));
	}
}
