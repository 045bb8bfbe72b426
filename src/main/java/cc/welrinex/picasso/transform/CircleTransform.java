package cc.welrinex.picasso.transform;

import android.graphics.Bitmap;

import cc.welrinex.toolkit.BitmapUtil;

import com.squareup.picasso.Transformation;

/** Crops the image to its centred circle (round avatars). */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = BitmapUtil.createCircleImage(source, 0, 0);
		// The result is always a new bitmap, and Picasso wants the source recycled then.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		// Picasso caches results by this key, so it must change if the crop ever takes parameters.
		return "circle";
	}
}
