// Stand-in for Yalantis' Phoenix PullToRefreshView: pull the content down past a threshold to refresh.
package com.yalantis.phoenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullToRefreshView extends ViewGroup {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final int mTouchSlop, mThreshold;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View mContent;
	private OnRefreshListener mListener;
	private boolean mEnabled = true, mRefreshing, mPulling;
	private float mDownX, mDownY;
	private int mOffset;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		mThreshold = (int) (64 * density);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** true shows the refreshing header; false puts the content back. */
	public void setRefreshing(boolean refreshing) {
		// This stub sets the offset at once, where Phoenix's view animates the content to the
		// refresh position and back.
		mRefreshing = refreshing;
		setOffset(refreshing ? mThreshold : 0);
	}

	public void setRefreshEnable(boolean enable) {
		mEnabled = enable;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mContent.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (checkPull(ev))
				setOffset((int) Math.max(0, Math.min((ev.getY() - mDownY) / 2, mThreshold * 2)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mOffset >= mThreshold) {
					setRefreshing(true);
					if (mListener != null)
						mListener.onRefresh();
				} else {
					setOffset(0);
				}
			}
			break;
		default:
			checkPull(ev);
		}
		return true;
	}

	/** Notes the down point; on a move, starts the pull when it goes down with the content at its top. */
	private boolean checkPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling && mEnabled && !mRefreshing
				&& !mContent.canScrollVertically(-1)) {
			float dy = ev.getY() - mDownY;
			mPulling = dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
		}
		return mPulling;
	}

	private void setOffset(int offset) {
		mOffset = offset;
		mContent.setTranslationY(offset);
		invalidate();
	}

	/**
	 * The header here is a flat blue band with a text label, where Phoenix draws its animated
	 * sun-and-city refresh scene.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mOffset > 0) {
			mPaint.setColor(0xFF29B6F6);
			canvas.drawRect(0, 0, getWidth(), mOffset, mPaint);
			mPaint.setColor(Color.WHITE);
			String text = mRefreshing ? "刷新中" : mOffset >= mThreshold ? "松开刷新" : "下拉刷新";
			canvas.drawText(text, getWidth() / 2f, (mOffset + mPaint.getTextSize()) / 2, mPaint);
		}
		super.dispatchDraw(canvas);
	}
}
