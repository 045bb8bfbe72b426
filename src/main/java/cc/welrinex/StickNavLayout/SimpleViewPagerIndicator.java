/*
 * Draws a row of titles that share the width equally, with an underline one title wide drawn over
 * their bottom edge. setTitles rebuilds one TextView child per title and wires each tap to the
 * listener with that title's index. scroll stores a fractional page position and redraws;
 * dispatchDraw turns it into the underline's left edge after the children are drawn. setTextFocus
 * restyles the children by index, using the focus colour set by setIndicatorColor at the time of
 * the call.
 */
package cc.welrinex.StickNavLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.welrinex.R;

/**
 * Row of equally wide titles with an underline that follows the pager; a tap on a title reports
 * its index.
 */
public class SimpleViewPagerIndicator extends LinearLayout {
	private final Paint mPaint = new Paint();
	private final int mLineHeight;
	private final int mNormalColor;
	private int mIndicatorColor;
	private String[] mTitles = new String[0];
	private Typeface mFocusedTypeface, mNormalTypeface;
	/** Page position plus offset of the underline. */
	private float mScrollPos;
	private OnIndicatorSelectedListener mListener;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// 3 dp in pixels, truncated: a density of 1.5 gives 4.5, stored as 4.
		mLineHeight = (int) (3 * getResources().getDisplayMetrics().density);
		mNormalColor = getResources().getColor(R.color.color_text_normal);
		mIndicatorColor = mNormalColor;
	}

	public void setTitles(String[] titles, Typeface focused, Typeface normal) {
		mTitles = titles;
		mFocusedTypeface = focused;
		mNormalTypeface = normal;
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView tv = new TextView(getContext());
			// Width 0 with weight 1 gives every title an equal share of the row, whatever its text
			// length.
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			tv.setGravity(Gravity.CENTER);
			tv.setText(titles[i]);
			tv.setTextSize(16);
			tv.setTextColor(mNormalColor);
			tv.setTypeface(normal);
			tv.setLayoutParams(lp);
			// Copied into a final local so each click listener reports its own position rather
			// than the loop's last value.
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.selected(index);
				}
			});
			addView(tv);
		}
	}

	/** Colour of the underline and of the focused title. */
	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		// The underline is drawn with mPaint, whose colour changes only here.
		mPaint.setColor(color);
		invalidate();
	}

	public void setTextFocus(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			boolean focused = i == position;
			// Titles keep the colour they were given until the next setTextFocus, so a later
			// setIndicatorColor does not recolour them by itself.
			tv.setTextColor(focused ? mIndicatorColor : mNormalColor);
			tv.setTypeface(focused ? mFocusedTypeface : mNormalTypeface);
		}
	}

	public void setOnIndicatorSelectedListener(OnIndicatorSelectedListener listener) {
		mListener = listener;
	}

	/** Moves the underline to page position plus offset (0..1 towards the next page). */
	public void scroll(int position, float offset) {
		mScrollPos = position + offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// With no titles there is no tab width to divide by, so no underline is drawn.
		if (mTitles.length == 0)
			return;
		float tabWidth = getWidth() / (float) mTitles.length;
		// Example: width 600 with three titles gives tabWidth 200, and mScrollPos 1.5 draws the
		// line from 300 to 500.
		float left = tabWidth * mScrollPos;
		canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mPaint);
	}
}
