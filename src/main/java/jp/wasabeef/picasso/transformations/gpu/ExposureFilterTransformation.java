package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;

/**
 * An image transformation that applies an exposure filter.
 * <p/>
 * @see GPUFilterTransformation
 */
public class ExposureFilterTransformation extends GPUFilterTransformation {

    private float mExposure;

    /**
     * Instantiates a new Exposure filter transformation.
     *
     * @param context the context. use getActivity() or getApplicationContext()
     */
    public ExposureFilterTransformation(Context context) {
        this(context, 0.0f);
    }

    /**
     * Instantiates a new Exposure filter transformation.
     *
     * @param context  the context. use getActivity() or getApplicationContext()
     * @param exposure the exposure. default 0.0
     */
    public ExposureFilterTransformation(Context context, float exposure) {
        super(context, new GPUImageExposureFilter());
        mExposure = exposure;
        // The cast holds only while getFilter returns the exposure filter handed to super.
        GPUImageExposureFilter filter = (GPUImageExposureFilter) getFilter();
        filter.setExposure(mExposure);
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so it must include the exposure; otherwise instances
        // with different values would share one cached bitmap.
        return "ExposureFilterTransformation(exposure=" + mExposure + ")";
    }
}
