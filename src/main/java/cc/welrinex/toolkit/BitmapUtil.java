package cc.welrinex.toolkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers: sampled decoding, scaling, circle crop and the face-adjust effect.
 * None of them changes or recycles the bitmap it is given.
 */
public class BitmapUtil {

	/** Largest power of two that keeps the image at least reqWidth wide (and reqHeight high when not 0). */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A width of 0 or less means no limit: full size.
		if (reqWidth <= 0)
			return inSampleSize;
		// Example: outWidth 4000, reqWidth 900. 2000 and 1000 pass but 500 does not, so the result
		// is 4 and the image decodes 1000 wide. If the bounds pass fails, outWidth is -1 and the
		// result stays 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be reset, or the second call would again return only bounds and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Scales to w x h; h 0 keeps the aspect ratio. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (h == 0)
			h = Math.max(1, Math.round((float) bitmap.getHeight() * w / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Needs an intrinsic size; drawables that report -1 (a ColorDrawable, for one) cannot be
		// drawn here.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** The centred circle of diameter min(w,h); a ring of the colour when strokeWidth > 0. */
	public static Bitmap createCircleImage(Bitmap source, int strokeWidth, int color) {
		if (source == null)
			return null;
		int w = source.getWidth(), h = source.getHeight();
		int d = Math.min(w, h);
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// Example: 300 x 200 gives d 200 and a shift of (-50, 0), so the middle square fills the
		// circle.
		m.setTranslate(-(w - d) / 2f, -(h - d) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float r = d / 2f;
		canvas.drawCircle(r, r, r, paint);
		if (strokeWidth > 0) {
			Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
			ring.setStyle(Paint.Style.STROKE);
			ring.setStrokeWidth(strokeWidth);
			ring.setColor(color);
			// The radius is less half the stroke so the whole ring stays inside the bitmap.
			canvas.drawCircle(r, r, r - strokeWidth / 2f, ring);
		}
		return out;
	}

	/** Light grey and white checkerboard, the usual backdrop of transparent pixels. */
	public static Bitmap makeCheckBorder(int w, int h) {
		final int cell = 16;
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				px[y * w + x] = ((x / cell + y / cell) % 2 == 0) ? 0xFFFFFFFF : 0xFFCCCCCC;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * A new bitmap of src's size: grayscale (brightness follows ratio) or, when sketch, dark edge
	 * lines on white (darkness follows ratio). Pixels take the alpha of mask, scaled to
	 * maskWidth x maskHeight and centred at (maskCenterX, maskCenterY), times alpha / 255;
	 * outside the mask they are transparent.
	 */
	public static Bitmap transform(Bitmap src, boolean sketch, float ratio, Bitmap mask, int maskCenterX,
			int maskCenterY, int maskWidth, int maskHeight, int alpha) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int[] gray = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// Luma weights 0.299, 0.587 and 0.114 in integer form; the source alpha is ignored.
			gray[i] = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(mask, maskWidth, maskHeight, true);
		int[] mp = new int[maskWidth * maskHeight];
		scaled.getPixels(mp, 0, maskWidth, 0, 0, maskWidth, maskHeight);
		// createScaledBitmap may return the mask itself when the size already matches, and the
		// caller's mask must not be recycled.
		if (scaled != mask)
			scaled.recycle();
		// The mask's top-left corner in src coordinates.
		int left = maskCenterX - maskWidth / 2, top = maskCenterY - maskHeight / 2;
		// ratio 0.5 gives shift 0 and gain 1. ratio 0.75 gives shift 64 (brighter) and gain 1.5
		// (darker edges).
		int shift = Math.round((ratio - 0.5f) * 255);
		float gain = ratio * 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x, mx = x - left, my = y - top;
				int a = (mx < 0 || my < 0 || mx >= maskWidth || my >= maskHeight) ? 0
						: (mp[my * maskWidth + mx] >>> 24) * alpha / 255;
				if (a == 0) {
					px[i] = 0;
					continue;
				}
				int v;
				if (sketch) {
					// Sobel edge strength on the grayscale, neighbours clamped to the bitmap
					int x0 = Math.max(x - 1, 0), x1 = Math.min(x + 1, w - 1);
					// Row offsets, already multiplied by w.
					int y0 = Math.max(y - 1, 0) * w, y1 = Math.min(y + 1, h - 1) * w, yc = y * w;
					int gx = gray[y0 + x1] + 2 * gray[yc + x1] + gray[y1 + x1]
							- gray[y0 + x0] - 2 * gray[yc + x0] - gray[y1 + x0];
					int gy = gray[y1 + x0] + 2 * gray[y1 + x] + gray[y1 + x1]
							- gray[y0 + x0] - 2 * gray[y0 + x] - gray[y0 + x1];
					// Flat areas give 0 and so white; strong edges are clipped at 255 and so
					// black.
					v = 255 - Math.min(255, (int) ((Math.abs(gx) + Math.abs(gy)) * gain));
				} else {
					v = Math.max(0, Math.min(255, gray[i] + shift));
				}
				px[i] = (a << 24) | (v << 16) | (v << 8) | v;
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}
}
