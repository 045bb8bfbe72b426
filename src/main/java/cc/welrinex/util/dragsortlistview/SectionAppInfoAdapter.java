/*
 * Renders a sectioned drag-sort list and applies its drops and removals to the data. Data rows
 * show an item's detail text and drawable; divider rows show the section title. Both are filled
 * through ViewHolder from the layout chosen by row type. drop and remove turn list rows into data
 * indices with dataPosition before changing mData, and then call notifyDataSetChanged.
 */
package cc.welrinex.util.dragsortlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cc.welrinex.R;
import cc.welrinex.selector.utils.ViewHolder;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

/** 带分区的列表Adapter。 */
public class SectionAppInfoAdapter extends SectionAdapterBase<SortListItemAppInfo> implements 
		DragSortListView.DropListener, DragSortListView.RemoveListener
{
	int mDataResourceID;
	int mDividerResourceID;
	/**
	 * The same list object passed to the base class as mDivPos, so titles and positions share
	 * indices.
	 */
	List<SectionTitle> mDivTitles;
	
	public SectionAppInfoAdapter(Context context, int datalayoutID, 
			int dividerlayoutID, List<SortListItemAppInfo> data, List<SectionTitle> divTitles) 
    {	
		super(context, data, divTitles);
		mDataResourceID = datalayoutID;
    	mDividerResourceID = dividerlayoutID;
    	mDivTitles = divTitles;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final int type = getItemViewType(position);
	
		ViewHolder viewHolder = getViewHolder(type, position, convertView, parent);
		convert(type, viewHolder, position);
		return viewHolder.getConvertView();
	}

    private ViewHolder getViewHolder(int type, int position, View convertView, ViewGroup parent)
    {
        return type == SECTION_ONE ? ViewHolder.get(mContext, convertView, parent, mDataResourceID, position)
        	: ViewHolder.get(mContext, convertView, parent, mDividerResourceID, position);
    }
    
	public void convert(int type, ViewHolder viewHolder, int position) 
	{
		if(type == SECTION_ONE)
		{
			SortListItemAppInfo item = getItem(position);
			viewHolder.setText(R.id.text, item.detail);
			viewHolder.setImageResource(R.id.drag_handle, item.drawableID);
		}
		else
		{
			String title = getTitle(position);
			viewHolder.setText(R.id.sectionTitle, title);
		}
	}
	
	/**
	 * For a divider row, the first divider at or below pos is that divider itself, so its title is
	 * returned.
	 */
	String getTitle(int pos)
	{
		for(int i = 0; i < mDivPos.size(); i++)
		{
			if(pos <= mDivPos.get(i).getPos())
			{
				return mDivTitles.get(i).getTitle();
			}
		}
		return mDivTitles.get(mDivTitles.size()).getTitle();
	}

	@Override
	public void drop(int from, int to) 
	{
		if(from != to)
		{
			// The insert index is computed after the removal. With dividers at 0 and 3, drop(1, 2)
			// removes data 0 and inserts at dataPosition(2), which is 1. Divider positions stay
			// the same, since the row count does not change.
			SortListItemAppInfo data = mData.remove(dataPosition(from));
			mData.add(dataPosition(to), data);
			notifyDataSetChanged();
		}
	}

	@Override
	public void remove(int which) 
	{
        // The data is removed before the dividers shift, because dataPosition must use the
        // positions from before the removal.
        mData.remove(dataPosition(which));
        refreshSectionPosition(which);
        notifyDataSetChanged();        
	}
}
