/*
 * Controls dragging in a sectioned DragSortListView so that items move only within their own
 * section. A drag starts only on a non-divider row touched in the left third of the list. While
 * the item floats, touches right of center stretch the float view taller. Its y position is then
 * clamped between the on-screen divider rows around the section it came from. Divider positions
 * come from the adapter's own list, so they follow its removals.
 */
package cc.welrinex.util.dragsortlistview;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cc.welrinex.R;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/** 处理拖动事件的类，主要是部分拖动限制的校正 */
public class SectionController<T> extends DragSortController
{
	/**拖动对象的原来高度*/
	private int origHeight = -1;

	/** list view */
	DragSortListView mDslv;
	
	Context mContext;
	
	private SectionAdapterBase<T> mAdapter;
	
	/**当前拖动的项位置*/
	private int mPos;
	
	/** 分割线的位置 */
	private List<SectionTitle> mDivPos;
	private ArrayList<View> mDiv;
	
	public SectionController(Context context, DragSortListView dslv,
			SectionAdapterBase<T> adapter)
	{
		// Starts with R.id.text as the handle, then replaces it with R.id.drag_handle and turns on
		// remove and sort.
		super(dslv, R.id.text, DragSortController.ON_DOWN, 0);
		
        //设置成可缩放删除性质
        setRemoveEnabled(true);
        setDragHandleId(R.id.drag_handle);
        setClickRemoveId(R.id.click_remove);
        setSortEnabled(true);
        setDragInitMode(ON_DOWN); //按下时开始拖动行为
        setRemoveMode(0);
        		
		mDslv = dslv;
		mAdapter = adapter;
		mDivPos = adapter.getDivPosition();
		
		mDiv = new ArrayList<View>();
		for(int i = 0; i < mDivPos.size(); i++)
		{
			mDiv.add(null);
		}
		
		this.mContext = context;
	}
	
	@Override
	public int startDragPosition(MotionEvent ev)
	{
		//确定点击的位置
		int res = super.dragHandleHitPosition(ev);
		//如果是分割线，不移动
		for(int i = 0; i < mDivPos.size(); i++)
		{
			if(res == mDivPos.get(i).getPos())
			{
				res = DragSortController.MISS;
				break;
			}
		}

		//是否在拖动块拖动的
		int width = mDslv.getWidth();
		// Touches at or right of a third of the width never start a drag. In a 900-pixel-wide
		// list, x = 300 already misses.
		if(((int)ev.getX() >= (width / 3)))
		{
			res = DragSortController.MISS;
		}
		return res;
	}

	@Override
	public View onCreateFloatView(int position)
	{
		mPos = position;
		View v = mAdapter.getView(position, null, mDslv);
        v.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.bg_handle_section1));
        v.getBackground().setLevel(10000);
        return v;
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint)
	{
		//得到当前列表第一个的position位置以计算第一个以上的分区
		int first = mDslv.getFirstVisiblePosition();
		//分隔线的高度
		int lvDivHeight = mDslv.getDividerHeight();
		
		// Taken from the first drag move only and kept for every later drag.
		if(origHeight == -1)
		{
			origHeight = floatView.getHeight();
		}
		
		// getChildAt returns null for a divider scrolled off-screen, on either side, and such a
		// divider sets no limit.
		for(int i = 0; i < mDivPos.size(); i++)
		{
			//得到每个分割线的位置
			mDiv.set(i, mDslv.getChildAt(mDivPos.get(i).getPos() - first));
		}
		
		//floatpoint是floatview左上角在dslv中的坐标，touchpoint是点在dslv中的坐标
        if (touchPoint.x > mDslv.getWidth() / 2)
        {
        	//触点越靠右，浮动视图拉得越高，但不低于原来的高度
            float scale = touchPoint.x - mDslv.getWidth() / 2;
            // With width 1000 and touch x 800, scale is (800 - 500) / 200 = 1.5, so the height
            // becomes 1.5 times the original. Below 1.0 the max keeps the original height.
            scale /=  (float) (mDslv.getWidth() / 5);
            ViewGroup.LayoutParams lp = floatView.getLayoutParams();
            lp.height = Math.max(origHeight, (int) (origHeight * scale));
            Log.d("mobeta", "setting height " + lp.height);
            floatView.setLayoutParams(lp);
        }
		
        // Without dividers there is nothing to clamp against; the stretch above still applies.
        if (mDivPos.size() == 0)
		return;
		
        //限定floatview的边界
		if(mPos < mDivPos.get(0).getPos())	//在第一个分区内
		{
			if(mDiv.get(0) != null)
			{
				//将拖动的范围限在第一个分区内,限定的y位置
				int limitBottom = mDiv.get(0).getTop() - lvDivHeight
						- floatView.getHeight();
				if (floatPoint.y > limitBottom)
				{
					floatPoint.y = limitBottom;
				}
			}
		}
		else if(mPos > mDivPos.get(mDivPos.size() - 1).getPos())	//最后分区
		{
			if(mDiv.get(mDiv.size() - 1) != null)
			{
				int limitTop = mDiv.get(mDiv.size() - 1).getBottom()
						+ lvDivHeight;
				if(floatPoint.y < limitTop)
				{
					floatPoint.y = limitTop;
				}
			}
		}
		else	//中间分区
		{
			// Finds the two dividers that enclose the dragged row and clamps y between them.
			for(int i = 0; i < (mDivPos.size()-1); i++)
			{
				if(mPos > mDivPos.get(i).getPos() && 
						mPos < mDivPos.get(i + 1).getPos())
				{
					if(mDiv.get(i) != null)
					{
						int limitTop = mDiv.get(i).getBottom() + lvDivHeight;
						if(floatPoint.y < limitTop)
						{
							floatPoint.y = limitTop;
						}
					}
					if(mDiv.get(i + 1) != null)
					{
						int limitBottom = mDiv.get(i + 1).getTop() - lvDivHeight 
								- floatView.getHeight();
						if(floatPoint.y > limitBottom)
						{
							floatPoint.y = limitBottom;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Left empty; the float view is a fresh adapter row built in onCreateFloatView.
	 */
	@Override
	public void onDestroyFloatView(View floatView) 	{	}
}
