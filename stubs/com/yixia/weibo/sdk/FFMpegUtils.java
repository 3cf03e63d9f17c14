// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.FFMpegUtils): reads a video's duration with MediaMetadataRetriever instead of the SDK's ffmpeg.
package com.yixia.weibo.sdk;

import android.media.MediaMetadataRetriever;

public class FFMpegUtils {

    /** The video's duration in ms, or defaultValue when it can't be read. */
    public static int getVideoDuration(String path, int defaultValue) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? defaultValue : Integer.parseInt(duration.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }
}
