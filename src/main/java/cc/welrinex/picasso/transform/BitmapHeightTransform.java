/*
 * Picasso transformation that rescales each loaded bitmap with BitmapUtil.zoomBitmap, using the
 * width fixed at construction.
 */
package cc.welrinex.picasso.transform;

import android.graphics.Bitmap;

import cc.welrinex.toolkit.BitmapUtil;

import com.squareup.picasso.Transformation;

public class BitmapHeightTransform implements Transformation{
    int mWidth;

    public BitmapHeightTransform(int width) {
        this.mWidth = width;
    }

    /**
     * Picasso uses this key for caching, so it names the width.
     */
    @Override public String key() {
        return "BitmapHeightTransform" + mWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = BitmapUtil.zoomBitmap(source, mWidth, 0);
        // Picasso expects the source to be recycled when a new bitmap is returned; when zoomBitmap
        // hands back the source itself it must stay alive, because it is the result.
        if (result != source) {
          source.recycle();
        }
        return result;
    }
}
