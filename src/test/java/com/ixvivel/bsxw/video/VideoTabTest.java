/*
 * Drives the main screen's video tab through Robolectric against AppServer. It covers tab titles
 * from the server and from a cached SPHelper entry, and list pages that refresh, load more, open
 * details and ads, and fall back to cached pages offline. It also covers the channel grid and its
 * video list, search with hot words and history, the error view's retry, and a cover image decoded
 * after a full start. The helpers open the main screen once the common settings arrive, find pager
 * pages by the FragmentPagerAdapter tag, read rows from the wrapped list adapters, and poll the
 * main looper with await until a condition holds.
 */
package com.ixvivel.bsxw.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.index.Video;
import com.ixvivel.bsxw.bean.index.VideoChannel;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.tabfragment.VideoParentFragment;
import com.ixvivel.bsxw.ui.APPWebActivity;
import com.ixvivel.bsxw.ui.index.VideoChannelFragment;
import com.ixvivel.bsxw.ui.index.VideoDetailActivity;
import com.ixvivel.bsxw.ui.index.VideoFragment;
import com.ixvivel.bsxw.ui.index.VideoListActivity;
import com.ixvivel.bsxw.ui.index.VideoSearchActivity;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.AppServer;

/** The video tab of the main screen, its pages and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {

    @Test
    public void theTabShowsTheServersTabsCachedOnePageEachAndItsSearchIconOpensSearch() throws Exception {
        // a cached tab that the server has since changed: offline the page is the cached tab's, and once a retry
        // brings the server's tabs, the new tab's
        SPHelper.make(RuntimeEnvironment.getApplication()).setStringData("discovertvideotab", "[{\"name\":\"最新\",\"type\":\"order\",\"ext\":\"new\"}]");
        // The main screen opens while the server is up, so the common settings load; only the
        // tab's own requests fail after the stop.
        MainActivity main = openMainScreen();
        AppServer.stop();
        final VideoParentFragment changed;
        final View error; // the tab's own error view, added after its pager (whose pages have theirs)
        try {
            changed = openVideoTab(main);
            ViewGroup pagerParent = (ViewGroup) changed.getView().findViewById(R.id.frag_video_parent_viewpager).getParent();
            // The error view is found by position because the pages hold views with the same ids,
            // so a findViewById from the tab's root could return a page's error view instead.
            error = pagerParent.getChildAt(pagerParent.getChildCount() - 1);
            await(() -> error.<TextView>findViewById(R.id.tv_error_tips).getText().toString().startsWith("网络出错"));
            assertEquals("new", page(changed, 0).getArguments().getString("ext"));
        } finally {
            // The restart in finally keeps the server up for the rest of the test even if an
            // assertion above fails.
            AppServer.start();
        }
        // With the server back, the retry replaces the cached single tab with the server's four,
        // and the first page's ext changes from "new" to "1".
        error.findViewById(R.id.tv_error_btn).performClick();
        await(() -> tabTitles(changed).size() == 4);
        assertEquals("1", page(changed, 0).getArguments().getString("ext"));

        final VideoParentFragment tab = openVideoTab(openMainScreen());
        await(() -> tabTitles(tab).size() == 4);
        // the tabs of stubs/server/data.json: two kinds of list, then a channel grid
        assertEquals(Arrays.asList("推荐", "最热", "最新", "频道"), tabTitles(tab));
        assertTrue(page(tab, 0) instanceof VideoFragment && page(tab, 2) instanceof VideoFragment);
        assertTrue(page(tab, 3) instanceof VideoChannelFragment);

        // opened again, the tab shows the cached tabs before any reply
        VideoParentFragment again = openVideoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // No await here: the titles must already come from the cache that the earlier reply wrote.
        assertEquals(Arrays.asList("推荐", "最热", "最新", "频道"), tabTitles(again));

        // nextStarted reads the intent Robolectric recorded when the search icon started a screen.
        tab.getView().findViewById(R.id.title_iv_right).performClick();
        assertEquals(VideoSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aListPageLoadsReloadsPagesOnCachesPerTabAndOpensVideosAndAds() throws Exception {
        final VideoParentFragment tab = openVideoTab(openMainScreen());
        // Each list tab loads its first page separately: 8 rows for the first tab and 10 each for
        // the next two, as the server data holds.
        await(() -> rows(list(tab, 0)).size() == 8 && rows(list(tab, 1)).size() == 10 && rows(list(tab, 2)).size() == 10);
        final JKYRefreshListView recommended = list(tab, 0);
        final JKYRefreshListView hot = list(tab, 1);
        assertEquals("果农的一天", rows(hot).get(0).getTitle());

        // pull down reloads the first page
        final Video first = rows(recommended).get(0);
        recommended.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pull shows a second before it sends
        // Rows are compared by identity, because a reload builds new Video objects, so a different
        // first object shows the reply was applied even when the content is the same.
        await(() -> rows(recommended).get(0) != first);
        assertEquals(8, rows(recommended).size());
        // load more appends the next page, the last one
        hot.getFooterView().performClick();
        // The second page adds two rows, 10 + 2 = 12; it is the last page.
        await(() -> rows(hot).size() == 12);

        // a video opens its detail, the ad (row 3) its link in a web page
        tapRow(recommended, 0);
        // Each nextStarted call takes one recorded intent, so reads follow the order of the taps.
        Intent detail = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), detail.getStringExtra("id"));
        tapRow(recommended, 3);
        Intent ad = nextStarted();
        assertEquals(APPWebActivity.class.getName(), ad.getComponent().getClassName());
        // The expected link is built from the running server's url plus /page/home.
        assertEquals(AppServer.start().url() + "/page/home", ad.getStringExtra("link"));

        // offline, each list tab shows its own cached first page
        AppServer.stop();
        try {
            // A single idle is enough here: the assertions expect the cached first pages without
            // any reply from the server.
            VideoParentFragment offline = openVideoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            shadowOf(Looper.getMainLooper()).idle();
            // Tab 1 and tab 2 show different first titles, so each tab keeps its own cached page
            // rather than sharing one.
            assertEquals("果农的一天", rows(list(offline, 1)).get(0).getTitle());
            assertEquals("山泉水豆腐", rows(list(offline, 2)).get(0).getTitle());
        } finally {
            AppServer.start();
        }
    }

    @Test
    public void theChannelGridOpensAChannelsVideoListWhichOpensAVideo() throws Exception {
        final VideoParentFragment tab = openVideoTab(openMainScreen());
        // page(tab, 3) can throw before the page exists; holds turns that into false, so the wait
        // goes on until the grid has its three channels.
        await(() -> page(tab, 3) != null && grid(tab).getCount() == 3);
        // getView with a null convertView builds a new cell to inspect and click; it is not one of
        // the views on screen.
        View cell = grid(tab).getAdapter().getView(0, null, grid(tab));
        assertEquals("果园", ((TextView) cell.findViewById(R.id.adapter_video_channel_title)).getText().toString());

        cell.findViewById(R.id.adapter_video_channel_touchview).performClick();
        Intent open = nextStarted();
        assertEquals("果园", ((VideoChannel) open.getSerializableExtra("videoChannel")).getName());
        // The list screen is built from the intent the grid started, so it receives the same
        // videoChannel extra.
        VideoListActivity videoList = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        assertEquals("果园", ((TextView) videoList.findViewById(R.id.title_tv_text)).getText().toString());
        final JKYRefreshListView list = videoList.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        // The channel's list loads five rows.
        await(() -> rows(list).size() == 5);
        assertEquals("深山苹果丰收了", rows(list).get(0).getTitle());
        tapRow(list, 0);
        Intent detail = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("21", detail.getStringExtra("type"));

        // the channels are cached: offline, a new grid shows them
        AppServer.stop();
        try {
            VideoParentFragment offline = openVideoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            shadowOf(Looper.getMainLooper()).idle();
            // Three cells are shown with the server down, as many as the online grid had.
            assertEquals(3, grid(offline).getCount());
        } finally {
            AppServer.start();
        }
    }

    @Test
    public void searchShowsHotWordsThenListsTheMatchesAndKeepsTheHistory() throws Exception {
        VideoParentFragment tab = openVideoTab(openMainScreen());
        tab.getView().findViewById(R.id.title_iv_right).performClick();
        // The search screen is built from the intent the search icon recorded.
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, nextStarted()).setup().get();
        final AdapterView<ListAdapter> tips = search.findViewById(R.id.act_video_search_lv_keyword);
        TextView hint = search.findViewById(R.id.act_video_search_tv_hotword);
        // no history: the server's hot words, the most searched first
        await(() -> tipWords(tips).size() > 0);
        assertEquals("热门搜索", hint.getText().toString());
        // The hot word with the most searches comes first.
        assertEquals("苹果", tipWords(tips).get(0));

        // a tip searches its word
        tips.performItemClick(null, 0, 0);
        final JKYRefreshListView results = search.findViewById(R.id.act_video_search_lv_result);
        await(() -> rows(results).size() == 3);
        assertEquals("深山苹果丰收了", rows(results).get(0).getTitle());
        // the keyboard's search key searches the typed word, which goes first in the history
        TextView input = search.findViewById(R.id.act_video_search_et_search);
        input.setText("板栗");
        // The editor action is the call the keyboard's search key makes, after the word is typed
        // into the field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(results).size() == 1);
        assertEquals("板栗采摘全过程", rows(results).get(0).getTitle());
        // The typed word is placed before the word from the tapped tip, so the newest entry in the
        // history comes first.
        assertEquals(Arrays.asList("板栗", "苹果"), tipWords(tips));
        assertEquals("搜索记录", hint.getText().toString());

        // the history is kept for the next search screen, until "清除搜索记录" clears it
        VideoSearchActivity next = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        AdapterView<ListAdapter> nextTips = next.findViewById(R.id.act_video_search_lv_keyword);
        assertEquals(Arrays.asList("板栗", "苹果"), tipWords(nextTips));
        // getAdapter() is the header/footer wrapper, so position 2, one past the two rows of the
        // wrapped adapter, is the row holding the clear text.
        TextView clear = nextTips.getAdapter().getView(2, null, nextTips).findViewById(R.id.adapter_search_tips_tv_keyword);
        assertEquals("清除搜索记录", clear.getText().toString());
        clear.performClick();
        assertEquals("热门搜索", ((TextView) next.findViewById(R.id.act_video_search_tv_hotword)).getText().toString());
        // Checked right after the click, before any hot-word reply can be dispatched, so the list
        // is empty.
        assertEquals(0, tipWords(nextTips).size());

        search.findViewById(R.id.act_video_search_tv_cancel).performClick();
        next.findViewById(R.id.act_video_search_iv_back).performClick();
        // Both the cancel button and the back button finish their screens.
        assertTrue(search.isFinishing() && next.isFinishing());
    }

    @Test
    public void aFailedTabRequestShowsTheErrorViewWhoseButtonRetries() throws Exception {
        // The settings load while the server is up; only the tab's request then fails.
        MainActivity main = openMainScreen();
        AppServer.stop();
        final VideoParentFragment tab;
        try {
            tab = openVideoTab(main);
            final TextView tips = tab.getView().findViewById(R.id.tv_error_tips);
            await(() -> tips.getText().toString().startsWith("网络出错"));
            assertTrue(tips.isShown());
            // No titles are shown while the tab request has failed.
            assertEquals(0, tabTitles(tab).size());
        } finally {
            AppServer.start();
        }
        View retry = tab.getView().findViewById(R.id.tv_error_btn);
        assertTrue(retry.isShown());
        retry.performClick();
        // One retry loads both the tab titles and the first list page.
        await(() -> tabTitles(tab).size() == 4 && rows(list(tab, 0)).size() == 8);
        // The error view's container is hidden once the retry succeeds.
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into a bitmap of its pool, which only real graphics reuse
    public void fromTheProgramsStart_aCoverTheServerServesShowsInItsRow() throws Exception {
        AppServer.start();
        Program.logIn("10001", "60001");
        // The main screen is reached the way the program starts, from LoadingActivity and after
        // the log-in, rather than by building MainActivity directly.
        final VideoParentFragment tab = openVideoTab(Program.startMain(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)).get());
        await(() -> rows(list(tab, 0)).size() == 8);

        JKYRefreshListView list = list(tab, 0);
        // Header views come first among the list's children, so the child at getHeaderViewsCount()
        // is the first video row.
        final SimpleDraweeView cover = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.adapter_video_image);
        await(() -> cover.getHierarchy().hasImage()); // the decoded picture, not the placeholder
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen as the splash opens it, with the settings (its tabs) from the server. */
    private static MainActivity openMainScreen() throws Exception {
        // The server has to be up before the settings service sends its request.
        AppServer.start();
        final BSXWApplication app = (BSXWApplication) RuntimeEnvironment.getApplication();
        // The service is created and started directly, with flags 0 and startId 1. The reply sets
        // app.commonSettingBean, which the await polls.
        Robolectric.buildService(GetCommonSettingService.class).create().startCommand(0, 1);
        await(() -> app.commonSettingBean != null);
        // The activity is built only after the settings are set, so its tabs are made from them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps "视频" in the main screen's bottom bar. */
    private static VideoParentFragment openVideoTab(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.act_main_layout_bottomNavigatorView);
        // Child 1 of the bottom bar is the video entry. The fragment is then looked up among those
        // the support manager holds, and an AssertionError follows if none is a
        // VideoParentFragment.
        bar.getChildAt(1).performClick();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoParentFragment) return (VideoParentFragment) fragment;
        }
        throw new AssertionError("no video tab");
    }

    private static List<String> tabTitles(VideoParentFragment tab) {
        // The indicator's first child holds one TextView per tab, so reading them in order gives
        // the titles in tab order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.frag_video_parent_indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    /** The page of the tab's pager at a position (the pager keeps them all), found by its adapter's item id. */
    private static Fragment page(VideoParentFragment tab, int position) {
        // Idling first commits any pending fragment transactions, so a page just created can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = tab.getView().findViewById(R.id.frag_video_parent_viewpager);
        long id = ((FragmentPagerAdapter) pager.getAdapter()).getItemId(position);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>". The lookup
        // returns null if the page has not been made, which callers' awaits absorb.
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.frag_video_parent_viewpager + ":" + id);
    }

    private static JKYRefreshListView list(VideoParentFragment tab, int position) {
        return page(tab, position).getView().findViewById(R.id.frag_tab_index_indicator_refreshlistview);
    }

    private static AdapterView<?> grid(VideoParentFragment tab) {
        return page(tab, 3).getView().findViewById(R.id.frag_video_channel_gv);
    }

    private static List<Video> rows(JKYRefreshListView list) {
        // The refresh list wraps its adapter in a HeaderViewListAdapter. Rows are read from the
        // wrapped adapter, so the header and footer are not counted.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Video> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((Video) adapter.getItem(i));
        return rows;
    }

    private static void tapRow(JKYRefreshListView list, int row) throws InterruptedException {
        Thread.sleep(600); // a user's pace: the detail screen takes no second tap within 500 ms
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The click goes to the row's touch view, which holds the row's click handling.
        adapter.getView(row, null, list).findViewById(R.id.adapter_video_touchview).performClick();
    }

    private static List<String> tipWords(AdapterView<ListAdapter> tips) {
        ListAdapter adapter = ((HeaderViewListAdapter) tips.getAdapter()).getWrappedAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, tips);
            words.add(((TextView) row.findViewById(R.id.adapter_search_tips_tv_keyword)).getText().toString());
        }
        return words;
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // starts in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the main looper run until the condition holds (replies of the server arrive on it), at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms is about 10 s. The condition is checked before each sleep, so one
        // that already holds returns at once. The final assertTrue calls it once more, and an
        // exception there fails the test instead of being swallowed.
        for (int i = 0; i < 200 && !holds(condition); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false; // a page not made yet
        }
    }
}
