/*
 * Drives APPWebActivity, the in-app browser, by calling its WebView clients, its download listener
 * and its jkyjs JavaScript interface directly. It then checks what the activity did: started
 * intents, dialogs, toasts, popups, reloads, cookies and the javascript: URLs it loads back into
 * the page. Each test logs in through WebScreens, opens the main screen and then the browser on a
 * page of the local server. Calls that post work are followed by idling the main looper. Work done
 * in the background is awaited with WebScreens.waitFor.
 */
package com.ixvivel.bsxw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.index.VideoSearchActivity;
import com.ixvivel.libs.des.DesUtil;
import com.ixvivel.libs.tools.PhoneParams;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.libs.tools.VersionUtil;

import android.content.pm.PackageInfo;
import android.webkit.WebViewClient;
import android.widget.GridView;
import com.ixvivel.bsxw.bean.VersionBean;
import com.ixvivel.bsxw.ui.index.VideoDetailActivity;
import com.ixvivel.bsxw.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import org.robolectric.Robolectric;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static org.junit.Assert.assertNull;
import android.app.Activity;
import android.os.Environment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

/** The in-app browser, opened as the web tab opens it for a tapped link; the test plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public class APPWebActivityTest {

    @Test
    public void pageSetup_agentCookiesProgressErrorPanelAlertAndDownload() throws Exception {
        BSXWApplication app = WebScreens.logIn();
        String link = WebScreens.server() + "/page/video/101";
        APPWebActivity web = WebScreens.browser(WebScreens.main(), link);
        WebView page = WebScreens.webView(web);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());

        // The user agent must end with this suffix, built from the app's current version code;
        // endsWith leaves the WebView's default prefix unchecked.
        assertTrue(page.getSettings().getUserAgentString().endsWith(" zhjky_bsxw_" + VersionUtil.getCurrentVersionCode(app) + " safari webkit;"));
        // uc is the cookie's JSON before encoding: the login uid prefixed with bsxw_, and the last
        // login time read from shared preferences. It is DES-encoded and then URL-encoded as UTF-8
        // to match the uc_userinfo cookie.
        String uc = "{\"token\":\"bsxw_" + app.userInfo.getXn().getUid() + "\",\"time\":\""
                + SPHelper.make(app).getStringData("last_logined_time_160", null) + "\"}";
        // Each contains check passes the whole cookie string as the failure message, so a failure
        // shows what was actually set.
        String cookies = CookieManager.getInstance().getCookie(link);
        assertTrue(cookies, cookies.contains("uid=" + app.userInfo.getCookies().getUid() + ";"));
        assertTrue(cookies, cookies.contains("uc_userinfo=" + URLEncoder.encode(DesUtil.encode(uc), "utf-8")));
        assertTrue(cookies, cookies.contains("app_cookie_info=" + app.commonSettingBean.getCookie_info()));

        // At progress 50 the bar's width must be half of the screen width that PhoneParams
        // reports.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        assertEquals(PhoneParams.getInstance(app).screenWidth / 2, web.findViewById(R.id.activity_main_webview_tv_progress).getLayoutParams().width);

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the error panel must become visible,
        // and its button must reload the page exactly once.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", link);
        assertEquals(View.VISIBLE, web.findViewById(R.id.act_webview_error).getVisibility());
        web.findViewById(R.id.act_webview_error_btn).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        final AtomicBoolean confirmed = new AtomicBoolean();
        // The receiver records the JsResult's outcome, so the flag ends true only if the dialog's
        // OK button confirmed it.
        JsResult result = new JsResult(r -> confirmed.set(r.getResult()));
        // The alert message is URL-encoded JSON; the dialog must show the decoded msg field as its
        // text.
        shadowOf(page).getWebChromeClient().onJsAlert(page, link, URLEncoder.encode("{\"msg\":\"已收藏\",\"btn\":\"知道了\"}", "utf-8"), result);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("已收藏", ((TextView) alert.findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        alert.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertTrue(confirmed.get());

        String apk = WebScreens.server() + "/files/apk/bsxw-1.1.apk";
        // The browser does not fetch the file itself; it must start an ACTION_VIEW intent carrying
        // the file's URL.
        shadowOf(page).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 100);
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(apk), download.getData());
    }

    @Test
    public void bridge_opensAScreen_switchesTheMainTab_refreshesTheWebTab_reloads_andAnswersThePage() throws Exception {
        WebScreens.logIn();
        MainActivity main = WebScreens.main();
        APPWebActivity web = WebScreens.browser(main, WebScreens.server() + "/page/video/101");
        WebView page = WebScreens.webView(web);
        // The object the page reaches under the name jkyjs; calling its methods directly plays the
        // page's scripts.
        APPWebActivity.JavaScriptInterfaceJKY jkyjs = (APPWebActivity.JavaScriptInterfaceJKY) shadowOf(page).getJavascriptInterface("jkyjs");

        // Extras arrive as a JSON array of key, value and type: "2" with type Int must become int
        // extra 2, and "true" with type Boolean must become true.
        jkyjs.goNativeActivity(VideoSearchActivity.class.getName(),
                "[{\"key\":\"page\",\"value\":\"2\",\"type\":\"Int\"},{\"key\":\"hot\",\"value\":\"true\",\"type\":\"Boolean\"}]");
        // Runs whatever the bridge call posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoSearchActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(2, screen.getIntExtra("page", 0));
        assertTrue(screen.getBooleanExtra("hot", false));

        ViewGroup bar = main.findViewById(R.id.act_main_layout_bottomNavigatorView);
        // Index 1 must select the second item of the main screen's bottom bar.
        jkyjs.goTabPos(1, "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getChildAt(1).isSelected());

        // The main screen's web tab has its own WebView, so refresh_tab must reload that one and
        // not the browser page.
        WebView tab = main.findViewById(R.id.act_main_layout_container).findViewById(R.id.activity_main_webview);
        jkyjs.refresh_tab("首页");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(tab).getReloadInvocations());

        // refresh reloads the browser's own page; the count is 1 because no earlier step reloaded
        // it.
        jkyjs.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // c1 is the id the page gets back in its callback; the JSON sets the dialog's title and
        // hint.
        jkyjs.showEditText("c1", "{\"title\":\"写评论\",\"hint\":\"说点什么\",\"is_receipt\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("写评论", ((TextView) review.findViewById(R.id.dialog_web_review_tv_title)).getText().toString());
        ((EditText) review.findViewById(R.id.dialog_web_review_et_content)).setText("好看");
        review.findViewById(R.id.dialog_web_review_tv_send).performClick();
        // Sending answers the page by loading callbackEditText with the same id and a JSON of
        // is_send and the typed text.
        assertEquals("javascript: callbackEditText('c1', '{\"is_send\":true, \"text\":\"好看\"}')", WebScreens.lastLoaded(page));
        // The page closes the dialog with a receipt whose is_close is true.
        jkyjs.receiptEditText("{\"is_close\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(review.isShowing());

        // The image is saved in the background, so the test waits for the success toast before
        // reading the broadcasts.
        jkyjs.image_save(WebScreens.server() + "/files/image/cover-101.png");
        WebScreens.waitFor(() -> "已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        // The latest broadcast must ask the media scanner to scan the saved file, and that file
        // must not be empty.
        Intent scan = shadowOf(web.getApplication()).getBroadcastIntents().get(shadowOf(web.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        // goBack(true) must finish the browser.
        jkyjs.goBack(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void payAndChat_alipayUnpaid_weChatAbsentReloads_qqAbsentIsTold() throws Exception {
        WebScreens.logIn();
        APPWebActivity web = WebScreens.browser(WebScreens.main(), WebScreens.server() + "/page/video/101");
        WebView page = WebScreens.webView(web);
        APPWebActivity.JavaScriptInterfaceJKY jkyjs = (APPWebActivity.JavaScriptInterfaceJKY) shadowOf(page).getJavascriptInterface("jkyjs");

        // The page must be answered with zfb_fail carrying this code, which arrives later, hence
        // the wait.
        jkyjs.pay_alipay("out_trade_no=\"r1\"&total_fee=\"1\"");
        WebScreens.waitFor(() -> "javascript: zfb_fail('6001')".equals(WebScreens.lastLoaded(page)));

        // No WeChat package is installed at this point, and the call must reload the page once.
        jkyjs.pay_wechat("wx-prepay-1", "1500000000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // Without the WeChat client installed, the check answers with a toast instead.
        jkyjs.checkWechatPay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装微信客户端，无法进行微信登录", ShadowToast.getTextOfLatestToast());

        // Without a QQ client installed, the page's request is answered with a toast.
        jkyjs.openAppointedQQ("10000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未安装QQ客户端，无法咨询客服", ShadowToast.getTextOfLatestToast());
        // The chat request's JSON is URL-encoded; the call must start no activity.
        jkyjs.openXNChat(URLEncoder.encode("{\"kefuGroupId\":\"kf_1\",\"kefuGroupName\":\"客服\"}", "utf-8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void commands_theServersPageShares_withTheShareCallbackAndRedPacket_andOpensVideosUpdatesAndLinks() throws Exception {
        BSXWApplication app = WebScreens.logIn();
        String link = WebScreens.server() + "/page/video/101";
        APPWebActivity web = WebScreens.browser(WebScreens.main(), link);
        WebView page = WebScreens.webView(web);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // the page's onload hands the share info over
        Matcher onload = Pattern.compile("'(jkyprotocol://show_share_btn\\?[^']*)'").matcher(WebScreens.get(link));
        assertTrue(onload.find());
        // true means the client handled the URL itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(page, onload.group(1)));
        web.findViewById(R.id.title_iv_right).performClick();
        GridView tiles = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_selector_gv_selector);
        // The title bar's right icon opens the share dialog, which must offer five tiles.
        assertEquals(5, tiles.getAdapter().getCount());
        // WeChat installed: the WeChat tile hands the share to it; its client's answer (shared) comes back to the
        // app's WeChat screen, played here as the client would send it
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes WeChat count as installed for the tile
        // click.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Program.clickItem(tiles, 0);
        assertEquals("正在启动微信分享", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        });
        // The share answer must reach the browser page as share_success, and a red packet popup
        // with the reward follows.
        assertEquals("javascript: share_success()", WebScreens.lastLoaded(page));
        WebScreens.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        TextView redPacket = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_popupwindow_red_packet_tv);
        assertEquals("分享获得\n+0.5", redPacket.getText().toString());

        String video = "{\"id\":\"102\",\"cid\":\"21\",\"title\":\"猕猴桃怎么挑才甜\",\"videourl\":\"" + WebScreens.server()
                + "/files/video/102.mp4\",\"video_duration\":62}";
        // newvideo carries URL-encoded video JSON and must open VideoDetailActivity.
        assertTrue(client.shouldOverrideUrlLoading(page, "jkyprotocol://newvideo?" + URLEncoder.encode(video, "utf-8")));
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());

        // check_update's query fields must become a VersionBean in the version extra, with the
        // download URL decoded back to its plain form.
        assertTrue(client.shouldOverrideUrlLoading(page, "jkyprotocol://check_update?message=%E6%96%B0%E7%89%88&constraint=0&downloadurl="
                + URLEncoder.encode(WebScreens.server() + "/files/apk/bsxw-1.1.apk", "utf-8") + "&bagname=bsxw-1.1.apk&size=300"));
        VersionBean version = (VersionBean) shadowOf(web).getNextStartedActivity().getSerializableExtra("version");
        assertEquals(WebScreens.server() + "/files/apk/bsxw-1.1.apk", version.getDownload_url());

        // tel: URLs must go to the dialer as ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        // another page of the site loads in place
        assertFalse(client.shouldOverrideUrlLoading(page, WebScreens.server() + "/page/home"));
        // back_all is handled and must finish the browser.
        assertTrue(client.shouldOverrideUrlLoading(page, "jkyprotocol://back_all"));
        assertTrue(web.isFinishing());
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserAndNativeUpload_thePictureGoesBackToThePage_andUploadsAreCheckedByMd5() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the real decoder, a file that is no picture reads as none
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card, with free space
        // 1 << 20 blocks in total, with 1 << 19 (524288) free and available, so the storage check
        // finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        WebScreens.logIn();
        APPWebActivity web = WebScreens.browser(WebScreens.main(), WebScreens.server() + "/page/home");
        WebView page = WebScreens.webView(web);

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The chooser's callback stores the Uris the page's file input would get; the params
        // argument is null.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::set, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        Intent album = shadowOf(web).getNextStartedActivityForResult().intent;
        // A real 400x300 PNG under the project's album folder, so it decodes.
        String picture = WebScreens.picture(web.DIR_PROJECT + "/album/" + System.nanoTime() + ".png", 400, 300).getPath();
        shadowOf(web).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture))));
        // The page must get a reduced copy, upload_image_cache_small.jpg, not the original
        // picture.
        File small = new File(web.DIR_PROJECT, "upload_image_cache_small.jpg");
        assertEquals(Uri.fromFile(small), chosen.get()[0]);
        assertTrue(small.length() > 0);

        APPWebActivity.JavaScriptInterfaceJKY jkyjs = (APPWebActivity.JavaScriptInterfaceJKY) shadowOf(page).getJavascriptInterface("jkyjs");
        // Where to upload, where to check by MD5, and a limit of 3 pictures.
        String upload = "{\"upload_url\":\"" + WebScreens.server() + "/api/ucenter/upload_image\",\"check_url\":\""
                + WebScreens.server() + "/api/ucenter/check_image\",\"limit\":3}";
        File broken = new File(web.DIR_PROJECT, "album/broken.jpg");
        // Text bytes under a .jpg name, which the decoder cannot read as a picture.
        Files.write(broken.toPath(), "not a picture".getBytes());
        String answer = null;
        for (int time = 0; time < 2; time++) { // the second time the MD5 check finds the picture uploaded
            jkyjs.nativeUploadImage("u" + time, upload);
            shadowOf(Looper.getMainLooper()).idle();
            // Each round opens the album again and returns the broken file ahead of the good one.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
            album = shadowOf(web).getNextStartedActivityForResult().intent;
            shadowOf(web).receiveResult(album, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(broken.getPath(), picture))));
            // The prefix holds the round's id, u0 then u1, so the wait cannot match the previous
            // round's callback.
            String callback = "javascript: callbackUploadImage('u" + time + "',";
            WebScreens.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith(callback));
            // The unreadable file is dropped with this toast.
            assertEquals("图片可能过大或已经损坏", ShadowToast.getTextOfLatestToast());
            String list = shadowOf(page).getLastLoadedUrl().substring(callback.length());
            // The remainder must be a quoted list holding exactly one server /oss/ address ending
            // in .jpg, plus a trailing comma, such as '["<server>/oss/a.jpg",]'); a single entry
            // shows the broken file was skipped.
            assertTrue(list, list.matches("'\\[\"" + Pattern.quote(WebScreens.server()) + "/oss/[^\"]+\\.jpg\",\\]'\\)"));
            // The second round's list must equal the first, so the MD5 check returned the address
            // already uploaded.
            assertTrue(answer == null || answer.equals(list));
            answer = list;
        }
        // The list begins with a quote, a bracket and a quote, so index 3 is the start of the URL
        // and the next quote ends it; fetching it must return content.
        assertTrue(WebScreens.get(answer.substring(3, answer.indexOf("\"", 3))).length() > 0);
    }
}
