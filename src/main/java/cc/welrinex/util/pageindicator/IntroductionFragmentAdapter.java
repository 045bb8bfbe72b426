/*
 * Supplies the introduction pager with pages and also holds the argument keys that
 * IntroductionFragment and EditFragment read. Each position maps into CONTENT by modulo, so the
 * page count can exceed the number of drawables. The count starts at CONTENT.length and setCount
 * can change it.
 */
package cc.welrinex.util.pageindicator;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cc.welrinex.R;

import com.viewpagerindicator.IconPagerAdapter;

public class IntroductionFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
    protected static final int[] CONTENT = new int[] { R.drawable.introduce01, R.drawable.introduce02, R.drawable.introduce03};  
    
    protected static final String PAGE_NUM = "page_num";
    protected static final String IS_LAST_PAGE = "isLastPage";
    protected static final String CONTENT_TYPE = "content_type";
    protected static final String CONTENT_DIR = "content_dir";

    private int mCount = CONTENT.length;

    public IntroductionFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
		// With count 5, positions 3 and 4 repeat introduce01 and introduce02, and only position 4
		// gets the last-page flag.
		return IntroductionFragment.newInstance(CONTENT[position % CONTENT.length],position==getCount()-1);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	position = position % CONTENT.length;
		// The title is the drawable's resource id written as a decimal number.
		return Integer.toString(CONTENT[position]);
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    public void setCount(int count) {
        // Values outside 1 to 10 are ignored; a valid count makes the pager refresh its pages.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
    
	@Override
	public Drawable getTabIcon(int index) {
		return null;
	}
}
