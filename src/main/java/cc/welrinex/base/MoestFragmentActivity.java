/*
 * Base activity that registers with two activity registries for its lifetime and reports resume
 * and pause to analytics. It lets one resumed fragment intercept touch events before normal
 * dispatch.
 */
package cc.welrinex.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;

import cc.welrinex.welrinex.MoestApp;

import com.umeng.analytics.MobclickAgent;

public class MoestFragmentActivity extends FragmentActivity {
	protected MoestApp mApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MoestApp)getApplication();
		// Paired with the removals in onDestroy, so each registry holds the activity only while it
		// exists.
		ActivityManagerWelrinex.getInstance().addActivity(this);
		mApp.addActivity(this);
	}
	@Override
	protected void onResume() {
		Log.i("downlaod", "FragmentActivity, name=" + this.getClass().getSimpleName());
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mApp.removeActivity(this);
		ActivityManagerWelrinex.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/* 分发Touch事件给子组件 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retVal = false;
		if (activityTouchListener != null) {
			retVal = activityTouchListener.onTouchEvent(ev);
		}
		// When the listener consumes the event, the view tree never receives it.
		return retVal ? true : super.dispatchTouchEvent(ev);
	}

	// Touch事件分发监听者
	private ActivityTouchListener activityTouchListener = null;

	// 设置Touch事件监听者
	public void setActivityOnTouchListener(ActivityTouchListener listener) {
		this.activityTouchListener = listener;
	}

	// 清除Touch事件监听者
	public void clearActivityOnTouchListener(ActivityTouchListener listener) {
		// Clears only a matching listener, so a fragment pausing after another has resumed does
		// not remove the newer one.
		if (activityTouchListener == listener)
			this.activityTouchListener = null;
	}
}
