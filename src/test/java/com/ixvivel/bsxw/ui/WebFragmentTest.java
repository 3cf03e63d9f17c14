/*
 * Drives the main screen's web tab, the WebFragment, through its WebView clients and jkyjs
 * interface. It checks cookies, the progress bar, the error panel, reloads, tab switching, the
 * payment answer, the share dialog and callback, logout, protocol commands and the native picture
 * upload. Much of it mirrors the browser tests, but two things differ: a site link opens
 * APPWebActivity instead of loading in place, and the album's result is delivered to MainActivity
 * and still ends as a callback on the tab's page. Each test logs in, opens the main screen and
 * works on its WebView.
 */
package com.ixvivel.bsxw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.record.RecordActivity;
import com.ixvivel.bsxw.wxapi.WXEntryActivity;
import com.ixvivel.libs.tools.PhoneParams;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The web tab of the main screen (the server's /page/home); the test plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void pageSetup_progressBarErrorPanelAndCookies() throws Exception {
        BSXWApplication app = WebScreens.logIn();
        MainActivity main = WebScreens.main();
        WebView page = WebScreens.webView(main);
        // After login the tab must have loaded /page/home, and the cookie store must hold the uid
        // for the server.
        assertEquals(WebScreens.server() + "/page/home", shadowOf(page).getLastLoadedUrl());
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(WebScreens.server())
                .contains("uid=" + app.userInfo.getCookies().getUid() + ";"));

        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        // Progress 50 must give a bar half the screen's width.
        assertEquals(PhoneParams.getInstance(app).screenWidth / 2, main.findViewById(R.id.activity_main_webview_tv_progress).getLayoutParams().width);

        // A host lookup error (-2) must show the error panel, and its button must reload the page
        // once.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", WebScreens.server() + "/page/home");
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_webview_error).getVisibility());
        main.findViewById(R.id.act_webview_error_btn).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void bridge_switchesTheTab_reloads_answersAlipay_andLogsOut() throws Exception {
        WebScreens.logIn();
        MainActivity main = WebScreens.main();
        WebView page = WebScreens.webView(main);
        // The tab registers its own interface class, WebFragment.JavaScriptInterfaceJKY, under the
        // same name jkyjs.
        WebFragment.JavaScriptInterfaceJKY jkyjs = (WebFragment.JavaScriptInterfaceJKY) shadowOf(page).getJavascriptInterface("jkyjs");

        jkyjs.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        jkyjs.pay_alipay("out_trade_no=\"t1\"&total_fee=\"1\"");
        // The payment answer comes back asynchronously, hence the wait for zfb_fail.
        WebScreens.waitFor(() -> "javascript: zfb_fail('6001')".equals(shadowOf(page).getLastLoadedUrl()));

        // The channels come as one string; "wechat:copy_link" must give two tiles, where the
        // browser's share button gave five.
        jkyjs.shareDialog("wechat:copy_link", "{\"title\":\"深山果农\",\"link\":\"" + WebScreens.server() + "/page/home\"}");
        shadowOf(Looper.getMainLooper()).idle();
        GridView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_selector_gv_selector);
        assertEquals(2, tiles.getAdapter().getCount());

        ViewGroup bar = main.findViewById(R.id.act_main_layout_bottomNavigatorView);
        // Index 2 must select the third item of the bottom bar.
        jkyjs.goTabPos(2, "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getChildAt(2).isSelected());

        // Logout must start LoadingActivity and finish the main screen.
        jkyjs.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoadingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void commands_shareWithTheCallbackAndRedPacket_recordAndLinksInTheBrowser() throws Exception {
        BSXWApplication app = WebScreens.logIn();
        MainActivity main = WebScreens.main();
        WebView page = WebScreens.webView(main);
        WebViewClient client = shadowOf(page).getWebViewClient();

        String share = "{\"code\":\"success\",\"id\":\"104\",\"content_type\":\"video\",\"share\":\"wechat:copy_link\",\"title\":\"柴火灶炖土鸡\","
                + "\"link\":\"" + WebScreens.server() + "/page/video/104\",\"callback_type\":\"all\"}";
        // share takes URL-encoded JSON and must open the share dialog at once, with no title bar
        // button in between.
        assertTrue(client.shouldOverrideUrlLoading(page, "jkyprotocol://share?" + URLEncoder.encode(share, "utf-8")));
        GridView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_selector_gv_selector);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // The first tile, clicked after WeChat was registered as installed; WeChat's answer is
        // then replayed through WXEntryActivity.
        Program.clickItem(tiles, 0);
        // WeChat's answer (shared), played as its client would send it to the app's WeChat screen
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        });
        // share_success and the red packet popup must reach the tab just as they reach the
        // browser.
        assertEquals("javascript: share_success()", WebScreens.lastLoaded(page));
        WebScreens.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        TextView redPacket = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_popupwindow_red_packet_tv);
        assertEquals("分享获得\n+0.5", redPacket.getText().toString());

        // The tag is URL-encoded; record_video must open RecordActivity.
        assertTrue(client.shouldOverrideUrlLoading(page, "jkyprotocol://record_video?tag=" + URLEncoder.encode("果园", "utf-8")));
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());

        // Unlike the browser, the tab handles a site link itself: it must return true and open
        // APPWebActivity with the link under DATA_LINK.
        assertTrue(client.shouldOverrideUrlLoading(page, WebScreens.server() + "/page/video/101"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(WebScreens.server() + "/page/video/101", browser.getStringExtra(APPWebActivity.DATA_LINK));
    }

    @Test
    public void nativeUpload_theMainScreenHandsTheAlbumToTheTab_anUnreadablePictureIsDropped() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the real decoder, a file that is no picture reads as none
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card, with free space
        // 1 << 20 blocks, half of them free and available, so the storage check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        BSXWApplication app = WebScreens.logIn();
        MainActivity main = WebScreens.main();
        WebView page = WebScreens.webView(main);
        WebFragment.JavaScriptInterfaceJKY jkyjs = (WebFragment.JavaScriptInterfaceJKY) shadowOf(page).getJavascriptInterface("jkyjs");

        jkyjs.nativeUploadImage("t1", "{\"upload_url\":\"" + WebScreens.server() + "/api/ucenter/upload_image\",\"check_url\":\""
                + WebScreens.server() + "/api/ucenter/check_image\",\"limit\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        File broken = new File(app.DIR_PROJECT, "album/broken.jpg");
        // Files.write throws if the parent folder is missing, so the album folder is created
        // first.
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a picture".getBytes());
        String picture = WebScreens.picture(app.DIR_PROJECT + "album/" + System.nanoTime() + ".png", 300, 400).getPath();
        // The result goes to the main screen; the callback later loaded on the tab's page shows
        // that it was passed on.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(broken.getPath(), picture))));

        // The callback is loaded after background work, so the test waits for its prefix.
        WebScreens.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript: callbackUploadImage('t1',"));
        assertEquals("图片可能过大或已经损坏", ShadowToast.getTextOfLatestToast());
        // Exactly one /oss/ .jpg address may be in the list, which shows the unreadable file was
        // dropped.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .matches("javascript: callbackUploadImage\\('t1','\\[\"http://[^\"]+/oss/[^\"]+\\.jpg\",\\]'\\)"));
    }
}
