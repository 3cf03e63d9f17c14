/*
 * Tests the decisions LoadingActivity makes at start. A logged-in start from a push counts waiting
 * uploads, opens MainActivity and starts the version check and settings services, and a second
 * start on the same day skips the version check. An empty device id ends the start with a toast,
 * and the WeChat button reports that WeChat is missing.
 */
package com.ixvivel.bsxw.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.LoadingActivity;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.service.CheckNewVersionService;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;
import com.ixvivel.libs.tools.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void loggedInAndOpenedByAPush_itCountsTheUploadsAndOpensTheMessageTab_checkingTheVersionOnceADay() throws Exception {
        AppServer.start();
        BSXWApplication app = (BSXWApplication) Program.app();
        Program.logIn("10001");
        // A waiting row (status 2) belonging to the logged-in user makes the splash's count report
        // one video waiting.
        UploadManagerBean waiting = new UploadManagerBean();
        waiting.setId("v1");
        waiting.setUid("10001");
        waiting.setFliePath("/sdcard/jky/v1.mp4");
        waiting.setUploadStatus(2);
        UploadDBHelper.getInstance(app).insertUploadTask(waiting);

        // the push notification's intent
        Intent push = new Intent(app, LoadingActivity.class).putExtra("showMessageFrag", true);
        Activity splash = Program.open(push, 2500);

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so reading -1 shows the splash set tabPosition to -1
        // itself for a push start.
        assertEquals(-1, main.getIntExtra("tabPosition", 0));
        assertTrue(splash.isFinishing());
        assertEquals("有1个视频等待上传...", app.videoUploadStatusText);
        // The last broadcast sent is the upload status change that goes with the new status text.
        Intent status = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.ixvivel.bsxwupload_video_status_changed", status.getAction());
        // The first-login time stored on this start is compared again after the relaunch.
        String firstLogin = SPHelper.make(app).getStringData("last_logined_time_160", null);
        assertNotNull(firstLogin);
        // runStartedServices runs each queued service and returns the class names in start order:
        // the version check first, then the settings.
        assertEquals(Arrays.asList(CheckNewVersionService.class.getName(), GetCommonSettingService.class.getName()),
                Program.runStartedServices());

        // the next start the same day: the settings again, not the version; the first login time stays
        Program.launch();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList(GetCommonSettingService.class.getName()), Program.runStartedServices());
        assertEquals(firstLogin, SPHelper.make(app).getStringData("last_logined_time_160", null));
    }

    @Test
    public void withoutADeviceIdItTellsWhyAndCloses() throws Exception {
        ((BSXWApplication) Program.app()).uuid = "";
        Activity splash = Program.launch();
        assertEquals("获取手机状态异常或权限已被禁止，无法启动应用", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void weChatLoginTellsTheUserWeChatIsNotInstalled() throws Exception {
        Activity splash = Program.launch();
        // Program.tap clears TimeUtil's last tap, so the first tap of this test is not ignored as
        // a double tap.
        Program.tap(splash.findViewById(R.id.act_loading_layout_wechat_login));
        assertEquals("您还未安装微信客户端，无法进行微信登录", ShadowToast.getTextOfLatestToast());
    }
}
