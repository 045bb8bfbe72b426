package cc.welrinex.selector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welrinex.toolkit.BitmapUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds an item view (kept in its tag) and caches the child views looked up by id. */
public class ViewHolder {
	/**
	 * Shared by every holder: at most two files decode at once, and the rest queue.
	 */
	private static final ExecutorService sLoader = Executors.newFixedThreadPool(2);
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// layoutId is used only for a new view; a recycled view keeps the layout it was inflated
		// with.
		if (convertView == null)
			return new ViewHolder(context, parent, layoutId);
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// Each id is searched once per item view, then served from the cache.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		// Clearing the tag makes any pending setImageByUrl result for this view be dropped.
		view.setTag(viewId, null);
		view.setImageResource(drawableId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setTag(viewId, null);
		view.setImageBitmap(bm);
		return this;
	}

	/**
	 * Decodes the local file at path, down-sampled to the view's width, on a pool thread; the
	 * bitmap is set on the main thread only if the (possibly recycled) view still wants that path.
	 */
	public ViewHolder setImageByUrl(int viewId, final String path) {
		final ImageView view = getView(viewId);
		// The view id (a resource id) keys the path the view is waiting for.
		view.setTag(viewId, path);
		int w = view.getWidth();
		// Before layout the width is 0, and a MATCH_PARENT or WRAP_CONTENT width is negative,
		// hence both checks.
		if (w <= 0 && view.getLayoutParams() != null)
			w = view.getLayoutParams().width;
		if (w <= 0)
			w = view.getResources().getDisplayMetrics().widthPixels / 3;
		final int reqWidth = w;
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, reqWidth, 0);
				// An unreadable file leaves whatever image the view already shows.
				if (bitmap == null)
					return;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The comparison runs on the main thread, where every setImage call runs,
						// so the latest request for the view wins.
						if (path.equals(view.getTag(viewId)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
		return this;
	}

	/** Sets the image of a small local file (a tab icon) at once. */
	public ViewHolder setImageByPath(int viewId, String path) {
		ImageView view = getView(viewId);
		view.setTag(viewId, null);
		// Decodes at full size on the calling thread; a file that fails to decode clears the
		// image.
		view.setImageBitmap(BitmapFactory.decodeFile(path));
		return this;
	}
}
