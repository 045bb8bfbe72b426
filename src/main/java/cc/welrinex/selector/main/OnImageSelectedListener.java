/*
 * Callback told whether a tapped image became selected and how many images are now selected.
 */
package cc.welrinex.selector.main;

import android.view.View;

public interface OnImageSelectedListener {
	public abstract void selected(View v,Boolean selFlag, int selectCount);
}
