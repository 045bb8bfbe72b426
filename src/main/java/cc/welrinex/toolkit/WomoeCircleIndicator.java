package cc.welrinex.toolkit;

import android.content.Context;
import android.widget.ImageView;

import cc.welrinex.R;

/**
 * One carousel dot; setSelectFlag switches between the selected and the normal dot.
 */
public class WomoeCircleIndicator extends ImageView {
	public WomoeCircleIndicator(Context context) {
		super(context);
	}

	public void setSelectFlag(boolean selected) {
		// Called on each page change; it reloads the drawable resource every time.
		setImageResource(selected ? R.drawable.indicator_dot_selected : R.drawable.indicator_dot_normal);
	}
}
