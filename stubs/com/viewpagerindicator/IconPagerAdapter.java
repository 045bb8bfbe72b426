// Stand-in for ViewPagerIndicator's IconPagerAdapter, with the getTabIcon member this app's adapters add.
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {
	int getIconResId(int index);

	Drawable getTabIcon(int index);

	int getCount();
}
