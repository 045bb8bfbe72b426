/*
 * Keeps its parent's rule that a drag stays within its own section, but turns off removing and
 * sorting after the parent constructor has turned them on.
 */
package cc.welrinex.util.dragsortlistview;

import android.content.Context;

import com.mobeta.android.dslv.DragSortListView;

//不可删除不可拖动位置调整的控制对象
public class SectionControllerAppInfo extends SectionController 
{	
	public SectionControllerAppInfo(Context context, DragSortListView dslv,
			SectionAdapterBase adapter)
	{
		super(context, dslv, adapter);
		
        //设置成不可缩放删除不可位置调整性质
        setRemoveEnabled(false);
        setSortEnabled(false);
	}
}
