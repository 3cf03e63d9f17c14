package com.ixvivel.bsxw.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.service.UpLoadVideoService;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.APPWebActivity;
import com.ixvivel.bsxw.ui.record.MVUploadManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowsButtonDoesWhatItsLabelSays() throws Exception {
        BSXWApplication app = RecordChain.login();
        // a video saved without starting (mobile data declined), and one uploading
        File waiting = RecordChain.makeVideo(new File(app.getCacheDir(), "waiting.mp4"), 1000);
        RecordChain.describeVideo(waiting, 8000);
        assertNull(RecordChain.publish(RecordChain.openCover(waiting), false));
        File uploading = RecordChain.makeVideo(new File(app.getCacheDir(), "uploading.mp4"), 1000);
        RecordChain.describeVideo(uploading, 8000);
        Intent start = RecordChain.publish(RecordChain.openCover(uploading), true);

        MVUploadManageActivity manager = Robolectric.buildActivity(MVUploadManageActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.act_mv_uploading_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("开始上传", text(row(list, 0), R.id.adapter_mv_upload_tv_start));
        assertEquals("等待上传", text(row(list, 0), R.id.adapter_mv_upload_tv_state));
        assertEquals("暂停", text(row(list, 1), R.id.adapter_mv_upload_tv_start));
        assertEquals("正在上传 (0%)", text(row(list, 1), R.id.adapter_mv_upload_tv_state));

        // the upload ends: "查看" opens the video's page
        final List<Intent> saved = RecordChain.listen("com.ixvivel.bsxwUPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
        Robolectric.buildService(UpLoadVideoService.class, start).create().startCommand(0, 1);
        assertTrue(Program.waitUntil(() -> !saved.isEmpty()));
        assertEquals("上传完成 (100%)", text(row(list, 1), R.id.adapter_mv_upload_tv_state));
        row(list, 1).findViewById(R.id.adapter_mv_upload_tv_start).performClick();
        Intent page = shadowOf(manager).getNextStartedActivity();
        assertEquals(APPWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(RecordChain.row(uploading).getDetailsUrl(), page.getStringExtra("link"));

        // "开始上传" asks about mobile data, then starts; "暂停" pauses
        row(list, 0).findViewById(R.id.adapter_mv_upload_tv_start).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("你确定要使用流量上传吗？", text(prompt.getWindow().getDecorView(), R.id.dialog_prompt_tv_msg));
        prompt.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertEquals("action_start", Program.startedService(UpLoadVideoService.class).getAction());
        assertEquals("暂停", text(row(list, 0), R.id.adapter_mv_upload_tv_start));
        row(list, 0).findViewById(R.id.adapter_mv_upload_tv_start).performClick();
        assertEquals("action_pause", Program.startedService(UpLoadVideoService.class).getAction());
        assertEquals("继续上传", text(row(list, 0), R.id.adapter_mv_upload_tv_start));
        assertEquals(2, RecordChain.row(waiting).getUploadStatus());

        // its file is gone: the row goes
        waiting.delete();
        row(list, 0).findViewById(R.id.adapter_mv_upload_tv_start).performClick();
        assertEquals("该视频已给删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertNull(RecordChain.row(waiting));
    }

    @Test
    public void openedWithAPathOnMobileData_asksBeforeTheUploadStarts() throws Exception {
        BSXWApplication app = RecordChain.login();
        File waiting = RecordChain.makeVideo(new File(app.getCacheDir(), "waiting.mp4"), 1000);
        RecordChain.describeVideo(waiting, 8000);
        assertNull(RecordChain.publish(RecordChain.openCover(waiting), false));

        // connected over mobile data, as the host is
        Intent open = new Intent(app, MVUploadManageActivity.class).putExtra("fliePath", waiting.getPath());
        Robolectric.buildActivity(MVUploadManageActivity.class, open).setup();
        assertNull(Program.startedService(UpLoadVideoService.class));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("你确定要使用流量上传吗？", text(prompt.getWindow().getDecorView(), R.id.dialog_prompt_tv_msg));
        prompt.findViewById(R.id.dialog_prompt_btn_ok).performClick();
        assertEquals("action_start", Program.startedService(UpLoadVideoService.class).getAction());
        assertEquals(1, RecordChain.row(waiting).getUploadStatus());
    }
}
