/*
 * Pull-to-refresh header that grows from zero height as a list is dragged, showing a spinning
 * circle and a hint text for each state. The owner drives it through the PullListHeader calls.
 * setVisibleHeight resizes the inflated container. onHeaderHeightChange turns that height into
 * circle progress against the content height measured at first layout. onStateChange swaps the
 * hint text and starts or stops the spin. The four hint texts are shared state that
 * setHideRefreshText and setRefreshTipsText both overwrite, so whichever of them runs last wins.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.R;

/**
 * 下拉刷新头部控件
 *
 */
@SuppressLint("NewApi")
public class ZysRefreshHeader extends LinearLayout implements PullListHeader
{
    /* 旋转动画时间 */
    private static final int ROTATE_ANIM_DURATION = 180;
    
    // 状态
    private State mState = State.STATE_NORMAL;
    
    /**
     * Inflated root whose layout height is the visible header height; it starts at 0, so the
     * header stays hidden until dragged.
     */
    private View containerView;
    
    /**
     * Inner block whose measured height becomes the full refresh height that getRefreshHeight
     * returns.
     */
    private View contentView;
    /* 提示文字 */
    private TextView refreshIndicatorView;
    
    /* 向上旋转动画 */
    private Animation upAnim;
    /* 向下旋转动画 */
    private Animation downAnim;
    
    /**
     * Looping spin for the circle, loaded from a resource and given a linear interpolator so it
     * turns at a constant speed while refreshing.
     */
    private Animation circleAnim;
    
    // 显示部分的高度
    private int contentViewHeight;
    
    /**
     * Hint texts for the normal, ready, refreshing and complete states, in that order; the setters
     * below replace them, and onStateChange reads them at each change.
     */
    private String pushRefresh = "下拉刷新";
    
    private String readyRefresh = "松开刷新";
    
    private String refreshing = "正在刷新";
    
    private String refreshComplete = "刷新成功";
    
    private CircleProgress mCircleProgress;
    
    private boolean isRefresh = true;
    
    public ZysRefreshHeader(Context context)
    {
        super(context);
        
        initView(context);
    }
    
    public ZysRefreshHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        initView(context);
    }
    
    /**
     * 初始化界面
     * 
     * @param context
     */
    private void initView(Context context)
    {
        containerView = LayoutInflater.from(context).inflate(R.layout.zys_view_refreshing_header, null);
        contentView = containerView.findViewById(R.id.rl_header_content);
        
        mCircleProgress = (CircleProgress)containerView.findViewById(R.id.circle_progress);
        
        refreshIndicatorView = (TextView)containerView.findViewById(R.id.tv_header_hint);
        
        // 设置布局的对齐方式
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // The container is added with height 0, and bottom gravity keeps the content pinned to the
        // bottom edge as the height grows, so it is revealed from below.
        addView(containerView, lp);
        setGravity(Gravity.BOTTOM);
        
        upAnim = new RotateAnimation(0.0f, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        upAnim.setDuration(ROTATE_ANIM_DURATION);
        upAnim.setFillAfter(true);
        
        downAnim = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        downAnim.setDuration(ROTATE_ANIM_DURATION);
        downAnim.setFillAfter(true);
        
        circleAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        circleAnim.setInterpolator(lin);
        
        // The content height is only known after the first layout pass, so it is read there once
        // and the listener then removes itself; until that pass, getRefreshHeight returns 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // 获取该布局所要显示的最大高度
                contentViewHeight = contentView.getHeight();
                
                // Below API 16 only the older removal method name exists.
                if (Build.VERSION.SDK_INT < 16)
                {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else
                {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                
            }
        });
    }
    
    // 设置显示高度
    @Override
    public void setVisibleHeight(int height)
    {
        @SuppressWarnings("cast")
        int h = (int)height;
        
        // A negative drag distance collapses the header to 0 rather than putting a negative height
        // into the layout params.
        if (h < 0)
            h = 0;
        
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)containerView.getLayoutParams();
        lp.height = h;
        containerView.setLayoutParams(lp);
    }
    
    /**
     * 返回当前高度
     * 
     * @return
     */
    @Override
    public int getVisibleHeight()
    {
        return containerView.getHeight();
    }
    
    @Override
    public void onStateChange(State state)
    {
        // Repeated calls with the current state do nothing, so the text is not reset and the spin
        // is not restarted.
        if (mState == state)
            return;
        
        switch (state)
        {
            // 显示正常
            case STATE_NORMAL:
                refreshIndicatorView.setText(pushRefresh);
                break;
            
            // 提示松开刷新
            case STATE_READY_TO_REFRESH:
                if (mState != State.STATE_READY_TO_REFRESH)
                {
                    refreshIndicatorView.setText(readyRefresh);
                }
                break;
            
            // 显示刷新动画
            case STATE_REFRESH_ING:
                // The spin starts here and is cleared in the complete state.
                mCircleProgress.startAnimation(circleAnim);
                
                refreshIndicatorView.setText(refreshing);
                break;
            case STATE_REFRESH_COMPLETE:
                mCircleProgress.clearAnimation();
                refreshIndicatorView.setText(refreshComplete);
                break;
            default:
                break;
        }
        
        // The state is recorded last so that the check above compares against the previous state.
        mState = state;
    }
    
    @Override
    public View getView()
    {
        return this;
    }
    
    @Override
    public int getRefreshHeight()
    {
        // Stays 0 until the first layout has measured the content.
        return contentViewHeight;
    }
    
    @Override
    public void enableRefresh(boolean enable)
    {
        if (enable)
        {
            containerView.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE takes the container out of layout entirely, so no header space remains.
            containerView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onHeaderHeightChange(int height)
    {
        // Percentage of the refresh height dragged so far. For example, a refresh height of 200
        // and a height of 150 give 75, while a height of 300 gives 150, which is capped to 94.
        // With no measured height yet it stays 0, which avoids dividing by zero.
        int progress = 0;
        if (getRefreshHeight() > 0)
        {
            progress = height * 100 / getRefreshHeight();
        }
        
        if (progress > 94)
            progress = 94;
        mCircleProgress.setMainProgress(progress);
    }
    
    /**
     * 请尽快设置，setRefreshTipsText会配置自定以文字的时候，此方法如果在
     * setRefreshTipsText之后使用，请传false.
     * 
     * @param isHide
     *            true-隐藏文字，false-不隐藏文字
     */
    @Override
    public void setHideRefreshText(boolean isHide)
    {
        // Only true blanks the texts; false leaves the current texts untouched, and a later
        // setRefreshTipsText call replaces the blanks.
        if (isHide)
        {
            pushRefresh = "";
            readyRefresh = "";
            refreshing = "";
            refreshComplete = "";
        }
    }
    
    public void setRefreshTipsText(String node1, String node2, String node3, String node4)
    {
        // The new texts show at the next state change, since onStateChange only sets text when the
        // state differs.
        pushRefresh = node1;
        readyRefresh = node2;
        refreshing = node3;
        refreshComplete = node4;
    }
}
