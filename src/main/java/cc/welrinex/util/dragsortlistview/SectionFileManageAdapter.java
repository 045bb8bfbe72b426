/*
 * Shows pages as rows of a drag-sortable list, split into sections by divider rows that are
 * described by the SectionTitle entries in mDivPos. getView asks the base class for the row's view
 * type, picks the divider or data layout, and fills it in convert. Dropping a dragged row moves it
 * within mData, then writes new ranks for every row in that row's section to the database.
 * Removing a row deletes its database records and its directory, then tells the app-level delete
 * listener. Clicking a row opens the image selector for that page's directory and tid.
 */
package cc.welrinex.util.dragsortlistview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.selector.utils.ViewHolder;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.ViewUtil;
import cc.welrinex.util.gridview.PageData;
import cc.welrinex.welrinex.ActivityImageSelector;
import cc.welrinex.welrinex.FragmentSetting;
import cc.welrinex.welrinex.MoestApp;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, drop and remove listener, so one instance must be registered for all
 * three on the DragSortListView.
 */
public class SectionFileManageAdapter extends SectionAdapterBase<PageData> implements AdapterView.OnItemClickListener, DragSortListView.DropListener, DragSortListView.RemoveListener {

	/**
	 * Used to inflate rows, load drawables and resolve the application object.
	 */
	Context mContext;
	/**
	 * Layout inflated for page rows.
	 */
	int mDataResourceID;
	/**
	 * Layout inflated for section divider rows.
	 */
	int mDividerResourceID;

	public SectionFileManageAdapter(Context context, int dataResourceID,
			int dividerResourceID, List<PageData> data,
			List<SectionTitle> divPos) {
		super(context, data, divPos);
		mContext = context;
		mDataResourceID = dataResourceID;
		mDividerResourceID = dividerResourceID;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = getViewHolder(type, position, convertView, parent);
		convert(type,holder, position);
		return holder.getConvertView();
	}

	/**
	 * Each view type gets its own layout, so a recycled view is only reused for a row of the same
	 * kind.
	 */
	private ViewHolder getViewHolder(int type, int position, View convertView,
			ViewGroup parent) {

		// view type 0 is a section divider
		if (type != SECTION_DIV) {
			return ViewHolder.get(mContext, convertView, parent,
					mDataResourceID, position);
		} else {
			return ViewHolder.get(mContext, convertView, parent,
					mDividerResourceID, position);
		}

	}

	/**
	 * A page row shows the tab icon file if it exists on disk, else the bundled drag drawable. A
	 * divider shows its title with an icon chosen by divider index 0 to 4.
	 */
	public void convert(int type,ViewHolder holder, int position) {

		if (type != SECTION_DIV) {
			PageData pd = getItem(position);
			String path = pd.getTabIcon();
			if (new File(path).exists()) {

				holder.setImageByPath(R.id.drag_handle, path);
			} else {
				holder.setImageResource(R.id.drag_handle, R.drawable.drag);
			}
			holder.setText(R.id.text, pd.getTitle());
		} else {
			// show divider
			String section = getTitle(position);
			holder.setText(R.id.sectionTitle, section);

			int dividerIndex = getDividerIndex(position);

			TextView tv = holder.getView(R.id.sectionTitle);
			Drawable d = null;
			switch (dividerIndex) {
			case 0:
				d = mContext.getResources().getDrawable(R.drawable.icon_section_0);
				break;
			case 1:
				d = mContext.getResources().getDrawable(R.drawable.icon_section_1);
				break;
			case 2:
				d = mContext.getResources().getDrawable(R.drawable.icon_section_2);
				break;
			case 3:
				d = mContext.getResources().getDrawable(R.drawable.icon_section_3);
				break;
			case 4:
				d = mContext.getResources().getDrawable(R.drawable.icon_section_4);
				break;
			}
			// setCompoundDrawables draws using the drawable's own bounds, so the icon is sized
			// here to a 20dp square first.
			d.setBounds(0, 0, ViewUtil.dip2px(mContext, 20), ViewUtil.dip2px(mContext, 20));
			tv.setCompoundDrawables(d, null, null, null);
		}
	}

