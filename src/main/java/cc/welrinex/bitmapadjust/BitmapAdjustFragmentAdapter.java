/*
 * Pager adapter that builds one adjustment page per type in the constructor and keeps them in a
 * fixed array. The face bitmap must already be available, because its size sizes the border
 * bitmap.
 */
package cc.welrinex.bitmapadjust;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cc.welrinex.toolkit.BitmapUtil;
import cc.welrinex.welrinex.ActivityAdjust;
import cc.welrinex.welrinex.MoestApp;

public class BitmapAdjustFragmentAdapter extends FragmentStatePagerAdapter {
	BitmapAdjustFragment[] mFragmentPages = new BitmapAdjustFragment[ActivityAdjust.TOTAL_COUNT];
	Bitmap mBitmapCheckBorder;
	MoestApp mApp;
	public BitmapAdjustFragmentAdapter(FragmentManager fm, MoestApp app) {
		super(fm);
		mApp = app;
		initBitmaps();
		for (int i = 0; i < mFragmentPages.length; i++) {
			// The index becomes the page's type, so position 0 uses type 0.
			mFragmentPages[i] = BitmapAdjustFragment.newInstance(i, mBitmapCheckBorder);
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		// Always returns the prebuilt instance; a position outside the array throws.
		return mFragmentPages[position];
	}

	@Override
	public int getCount() {
		return mFragmentPages.length;
	}
	
	private void initBitmaps(){
		Bitmap bitmapSrc = mApp.getFaceBitmap();
		mBitmapCheckBorder = BitmapUtil.makeCheckBorder(bitmapSrc.getWidth(), bitmapSrc.getHeight());
	}

}
