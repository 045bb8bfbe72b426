package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * An image transformation that applies a grayscale filter.
 * <p/>
 * @see GPUFilterTransformation
 */
public class GrayscaleFilterTransformation extends GPUFilterTransformation {

    /**
     * Instantiates a new Grayscale filter transformation.
     *
     * @param context the context. use getActivity() or getApplicationContext()
     */
    public GrayscaleFilterTransformation(Context context) {
        super(context, new GPUImageGrayscaleFilter());
    }

    @Override
    public String key() {
        // There are no parameters, so the key is fixed and Picasso may reuse one cached result for
        // every instance.
        return "GrayscaleFilterTransformation()";
    }
}
