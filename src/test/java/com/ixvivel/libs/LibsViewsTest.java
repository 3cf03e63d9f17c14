/*
 * Robolectric tests for three custom widgets, each shown in a live Activity: a refresh list pulled
 * by synthetic touches, a pull-to-refresh layout inflated from an app layout and refreshed from
 * code, and a tab indicator bound to a ViewPager. Each test sets the content view and then drains
 * the main looper with idle(), so layout and posted work have run before any assertion reads
 * sizes, text or selection. Touch input comes from touch(), which dispatches one single-pointer
 * MotionEvent at a fixed x.
 */
package com.ixvivel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.bsxw.R;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.viewpagerindicator.TabPageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibsViewsTest {

    /**
     * Built fresh in setUp for every test, so views from one test never share a window with
     * another.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so setContentView attaches
        // views to a window that can be measured and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper, so layout passes and posted runnables are done
     * before values are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time equals event time and meta state is 0. x stays at 50, so successive events differ
     * only in y. The event comes from a pool via obtain(), so it is recycled after dispatch.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * The listener records callback names in order, so get(0) and get(1) check both which callback
     * ran and that refresh came before load-more.
     */
    @Test
    public void refreshListRefreshesOnAPullPastTheHeaderAndLoadsMoreOnAFooterTap() {
        final List<String> calls = new ArrayList<String>();
        JKYRefreshListView list = new JKYRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        // Turns on the load-more path that the footer click at the end exercises.
        list.setPullLoadEnable(true);
        list.setPullableViewListener(new PullableViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        activity.setContentView(list);
        idle();
        // The header's refresh height is known only after layout, hence the idle() above; a zero
        // here would end the pull loop at once.
        int refreshHeight = list.getHeadView().getRefreshHeight();
        assertTrue(refreshHeight > 0);

        // pull down in small steps (laying out between them) until the header is past its height
        float y = 10;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // Each 20 px move is followed by idle() so the header lays out again and getVisibleHeight
        // follows the pull: y goes 30, 50, 70… until the visible height exceeds refreshHeight. The
        // y < 2000 bound caps the loop at about 100 moves if the header never grows.
        while (list.getHeadView().getVisibleHeight() <= refreshHeight && y < 2000) {
            y += 20;
            touch(list, MotionEvent.ACTION_MOVE, y);
            idle();
        }
        // Nothing may fire while the finger is still down; refresh is expected only on release.
        assertTrue(calls.isEmpty());
        touch(list, MotionEvent.ACTION_UP, y);
        assertEquals("refresh", calls.get(0));

        list.getFooterView().performClick();
        assertEquals("loadMore", calls.get(1));
        // A size of exactly 2 also shows that the pull fired no load-more and the release fired
        // refresh only once.
        assertEquals(2, calls.size());
    }

    /**
     * Uses the app's web view layout so the PullToRefreshLayout comes with its head view and state
     * text; autoRefresh alone, with no touch, must show the head and call onRefresh exactly once.
     */
    @Test
    public void autoRefreshShowsTheHeadAndCallsOnRefresh() {
        View page = LayoutInflater.from(activity).inflate(R.layout.act_webview_layout, null);
        activity.setContentView(page);
        PullToRefreshLayout layout = (PullToRefreshLayout) page.findViewById(R.id.act_webview_refresh_view);
        final List<PullToRefreshLayout> refreshed = new ArrayList<PullToRefreshLayout>();
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshed.add(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        // Lays out first so the head has a measured height before autoRefresh moves it.
        idle();

        layout.autoRefresh();
        // Runs any animation or posted work started by autoRefresh before the checks.
        idle();
        assertEquals(1, refreshed.size());
        View head = layout.findViewById(R.id.head_view);
        // A head bottom above zero means part of the head lies within the layout.
        assertTrue("head shown", head.getBottom() > 0);
        assertEquals("正在刷新…", ((TextView) layout.findViewById(R.id.state_tv)).getText().toString());

        // The success text is checked with no idle() in between, so refreshFinish(0) must change
        // the state text synchronously.
        layout.refreshFinish(0);
        assertEquals("刷新成功", ((TextView) layout.findViewById(R.id.state_tv)).getText().toString());
    }

    /**
     * Three titled pages should give three tabs under the indicator's first child, and a tab click
     * should change the pager's page and the tab colors.
     */
    @Test
    public void tabIndicatorShowsOneTabPerPageAndATapMovesThePager() {
        final String[] titles = {"推荐", "搞笑", "美食"};
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView v = new TextView(container.getContext());
                v.setText(titles[position]);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        TabPageIndicator indicator = new TabPageIndicator(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT; the fixed heights of 100 and 400 px give both views a nonzero size
        // in the vertical root.
        root.addView(indicator, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        activity.setContentView(root);
        // Called after the adapter is set, so the three titles are there when the indicator builds
        // its tabs.
        indicator.setViewPager(pager);
        indicator.setTextColor(0xFF333333);
        indicator.setSelectTextColor(0xFFE8452C);
        idle();

        // Tabs sit in the indicator's first child in adapter order, so index 2 holds the last
        // title.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("美食", ((TextView) tabs.getChildAt(2)).getText().toString());

        // Clicking the third tab must move the pager to item 2 and select that tab; the color
        // checks show the selected tab takes the select color while tab 0 keeps the normal color.
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals(0xFFE8452C, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }
}
