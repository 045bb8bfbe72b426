/*
 * Callback that receives the tapped image view and the image's full file path.
 */
package cc.welrinex.selector.main;

import android.view.View;

public interface OnImageClickListener {
	abstract public void click(View v,String path);
}
