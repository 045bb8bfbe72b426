package cc.welrinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cc.welrinex.http.AsyncHttpUtil;
import cc.welrinex.toolkit.JsonContent;
import cc.welrinex.welrinex.ActivityMain;
import com.loopj.android.http.AsyncHttpClient;

import contentserver.ContentServer;

/** Drives the app as a phone would: starts the activities the app asks for, runs the main looper. */
public final class AppDriver {
	/**
	 * Activities in start order, oldest first. reap removes the finished ones and close ends the
	 * rest newest first.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	/** A new run of the app: the process-wide feed data of an earlier test is gone. */
	public AppDriver() {
		try {
			// The host's native graphics set up their PNG decoder on first use; two app threads
			// doing that at once can deadlock the JVM, so the first decode happens here.
			File png = File.createTempFile("warm", ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			BitmapFactory.decodeFile(png.getPath());
			png.delete();
			// Both clear methods are reached by reflection. The singleton holding the feed and
			// author rows lives as long as the process, not the test.
			for (String m : new String[] { "clearContentAll", "clearAuthorContentAll" }) {
				Method clear = JsonContent.class.getDeclaredMethod(m);
				clear.setAccessible(true);
				clear.invoke(JsonContent.getInstance());
			}
		} catch (ReflectiveOperationException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void startServer() {
		ContentServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_address));
	}

	/** Runs what is due on the main looper, waiting for other threads, until cond holds. */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// idle runs only what is due now. The short sleep between rounds lets worker threads
			// post their results. waitFor(() -> false, ms) is used as a plain wait that keeps the
			// looper running.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			// The condition is checked after the last idle, before the deadline test, so a result
			// that lands at the very end still counts.
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets ms of the main looper's clock pass. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) {
		try {
			// The class comes from the intent's component, so only explicit intents can be
			// launched this way.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume to visible, as a phone
			// shows a new screen.
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the launcher activity of the manifest. */
	public <T extends Activity> T launchMain() {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return launch(i);
	}

	/** A later run of the app (the introduction seen): the splash passes to the main screen. */
	public ActivityMain openMain() {
		// commit, not apply, so the flag is written before the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Activity splash = launchMain();
		// The splash forwards after a delay on the main looper's clock, which is advanced here
		// rather than waited out.
		advance(2000);
		return follow(splash);
	}

	/** Starts the activity that from asked for last, then ends the activities that finished. */
	public <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		T a = launch(next);
		reap();
		return a;
	}

	/** Pauses, stops and destroys the activities that finished. */
	public void reap() {
		// Iterates over a copy, because finished controllers are removed from the list inside the
		// loop.
		for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
				controllers.remove(c);
			}
		}
	}

	/** Ends every activity still running, newest first. */
	public void close() {
		// Newest first, as a back stack unwinds.
		for (int i = controllers.size() - 1; i >= 0; i--)
			controllers.get(i).pause().stop().destroy();
		controllers.clear();
		// the process ends here: requests still under way answer no later test
		try {
			// mClient is private, so it is reached by reflection. cancelAllRequests(true) also
			// interrupts requests already running, so their callbacks do not land in the next
			// test.
			Field client = AsyncHttpUtil.class.getDeclaredField("mClient");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(AsyncHttpUtil.getInstance())).cancelAllRequests(true);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, so the walk stops here.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the activity's window into a PNG. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// A window not yet laid out has size 0, and createBitmap rejects a 0 size; the minimum of
		// 1 keeps the shot from throwing.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory the tests run in.
		File f = new File("target/screens", name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
