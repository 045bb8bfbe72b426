/*
 * ImageView tile that also carries one grid entry's data: an optional preview bitmap, the file
 * path, the item type and the owning page's tid.
 */
package cc.welrinex.util.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cc.welrinex.welrinex.MoestApp;

public class GridViewItem extends ImageView {
	public Bitmap mBitmap;
	public String mPicPath;
	public MoestApp.ItemType mType;
	public int mTid;

	public GridViewItem(Context context, Bitmap preview, String picPath, MoestApp.ItemType type, int tid) {
		super(context);
		mBitmap = preview;
		mPicPath = picPath;
		mType = type;
		mTid = tid;
	}
}
