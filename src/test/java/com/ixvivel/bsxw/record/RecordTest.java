package com.ixvivel.bsxw.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.MainActivity;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.service.GetCommonSettingService;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.WebFragment;
import com.ixvivel.bsxw.ui.record.RecordActivity;
import com.ixvivel.bsxw.ui.record.VideoPreviewActivity;
import com.yixia.weibo.sdk.VCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void theWebTabsRecordButtonRecordsInPartsAndNextOpensThePreview() throws Exception {
        final BSXWApplication app = RecordChain.login();
        // The test waits for app.commonSettingBean before the main screen opens.
        Robolectric.buildService(GetCommonSettingService.class, new Intent(app, GetCommonSettingService.class)).create().startCommand(0, 1);
        assertTrue(Program.waitUntil(() -> app.commonSettingBean != null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebFragment web = null;
        // The web tab is found by type among the fragments. If none is a WebFragment, web stays
        // null and the next lookup throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment) web = (WebFragment) f;
        }
        // the page asks for the record button, the user taps it
        WebView webView = web.getView().findViewById(R.id.activity_main_webview);
        // The page's protocol URL shows the record button. Its tag travels on to the preview.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jkyprotocol://show_record_btn?tag=苹果");
        web.getView().findViewById(R.id.title_layout_right_record).performClick();
        Intent toRecord = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), toRecord.getComponent().getClassName());

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, toRecord).setup().get();
        View recordButton = record.findViewById(R.id.cb_record);
        // no front camera and no flash here: their buttons stay hidden
        assertEquals(View.GONE, record.findViewById(R.id.iv_change_camera).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.cb_flashlight).getVisibility());
        recordButton.performClick();
        // 4 s of recording is below the 7-second minimum, so next is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        recordButton.performClick();
        // The camera switch stays hidden after a part was recorded too.
        assertEquals(View.GONE, record.findViewById(R.id.iv_change_camera).getVisibility());
        record.findViewById(R.id.iv_next).performClick();
        assertEquals("请至少录制7秒", ShadowToast.getTextOfLatestToast());
        // closing asks first once something was recorded
        record.findViewById(R.id.iv_close).performClick();
        assertEquals("是否取消此次录制?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        // Cancel keeps the recording and its first part.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();

        recordButton.performClick();
        // the camera's footage: Robolectric's MediaRecorder writes none, so the test writes it where the recorder records
        File[] sessions = new File(VCamera.getVideoCachePath()).listFiles();
        File session = sessions[sessions.length - 1];
        // The footage file is named after its session folder.
        RecordChain.makeVideo(new File(session, session.getName() + ".mp4"), 4000);
        // Another 4 s makes 8 s in all, which passes the 7-second minimum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        recordButton.performClick();
        record.findViewById(R.id.iv_next).performClick();
        // Runs what next posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent toPreview = shadowOf(record).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals("苹果", toPreview.getStringExtra("tag"));
        assertTrue(new File(toPreview.getStringExtra("output")).length() > 0);
    }

    @Test
    public void aGalleryVideoOfAtLeast7SecondsOpensThePreview() throws Exception {
        RecordChain.login();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("tag", "苹果")).setup().get();
        record.findViewById(R.id.iv_record_gallery).performClick();
        Intent pick = shadowOf(record).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File shortOne = RecordChain.makeVideo(new File(record.getCacheDir(), "short.mp4"), 1000);
        // 5000 ms is under 7 s, so the video is refused with a toast and no preview starts.
        RecordChain.describeVideo(shortOne, 5000);
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shortOne)));
        assertEquals("请选择大于7秒的视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(record).getNextStartedActivity());

        // 8000 ms passes, and the preview gets the picked file's path as is.
        File video = RecordChain.makeVideo(new File(record.getCacheDir(), "gallery.mp4"), 1000);
        RecordChain.describeVideo(video, 8000);
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent toPreview = shadowOf(record).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(video.getPath(), toPreview.getStringExtra("output"));
    }
}
