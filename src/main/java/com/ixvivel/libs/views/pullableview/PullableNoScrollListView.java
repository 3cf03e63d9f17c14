/*
 * ListView for a pull layout that reports whether it sits at its top or bottom edge. Its measure
 * override lays it out at full content height, so it does not scroll by itself. setRefresh and
 * setLoad gate the pull-down and pull-up answers.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableNoScrollListView extends ListView implements Pullable
{
    boolean canFresh = true;
    
    boolean canLoad = true;
    
    public PullableNoScrollListView(Context context)
    {
        super(context);
    }
    
    public PullableNoScrollListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public PullableNoScrollListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    public void setRefresh(boolean b)
    {
        canFresh = b;
    }
    
    public void setLoad(boolean b)
    {
        canLoad = b;
    }
    
    @Override
    public boolean canPullDown()
    {
        // An empty list allows both pulls; otherwise pulling down needs the first row on screen
        // with its top not above the list's top.
        if (getCount() == 0)
        {
            // 没有item的时候也可以下拉刷新
            return canFresh;
        }
        else if (getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= 0)
        {
            // 滑到ListView的顶部了
            return canFresh;
        }
        else
            return false;
    }
    
    @Override
    public boolean canPullUp()
    {
        if (getCount() == 0){
            // 没有item的时候也可以上拉加载
            return canLoad;
        }
        else if (getLastVisiblePosition() == (getCount() - 1))
        {
            // The last adapter row must be on screen with its bottom inside the measured height;
            // its child index is its offset from the first visible row.
            if (getChildAt(getLastVisiblePosition()
                    - getFirstVisiblePosition()) != null
                    && getChildAt(
                    getLastVisiblePosition() - getFirstVisiblePosition())
                    .getBottom() <= getMeasuredHeight())
                return canLoad;
        }
        return false;
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a huge bound lets the list measure every row, so its height equals the
        // content height; the shift keeps the size clear of the two mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
