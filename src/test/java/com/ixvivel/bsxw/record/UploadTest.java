/*
 * Drives the video upload service end to end against the local AppServer. Each test logs in and
 * publishes a generated video through RecordChain to get the start intent the cover screen sends.
 * It then feeds that intent to UpLoadVideoService and watches the result through broadcasts caught
 * by RecordChain.listen, the upload row RecordChain.row reads, toasts, the application's status
 * text and the bytes stored under the video's storage key. The row statuses checked are 1 while
 * uploading, 2 when paused or waiting, 3 on failure and 4 once saved.
 */
package com.ixvivel.bsxw.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.service.UpLoadVideoService;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.index.VideoSearchActivity;
import com.ixvivel.bsxw.ui.record.MVUploadManageActivity;
import com.ixvivel.bsxw.utils.oss.OssService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** A published video whose upload start the cover screen sent. */
    private static Intent published(BSXWApplication app, String name, int size) throws Exception {
        File video = RecordChain.makeVideo(new File(app.getCacheDir(), name), size);
        RecordChain.describeVideo(video, 8000);
        return RecordChain.publish(RecordChain.openCover(video), true);
    }

    /**
     * Reads the file back from the UploadManagerBean extra that the start intent carries, so
     * assertions look up the row and storage key of exactly the file that was published.
     */
    private static File video(Intent start) {
        return new File(((UploadManagerBean) start.getSerializableExtra("UploadManagerBean")).getFliePath());
    }

    @Test
    public void twoStartsBeforeTheTokenBothUploadAndReportTheirSavedUrl() throws Exception {
        final BSXWApplication app = RecordChain.login();
        // This size is just over three PART_SIZE blocks, so video a cannot fit in three parts of
        // that size, while b, at 1000 bytes, fits in one.
        Intent startA = published(app, "a.mp4", 3 * OssService.PART_SIZE + 1000);
        Intent startB = published(app, "b.mp4", 1000);
        // The listeners are registered before the service starts, so no broadcast from either
        // upload can be missed.
        final List<Intent> progress = RecordChain.listen("com.ixvivel.bsxwUPLOAD_VIDEO_PROGRESS");
        final List<Intent> saved = RecordChain.listen("com.ixvivel.bsxwUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");

        UpLoadVideoService service = Robolectric.buildService(UpLoadVideoService.class).create().get();
        // Both starts are delivered directly with no main-looper idle between them, so the second
        // arrives while the first is still waiting for its upload token.
        service.onStartCommand(startA, 0, 1);
        service.onStartCommand(startB, 0, 2);
        final File a = video(startA), b = video(startB);
        // waitUntil idles the main looper in 50 ms steps for at most about 10 s; two success
        // broadcasts mean both videos finished.
        assertTrue(Program.waitUntil(() -> saved.size() == 2));
        assertEquals(4, RecordChain.row(b).getUploadStatus());

        assertEquals(4, RecordChain.row(a).getUploadStatus());
        assertEquals(100, RecordChain.row(a).getPercent());
        // The saved row's details URL is the server's base URL followed by /page/video/ and the
        // row's id.
        assertEquals(AppServer.start().url() + "/page/video/" + RecordChain.row(a).getId(), RecordChain.row(a).getDetailsUrl());
        // Comparing the stored object with the local file shows the parts were joined in order
        // with nothing lost.
        assertArrayEquals(Files.readAllBytes(a.toPath()), RecordChain.download(RecordChain.storageKey(a)));
        assertArrayEquals(Files.readAllBytes(b.toPath()), RecordChain.download(RecordChain.storageKey(b)));
        // the storage called the upload token's callback address for each joined object
        List<String> called = new ArrayList<>();
        // Each callback is reduced to "object size" so it can be matched against each video's
        // storage key and local length.
        for (JSONObject call : AppServer.start().uploadCallbacks()) called.add(call.getString("object") + " " + call.getString("size"));
        assertTrue(called.contains(RecordChain.storageKey(a) + " " + a.length()));
        assertTrue(called.contains(RecordChain.storageKey(b) + " " + b.length()));
        // every part reported progress, all within a second: one broadcast
        assertEquals(1, progress.size());
        // With both uploads saved, the application's status text is expected to be null.
        assertNull(app.videoUploadStatusText);
    }

    @Test
    public void aFailedUploadIsStatus3WithTheToastAndTheBarLeadsToItsRow() throws Exception {
        final BSXWApplication app = RecordChain.login();
        Intent start = published(app, "lost.mp4", 1000);
        final File lost = video(start);
        // Deleting the file after publishing leaves a row whose video is gone, which the service
        // must report as failed instead of uploading.
        lost.delete();
        // Building the service with the start intent and calling startCommand delivers the same
        // intent the cover screen sent.
        Robolectric.buildService(UpLoadVideoService.class, start).create().startCommand(0, 1);
        assertTrue(Program.waitUntil(() -> "上传失败：视频文件丢失".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, RecordChain.row(lost).getUploadStatus());
        assertEquals("有1个视频上传失败...", app.videoUploadStatusText);

        // any page shows the status bar; it opens the upload manager
        VideoSearchActivity page = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        TextView bar = page.findViewById(R.id.page_tv_suspend_text);
        assertEquals("有1个视频上传失败...", bar.getText().toString());
        bar.performClick();
        // shadowOf(page) records the started intent without running it, so the upload manager is
        // built from that intent by hand.
        Intent toManager = shadowOf(page).getNextStartedActivity();
        assertEquals(MVUploadManageActivity.class.getName(), toManager.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(MVUploadManageActivity.class, toManager).setup().get().findViewById(R.id.act_mv_uploading_listview);
        // Row 0 is expected to be the failed video: its start button offers a re-upload and its
        // state label reads failed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("重新上传", ((TextView) row.findViewById(R.id.adapter_mv_upload_tv_start)).getText().toString());
        assertEquals("上传失败", ((TextView) row.findViewById(R.id.adapter_mv_upload_tv_state)).getText().toString());
    }

    @Test
    public void aPausedUploadGoesOnWhenResumed() throws Exception {
        final BSXWApplication app = RecordChain.login();
        // Sixty-four PART_SIZE blocks keep the upload running long enough for the pause to land
        // mid-upload.
        Intent start = published(app, "long.mp4", 64 * OssService.PART_SIZE);
        final File video = video(start);
        final List<Intent> progress = RecordChain.listen("com.ixvivel.bsxwUPLOAD_VIDEO_PROGRESS");
        final List<Intent> done = RecordChain.listen("com.ixvivel.bsxwUPLOAD_VIDEO_SUCCESS");
        UpLoadVideoService service = Robolectric.buildService(UpLoadVideoService.class).create().get();
        service.onStartCommand(start, 0, 1);
        // Polls for up to 20000 short rounds, each idling the looper and sleeping 1 ms, until the
        // first progress broadcast shows that parts are being sent.
        for (int i = 0; i < 20000 && progress.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // the manager's pause: the row's new status, then the service
        UploadManagerBean bean = RecordChain.row(video);
        bean.setUploadStatus(2);
        service.onStartCommand(new Intent(start).setAction("action_pause").putExtra("UploadManagerBean", bean), 0, 2);
        // The status text switches to the waiting wording as soon as the pause command returns,
        // before any looper idle.
        assertEquals("有1个视频等待上传...", app.videoUploadStatusText);
        // The half second lets work already running on other threads settle before the row and the
        // storage are checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RecordChain.row(video).getUploadStatus());
        try {
            // If download returns instead of throwing, a whole object exists, meaning the pause
            // did not stop the upload before it ended.
            RecordChain.download(RecordChain.storageKey(video));
            fail("the paused video is stored whole");
        } catch (FileNotFoundException expected) {
            // not joined yet
        }

        bean.setUploadStatus(1);
        // Resuming is the start intent without the pause action, carrying the bean now at status
        // 1.
        service.onStartCommand(new Intent(start).putExtra("UploadManagerBean", bean), 0, 3);
        assertEquals("有1个视频正在上传...", app.videoUploadStatusText);
        assertTrue(Program.waitUntil(() -> !done.isEmpty()));
        assertEquals(4, RecordChain.row(video).getUploadStatus());
        // The whole file stored after resuming shows that the parts sent before and after the
        // pause join into the original bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), RecordChain.download(RecordChain.storageKey(video)));
    }

    @Test
    public void aTokenRequestThatFailsEndsTheWaitingStartAsFailed() throws Exception {
        final BSXWApplication app = RecordChain.login();
        Intent start = published(app, "offline.mp4", 1000);
        final File video = video(start);
        final List<Intent> failed = RecordChain.listen("com.ixvivel.bsxwUPLOAD_VIDEO_ERR");
        // With the server stopped, the token request fails, which must end the waiting start as
        // failed; the finally block starts the server again even if an assertion fails.
        AppServer.stop();
        try {
            Robolectric.buildService(UpLoadVideoService.class, start).create().startCommand(0, 1);
            assertTrue(Program.waitUntil(() -> !failed.isEmpty()));
            assertEquals(3, RecordChain.row(video).getUploadStatus());
            assertEquals("上传失败：本地网络异常", ShadowToast.getTextOfLatestToast());
            assertEquals("有1个视频上传失败...", app.videoUploadStatusText);
        } finally {
            AppServer.start();
        }
    }
}
