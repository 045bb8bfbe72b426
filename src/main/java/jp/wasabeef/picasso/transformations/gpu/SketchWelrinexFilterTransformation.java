package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageSketchWemoeFilter;

/**
 * An image transformation that applies a sketch filter.
 * <p/>
 * @see GPUFilterTransformation
 */
public class SketchWelrinexFilterTransformation extends GPUFilterTransformation {

    private float mBrightness;

    /**
     * Instantiates a new Sketch filter transformation.
     *
     * @param context the context. use getActivity() or getApplicationContext()
     */
    public SketchWelrinexFilterTransformation(Context context) {
        this(context, 0.0f);
    }

    /**
     * Instantiates a new Sketch filter transformation.
     *
     * @param context    the context. use getActivity() or getApplicationContext()
     * @param brightness the brightness. default 0.0
     */
    public SketchWelrinexFilterTransformation(Context context, float brightness) {
        super(context, new GPUImageSketchWemoeFilter(brightness));
        mBrightness = brightness;
        GPUImageSketchWemoeFilter filter = (GPUImageSketchWemoeFilter) getFilter();
        // Brightness also goes to the filter constructor; setting it here keeps the filter in step
        // with mBrightness, which the key reports.
        filter.setBrightness(mBrightness);
    }

    @Override
    public String key() {
        // Picasso caches results by this key; brightness is included so different values get
        // separate cache entries.
        return "SketchFilterTransformation(brightness=" + mBrightness + ")";
    }
}
