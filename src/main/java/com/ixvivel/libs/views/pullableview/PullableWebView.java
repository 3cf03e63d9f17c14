/*
 * Lets a WebView inside a pull-to-refresh layout report when it rests at its top or bottom edge,
 * so a drag there can start a refresh or a load; each direction can be switched off by its flag.
 */
package com.ixvivel.libs.views.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以放在PullToRefreshLayout中下拉刷新、上拉加载的WebView
 */
public class PullableWebView extends WebView implements Pullable
{
    /**
     * When false, canPullDown is false even at the top of the page.
     */
    boolean canFresh = true;

    /**
     * When false, canPullUp is false even at the bottom of the page.
     */
    boolean canLoad = true;

    public PullableWebView(Context context)
    {
        super(context);
    }

    public PullableWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PullableWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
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
        // 网页滑到顶部了
        return getScrollY() == 0 && canFresh;
    }

    /**
     * Content height is unscaled, so it is multiplied by the zoom scale before the view height is
     * subtracted; e.g. 1000 × 1.5 − 800 = 700, so scrollY ≥ 700 counts as the bottom.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean canPullUp()
    {
        // 网页滑到底部了
        return getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight() && canLoad;
    }
}
