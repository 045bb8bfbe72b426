/*
 * Provides one BottomViewPagerTabFragment per title, all created in the constructor with the
 * title, the row width and the title's index as type. Pages come from the array by position, and
 * the index methods reach a page's list and adapters.
 */
package cc.welrinex.StickNavLayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ListView;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

	private String[] mTitles = new String[] { "萌吐槽" , "萌拍拍", "背景" , "气泡", "配饰"};
	/**
	 * Sized from mTitles, so the page count, array length and type indices 0 to 4 stay aligned.
	 */
	private BottomViewPagerTabFragment[] mFragmentPages = new BottomViewPagerTabFragment[mTitles.length];
	Context mContext;
	
	public TabFragmentPagerAdapter(FragmentManager fm, Context context, int width) {
		super(fm);
		for(int i=0; i<mTitles.length; i++){
			mFragmentPages[i] = BottomViewPagerTabFragment.newInstance(mTitles[i], width, i);
		}
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentPages[position];
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	public String[] getTitles() {
		return mTitles;
	}

	/**
	 * Refreshes only that page's list adapter; before the page creates one, nothing happens.
	 */
	public void notifyDataSetChanged(int index){
    	if(mFragmentPages[index].getAdapter() != null)
    		mFragmentPages[index].getAdapter().notifyDataSetChanged();
	}
	
	public ListView getListAt(int index){
		return mFragmentPages[index].getListView();
	}
	
	public StickNavListViewAdapter getListAdapter(int index){
		return mFragmentPages[index].getListAdapter();
	}
}
