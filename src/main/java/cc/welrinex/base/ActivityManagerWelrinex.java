/*
 * Lazily created singleton that keeps the activities registered with it in a list, with adding and
 * removing synchronized on the instance. An entry stays until removeActivity is called for that
 * activity; the bases add themselves in onCreate and remove themselves in onDestroy.
 */
package cc.welrinex.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide list of the live activities of the app's own bases.
 */
public class ActivityManagerWelrinex {
	private static ActivityManagerWelrinex sInstance;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	private ActivityManagerWelrinex() {
	}

	public static synchronized ActivityManagerWelrinex getInstance() {
		if (sInstance == null)
			sInstance = new ActivityManagerWelrinex();
		return sInstance;
	}

	public synchronized void addActivity(Activity activity) {
		// The list accepts duplicates, and remove drops one occurrence per call.
		mActivities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}
}
