package com.ixvivel.bsxw.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.libs.tools.SPHelper;
import com.ixvivel.bsxw.service.UpLoadVideoService;
import com.ixvivel.bsxw.ui.record.SelectFrontCoverActivity;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;
import com.ixvivel.bsxw.ui.account.PhoneLoginActivity;
import com.yixia.weibo.sdk.util.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import server.AppServer;

/** What the record chain's tests share: a logged-in user, waiting for replies, a small video file. */
final class RecordChain {

    private static final String MOBILE = "13800138013";

    private RecordChain() {
    }

    /** Starts the server and logs a user in on the phone login screen (the code is the one the server sent). */
    static BSXWApplication login() throws Exception {
        final AppServer server = AppServer.start();
        final BSXWApplication app = (BSXWApplication) RuntimeEnvironment.getApplication();
        UploadDBHelper.getInstance(app).close(); // the upload table of this test's app, not of an earlier one
        Program.resetToastUtil(); // this test's toasts afresh
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Program::waitUntil lets the login wait for the code the server sends.
        Program.phoneLogIn(login, server, MOBILE, Program::waitUntil);
        Program.waitUntil(() -> app.isLogin);
        shadowOf(app).clearNextStartedActivities(); // the main screen the login opens
        return app;
    }

    /** Writes a small video file (an MP4 header and random footage, so each has its own MD5) of the given size. */
    static File makeVideo(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Random bytes give every file its own MD5, so two test videos never look like the same
        // one to the server.
        new Random().nextBytes(bytes);
        byte[] header = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
        // The header overwrites the first 24 bytes, so size must be at least 24 or arraycopy
        // throws.
        System.arraycopy(header, 0, bytes, 0, header.length);
        // The parent folder may not exist yet, for example a recorder's session folder.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** What the device's decoder reads from the video: its length, size and the frame at 0. */
    static Bitmap describeVideo(File video, long durationMs) {
        // Duration is a string in milliseconds. The app's 7-second checks refuse 5000 and accept
        // 8000.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        Bitmap first = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // Only the frame at 0 is registered. A seek to any other time finds none unless a test
        // adds one.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, first);
        return first;
    }

    /** The cover screen as the preview opens it for the video (with its MD5). */
    static SelectFrontCoverActivity openCover(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFrontCoverActivity.class)
                .putExtra("output", video.getPath()).putExtra("md5", FileUtils.calculateMD5(video)).putExtra("tag", "果园");
        return Robolectric.buildActivity(SelectFrontCoverActivity.class, intent).setup().get();
    }

    /** Describes and submits the video on the cover screen; on mobile data (as here) the user answers the prompt. The upload start it sent, or null. */
    static Intent publish(SelectFrontCoverActivity cover, boolean useMobileData) throws Exception {
        ((EditText) cover.findViewById(R.id.act_select_front_cover_et_description)).setText("果园里的苹果熟了");
        cover.findViewById(R.id.act_select_front_cover_btn_do_submit).performClick();
        final Dialog[] prompt = new Dialog[1];
        // The prompt shows asynchronously, and the array carries it out of the lambda. Matching
        // the message skips an older dialog still reported as latest.
        if (!Program.waitUntil(() -> (prompt[0] = ShadowDialog.getLatestDialog()) != null && prompt[0].isShowing()
                && prompt[0].findViewById(R.id.dialog_prompt_tv_msg) != null
                && "你确定要使用流量上传吗？".equals(((TextView) prompt[0].findViewById(R.id.dialog_prompt_tv_msg)).getText().toString()))) {
            // With no mobile-data prompt there is nothing to answer and no started upload to
            // return.
            return null;
        }
        prompt[0].findViewById(useMobileData ? R.id.dialog_prompt_btn_ok : R.id.dialog_prompt_btn_cancel).performClick();
        // After cancel, UploadManagerTest expects null here.
        return Program.startedService(UpLoadVideoService.class);
    }

    /** A file of the server's storage. */
    static byte[] download(String key) throws IOException {
        // Files are read from the server's bsxw-video bucket under /oss/.
        return Program.read(AppServer.start().url() + "/oss/bsxw-video/" + key);
    }

    /** The upload's row in the table. */
    static UploadManagerBean row(File video) {
        BSXWApplication app = (BSXWApplication) RuntimeEnvironment.getApplication();
        return UploadDBHelper.getInstance(app).selectUploadTaskForPath(app.userInfo.getUid(), video.getPath());
    }

    /** The storage key of an uploaded video: the token's folder and the row's file name. */
    static String storageKey(File video) {
        String token = SPHelper.make(RuntimeEnvironment.getApplication()).getStringData("oss_ststoken", null);
        // The stored token is JSON with a dir field. The key is that folder plus the row's file
        // name, so a token must be stored first.
        return JSONObject.parseObject(token).getString("dir") + row(video).getFlieName();
    }

    /** The broadcasts of these actions the app sends from now on. */
    static List<Intent> listen(String... actions) {
        final List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver is registered on the application and never unregistered, so it hears these
        // actions for the rest of the test.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        // The returned list is the one the receiver fills, so callers can poll it.
        return heard;
    }
}
