/*
 * Supplies a view pager and its icon indicator with one EditFragment per PageData entry, plus a
 * tab icon per page. Returning POSITION_NONE makes every page be rebuilt on notifyDataSetChanged.
 * Icons for default items come from the app's assets; all other icons are loaded from a file path.
 */
package cc.welrinex.welrinex;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import cc.welrinex.util.gridview.PageData;
import cc.welrinex.util.pageindicator.EditFragment;

import com.viewpagerindicator.IconPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ActivityEditPageViewAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter{
    public int NUM = 0;
    ArrayList<PageData> pageDatas;
    Context mContext;
    MoestApp.ItemType itemType;

    public ActivityEditPageViewAdapter(Context context,FragmentManager fm,ArrayList<PageData> data,MoestApp.ItemType type) {
        super(fm);
        this.mContext = context;
        pageDatas = data;
        this.itemType = type;
    }

    @Override
    public Fragment getItem(int position) {
    	
        // Because getCount equals the list size, the modulo only keeps the index in range. For
        // example, position 5 with 3 pages maps to entry 2.
        return EditFragment.newInstance(pageDatas.get(position%pageDatas.size()),itemType);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	return null;
    }
    @Override
    public int getCount() {
        return pageDatas.size();
    }

	@Override
	public int getIconResId(int index) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getTabIcon(int index) {
		Drawable d = null;
		// Indexes outside 0..getCount()-1 get no icon.
		if(index < 0 || index > getCount() -1)
			return null;
		// Default items store an asset path in getTabIcon. Items that are not default store a
		// filesystem path, which is loaded below.
		if(pageDatas.get(index).getTid() == ActivityEdit.DEFAULT_IMAGE){
			AssetManager am = mContext.getAssets();
			try {
				InputStream inStream = am.open(pageDatas.get(index).getTabIcon());
				Bitmap bmp = BitmapFactory.decodeStream(inStream); 
				d = new BitmapDrawable(mContext.getResources(), bmp);  
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			d = Drawable.createFromPath(pageDatas.get(index).getTabIcon());
		}
		return d;
	}
}
