/*
 * Shows the video section as pager tabs whose list comes from the server, filling the pager first
 * from the JSON cached in preferences and then from a network request. IndicatorAdapter reads
 * discoveryTabs on each call, so every update replaces that list and then notifies both the
 * adapter and the indicator. A network-error view is added on top of the pager. It reads "加载中…"
 * until tabs arrive, and after a failed request it shows a retry button that sends the request
 * again. The request uses code 0, and handleJson and handleNetError answer only to that code.
 */
package com.ixvivel.bsxw.tabfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.bsxw.BaseFragment;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.discovery.DiscoveryTab;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.ui.index.VideoChannelFragment;
import com.ixvivel.bsxw.ui.index.VideoFragment;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.libs.views.viewpagerindicator.TabPageIndicator;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 视频
 */
public class VideoParentFragment extends BaseFragment {

    private View view;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private IndicatorAdapter adapter;
    /**
     * Created in code rather than in the layout and added to the pager's parent, so it fills the
     * pager's area.
     */
    private LinearLayout viewNetError;// 网络错误视图--包含一个按钮
    private TextView tvListTips, tvReLoad;
    /**
     * The adapter's data source; it is replaced whole, never changed in place.
     */
    private List<DiscoveryTab> discoveryTabs = new ArrayList<>();
    /**
     * Raw JSON under preference key "discovertvideotab", the same key handleJson writes to.
     */
    private String videoMenuCache;
    private String name;//页面标题

    public VideoParentFragment() {}

    public VideoParentFragment(String name) {
        this.name = name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = super.onCreateView(inflater, container, savedInstanceState);
        setContentViewRes(R.layout.frag_video_parent);
        setViews();
        useCache();
        sendRequest4DiscoveryTab();
        return view;
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleIvLeft.setVisibility(View.GONE);
        titleIvRight.setImageResource(R.drawable.ic_video_search);
        titleIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is cast to Activity, which holds because the fragment is attached
                // to an Activity.
                ActivityJump.toVideoSearch((Activity) getContext());
            }
        });

        if (TextUtils.isEmpty(name)) {
            titleText.setText("视频");
        } else {
            titleText.setText(name);
        }
    }

    private void useCache() {
        videoMenuCache = spHelper.getStringData("discovertvideotab", null);
        // A null or empty cache leaves the error view showing "加载中…" until the network answer
        // arrives.
        if (!TextUtils.isEmpty(videoMenuCache)) {
            discoveryTabs = JSONArray.parseArray(videoMenuCache, DiscoveryTab.class);
            viewNetError.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();//使用缓存后需手动notifyDataSetChanged()
            indicator.notifyDataSetChanged();
        }
    }

    protected void setViews() {
        viewNetError = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_net_error_layout, null);
        viewNetError.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvListTips = (TextView) viewNetError.findViewById(R.id.tv_error_tips);
        tvReLoad = (TextView) viewNetError.findViewById(R.id.tv_error_btn);
        // Retry stays hidden during the first load and only appears from handleNetError.
        tvReLoad.setVisibility(View.GONE);
        tvListTips.setText("加载中…");
        tvReLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvListTips.setText("加载中…");
                tvReLoad.setVisibility(View.GONE);
                sendRequest4DiscoveryTab();
            }
        });
        indicator = (TabPageIndicator) find(R.id.frag_video_parent_indicator);
        viewPager = (ViewPager) find(R.id.frag_video_parent_viewpager);
        ((ViewGroup) viewPager.getParent()).addView(viewNetError);
        adapter = new IndicatorAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // Keeps up to five pages on each side of the current one alive, so nearby tabs are not
        // rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(5);
        indicator.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_333333));
        indicator.setSelectTextColor(ContextCompat.getColor(mActivity, R.color.app_red));
        indicator
                .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_white_ffffff));
        indicator.setBgRes(R.drawable.bg_red_tab);
    }

    class IndicatorAdapter extends FragmentPagerAdapter {
        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return discoveryTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return discoveryTabs.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            String type = discoveryTabs.get(position).getType();
            // Tab types "list" and "order" get a VideoFragment with the tab's type and ext as
            // arguments, and any other type gets a VideoChannelFragment with no arguments.
            if (type.equals("list") || type.equals("order")) {
                fragment = new VideoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", discoveryTabs.get(position).getType());
                bundle.putString("ext", discoveryTabs.get(position).getExt());
                fragment.setArguments(bundle);
            } else {
                fragment = new VideoChannelFragment();
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop all current pages on each notifyDataSetChanged
            // and ask for them again. FragmentPagerAdapter then reuses an attached fragment only
            // when getItemId returns the same id.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // The id also carries the tab's type and ext, so a changed tab gets a new fragment
            // instead of the one already attached at that position.
            DiscoveryTab tab = discoveryTabs.get(position);
            // The position fills the low 32 bits and the hash fills the high 32 bits, so two tabs
            // with equal type and ext at positions 1 and 2 still get different ids.
            return ((long) (tab.getType() + "|" + tab.getExt()).hashCode() << 32) | position;
        }
    }

    public void sendRequest4DiscoveryTab() {
        // The isRequesting flag from BaseFragment keeps a second tap of retry from starting
        // another request while one is already pending.
        if (!isRequesting[0]) {
            isRequesting[0] = true;
            RequestParams params = new RequestParams();
            params = OkHttpUtils.customSignRequestParamsBSXW(params);
            // Request code 0 is what routes the answer to case 0 below, and this fragment is
            // passed as the callback.
            OkHttpUtils.postCustomFixedParams(app.urls.getDiscoveryTabs(), params, 0, this);
        }
    }

    protected void handleJson(String json, int which) {
        super.handleJson(json, which);
        ZLog.i("DF", json);
        switch (which) {
            case 0:
                discoveryTabs = JSONArray.parseArray(json, DiscoveryTab.class);
                // The raw response is stored so that useCache can rebuild the tabs on the next
                // launch before the network answers.
                spHelper.setStringData("discovertvideotab", json);
                viewNetError.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
                break;
        }
    }

    protected void handleNetError(Response response, int which) {
        super.handleNetError(response, which);
        switch (which) {
            case 0:
                // The null checks cover an error that arrives before setViews has built these
                // views. On an error the overlay becomes visible even when cached tabs are already
                // showing.
                if (viewNetError != null && tvReLoad != null && tvListTips != null) {
                    viewNetError.setVisibility(View.VISIBLE);
                    tvReLoad.setVisibility(View.VISIBLE);
                    tvListTips.setText("网络出错\n请检查网络设置");
                }
                break;
        }
    }

}
