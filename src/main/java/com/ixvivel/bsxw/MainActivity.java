/*
 * Builds a bottom tab bar from the server's navigator list and shows one fragment per tab through
 * FragmentNavigator, keeping the tab highlight and the message tab's unread badge in step with
 * app.messageNews. The tab to show comes from the saved state, the "tabPosition" extra of the
 * starting or a new intent, a tab click, or a broadcast; other broadcasts clear the login or
 * refresh the badge. navigators and msgTabPosition must be filled before setViews and
 * getTabPosition read them. The back key and photo results go to the current tab when it is a
 * WebFragment.
 */
package com.ixvivel.bsxw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.bsxw.adapter.FragmentAdapter;
import com.ixvivel.bsxw.bean.Navigator;
import com.ixvivel.bsxw.ui.ActivityJump;
import com.ixvivel.bsxw.ui.WebFragment;
import com.ixvivel.bsxw.view.fragmentnavigaor.FragmentNavigator;
import com.ixvivel.libs.photos.PhotosUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部导航的各个tab（通用配置的navigators）
 */
public class MainActivity extends BaseFragmentActivity {
    /**
     * A copy of app.commonSettingBean's navigators, never null; empty when no settings were
     * loaded, which leaves the bar with no tabs.
     */
    private List<Navigator> navigators;// tab列表
    private FragmentNavigator navigator;
    private LinearLayout bottomNavigatorView;// 底部导航
    /**
     * Same order as navigators, so index i here is tab i; showTab uses it to mark the selected
     * tab.
     */
    private final List<View> tabViews = new ArrayList<>();
    private int msgTabPosition = -1;// 消息tab的位置，没有为-1
    /**
     * Stays null when no navigator has the "msg" link, which is why showMessageNews checks it
     * first.
     */
    private TextView tvMsgNews;// 消息tab的未读数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in onDestroy, so it stays true only while this screen exists.
        app.isMainRunning = true;
        // The splash stays under the screens that follow it (phone login opens this screen itself),
        // so it is closed here.
        if (LoadingActivity.instance != null) {
            LoadingActivity.instance.finish();
        }
        setContentViewRes(R.layout.act_main_layout);
        setViews();

        navigator.setDefaultPosition(getTabPosition(getIntent()));
        navigator.onCreate(savedInstanceState);
        // The tab of the saved state, or the one the intent asks for.
        showTab(navigator.getCurrentPosition() >= 0 ? navigator.getCurrentPosition() : getTabPosition(getIntent()));

