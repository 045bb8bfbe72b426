// Stand-in for RoundCornerProgressBar's text progress bar with download states (0 none, 1 downloading, 2 complete, 3 waiting).
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextRoundCornerProgressStateBar extends RelativeLayout {
	private final TextView mTextView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mState;
	private float mMax = 100, mProgress, mSecondaryProgress;
	private int mRadius = 10;
	private int mBackgroundColor = Color.LTGRAY, mProgressColor = Color.BLUE, mSecondaryColor = Color.GRAY;

	public TextRoundCornerProgressStateBar(Context context) {
		this(context, null);
	}

	public TextRoundCornerProgressStateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextView = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(mTextView, lp);
		switchState(0);
	}

	public TextView getTextView() {
		return mTextView;
	}

	public int getCurrentState() {
		return mState;
	}

	/** 0 下载, 2 打开, 3 等待; 1 keeps the progress text. */
	public void switchState(int state) {
		mState = state;
		if (state == 0)
			mTextView.setText("下载");
		else if (state == 2)
			mTextView.setText("打开");
		else if (state == 3)
			mTextView.setText("等待");
		invalidate();
	}

	/** Progress text means a download is running: state 1. */
	public void setTextProgress(CharSequence text) {
		mTextView.setText(text);
		mState = 1;
		invalidate();
	}

	public void setMax(float max) {
		mMax = max;
		invalidate();
	}

	/** Progress above 0 puts the bar in state 1; 0 leaves the state as it is. */
	public void setProgress(float progress) {
		mProgress = progress;
		if (progress > 0)
			mState = 1;
		invalidate();
	}

	public void setSecondaryProgress(float progress) {
		mSecondaryProgress = progress;
		invalidate();
	}

	public void setRadius(int radius) {
		mRadius = radius;
		invalidate();
	}

	public void setProgressColor(int progressColor, int secondaryColor) {
		mProgressColor = progressColor;
		mSecondaryColor = secondaryColor;
		invalidate();
	}

	/** The track colour, drawn with the rounded corners. */
	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int w = getWidth();
		fill(canvas, mBackgroundColor, w);
		if (mState == 2) {
			fill(canvas, mProgressColor, w);
		} else if (mState == 1) {
			fill(canvas, mSecondaryColor, part(mSecondaryProgress, w));
			fill(canvas, mProgressColor, part(mProgress, w));
		} else {
			// no progress yet: the whole bar in the secondary colour keeps the label readable
			fill(canvas, mSecondaryColor, w);
		}
		super.dispatchDraw(canvas);
	}

	private int part(float value, int w) {
		return mMax <= 0 ? 0 : (int) (w * Math.min(value, mMax) / mMax);
	}

	private void fill(Canvas canvas, int color, int right) {
		if (right <= 0)
			return;
		mPaint.setColor(color);
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.save();
		canvas.clipRect(0, 0, right, getHeight());
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
		canvas.restore();
	}
}
