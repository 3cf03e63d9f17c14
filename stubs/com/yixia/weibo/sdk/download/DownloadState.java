// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.download.DownloadState): where an HLSDownloader stands in its playlist (lines done, segment index, duration and byte offset, progress), kept in the download directory so a later download resumes; a changed playlist starts it over.
package com.yixia.weibo.sdk.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DownloadState {

    private static final String FILE_NAME = "download.state";

    private final File file;
    private String playlistMd5;
    private String savedState;
    private int lineCount;
    private int segmentIndex;
    private int segmentDuration;
    private long segmentOffset;
    private double completedProgress;
    private double segmentShare;

    private DownloadState(File file) {
        this.file = file;
    }

    /** The state saved in dir, or a fresh one. */
    public static DownloadState load(String dir) {
        DownloadState state = new DownloadState(new File(dir, FILE_NAME));
        if (state.file.exists()) {
            Properties p = new Properties();
            InputStream in = null;
            try {
                in = new FileInputStream(state.file);
                p.load(in);
                state.playlistMd5 = p.getProperty("playlistMd5");
                state.savedState = p.getProperty("savedState");
                state.lineCount = Integer.parseInt(p.getProperty("lineCount", "0"));
                state.segmentIndex = Integer.parseInt(p.getProperty("segmentIndex", "0"));
                state.segmentDuration = Integer.parseInt(p.getProperty("segmentDuration", "0"));
                state.segmentOffset = Long.parseLong(p.getProperty("segmentOffset", "0"));
                state.completedProgress = Double.parseDouble(p.getProperty("completedProgress", "0"));
                state.segmentShare = Double.parseDouble(p.getProperty("segmentShare", "0"));
            } catch (IOException e) {
                state.reset();
            } catch (NumberFormatException e) {
                state.reset();
            } finally {
                closeQuietly(in);
            }
        }
        return state;
    }

    private void reset() {
        savedState = null;
        lineCount = 0;
        segmentIndex = 0;
        segmentDuration = 0;
        segmentOffset = 0;
        completedProgress = 0;
        segmentShare = 0;
    }

    /** The playlist being downloaded; a different one than the saved state's starts over. */
    public void setPlaylistMd5(String md5) {
        if (playlistMd5 != null && !playlistMd5.equals(md5)) {
            reset();
        }
        playlistMd5 = md5;
        write();
    }

    /** The last playlist line done, or null when nothing was saved. */
    public String getSavedState() {
        return savedState;
    }

    /** How many playlist lines are done. */
    public int getLineCount() {
        return lineCount;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public int getSegmentDuration() {
        return segmentDuration;
    }

    public long getSegmentOffset() {
        return segmentOffset;
    }

    /** Share (0..1) of the whole playlist done before the current segment. */
    public double getCompletedProgress() {
        return completedProgress;
    }

    /** Share (0..1) of the whole playlist the current segment makes up. */
    public double getSegmentShare() {
        return segmentShare;
    }

    /** A new segment of segDuration seconds out of total begins: the previous one counts as done. */
    public void updateProgress(long total, int segDuration) {
        completedProgress += segmentShare;
        segmentShare = total > 0 ? (double) segDuration / total : 0;
    }

    /** One more playlist line is done. */
    public void save(String line, int segIndex, int duration, long offset) {
        savedState = line;
        lineCount++;
        segmentIndex = segIndex;
        segmentDuration = duration;
        segmentOffset = offset;
        write();
    }

    private void write() {
        Properties p = new Properties();
        if (playlistMd5 != null) {
            p.setProperty("playlistMd5", playlistMd5);
        }
        if (savedState != null) {
            p.setProperty("savedState", savedState);
        }
        p.setProperty("lineCount", String.valueOf(lineCount));
        p.setProperty("segmentIndex", String.valueOf(segmentIndex));
        p.setProperty("segmentDuration", String.valueOf(segmentDuration));
        p.setProperty("segmentOffset", String.valueOf(segmentOffset));
        p.setProperty("completedProgress", String.valueOf(completedProgress));
        p.setProperty("segmentShare", String.valueOf(segmentShare));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            p.store(out, null);
        } catch (IOException e) {
            // the download goes on; only resuming it is lost
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
