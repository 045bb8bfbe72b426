/*
 * A ListView that loads further pages as the user scrolls. onScroll records how far the user has
 * reached. When scrolling comes to rest near the end, onScrollStateChanged calls setLoading(true),
 * which shows the footer added through addFooterView and asks the OnPageDataLoadListener for the
 * next page. A refresh flag on the application object guards this, so no new request starts until
 * setLoading(false) clears it. updateItem and updateItemDownloadState redraw one on-screen row
 * found by its tid.
 */
package cc.welrinex.StickNavLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cc.welrinex.R;
import cc.welrinex.http.OnPageDataLoadListener;
import cc.welrinex.welrinex.ActivityAuthor;
import cc.welrinex.welrinex.ActivityMain;
import cc.welrinex.welrinex.MoestApp;

public class BottomTabFragmentListView extends ListView implements AbsListView.OnScrollListener{
	OnPageDataLoadListener mOnPageDataLoadListener = null;
	/**
	 * One past the index of the last visible row, refreshed on every onScroll call.
	 */
	int mLastVisibleItem;
	/**
	 * Footer whose footer_container setLoading shows and hides; it must be added through
	 * addFooterView before setLoading runs.
	 */
	View moreView;
	int listType;
	AbsListView.LayoutParams layParams = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private MoestApp app;
	
	/**
	 * Each constructor casts the context to ActivityMain to reach the application, so this view
	 * can only be built with that activity as its context.
	 */
	public BottomTabFragmentListView(Context context) {
		super(context);
		app = ((MoestApp)((ActivityMain)context).getApplication());
	}

	public BottomTabFragmentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = ((MoestApp)((ActivityMain)context).getApplication());
	}

	public BottomTabFragmentListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		app = ((MoestApp)((ActivityMain)context).getApplication());
	}

	/**
	 * Searches only on-screen rows, adapter positions first through first+childCount-1, and maps a
	 * position to child index-first; e.g. first 5 with the tid at position 7 updates child 2. A
	 * tid that is off screen changes nothing, and only the first match is updated.
	 */
	public void updateItem(StickNavListViewAdapter adapt, int tid){
		int index;
		int first = getFirstVisiblePosition();
		for(index = first; index < getChildCount() + first; index ++){
			if(adapt.getTid(index) == tid){
				Log.i("update111", "firstVisible = "+first + ", count = " + getChildCount() + ", index = " + index);
				adapt.updateItem(getChildAt(index - first), index);
				break;
			}
		}
	}
	
	/**
	 * Same visible-row search as updateItem, but only the child view is passed to the adapter's
	 * download-state update.
	 */
	public void updateItemDownloadState(StickNavListViewAdapter adapt, int tid){
		int index;
		int first = getFirstVisiblePosition();
		for(index = first; index < getChildCount() + first; index ++){
			if(adapt.getTid(index) == tid){
				Log.i("update111", "firstVisible = "+first + ", count = " + getChildCount() + ", index = " + index);
				adapt.updateItemDownloadState(getChildAt(index - first));
				break;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i("navlayout", "measurelist: ACTION_DOWN");
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("navlayout", "measurelist: ACTION_MOVE");
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.i("navlayout", "measurelist: ACTION_CANCEL");
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
        // With a footer, getAdapter() counts it too: for 19 rows plus the footer the count is 20,
        // so loading starts once mLastVisibleItem reaches 18, except for the author list type.
        case OnScrollListener.SCROLL_STATE_IDLE:
             // scrolling stopped near the end of the list: load the next page
             if(mLastVisibleItem >= getAdapter().getCount()-1-1 && listType != ActivityAuthor.TYPE_AUTHOR){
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastVisibleItem = firstVisibleItem + visibleItemCount;
		Log.i("loading", "firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = " + visibleItemCount + ", totalItemCount = " + totalItemCount);
	}

    public  void setListType(int type){
    	listType = type;
    }
    
    public void addFooterView(View view){
    	super.addFooterView(view);
    	moreView = view;
    }
    
	/**
	 * While the app-wide refresh flag is set, setLoading(true) does nothing, so overlapping page
	 * requests are dropped; setLoading(false) clears the flag and hides the footer again.
	 */
	public void setLoading(boolean isLoading) {
		Log.i("loading", "setLoading = " + isLoading);
		if(isLoading){
			if(!app.getRefresh()){
                app.setRefresh(true);
 	           (moreView.findViewById(R.id.footer_container)).setVisibility(View.VISIBLE);
 	           if (mOnPageDataLoadListener != null){
	                  // The start is the adapter count less the one footer row, and 4 items are
	                  // requested.
	                  mOnPageDataLoadListener.onHttpPageDataLoad(listType, getAdapter().getCount() - 1, 4);
	              }
			}
        } else {
        	if(app.getRefresh()){
                app.setRefresh(false);
                (moreView.findViewById(R.id.footer_container)).setVisibility(View.GONE);
			}
        }
    }

	public void setOnPageDataLoadListener(OnPageDataLoadListener listener) {
		mOnPageDataLoadListener = listener;
	}
	
}
