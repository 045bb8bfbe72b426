package cc.welrinex.toolkit;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller with one fixed, slower duration; set into the carousel's ViewPager by reflection.
 */
public class FixedSpeedScroller extends Scroller {
	static final int DURATION = 800;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The four-argument form would use Scroller's default duration; both forms take DURATION,
		// 800 ms.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration is ignored.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