	/**
	 * Returns the title of the first divider whose pos is at or after pos. A divider row's
	 * position equals its own pos, so it gets its own title: with dividers at 0 and 4, position 4
	 * skips the first (4 <= 0 is false) and matches the second.
	 */
	String getTitle(int pos) {

		for (int i = 0; i < mDivPos.size(); i++) {
			if (pos <= mDivPos.get(i).getPos()) {
				return mDivPos.get(i).getTitle();
			}
		}
		return mDivPos.get(mDivPos.size()).getTitle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bData = new Bundle();
		// The selector receives the page directory, an association flag set to true and the page
		// tid.
		bData.putString(FragmentSetting.KEY_PATH, getItem(position).getDir());
		bData.putBoolean(FragmentSetting.KEY_DB_ASSOCIATE, true);
		bData.putInt(FragmentSetting.KEY_TID, getItem(position).getTid());
		intent.putExtras(bData);
		intent.setClass(mContext, ActivityImageSelector.class);
		mContext.startActivity(intent);
	}

	@Override
	public void drop(int from, int to) {
		// Returning early on a drop in place avoids a needless rank write.
		if (from == to)
			return;
		// List positions count divider rows, so both ends are mapped through dataPosition before
		// touching mData.
		PageData item = mData.remove(dataPosition(from));
		mData.add(dataPosition(to), item);

		// Only the moved item's section is re-ranked, found by its type.
		ArrayList<RankInfo> rankInfo = getRankInfo(item.getType());

		MoestApp.getDb().updateRank(rankInfo);

		this.notifyDataSetChanged();

	}

	/**
	 * Finds the divider whose type matches. Its rows run from the row after it to the row before
	 * the next divider, or to the last row for the final section. Each rank is the list position
	 * plus one: with dividers at 0 and 4, type of the first gives rows 1 to 3 with ranks 2, 3 and
	 * 4.
	 */
	ArrayList<RankInfo> getRankInfo(int type) {
		ArrayList<RankInfo> result = new ArrayList<RankInfo>();

		int start = 0;
		int end = 0;
		for (int i = 0; i < mDivPos.size(); i++) {
			if (type != mDivPos.get(i).getType())
				continue;
			start = mDivPos.get(i).getPos() + 1; // 从该元素后开始
			if (i == mDivPos.size() - 1) {
				end = getCount() - 1;
			} else {
				end = mDivPos.get(i + 1).getPos() - 1; // 在我之前就要结束循环，不要统计上我就行。
			}
			break;
		}

		for (int i = start; i < end + 1; i++) {
			RankInfo pri = new RankInfo(getItem(i).getTid(), i + 1);
			result.add(pri);
		}

		return result;
	}

	@Override
	public void remove(int which) {
		// The divider positions are refreshed right after the removal, before getCount or the
		// other position lookups are used again.
		PageData removed = mData.remove(dataPosition(which));
		refreshSectionPosition(which);
		deleteDirWithDB(removed);
		MoestApp app = (MoestApp) mContext.getApplicationContext();
		// The listener is optional and is only called when the app has one set.
		if (app.getListViewDeleteDirListener() != null) {
			app.getListViewDeleteDirListener().deleteDir(removed.getTid());
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Status rows and directory rows for the tid are deleted first, then the page directory on
	 * disk.
	 */
	void deleteDirWithDB(PageData pageData) {
		MoestApp.getDb().deleteStatus("tid=?", new String[] { String.valueOf(pageData.getTid()) });
		MoestApp.getDb().deleteDirData("tid=?", new String[] { String.valueOf(pageData.getTid()) });
		FileUtil.deleteFile(new File(pageData.getDir()));
	}

}
