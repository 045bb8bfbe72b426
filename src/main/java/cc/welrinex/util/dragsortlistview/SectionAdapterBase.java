/*
 * Backs a list where section divider rows are mixed in with data rows. mDivPos holds each
 * divider's row position counting dividers, so the row count is data plus dividers. dataPosition
 * maps a row to its data index. Divider rows are reported as disabled and get their own view type.
 * Subclasses supply getView.
 */
package cc.welrinex.util.dragsortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/** 列表分区类的基类 */
public abstract class SectionAdapterBase<T> extends BaseAdapter
{
    Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mData;
    protected List<SectionTitle> mDivPos;
    
    protected static final int SECTION_DIV = 0;
    protected static final int SECTION_ONE = 1;
    
    public SectionAdapterBase(Context context,  List<T> data, 
                    	List<SectionTitle> divPos)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        mDivPos = divPos;
    }
    
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public boolean isEnabled(int position)
    {
        return !isSectionDivider(position);
    }
    
    /**
     * Call after the row at pos was removed: every divider below it moves up one. Dividers at 0
     * and 3, with row 2 removed, become 0 and 2.
     */
    void refreshSectionPosition(int pos)
    {
    	for(int i = 0; i < mDivPos.size(); i++)
    	{
    		int p = mDivPos.get(i).getPos();
    		if(pos < p)
    		{
    			mDivPos.get(i).setPos(p - 1);
    		}
    	}
    }
    
    /**
     * Returns the list itself, not a copy, so the controller sees the same divider positions the
     * adapter changes.
     */
    public List<SectionTitle> getDivPosition()
    {
    	return mDivPos;
    }

    public int getViewTypeCount()
    {
        return 2;
    }

    public int getCount()
    {
        return mData.size() + mDivPos.size();
    }

    /**
     * A divider row returns the data item at index 0, because dataPosition(0) is always 0. An
     * empty data list makes get throw.
     */
    public T getItem(int position)
    {
		return isSectionDivider(position)? mData.get(dataPosition(0)):
			mData.get(dataPosition(position));
    }

    public long getItemId(int position)
    {
        return position;
    }

    public int getItemViewType(int position)
    {
        return isSectionDivider(position) ? SECTION_DIV : SECTION_ONE;
    }
    
    /** 根据包含分隔线的position位置返回列表的position位置 */
    protected int dataPosition(int position)
    {
    	// Needs mDivPos in ascending order. With dividers at 0 and 3, row 2 passes the second
    	// divider's check and gives 2 - 1 = 1. Row 4 passes neither and gives 4 - 2 = 2.
    	for(int k = 0; k < mDivPos.size(); k++)
    	{
    		if(position <= mDivPos.get(k).getPos())
    		{
    			return (position - k);
    		}
    	}
    	return (position - mDivPos.size());
    }

    
    /** 分区 */
    protected boolean isSectionDivider(int position)
    {
        boolean ret = false;
    	for(int i = 0; i < mDivPos.size(); i++)
    	{
    		if(position == mDivPos.get(i).getPos())
    		{
    			ret = true;
    			break;
    		}
    	}
		return ret;
    }

    /**
     * Returns the divider's index in mDivPos, or -1 when the row is a data row.
     */
    public int getDividerIndex(int position)
    {
        int ret = -1;
    	for(int i = 0; i < mDivPos.size(); i++)
    	{
    		if(position == mDivPos.get(i).getPos())
    		{
    			ret = i;
    			break;
    		}
    	}
    	return ret;
    }
}
