/*
 * Base ListActivity that adds itself to ActivityManagerWelrinex and to the MoestApp list in
 * onCreate, removes itself from both in onDestroy, and reports each resume and pause to
 * MobclickAgent.
 */
package cc.welrinex.base;

import android.app.ListActivity;
import android.os.Bundle;

import cc.welrinex.welrinex.MoestApp;

import com.umeng.analytics.MobclickAgent;

/**
 * Base ListActivity that registers with both activity lists for its whole life, as MoestFragmentActivity does.
 */
public class MoestListActivity extends ListActivity {
	protected MoestApp mApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the running Application to be a MoestApp, or onCreate throws
		// ClassCastException.
		mApp = (MoestApp)getApplication();
		ActivityManagerWelrinex.getInstance().addActivity(this);
		mApp.addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters in the reverse order of registration, before the framework teardown in
		// super.onDestroy.
		mApp.removeActivity(this);
		ActivityManagerWelrinex.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
