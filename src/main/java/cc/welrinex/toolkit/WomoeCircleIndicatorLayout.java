/*
 * Lays out indicator dots in a row and lets one of them be marked as selected. Each addView
 * override first adds the child to the layout, then casts it to WomoeCircleIndicator and keeps it
 * in mList. A child of any other type is therefore added to the layout before the cast throws
 * ClassCastException. removeAllViews empties both the layout and the list.
 */
package cc.welrinex.toolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class WomoeCircleIndicatorLayout extends LinearLayout
{
    
    public WomoeCircleIndicatorLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public WomoeCircleIndicatorLayout(Context context)
    {
        super(context);
        init();
    }
    
    
    @Override
    public void addView(View child)
    {
        super.addView(child);
        mList.add((WomoeCircleIndicator)child);
    }
    
    @Override
    public void addView(View child, int width, int height)
    {
        super.addView(child, width, height);
        mList.add((WomoeCircleIndicator)child);
    }
    
    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
        mList.add((WomoeCircleIndicator)child);
    }
    
    @Override
    public void removeAllViews()
    {
        super.removeAllViews();
        mList.clear();
    }
    
    /**
     * Unmarks every dot, so select leaves exactly one marked.
     */
    void clearSelectFlag()
    {
        for (int i = 0; i < mList.size(); i++)
        {
            mList.get(i).setSelectFlag(false);
        }
    }
    /**
     * Wraps pos into range. With three dots, 4 gives 1; -1 gives -1 % 3 = -1, and adding 3 makes
     * it 2. With no dots, the call does nothing.
     */
    public void select(int pos)
    {
        if(mList.size() == 0)
            return;
        
        //防止越界，列表达到头则重0开始，为负则为count+pos
        pos = pos % mList.size();
        if(pos < 0)
        {
            pos += mList.size();
        }
        
        if (pos < 0 || pos > mList.size() - 1)
            return;
        
        clearSelectFlag();
        mList.get(pos).setSelectFlag(true);
    }
    
    private void init()
    {
        mList = new ArrayList<WomoeCircleIndicator>();
    }
    /**
     * Holds the children in the order they were added; select indexes into it.
     */
    private ArrayList<WomoeCircleIndicator> mList;
}
