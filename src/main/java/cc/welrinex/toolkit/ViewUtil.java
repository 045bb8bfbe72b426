package cc.welrinex.toolkit;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.welrinex.R;

/**
 * View helpers: the custom action bar, measuring, dp conversion and the clipboard.
 */
public class ViewUtil {

	/**
	 * Shows R.layout.actionbar_custom (actionbar_titile, actionbar_left_arrow) as the action bar;
	 * returns that view, or null when the activity has no action bar.
	 */
	public static View initActionBar(Activity activity) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar == null)
			return null;
		// Inflated without a parent; its size comes from the LayoutParams given to setCustomView.
		View view = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom, null);
		// Home and title are hidden so the custom view has the whole bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/** Measures the view with the two measure specs and returns its measured size. */
	public static Point getMeasureSize(View view, int widthMeasureSpec, int heightMeasureSpec) {
		// Works on a view not yet attached; pass UNSPECIFIED specs for its natural size.
		view.measure(widthMeasureSpec, heightMeasureSpec);
		return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds positive values: 3 dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setClipData(Context context, CharSequence text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
