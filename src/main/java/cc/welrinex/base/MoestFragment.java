/*
 * Base fragment that, while resumed, registers with its host activity to see touches before the
 * views do, and consumes an ACTION_DOWN that follows the last one within the interval. The host
 * must be a MoestFragmentActivity, because of the casts.
 */
package cc.welrinex.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;

import cc.welrinex.welrinex.MoestApp;

import com.umeng.analytics.MobclickAgent;

public class MoestFragment extends Fragment implements ActivityTouchListener {
	/** 区分是否双击的的最小间隔 */
	public static final int DOUBLE_CLICK_INTERVAL = 200;
	/** 上次点击 的时间 */
	public static long lastClickTime;
	protected MoestApp mApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MoestApp)getActivity().getApplication();
	}
	@Override
	public void onResume() {
		Log.i("downlaod", "MoestFragment, name=" + this.getClass().getSimpleName());
		super.onResume();
		((MoestFragmentActivity) this.getActivity()).setActivityOnTouchListener(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((MoestFragmentActivity) this.getActivity()).clearActivityOnTouchListener(this);
		MobclickAgent.onPageEnd( this.getClass().getSimpleName()); 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// Returning true makes the activity skip normal dispatch, so the second tap never reaches
		// the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastDoubleClick()) { // 双击时长不能超过200ms，判定为双击
			Log.i("frag double click", "true");
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 是否为快速双击<br>
	 * 不能超过 {@link #DOUBLE_CLICK_INTERVAL} 这里定义的时间，判定为双击
	 */
	public static boolean isFastDoubleClick() {
		boolean ret = true;

		long time = System.currentTimeMillis();

		long timeD = time - lastClickTime;
		// The time is only reset after a gap larger than the interval, so a burst is measured from
		// its first tap. With taps at 0, 150 and 300 ms, 150 gives true, and 300 gives a gap of
		// 300 and false.
		if (timeD > DOUBLE_CLICK_INTERVAL)
			lastClickTime = time;
		Log.i("frag double click", "timeD = " + timeD);
		Log.i("frag double click", String.valueOf(timeD <= DOUBLE_CLICK_INTERVAL));

		if (timeD <= DOUBLE_CLICK_INTERVAL)
			ret = true;
		else
			ret = false;

		return ret;
	}
	
}
