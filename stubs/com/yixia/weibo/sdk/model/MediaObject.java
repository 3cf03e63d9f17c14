// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.model.MediaObject): one recording session, its timed parts and the path its output video goes to.
package com.yixia.weibo.sdk.model;

import android.os.SystemClock;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {

    private final String key;
    private final String outputDirectory;
    private final LinkedList<MediaPart> mediaParts = new LinkedList<MediaPart>();

    public MediaObject(String key, String outputDirectory) {
        this.key = key;
        this.outputDirectory = outputDirectory;
    }

    /** The recorded length in ms: the sum of all parts, the one still recording counted up to now. */
    public int getDuration() {
        int duration = 0;
        for (MediaPart part : mediaParts) {
            duration += part.getDuration();
        }
        return duration;
    }

    /** The last part, or null before anything was recorded. */
    public MediaPart getCurrentPart() {
        return mediaParts.isEmpty() ? null : mediaParts.getLast();
    }

    public LinkedList<MediaPart> getMediaParts() {
        return mediaParts;
    }

    /** Starts timing a new part now. */
    public MediaPart buildMediaPart() {
        MediaPart part = new MediaPart();
        part.startTime = SystemClock.elapsedRealtime();
        mediaParts.add(part);
        return part;
    }

    public String getOutputTempVideoPath() {
        return outputDirectory + File.separator + key + ".mp4";
    }

    /** One recorded segment, timed from start to stop on the elapsed-realtime clock. */
    public static class MediaPart {

        /** Marked for deletion; counted until it is deleted. */
        public boolean remove;
        public long startTime;
        /** 0 while the part is still recording. */
        public long endTime;

        public void stop() {
            if (endTime == 0) {
                endTime = SystemClock.elapsedRealtime();
            }
        }

        public int getDuration() {
            long end = endTime > 0 ? endTime : SystemClock.elapsedRealtime();
            return (int) (end - startTime);
        }
    }
}
