package cc.welrinex.toolkit;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's in-memory image cache: an LruCache of bitmaps sized by bytes, an eighth of the heap.
 */
public class LruCacheSample implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> mCache;

	public LruCacheSample() {
		// Example: a 64 MB heap limit gives an 8 MB cache.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Must be in the same unit as maxSize, bytes, and must not change while the bitmap
				// is cached.
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
