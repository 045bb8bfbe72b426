/*
 * A list that asks for the next page of data once a scroll comes to rest near its end, and shows a
 * footer spinner while that request is pending. The application's refresh flag is the shared
 * guard: setLoading(true) sets it and fires the listener, and no further request starts until
 * setLoading(false) clears it. addFooterView must run before any loading call, because it is the
 * only place the footer used by setLoading is stored.
 */
package cc.welrinex.author;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cc.welrinex.R;
import cc.welrinex.http.OnPageDataLoadListener;
import cc.welrinex.welrinex.MoestApp;

public class AuthorListView extends ListView implements AbsListView.OnScrollListener {
	int mLastVisibleItem;
	View moreView;
	int listType;

	private MoestApp app;

	public AuthorListView(Context context) {
		super(context);
		app = (MoestApp) context.getApplicationContext();
	}

	public AuthorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (MoestApp) context.getApplicationContext();

	}

	public AuthorListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		app = (MoestApp) context.getApplicationContext();

	}

	/**
	 * Scans only the rows now on screen and turns an adapter position into a child index by
	 * subtracting the first visible position. For example, first visible 10 and a match at 12
	 * updates child 2. Only the first matching row is redrawn.
	 */
	public void updateItem(AuthorListAdapter adapter, int tid) {
		int firstVisibleItem = getFirstVisiblePosition();
		for (int i = firstVisibleItem; i < getChildCount() + firstVisibleItem; i++) {
			if (adapter.getTid(i) == tid) {
				Log.i("update111", "firstVisible = " + firstVisibleItem + ", count = " + getChildCount()
						+ ", index = " + i);
				adapter.updateItem(getChildAt(i - firstVisibleItem), adapter.getDataPosition(i));
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// mLastVisibleItem is one past the last visible position. With 20 adapter rows, first
			// visible 15 and 5 visible, 20 >= 18, so loading starts.
			if (mLastVisibleItem >= getAdapter().getCount() - 1 - 1) {
				setLoading(true);
			}
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for onScrollStateChanged, which gets no positions of its own.
		mLastVisibleItem = firstVisibleItem + visibleItemCount;
		Log.i("loading", "firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = " + visibleItemCount
				+ ", totalItemCount = " + totalItemCount);
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
		moreView = v;
	}

	public void setLoading(boolean isLoading) {
		Log.i("loading", "setLoading = " + isLoading);
		if (isLoading) {
			// The flag lives on the application, so a request still in flight blocks a second one
			// until setLoading(false) runs.
			if (!app.getRefresh()) {
				app.setRefresh(true);
				moreView.findViewById(R.id.footer_container).setVisibility(VISIBLE);
				// The offset passed is the adapter count minus one; once a footer is added,
				// getAdapter wraps the data and counts the footer row too.
				if (mOnPageDataLoadListener != null)
					mOnPageDataLoadListener.onHttpPageDataLoad(listType, (getAdapter().getCount() - 1), 4);
			}
		} else {
			// Hides the footer only if a load was marked as pending, so repeated calls are
			// harmless.
			if (app.getRefresh()) {
				app.setRefresh(false);
				moreView.findViewById(R.id.footer_container).setVisibility(GONE);
			}
		}
	}

	OnPageDataLoadListener mOnPageDataLoadListener = null;

	public void setOnPageDataLoadListener(OnPageDataLoadListener l) {
		mOnPageDataLoadListener = l;
	}

	AbsListView.LayoutParams layParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
			AbsListView.LayoutParams.WRAP_CONTENT);

}
