/*
 * A ListView that keeps one header container and one footer container, each added once at
 * construction. The show and hide methods swap the single view inside them. initLoadingViews
 * inflates a loading layout that showFooterView puts in the footer and sets to one of four states:
 * loading, failed, no more, or see more. Clicks on that layout reach the listener set by
 * setOnFooterClicklistener only in the clickable states.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带headerview 和footerview的listview
 * 
 */
public class WaderListView extends ListView {
    public ViewGroup vgLoading;
    /**
     * These empty LinearLayouts are registered with addHeaderView/addFooterView once, so later
     * content changes only alter their children.
     */
    private LinearLayout header;
    private LinearLayout footer;
    private TextView tvLoading;
    private Context mContext;
    /**
     * 0 means no footer shown; 1 to 4 match the cases in showFooterView.
     */
    private int footType = 0;
    private ProgressBar pbLoading;
    private View.OnClickListener footerClicklistener;

    public WaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderAndFooterLayout(context);
    }

    public WaderListView(Context context) {
        this(context, null);
    }

    private void addHeaderAndFooterLayout(Context context) {
        mContext = context;
        header = new LinearLayout(context);
        addHeaderView(header);
        footer = new LinearLayout(context);
        addFooterView(footer);
    }

    /**
     * Must run before showFooterView, setFootViewInvisibility or setFooterBgDrawable, which all
     * use these views. Inflating with a null parent leaves the root without layout params, so
     * showFooter gives it MATCH_PARENT params.
     */
    public void initLoadingViews(int layoutResId, int progressbarId, int textViewId) {

        vgLoading  = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutResId, null);
        pbLoading = (ProgressBar) vgLoading.findViewById(progressbarId);
        tvLoading = (TextView) vgLoading.findViewById(textViewId);
        vgLoading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set before or after this call.
                if (footerClicklistener != null)
                    footerClicklistener.onClick(v);
            }
        });
    }

    public void showHeader(View view) {
        // A view with no params is sized to fill its container.
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        // Clearing first keeps the container to one child, so calling this again replaces the view
        // rather than stacking it.
        header.removeAllViews();
        header.addView(view);
        header.setVisibility(View.VISIBLE);
        postInvalidate();
    }

    public void hideHeader() {
        header.removeAllViews();
        header.setVisibility(View.GONE);
        postInvalidate();
    }

    public void showFooter(View view) {
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        footer.removeAllViews();
        footer.addView(view);
        footer.setVisibility(View.VISIBLE);
        postInvalidate();
    }

    /**
     * 显示Footerview
     * 
     */
    public void showFooterView(int footType) {
        // The value is stored and the footer is shown even for a type outside 1 to 4. In that case
        // the text, spinner and clickability keep whatever they were last set to.
        this.footType = footType;
        showFooter(vgLoading);
        switch (footType) {
            case 1: // 加载中
                // States 1 and 3 turn clicking off, so the forwarding listener only fires for
                // retry (2) and see more (4).
                vgLoading.setClickable(false);
                pbLoading.setVisibility(View.VISIBLE);
                tvLoading.setText("数据加载中...");
                break;
            case 2: // 加载失败
                vgLoading.setClickable(true);
                pbLoading.setVisibility(View.GONE);
                tvLoading.setText("网络错误，点击重试");
                break;
            case 3: // 没有更多
                vgLoading.setClickable(false);
                pbLoading.setVisibility(View.GONE);
                tvLoading.setText("已是最后");
                break;
            case 4: // 查看更多
                vgLoading.setClickable(true);
                pbLoading.setVisibility(View.GONE);
                tvLoading.setText("查看更多");
                break;
        }
    }

    public void hideFooter() {
        // Resetting to 0 makes getFooterType report that no footer is shown.
        footType = 0;
        footer.removeAllViews();
        footer.setVisibility(View.GONE);
        postInvalidate();
    }

    public int getFooterType() {
        return footType;
    }

    /**
     * Shows the loading layout with a blank text and no spinner, but leaves footType unchanged.
     */
    public void setFootViewInvisibility() {
        showFooter(vgLoading);
        pbLoading.setVisibility(View.GONE);
        tvLoading.setText(" ");
    }

    public void setFooterBgDrawable(int resId) {
        vgLoading.setBackgroundResource(resId);
    }

    public void setOnFooterClicklistener(View.OnClickListener onFooterClicklistener) {
        this.footerClicklistener = onFooterClicklistener;
    }
}
