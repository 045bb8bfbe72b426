package cc.welrinex.StickNavLayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ListView;

import cc.welrinex.welrinex.ActivityAuthor;

/**
 * Pager with a single page that shows author content; the fragment is created once and returned
 * for every position.
 */
public class TabFragmentAuthorPagerAdapter extends FragmentPagerAdapter 
{

	private BottomViewPagerTabFragment mFragmentAuthorPage;
	Context mContext;
	
	public TabFragmentAuthorPagerAdapter(FragmentManager fm, Context context, int width) {
		super(fm);
		// TYPE_AUTHOR with an empty title marks the author page.
		mFragmentAuthorPage = BottomViewPagerTabFragment.newInstance("", width, ActivityAuthor.TYPE_AUTHOR);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) 
	{
		return mFragmentAuthorPage;
	}

	@Override
	public int getCount() 
	{
		return 1;
	}

    @Override
    public void notifyDataSetChanged() {
    	// Passes the refresh to the page's list adapter instead of the pager; the adapter is null
    	// until the page has created it, and then nothing is refreshed.
    	if (mFragmentAuthorPage.getAdapter() != null)
    		mFragmentAuthorPage.getAdapter().notifyDataSetChanged();
    }
	
	public ListView getListAt(){
		return mFragmentAuthorPage.getListView();
	}
	
	public StickNavListViewAdapter getListAdapter(){
		return mFragmentAuthorPage.getListAdapter();
	}
}
