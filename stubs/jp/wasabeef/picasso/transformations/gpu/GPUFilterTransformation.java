// Stand-in for picasso-transformations' GPUFilterTransformation: no GPU renderer here, the source passes unchanged.
package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUFilterTransformation implements Transformation {
	private final GPUImageFilter mFilter;

	public GPUFilterTransformation(Context context, GPUImageFilter filter) {
		mFilter = filter;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// Returns the source unchanged in this stub, unlike the library, which applies the GPU
		// filter and returns a new bitmap.
		return source;
	}

	@Override
	public String key() {
		return getClass().getSimpleName();
	}

	public GPUImageFilter getFilter() {
		return mFilter;
	}
}
