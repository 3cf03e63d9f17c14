package com.ixvivel.bsxw.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.record.SelectFrontCoverActivity;
import com.ixvivel.bsxw.ui.record.VideoPreviewActivity;
import com.ixvivel.bsxw.ui.record.VideoTagActivity;
import com.ixvivel.bsxw.utils.oss.db.UploadDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {

    @Test
    public void theFrameAtTheSeekIsTheCoverAndSubmitSendsItWithTheChosenTag() throws Exception {
        final BSXWApplication app = RecordChain.login();
        File video = RecordChain.makeVideo(new File(app.getCacheDir(), "cover.mp4"), 5000);
        // a 40-minute video: its last frame lies past the int range of microseconds
        RecordChain.describeVideo(video, 40 * 60 * 1000);
        Bitmap last = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        // The frame sits at 40 min in microseconds, 2,400,000,000, which is above
        // Integer.MAX_VALUE (2,147,483,647). The 40L keeps the product in long.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 40L * 60 * 1000 * 1000, last);
        final SelectFrontCoverActivity cover = RecordChain.openCover(video);

        SeekBar seek = cover.findViewById(R.id.act_select_front_cover_sb_progress);
        ImageView shown = (ImageView) ((ViewGroup) cover.findViewById(R.id.act_select_front_cover_civ)).getChildAt(0);
        // setProgress doesn't call onStopTrackingTouch, so the test calls it. Progress 100 is the
        // end of the bar, which is the video's last frame.
        seek.setProgress(100);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // Width 320 tells the last frame apart from the 640-wide frame at 0.
        assertEquals(320, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // a frame that can't be read leaves the cover as it is
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(320, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        ((EditText) cover.findViewById(R.id.act_select_front_cover_et_description)).setText("苹果");
        // The counter shows the description's length out of 200. Two characters are typed here.
        assertEquals("2/200", ((TextView) cover.findViewById(R.id.act_select_front_cover_tv_count)).getText().toString());
        cover.findViewById(R.id.act_select_front_cover_btn_do_submit).performClick();
        // A two-character description is refused.
        assertEquals("请完善视频简介内容", ShadowToast.getTextOfLatestToast());

        // the tag from the server's list
        cover.findViewById(R.id.act_select_front_cover_tv_tag).performClick();
        Intent toTag = shadowOf(cover).getNextStartedActivity();
        final VideoTagActivity tags = Robolectric.buildActivity(VideoTagActivity.class, toTag).setup().get();
        final GridView grid = tags.findViewById(R.id.gv_tag);
        // The tag list loads in the background. waitUntil polls until the server's six tags are in
        // the grid.
        assertTrue(Program.waitUntil(() -> grid.getAdapter().getCount() == 6));
        Program.clickItem(grid, 2);
        // The tag screen's result is handed back by hand to the cover screen.
        shadowOf(cover).receiveResult(toTag, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        assertEquals("山景", ((TextView) cover.findViewById(R.id.act_select_front_cover_tv_tag)).getText().toString());

        Intent start = RecordChain.publish(cover, true);
        assertEquals("action_start", start.getAction());
        UploadManagerBean row = RecordChain.row(video);
        // A started upload has status 1. UploadManagerTest checks 2 for a paused one.
        assertEquals(1, row.getUploadStatus());
        // The cover is stored under covers/<row id>.jpg.
        assertTrue(RecordChain.download("covers/" + row.getId() + ".jpg").length > 0);
        assertTrue(cover.isFinishing());

        // the same video once more: the server names it submitted
        final VideoPreviewActivity again = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent(app, VideoPreviewActivity.class).putExtra("output", video.getPath())).setup().get();
        // Gives the preview time to compute the MD5 before next is tapped.
        Thread.sleep(300);
        again.findViewById(R.id.btn_next).performClick();
        assertTrue(Program.waitUntil(() -> "该视频已经上传过了".equals(ShadowToast.getTextOfLatestToast())));
    }
}
