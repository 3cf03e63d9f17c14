package com.ixvivel.bsxw.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.common.Constants;
import com.ixvivel.bsxw.shell.Program;
import com.ixvivel.bsxw.ui.record.SelectFrontCoverActivity;
import com.ixvivel.bsxw.ui.record.VideoPreviewActivity;
import com.yixia.weibo.sdk.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void theFilterBarMarksTheChosenFilterAndNextChecksTheMd5AndTranscodes() throws Exception {
        BSXWApplication app = RecordChain.login();
        File video = RecordChain.makeVideo(new File(app.getCacheDir(), "preview.mp4"), 5000);
        // the device's player knows the video: 8 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Keeps every player the screen creates. The last one is the one checked for playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        final VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent(app, VideoPreviewActivity.class).putExtra("output", video.getPath()).putExtra("tag", "果园")).setup().get();

        // played past its end, it plays on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(players.get(players.size() - 1).isPlaying());

        ViewGroup filters = preview.findViewById(R.id.filters);
        // There is one child per filter name, and the first is marked as chosen at start.
        assertEquals(Constants.FILTER_NAME.length, filters.getChildCount());
        assertEquals(View.VISIBLE, filters.getChildAt(0).findViewById(R.id.selected).getVisibility());
        filters.getChildAt(1).performClick();
        assertEquals(View.GONE, filters.getChildAt(0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.VISIBLE, filters.getChildAt(1).findViewById(R.id.selected).getVisibility());

        preview.findViewById(R.id.title_iv_left).performClick();
        assertEquals("是否要取消发布?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();

        // next once the MD5 is ready: the server accepts it, the chosen filter is applied first
        Thread.sleep(300);
        preview.findViewById(R.id.btn_next).performClick();
        final Intent[] next = new Intent[1];
        // The next screen is started asynchronously. The array lets the lambda hand the intent
        // out.
        assertTrue(Program.waitUntil(() -> (next[0] = shadowOf(preview).getNextStartedActivity()) != null));
        assertEquals(SelectFrontCoverActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(FileUtils.calculateMD5(video), next[0].getStringExtra("md5"));
        assertEquals("果园", next[0].getStringExtra("tag"));
        File transcoded = new File(next[0].getStringExtra("output"));
        // The transcoded file is a new one under the project directory. Its bytes equal the
        // source's.
        assertNotEquals(video, transcoded);
        assertTrue(transcoded.getPath().startsWith(Constants.DIR_PROJECT));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(transcoded.toPath()));
    }
}