        // All three receivers are unregistered in onDestroy.
        registerReceiver(receiverShowTab, new IntentFilter("intent_action_show_msg_fragment_bsxw"));
        registerReceiver(receiverLoginOut, new IntentFilter("intent_action_login_out_bsxw"));
        registerReceiver(receiverMessageNews, new IntentFilter("intent_action_message_news_xiaohuatuo"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent rather than the one that first
        // started the screen.
        setIntent(intent);
        showTab(getTabPosition(intent));
    }

    /**
     * tabPosition：要显示的tab，-1为消息tab（由推送打开）
     */
    private int getTabPosition(Intent intent) {
        // A missing extra gives 0; -1 maps to the message tab. Example: -1 with "msg" at index 2
        // gives 2; with no message tab msgTabPosition is -1 and the range check falls back to 0; 7
        // with four tabs also gives 0.
        int position = intent.getIntExtra("tabPosition", 0);
        if (position == -1) {
            position = msgTabPosition;
        }
        return position >= 0 && position < navigators.size() ? position : 0;
    }

    @Override
    protected void initVariable() {
        // Rebuilt from scratch so a second call does not append the navigators twice.
        navigators = new ArrayList<>();
        if (app.commonSettingBean != null && app.commonSettingBean.getNavigators() != null) {
            navigators.addAll(app.commonSettingBean.getNavigators());
        }
        for (int i = 0; i < navigators.size(); i++) {
            // Comparing from the constant side tolerates a null link; the break keeps the first
            // "msg" tab if several exist.
            if ("msg".equals(navigators.get(i).getLink())) {
                msgTabPosition = i;
                break;
            }
        }
    }

    @Override
    protected void setTitleViews() {
        // Each tab has its own title bar.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        // Fragments go into act_main_layout_container; the adapter builds them from the same
        // navigators list.
        navigator = new FragmentNavigator(getSupportFragmentManager(), new FragmentAdapter(navigators), R.id.act_main_layout_container);
        bottomNavigatorView = find(R.id.act_main_layout_bottomNavigatorView);
        // Each tab is a FrameLayout holding its centered name; the message tab also gets the badge
        // on top.
        for (int i = 0; i < navigators.size(); i++) {
            FrameLayout tab = new FrameLayout(this);
            TextView tvName = new TextView(this);
            tvName.setText(navigators.get(i).getName());
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvName.setTextColor(getResources().getColorStateList(R.drawable.tab_text_selector));
            tvName.setGravity(Gravity.CENTER);
            tab.addView(tvName, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (i == msgTabPosition) {
                tvMsgNews = new TextView(this);
                tvMsgNews.setBackgroundResource(R.drawable.bg_new_circle);
                tvMsgNews.setTextColor(getResources().getColor(R.color.color_white_ffffff));
                tvMsgNews.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                tvMsgNews.setGravity(Gravity.CENTER);
                // 16dp in pixels. Example at density 2: 32px wide badge, 8px below the top, pushed
                // 48px right of the horizontal center so it sits beside the name.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                lp.topMargin = size / 4;
                lp.leftMargin = size * 3 / 2;
                tab.addView(tvMsgNews, lp);
            }
            // Copied into a final local because the click listener must capture a fixed value, not
            // the loop counter.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            bottomNavigatorView.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
        // Shows the count restored at start as soon as the badge exists.
        showMessageNews();
    }

    private void showTab(int position) {
        // Out-of-range positions are ignored, including -1 from a "tab_pos" broadcast, since only
        // getTabPosition maps -1 to the message tab.
        if (position < 0 || position >= navigators.size()) {
            return;
        }
        navigator.showFragment(position);
        // Opening the message tab zeroes the count in memory and under "message_news_number", the
        // key the application reads at the next start.
        if (position == msgTabPosition) {
            app.messageNews = 0;
            spHelper.setIntData("message_news_number", 0);
            showMessageNews();
        }
        // The selected state drives the tab_text_selector color of each name.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    /**
     * 消息tab的未读数
     */
    private void showMessageNews() {
        if (tvMsgNews == null) {
            return;
        }
        if (app.messageNews > 0) {
            tvMsgNews.setVisibility(View.VISIBLE);
            // Counts above 99 show as "99", so the text fits the 16dp circle.
            tvMsgNews.setText(app.messageNews > 99 ? "99" : String.valueOf(app.messageNews));
        } else {
            tvMsgNews.setVisibility(View.GONE);
        }
    }

    /**
     * 切换tab（tab_pos）
     */
    private BroadcastReceiver receiverShowTab = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing "tab_pos" means tab 0; invalid values are dropped by showTab.
            showTab(intent.getIntExtra("tab_pos", 0));
        }
    };

    /**
     * 退出登录：清除登录信息，回到登录
     */
    private BroadcastReceiver receiverLoginOut = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears login in memory and in the "isLogin" and "userinfo" keys; the empty string
            // counts as empty for TextUtils.isEmpty in the application, so no user is restored
            // next start.
            app.isLogin = false;
            app.userInfo = null;
            spHelper.setBooleanData("isLogin", false);
            spHelper.setStringData("userinfo", "");
            ActivityJump.toLoadingAndLogin(MainActivity.this, true);
            // Finished after starting the login flow, so back does not return to a logged-out main
            // screen.
            finish();
        }
    };

    /**
     * 未读消息数变化
     */
    private BroadcastReceiver receiverMessageNews = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only re-reads app.messageNews, so the sender must update that field before
            // broadcasting.
            showMessageNews();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the count each time the screen comes back to the front.
        showMessageNews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets navigator.onCreate restore the current tab after the activity is recreated.
        navigator.onSaveInstanceState(outState);
    }

    /**
     * 返回键：web tab先在网页中后退
     */
    @Override
    protected void doBackAction() {
        Fragment fragment = navigator.getCurrentFragment();
        // getWebGoBack returning true means the page went back itself and the key is consumed.
        if (fragment instanceof WebFragment && ((WebFragment) fragment).getWebGoBack()) {
            return;
        }
        super.doBackAction();
    }

    /**
     * web tab用本Activity打开拍照、相册、裁剪（PhotosUtil），结果交给当前的web tab
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PhotosUtil codes from REQUEST_CAMERA to REQUEST_CUT, both ends included, are
        // forwarded; any other code goes to super alone.
        if (requestCode >= PhotosUtil.REQUEST_CAMERA && requestCode <= PhotosUtil.REQUEST_CUT) {
            Fragment fragment = navigator.getCurrentFragment();
            if (fragment instanceof WebFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean disableListener() {
        // Network callbacks stop once the screen is finishing.
        return isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.isMainRunning = false;
        // Also resets the launch flag, since this screen's end closes the run the launch screen
        // began.
        app.isRunning = false;
        // Any exception from unregistering is swallowed so onDestroy always completes.
        try {
            unregisterReceiver(receiverShowTab);
            unregisterReceiver(receiverLoginOut);
            unregisterReceiver(receiverMessageNews);
        } catch (Exception e) {

        }
    }
}
