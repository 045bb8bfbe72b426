/*
 * Shows the files of one page as a grid of square image tiles. The constructor builds one
 * GridViewItem per file name up front, holding its path, type and tid. getView creates or reuses a
 * tile, gives it a fixed square size and loads the preview from the file's ".pre.png" companion.
 * The preview comes from app assets when the page tid equals ActivityEdit.DEFAULT_IMAGE and from
 * disk otherwise. Each tile's tag is set to the pre-built item for its position.
 */
package cc.welrinex.util.gridview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.MoestApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	public final static String DIR_NAME_PRE = "pre";
	public final static String DIR_NAME_CONTENT = "content";

	private ArrayList<GridViewItem> itemList = new ArrayList<GridViewItem>();
	private LayoutInflater inflater;
	private String contentDir;
	Context context;
	PageData data;

	private MoestApp.ItemType itemType;
	public static final int THUMB_WIDTH = 135;

	AbsListView.LayoutParams mItemLayoutParam;

	public GridViewAdapter(Context context, PageData d, MoestApp.ItemType type) {
		this.context = context;
		data = d;
		inflater = LayoutInflater.from(context);
		itemType = type;
		getGridViewItems(context, type, d, itemList);

		mItemLayoutParam = new AbsListView.LayoutParams(ActivityEdit.GRID_VIEW_ITEM_WIDTH,
				ActivityEdit.GRID_VIEW_ITEM_WIDTH);

	}

	/**
	 * Items start with no bitmap; paths come from getFilePath, so they follow the page directory.
	 */
	public void getGridViewItems(Context context, MoestApp.ItemType type, PageData data, ArrayList<GridViewItem> preLoadItems) {

		for (int i = 0; i < data.getFileNames().size(); i++) {
			GridViewItem item = new GridViewItem(context, null, data.getFilePath(i), type, data.getTid());
			preLoadItems.add(item);
		}
	}

	@Override
	public int getCount() {

		return itemList.size();
	}

	@Override
	public Object getItem(int position) {

		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewItem mGridViewItem;
		// A recycled tile keeps the fields it was built with; only its image and tag change below.
		if (convertView == null) {
			mGridViewItem = new GridViewItem(context, itemList.get(position).mBitmap,
					itemList.get(position).mPicPath, itemType, itemList.get(position).mTid);
			mGridViewItem.setLayoutParams(mItemLayoutParam);
			mGridViewItem.setPadding(0, 0, 0, 0);
		} else {
			mGridViewItem = (GridViewItem) convertView;
		}

		if (data.getTid() == ActivityEdit.DEFAULT_IMAGE) {
			AssetManager am = context.getAssets();
			try {
				// Asset paths are relative to the assets root: directory, separator, file name,
				// then ".pre.png".
				String moeName = data.getDir() + File.separator + data.getFileNames().get(position) + ".pre.png";

				InputStream moeIs = am.open(moeName);
				Bitmap bm = BitmapFactory.decodeStream(moeIs);
				mGridViewItem.setImageBitmap(bm);
				moeIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			mGridViewItem.setImageBitmap(BitmapFactory.decodeFile(data.getFilePath(position) + ".pre.png"));
		}

		mGridViewItem.setTag(itemList.get(position));
		return mGridViewItem;
	}

	/**
	 * Decodes bounds only, then doubles the sample size until the width fits within THUMB_WIDTH.
	 * For a width of 1000: 1000, 500 and 250 are too wide, and 125 fits at a sample size of 8.
	 */
	private Bitmap getThumb(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int w = opt.outWidth;
		int sampleSize = 1;
		while (w / sampleSize > THUMB_WIDTH) {
			sampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * Appends without notifying observers; the caller must refresh the grid.
	 */
	void addItem(GridViewItem gvi) {
		itemList.add(gvi);
	}
}
