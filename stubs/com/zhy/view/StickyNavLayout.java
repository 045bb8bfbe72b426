// Stand-in for hongyangAndroid's StickyNavLayout: the top view scrolls away, then the indicator sticks and the inner list scrolls.
package com.zhy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class StickyNavLayout extends LinearLayout {
	private View mTop, mNav;
	private ViewGroup mViewPager;
	private int mTopViewHeight;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastY;
	private boolean mMoved, mIgnore, mDragging;
	private OnScrollListenerNav mListener;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = findViewById(R.id.id_stickynavlayout_topview);
		mNav = findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewGroup) findViewById(R.id.id_stickynavlayout_viewpager);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the pager fills the height below the stuck indicator
		ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
		int h = getMeasuredHeight() - mNav.getMeasuredHeight();
		if (lp.height != h) {
			lp.height = h;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTopViewHeight = mTop.getMeasuredHeight();
	}

	public void setTopViewHeight(int height) {
		mTopViewHeight = height;
		scrollTo(0, getScrollY());
	}

	public void setOnScrollListenerNav(OnScrollListenerNav listener) {
		mListener = listener;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(y, mTopViewHeight)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null)
			mListener.currentScrollStatus(getScrollY() == 0);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		View inner = innerView();
		if (direction < 0)
			return getScrollY() > 0 || inner != null && inner.canScrollVertically(-1);
		return getScrollY() < mTopViewHeight || inner != null && inner.canScrollVertically(1);
	}

	/** The inner list of the page the view pager shows. */
	private View innerView() {
		View page = null;
		int x = mViewPager.getScrollX();
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View c = mViewPager.getChildAt(i);
			if (page == null || Math.abs(c.getLeft() - x) < Math.abs(page.getLeft() - x))
				page = c;
		}
		return page == null ? null : page.findViewById(R.id.id_stickynavlayout_innerscrollview);
	}

	/** Whether a finger step (negative = up) moves this layout rather than the inner list. */
	private boolean scrollsLayout(int step) {
		if (step < 0)
			return getScrollY() < mTopViewHeight;
		View inner = innerView();
		return step > 0 && getScrollY() > 0 && (inner == null || !inner.canScrollVertically(-1));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = mLastY = y;
			mMoved = mIgnore = mDragging = false;
			super.dispatchTouchEvent(ev);
			return true; // the drag is ours to judge even where no child takes the touch
		case MotionEvent.ACTION_MOVE:
			if (mIgnore)
				break;
			if (!mMoved) {
				float ax = Math.abs(x - mDownX), ay = Math.abs(y - mDownY);
				if (ax > mTouchSlop && ax > ay)
					mIgnore = true; // a horizontal swipe belongs to the pagers
				else
					mMoved = ay > mTouchSlop;
				if (!mMoved)
					break;
			}
			int step = (int) (y - mLastY);
			mLastY += step;
			if (scrollsLayout(step)) {
				if (!mDragging) {
					mDragging = true;
					send(ev, MotionEvent.ACTION_CANCEL);
				}
				scrollTo(0, getScrollY() - step);
				return true;
			}
			if (mDragging) {
				// end of the range: the inner list takes the rest of the drag
				mDragging = false;
				send(ev, MotionEvent.ACTION_DOWN);
				return true;
			}
			break;
		// In this stub, lifting the finger stops the layout where it stands, while the library's
		// layout goes on with a fling from the finger's speed.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void send(MotionEvent ev, int action) {
		MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(action);
		super.dispatchTouchEvent(e);
		e.recycle();
	}
}
