/*
 * Drives the video detail screen against the local app server and checks what it shows, plays,
 * reports and orders. Each test reaches the screen through openFromTheVideoTab, finishes the page
 * load with pageLoads or pageFinishes, then moves the main looper's fake clock with idle so ad
 * countdowns, playback and control timeouts advance without real waiting. Replies from the server
 * arrive on other threads, so waitFor repeatedly drains the looper until a condition holds. setUp
 * registers a media-player create listener that fills players, which lastSource reads. The
 * server's recorded ad reads and orders, the shadows' dialogs, broadcasts and WebView URLs are
 * what the assertions inspect.
 */
package com.ixvivel.bsxw.ui.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.APPWebActivity;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.photos.PhotosSelectActivity;
import com.ixvivel.libs.share.ShareCallBack;
import com.ixvivel.libs.share.qq.QQShareActivity;
import com.ixvivel.libs.tools.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * The video detail screen as a new user reaches it: the splash, phone login, the video tab's first list, a tap on a
 * video. Robolectric's WebView runs no page: a test finishes the page load through the WebView's clients and does
 * the page's part (its script's jkyprotocol:// addresses, bridge calls) as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    /** Rows of the video tab's first list (stubs/server/data.json, channel 1): 果园 (picture ad), 农家菜 (video ad), 山景 (picture ad). */
    private static final int APPLES_DAY = 0, CHICKEN = 1, CLOUDS = 2;

    /**
     * The running app server; its url() builds every expected address, and aFailedAdRequest
     * replaces it after stopping and restarting the server.
     */
    private AppServer server;
    /**
     * The application object shared by every screen; isLogin and commonSettingBean on it show that
     * login and settings loading finished.
     */
    private BSXWApplication app;
    /** The players the screen makes, oldest first. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Order matters: the toast flag is reset and the server started before any screen is built,
     * and both media-player hooks are installed before the first player is created, or that player
     * would decode with Robolectric's defaults and be missing from players.
     */
    @Before
    public void setUp() throws Exception {
        // ToastUtil keeps an earlier test's notification check for the process: let it check again
        Field notificationCheck = ToastUtil.class.getDeclaredField("checkNotification");
        // getDeclaredField plus setAccessible makes the write work whatever access the field has;
        // set(null, ...) only works because the field is static.
        notificationCheck.setAccessible(true);
        notificationCheck.set(null, -1);
        // Started before each test, so every URL the screens build points at a server that is
        // already listening.
        server = AppServer.start();
        app = (BSXWApplication) RuntimeEnvironment.getApplication();
        // every video the player opens decodes as 10 s of footage
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Appends in creation order, so last(players) is always the newest player, whether it
        // plays an ad or the video.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void pictureAd_countsDown_opensItsLink_thenItsReadIsReportedAndTheVideoStarts() throws Exception {
        wifi();
        VideoDetailActivity activity = open(APPLES_DAY);
        pageLoads(activity);
        // The ad view is added only after the ad reply arrives on another thread, so this waits
        // rather than asserting at once.
        waitFor(() -> activity.findViewById(R.id.ad_iv_pic) != null);
        TextView remaining = activity.findViewById(R.id.ad_tv_remain_time);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_iv_pic).getVisibility());
        // The countdown starts at 4 s once pageLoads' 100 ms has run, and one second of looper
        // time drops it to 3.
        assertEquals("广告时间4秒", remaining.getText().toString());
        idle(1000);
        assertEquals("广告时间3秒", remaining.getText().toString());

        activity.findViewById(R.id.ad_view).performClick();
        // Tapping the ad starts the in-app browser on the ad's link instead of leaving the screen.
        Intent link = nextActivity(activity);
        assertEquals(APPWebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(server.url() + "/page/home", link.getStringExtra("link"));

        // The count taken here is compared afterwards, so a report the server already recorded
        // cannot satisfy the wait.
        int reads = server.adReads().size();
        // Together with the 1000 ms above, this idle runs the picture ad past its end; the report
        // then carries play_time 5.
        idle(3000);
        waitFor(() -> server.adReads().size() > reads);
        assertEquals("110", last(server.adReads()).getString("art_id"));
        assertEquals("a1", last(server.adReads()).getString("ad_id"));
        assertEquals("5", last(server.adReads()).getString("play_time"));
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        // After the ad, the real video for article 110 is what the newest player opened.
        assertEquals(server.url() + "/files/video/110.mp4", lastSource());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void videoAd_playsThroughTheCacheProxyWithItsCountdown_thenItsReadIsReportedAndTheVideoStarts() throws Exception {
        wifi();
        VideoDetailActivity activity = open(CHICKEN);
        pageLoads(activity);
        waitFor(() -> activity.findViewById(R.id.ad_ijv_video) != null);
        IjkVideoView ad = activity.findViewById(R.id.ad_ijv_video);
        // 100 ms of looper time lets the ad player prepare and start.
        idle(100);
        assertTrue(ad.isPlaying());
        String proxied = lastSource();
        String origin = server.url() + "/files/video/ad-a2.mp4";
        // The ad is played from a loopback address, not from the server's own URL, which shows it
        // went through the local cache proxy.
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:") && !proxied.equals(origin));
        // Both URLs must give the same bytes, so the proxy serves the file unchanged.
        assertArrayEquals(Program.read(origin), Program.read(proxied));
        TextView remaining = activity.findViewById(R.id.ad_tv_remain_time);
        // Accepts 9 or 10 because the countdown may already have ticked by the time it is read;
        // the next check works relative to whatever was read.
        assertTrue(remaining.getText().toString(), remaining.getText().toString().matches("广告时间(9|10)秒"));
        String before = remaining.getText().toString();
        idle(1000);
        // Digits only are kept, so a reading of 9 must become 8 after one second of looper time.
        assertEquals(Integer.parseInt(before.replaceAll("\\D", "")) - 1, Integer.parseInt(remaining.getText().toString().replaceAll("\\D", "")));

        int reads = server.adReads().size();
        // 9500 ms on top of the 1100 ms already idled passes the 10 s duration from setUp, so the
        // ad ends and reports play_time 10.
        idle(9500);
        waitFor(() -> server.adReads().size() > reads);
        assertEquals("104", last(server.adReads()).getString("art_id"));
        assertEquals("a2", last(server.adReads()).getString("ad_id"));
        assertEquals("10", last(server.adReads()).getString("play_time"));
        // The waitFor is needed because the video player appears only after the ad's report goes
        // out.
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        assertEquals(server.url() + "/files/video/104.mp4", lastSource());
    }

    @Test
    public void player_asksOnMobileData_playsPausesSeeksHidesControls_goesFullscreenAndBack_replaysAtTheEnd() throws Exception {
        // wifi() is not called here, so the connectivity shadow is left on its default network and
        // the screen asks before playing.
        VideoDetailActivity activity = open(CLOUDS); // no Wi-Fi here
        pageLoads(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您当前正在使用移动网络，播放视频将消耗流量",
                ((TextView) prompt.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        // Until the prompt is confirmed, no player is placed in the video frame.
        assertNull(player(activity));
        prompt.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // 5500 ms covers the picture ad that runs before the video.
        idle(5500); // the picture ad
        IjkVideoView video = player(activity);
        assertTrue(video.isPlaying());

        // a tap on the video shows the controls; the play button pauses and plays
        View controls = activity.findViewById(R.id.act_video_detail_ll_progressbar);
        // Touch events instead of performClick, because the frame reacts to a touch gesture rather
        // than to a click.
        tap(activity.findViewById(R.id.act_video_detail_fl_video));
        assertEquals(View.VISIBLE, controls.getVisibility());
        activity.findViewById(R.id.act_video_detail_iv_play).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.act_video_detail_iv_play).performClick();
        assertTrue(video.isPlaying());
        // the seek bar: dragged to the middle
        SeekBar seekBar = activity.findViewById(R.id.act_video_detail_sb_progress);
        // The activity's seek bar callbacks are called directly around setProgress, in the order a
        // finger drag would fire them.
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        idle(300);
        // With the 10 s duration from setUp, the expectation is that progress 50 lands at 00:05.
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.act_video_detail_tv_start_time)).getText().toString());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.act_video_detail_tv_end_time)).getText().toString());
        // 300 ms after the drag plus 2500 ms is 2800 ms, still inside the 3 s delay, so the
        // controls stay visible; another 300 ms reaches 3100 ms and they hide.
        idle(2500); // the controls hide 3 s after the last touch
        assertEquals(View.VISIBLE, controls.getVisibility());
        idle(300);
        assertEquals(View.GONE, controls.getVisibility());

        activity.findViewById(R.id.act_video_detail_iv_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.act_video_detail_fl_otherview).getVisibility());
        // Back in fullscreen only leaves fullscreen: the orientation returns to portrait, the rest
        // of the screen shows again and the activity does not finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_video_detail_fl_otherview).getVisibility());
        assertFalse(activity.isFinishing());

        idle(5500); // to the end
        // The end screen with its share and replay options appears once the video runs out.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_video_detial_rl_share).getVisibility());
        // Replay creates a fresh player on the same source, so lastSource again gives article
        // 107's file.
        activity.findViewById(R.id.act_video_detail_ll_video_replay).performClick();
        idle(100);
        assertTrue(player(activity).isPlaying());
        assertEquals(server.url() + "/files/video/107.mp4", lastSource());
        assertEquals(View.GONE, activity.findViewById(R.id.act_video_detial_rl_share).getVisibility());
    }

    @Test
    public void recommendations_showThreeOtherVideosOfTheChannel_aTapSwitchesToThatVideoInPlace() throws Exception {
        wifi();
        VideoDetailActivity activity = open(APPLES_DAY);
        pageLoads(activity);
        waitFor(() -> activity.findViewById(R.id.act_video_detail_ll_recommend).getVisibility() == View.VISIBLE);
        // Exactly three tiles, none of them the open video.
        assertEquals(Arrays.asList("深山苹果丰收了", "猕猴桃怎么挑才甜", "板栗采摘全过程"), recommended(activity));
        // 5000 ms for the picture ad, then 10500 ms for the 10 s video.
        idle(5000 + 10500); // the ad, the video
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_video_detial_rl_share).getVisibility());

        // The tap loads the other video's page into this screen's WebView; it does not start a new
        // activity.
        activity.findViewById(R.id.act_video_detail_rl_recommend1).performClick();
        WebView web = activity.findViewById(R.id.activity_main_webview);
        assertEquals(server.url() + "/page/video/101", shadowOf(web).getLastLoadedUrl());
        // Waits until the screen's request flag at that index clears, so pageLoads runs only after
        // the new ad's reply.
        waitFor(() -> !ReflectionHelpers.<boolean[]>getField(activity, "isRequesting")[4]); // the ad's reply comes before the page
        pageLoads(activity);
        // Example: after switching to 101, 101 drops out of the tiles and 果农的一天, the video for
        // article 110, takes the last slot.
        waitFor(() -> Arrays.asList("猕猴桃怎么挑才甜", "板栗采摘全过程", "果农的一天").equals(recommended(activity)));
        // The switched-to video gets its own ad before playback.
        waitFor(() -> activity.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE);
        idle(5500); // the ad of the new video
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        assertEquals(server.url() + "/files/video/101.mp4", lastSource());
    }

    @Test
    public void share_opensTheSharePanel_aShareReportedToTheServerShowsItsRedPacket() throws Exception {
        wifi();
        VideoDetailActivity activity = open(APPLES_DAY);
        pageLoads(activity);
        idle(5500); // the ad
        View shareButton = activity.findViewById(R.id.act_video_detail_iv_share);
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        shareButton.performClick();
        // The newest dialog is the share panel the button opened.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_selector_gv_selector);
        assertEquals(Arrays.asList("微信朋友", "微信朋友圈", "QQ好友", "QQ空间", "复制链接"), titles(grid));
        // Opening the share panel pauses playback.
        assertFalse(player(activity).isPlaying());

        // Index 2 is QQ好友 in the list asserted above.
        Program.clickItem(grid, 2);
        assertEquals(QQShareActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
        // QQ reports the share done (what its SDK's listener hands on; QQ itself is not installed here)
        ShareCallBack.getInstance().CallBackSucceed();
        // The popup shows only after the server answers the share report, hence the wait.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow redPacket = shadowOf(app).getLatestPopupWindow();
        assertTrue(redPacket.isShowing());
        assertEquals("分享获得\n+0.5", ((TextView) redPacket.getContentView()
                .findViewById(R.id.layout_popupwindow_red_packet_tv)).getText().toString());
        // 3100 ms of looper time is enough for the red packet to close by itself.
        idle(3100);
        assertFalse(redPacket.isShowing());
    }

    @Test
    public void reward_theEndScreenOffersIt_itsDialogShowsAuthorAndAmounts_aChoiceOrdersAndHandsThePayInfoToWeChat() throws Exception {
        wifi();
        VideoDetailActivity activity = open(APPLES_DAY);
        // The reward on the end screen depends on this message from the page.
        pageLoads(activity); // the page sends video_end_reward
        idle(5000 + 10500); // the ad, the video
        View reward = activity.findViewById(R.id.act_video_detail_ll_video_reward);
        assertEquals(View.VISIBLE, reward.getVisibility());
        reward.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("深山果农", ((TextView) dialog.findViewById(R.id.view_reward_tv_username)).getText().toString());
        GridView amounts = dialog.findViewById(R.id.view_reward_gv_price);
        // Author name and amounts come from the page's video_end_reward data.
        assertEquals(Arrays.asList("0.01元", "1.0元", "2.0元", "5.0元", "10.0元", "20.0元"), titles(amounts));

        // Index 1 picks 1.0元; the dialog closes as soon as an amount is chosen.
        Program.clickItem(amounts, 1);
        assertFalse(dialog.isShowing());
        WebView web = activity.findViewById(R.id.activity_main_webview);
        // the server's order goes to WeChat pay, which can't send it (no WeChat here): the page reloads
        waitFor(() -> shadowOf(web).getReloadInvocations() == 1);
    }

    @Test
    public void reward_ofTheNextVideoReachedInPlace_ordersTheAmountTappedForThatVideo() throws Exception {
        wifi();
        VideoDetailActivity activity = open(APPLES_DAY);
        pageLoads(activity);
        idle(5000 + 10500); // the ad, the video
        activity.findViewById(R.id.act_video_detail_ll_video_reward).performClick();
        // The first video's reward dialog is opened and closed so the screen already holds reward
        // data for 110 before switching.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.act_video_detail_rl_recommend1).performClick(); // 101, in this screen
        pageLoads(activity); // its page sends its own video_end_reward
        // 5500 ms for the new video's ad, 10500 ms for the video itself.
        idle(5500 + 10500);
        activity.findViewById(R.id.act_video_detail_ll_video_reward).performClick();
        GridView amounts = ShadowDialog.getLatestDialog().findViewById(R.id.view_reward_gv_price);
        assertEquals(Arrays.asList("0.01元", "1.0元", "2.0元", "5.0元", "10.0元", "20.0元"), titles(amounts));
        int orders = server.orders().size();
        Program.clickItem(amounts, 1);
        waitFor(() -> server.orders().size() > orders);
        // The order has to name 101, the video reached in place, not 110, where the screen
        // started.
        assertEquals("101", last(server.orders()).getString("vid"));
        // The 1.0元 tile is sent to the server as 1.00, with two decimals.
        assertEquals("1.00", last(server.orders()).getString("amount"));
    }

    @Test
    public void commentBox_imageViewerAndSave_nativeUpload_asInTheBrowser() throws Exception {
        wifi();
        VideoDetailActivity activity = open(APPLES_DAY);
        pageLoads(activity);
        idle(5500); // the ad
        WebView web = activity.findViewById(R.id.activity_main_webview);
        VideoDetailActivity.JavaScriptInterfaceJS page = bridge(activity);

        // bridgeCall waits a second first, because the screen accepts at most one bridge call a
        // second.
        bridgeCall(() -> page.showEditText("c1", "{\"title\":\"写评论\",\"hint\":\"说点什么\"}"));
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("写评论", ((TextView) box.findViewById(R.id.dialog_web_review_tv_title)).getText().toString());
        ((EditText) box.findViewById(R.id.dialog_web_review_et_content)).setText("好看");
        box.findViewById(R.id.dialog_web_review_tv_send).performClick();
        // Sending answers the page by loading a javascript: URL with the callback id c1 and a JSON
        // result holding the typed text.
        assertEquals("javascript: callbackEditText('c1', '{\"is_send\":true, \"text\":\"好看\"}')", shadowOf(web).getLastLoadedUrl());
        assertFalse(box.isShowing());

        String cover = server.url() + "/files/image/cover-110.png";
        // Opens the full-screen image viewer on the cover picture.
        bridgeCall(() -> page.img_to_big(cover));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image_big_gll));
        bridgeCall(() -> page.image_save(cover));
        // Saving downloads on another thread; the toast shows only after the file is written.
        waitFor(() -> "已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        Intent scan = last(shadowOf(app).getBroadcastIntents()); // the album is told of the new file
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        // The scanned file holds exactly the server's bytes, so the save copies the image
        // unchanged.
        assertArrayEquals(Program.read(cover), Files.readAllBytes(new File(scan.getData().getPath()).toPath()));

        // two pictures from the album, the first unreadable: it is told and dropped, the other is checked and uploaded
        bridgeCall(() -> page.nativeUploadImage("u1", "{\"upload_url\":\"" + server.url() + "/api/ucenter/upload_image\",\"check_url\":\""
                + server.url() + "/api/ucenter/check_image\",\"limit\":2}"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotosSelectActivity.class.getName(), album.getComponent().getClassName());
        // With invalid data disallowed, decoding the text file returns no bitmap, so the screen
        // must handle a picture it cannot read.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // the decoder reads no picture out of what is none
        File broken = new File(activity.getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), Program.read(cover));
        // The album returns both paths in this order, so the unreadable one is handled first.
        Intent picked = new Intent().putStringArrayListExtra(PhotosSelectActivity.EXTRA_RESULT,
                new ArrayList<>(Arrays.asList(broken.getPath(), photo.getPath())));
        // Delivers the album's result as if PhotosSelectActivity had finished with RESULT_OK.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, picked);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript: callbackUploadImage("));
        assertTrue(ShadowToast.showedToast("图片可能过大或已经损坏"));
        // The callback's array must hold exactly one URL with a trailing comma: the broken file
        // leaves no entry.
        Matcher uploaded = Pattern.compile("javascript: callbackUploadImage\\('u1','\\[\"([^\"]+)\",\\]'\\)")
                .matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl(), uploaded.matches());
        // Fetching the URL the server returned yields bytes, so the upload really stored the
        // picture.
        assertTrue(Program.read(uploaded.group(1)).length > 0);
    }

    @Test
    public void aFailedAdRequest_theVideoStillStarts() throws Exception {
        wifi();
        Intent detail = openFromTheVideoTab(APPLES_DAY);
        // The server is stopped only after login and the list have loaded, so only the detail
        // screen's own requests fail.
        AppServer.stop(); // the server can't be reached when the screen asks for the ad
        try {
            VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
            // pageFinishes, not pageLoads, because pageLoads reads the page from the stopped
            // server.
            pageFinishes(activity);
            waitFor(() -> player(activity) != null && player(activity).isPlaying());
            // The video plays straight from the URL carried in the intent.
            assertEquals(detail.getStringExtra("video_url"), lastSource());
        } finally {
            // Restarted in finally so later tests find a running server, even when an assertion
            // above fails.
            server = AppServer.start();
        }
    }

    @Test
    public void bridgeCallsBeforeThePlayerExists_doNotCrash() throws Exception {
        // No wifi() and no page load: the page can call the bridge before any player exists.
        VideoDetailActivity activity = open(APPLES_DAY); // no Wi-Fi, the page still loading: no player yet
        WebView web = activity.findViewById(R.id.activity_main_webview);
        VideoDetailActivity.JavaScriptInterfaceJS page = bridge(activity);

        // The alert's message is URL-encoded JSON; the JsResult's listener is a no-op because the
        // test never checks the result.
        shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(),
                URLEncoder.encode("{\"msg\":\"欢迎\",\"btn\":\"知道了\"}", "utf-8"), new JsResult(result -> { }));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_ok).performClick();
        // The confirm dialog is cancelled rather than answered, covering the cancel path.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, web.getUrl(),
                URLEncoder.encode("{\"msg\":\"确定吗\",\"btn_ok\":\"好\",\"btn_cancel\":\"不\"}", "utf-8"), new JsResult(result -> { }));
        ShadowDialog.getLatestDialog().cancel();
        String share = "{\"id\":\"110\",\"share\":\"1:6\",\"title\":\"果农的一天\",\"link\":\"" + server.url() + "/page/video/110\"}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jkyprotocol://share?" + URLEncoder.encode(share, "utf-8"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_selector_gv_selector));
        ShadowDialog.getLatestDialog().dismiss();
        bridgeCall(() -> page.showEditText("c1", "{\"title\":\"写评论\"}"));
        ShadowDialog.getLatestDialog().dismiss();
        // Only upload_url and a limit of 1 are passed here; the dialog that opens is dismissed at
        // once.
        bridgeCall(() -> page.nativeUploadImage("u1", "{\"upload_url\":\"" + server.url() + "/api/ucenter/upload_image\",\"limit\":1}"));
        ShadowDialog.getLatestDialog().dismiss();
        // the bridge's own thread (it has a looper) asks for a tab refresh: it is broadcast, and no dialog comes from that thread
        Dialog shown = ShadowDialog.getLatestDialog();
        // A HandlerThread has its own looper, so the call below runs off the main thread.
        HandlerThread jsThread = new HandlerThread("JavaBridge");
        jsThread.start();
        bridgeCall(() -> {
            // The post runs only when this thread's looper is idled on the next line.
            new Handler(jsThread.getLooper()).post(() -> page.refresh_tab("首页"));
            shadowOf(jsThread.getLooper()).idle();
        });
        jsThread.quit();
        // The newest dialog is still the same object, so the off-thread call showed none.
        assertSame(shown, ShadowDialog.getLatestDialog());
        Intent refresh = last(shadowOf(app).getBroadcastIntents());
        // The refresh request goes out as a broadcast carrying the tab name.
        assertEquals("com.ixvivel.bsxwintent_action_refresh_tab_by_name", refresh.getAction());
        assertEquals("首页", refresh.getStringExtra("tabname"));

        assertNull(player(activity));
        assertFalse(activity.isFinishing());
    }

    // ------------------------------------------------------------------ the way there

    private VideoDetailActivity open(int row) throws Exception {
        // Builds the detail screen from the intent the video tab's row tap started.
        return Robolectric.buildActivity(VideoDetailActivity.class, openFromTheVideoTab(row)).setup().get();
    }

    /** A new user starts the program, logs in by phone, opens the video tab and taps the row; the detail screen's intent. */
    private Intent openFromTheVideoTab(int row) throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 2500 ms of looper time runs the splash's timed steps.
        idle(2500);
        // Runs the settings service the splash started, so commonSettingBean gets loaded.
        Program.runStartedServices(GetCommonSettingService.class);
        Thread.sleep(500); // taps of a user are half a second apart at least (the app ignores faster ones)
        splash.findViewById(R.id.act_loading_layout_phone_login).performClick();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, nextActivity(splash)).setup().get();
        // 10000000 plus a value in [0, 90000000) is always eight digits, so the number is 11
        // digits starting with 139.
        String mobile = "139" + (10000000 + new Random().nextInt(90000000));
        Program.phoneLogIn(login, server, mobile, VideoDetailTest::waitFor);
        // Both must hold: a logged-in user and loaded settings.
        waitFor(() -> app.isLogin && app.commonSettingBean != null);

        // The main screen is built from the intent the login started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextActivity(login)).setup().get();
        ((ViewGroup) main.findViewById(R.id.act_main_layout_bottomNavigatorView)).getChildAt(1).performClick(); // 视频
        waitFor(() -> {
            ListView list = main.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
            // Example: with one header and row 2, the count must be more than 4 before the row is
            // tapped.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + row + 1;
        });
        ListView list = main.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        // Same half-second gap between taps as above.
        Thread.sleep(500);
        // getView builds the row's view afresh; clicking its touch view starts the detail screen,
        // whose intent is returned.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.adapter_video_touchview).performClick();
        return nextActivity(main);
    }

    /** The WebView finishes loading the detail page, then the page's script opens its jkyprotocol:// addresses. */
    private void pageLoads(VideoDetailActivity activity) throws Exception {
        WebView web = activity.findViewById(R.id.activity_main_webview);
        // The URL the screen last loaded, which is the detail page on the server.
        String url = shadowOf(web).getLastLoadedUrl();
        pageFinishes(activity);
        Matcher address = Pattern.compile("'(jkyprotocol://[^']*)'").matcher(new String(Program.read(url), "UTF-8"));
        while (address.find()) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address.group(1));
        }
        // 100 ms lets what those addresses posted run.
        idle(100);
    }

    private static void pageFinishes(VideoDetailActivity activity) {
        WebView web = activity.findViewById(R.id.activity_main_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Started, progress 100, finished: the calls come in the order a real load produces them.
        client.onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, url);
    }

    private static VideoDetailActivity.JavaScriptInterfaceJS bridge(VideoDetailActivity activity) {
        WebView web = activity.findViewById(R.id.activity_main_webview);
        // jkyjs is the name the screen registered its bridge object under.
        return (VideoDetailActivity.JavaScriptInterfaceJS) shadowOf(web).getJavascriptInterface("jkyjs");
    }

    /** A page's bridge call; the screen takes one a second. */
    private static void bridgeCall(Runnable call) throws InterruptedException {
        Thread.sleep(1000);
        call.run();
        // 100 ms of looper time for what the call posted to the main thread.
        idle(100);
    }

    // ------------------------------------------------------------------ what is on the screen

    private static IjkVideoView player(Activity activity) {
        ViewGroup box = activity.findViewById(R.id.act_video_detail_fl_video);
        // The frame's first child is the player; null means none has been created yet.
        return box.getChildCount() > 0 ? (IjkVideoView) box.getChildAt(0) : null;
    }

    private String lastSource() {
        // Throws when no player has been created.
        return last(players).getSourceUri().toString();
    }

    private static List<String> recommended(Activity activity) {
        List<String> titles = new ArrayList<>();
        int[] tiles = {R.id.act_video_detail_rl_recommend1, R.id.act_video_detail_rl_recommend2, R.id.act_video_detail_rl_recommend3};
        int[] texts = {R.id.act_video_detail_tv_recommend1, R.id.act_video_detail_tv_recommend2, R.id.act_video_detail_tv_recommend3};
        for (int i = 0; i < tiles.length; i++) {
            // Only visible tiles count, so fewer than three titles come back when some are hidden.
            if (activity.findViewById(tiles[i]).getVisibility() == View.VISIBLE) {
                titles.add(((TextView) activity.findViewById(texts[i])).getText().toString());
            }
        }
        return titles;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tile = adapter.getView(i, null, grid);
            // A tile is either the TextView itself or a layout holding the title view.
            TextView title = tile instanceof TextView ? (TextView) tile : tile.findViewById(R.id.adapter_share_selector_tv_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    // ------------------------------------------------------------------ helpers

    private static void tap(View view) {
        // Down then up at the same point inside the view reads as one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static <T> T last(List<T> items) {
        // Throws on an empty list; callers use it only after something was recorded.
        return items.get(items.size() - 1);
    }

    private static Intent nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Runs the main looper until the condition holds (the server's replies come on other threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 25 ms give about five seconds of real time; the looper is drained before
        // every check so posted replies get handled.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        // Fails the test instead of waiting forever.
        throw new AssertionError("timed out");
    }

    private static void idle(long ms) {
        // Moves the looper's fake clock forward and runs every task due in that span; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one, so playback starts without the mobile-data
        // prompt.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
