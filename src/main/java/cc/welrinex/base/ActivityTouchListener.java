/*
 * Lets a fragment see an activity's touch events before the views do.
 */
package cc.welrinex.base;

import android.view.MotionEvent;

public interface ActivityTouchListener {
	boolean onTouchEvent(MotionEvent ev);
}
