package cc.welrinex.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dimmed overlay laid exactly over the photo view, with an oval face window centred in it. The
 * cut-out is the window's bounding box; the mask is the oval inside that box.
 */
public class ClipView extends View {

	public interface OnDrawCompleteListener {
		void onDrawComplete();
	}

	private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mWindow = new RectF();
	/** Window box in view coordinates. */
	private int mLeft, mTop, mWidth, mHeight;
	private OnDrawCompleteListener mListener;

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDimPaint.setColor(0xaa000000);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A face: 3 wide by 4 high, 60% of the width, at most 80% of the height.
		mWidth = w * 3 / 5;
		// Example: w 1080, h 1200 gives a 648 x 864 box, under the 960 cap. With h 900 the cap of
		// 720 wins and the box becomes 540 x 720.
		mHeight = mWidth * 4 / 3;
		if (mHeight > h * 4 / 5) {
			mHeight = h * 4 / 5;
			mWidth = mHeight * 3 / 4;
		}
		// Centred; integer halves may leave the box one pixel nearer the left or top.
		mLeft = (w - mWidth) / 2;
		mTop = (h - mHeight) / 2;
		mPath.reset();
		// EVEN_ODD leaves the oval, which lies inside the full-view rectangle, unfilled, so only
		// the surroundings are dimmed.
		mPath.setFillType(Path.FillType.EVEN_ODD);
		mPath.addRect(0, 0, w, h, Path.Direction.CW);
		mWindow.set(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
		mPath.addOval(mWindow, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mDimPaint);
		canvas.drawOval(mWindow, mBorderPaint);
		// The listener may remove itself from inside the callback.
		OnDrawCompleteListener listener = mListener;
		if (listener != null)
			listener.onDrawComplete();
	}

	public void addOnDrawCompleteListener(OnDrawCompleteListener listener) {
		mListener = listener;
	}

	public void removeOnDrawCompleteListener() {
		mListener = null;
	}

	/** The part of src (a bitmap of the view under this one, same origin) inside the window box. */
	public Bitmap getUnMaskedBitmap(Bitmap src) {
		// Valid only after onSizeChanged. Before layout the box is 0 x 0, and createBitmap rejects
		// a zero size. Pixels of src outside the box are cropped away.
		Bitmap out = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, -mLeft, -mTop, null);
		return out;
	}

	/** Opaque oval on transparent, the size of the cut-out. */
	public Bitmap getMaskBitmap() {
		Bitmap mask = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		new Canvas(mask).drawOval(new RectF(0, 0, mWidth, mHeight), paint);
		return mask;
	}

	/**
	 * The centre in the mask's own coordinates, not the view's.
	 */
	public int getMaskCenterX() {
		return mWidth / 2;
	}

	public int getMaskCenterY() {
		return mHeight / 2;
	}

	public int getMaskWidth() {
		return mWidth;
	}

	public int getMaskHeight() {
		return mHeight;
	}
}
