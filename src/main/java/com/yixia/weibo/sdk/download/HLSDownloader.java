/*
 * Downloads an HLS stream into a local directory and rewrites its playlist for offline playback.
 * start first calls downloadPlaylist, which fetches the playlist (following one variant of a
 * master list), makes entry URLs absolute and stores the text as origin.bak; it then replays
 * origin.bak line by line and calls downloadSegment for each URL. Segments between discontinuity
 * or end markers are appended into one numbered .ts file, and index.m3u8 gets one merged #EXTINF
 * entry per file. A DownloadState loaded per directory is saved as lines are handled, and
 * listeners receive info codes 100 to 103 or negative error codes.
 */
package com.yixia.weibo.sdk.download;

import android.os.SystemClock;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;
import com.yixia.weibo.sdk.util.Crypto;
import com.yixia.weibo.sdk.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

@Instrumented
public class HLSDownloader extends VideoDownloader {

    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    /**
     * Loaded in the constructor; holds the resume position and the progress shares read by start
     * and downloadSegment.
     */
    private DownloadState state;

    private String playlistUrl;
    private String directory;

    private HLSDownloader(String playlistUrl, String directory, OnInfoListener infoListener,
                          OnErrorListener errorListener) {
        this.playlistUrl = playlistUrl;
        this.directory = directory;
        this.infoListener = infoListener;
        this.errorListener = errorListener;
        File dir = new File(this.directory);
        // The directory must exist before origin.bak, index.m3u8 and segment files are created in
        // it.
        if (!dir.exists()) dir.mkdirs();
        state = DownloadState.load(directory);
    }

    private void notifyInfo(int info, int extra) {
        if (infoListener != null) infoListener.onInfo(info, extra);
    }

    private void notifyError(int error) {
        if (errorListener != null) errorListener.onError(error, 0);
    }

    /**
     * With a saved state and a positive line count, the reader is advanced past that many lines of
     * origin.bak so they are not handled again; otherwise leftover segment files and index.m3u8
     * are deleted, which matters because start opens index.m3u8 for appending.
     */
    private void skipOrClearSegments(BufferedReader reader) throws IOException {
        if (state.getSavedState() != null && state.getLineCount() > 0) {
            for (int i = 0; i < state.getLineCount(); ++i) reader.readLine();
        } else {
            File[] files = new File(directory).listFiles(new SegmentFilter(this));
            for (File f : files) f.delete();
            File origin = new File(directory, "index.m3u8");
            if (origin.exists()) origin.delete();
        }
    }


    /**
     * Returns the playlist's total duration in whole seconds, or -201 once the retry budget is
     * used up, -202 on other failures and -203 on interruption. Each #EXTINF value is truncated
     * before summing, so 9.8 and 10.4 add up to 19.
     */
    private long downloadPlaylist(String url, int maxRetries) {
        long duration = 0;

        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder playlist = new StringBuilder();
        BufferedWriter writer = null;

        try {
            if (maxRetries <= 0) return -201;
            URL address = new URL(url);
            URLConnection connection = HttpInstrumentation.openConnection(address);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // Opening truncates origin.bak even for a master playlist; the recursive call for the
            // chosen variant writes it again.
            writer = new BufferedWriter(new FileWriter(new File(directory, "origin.bak")));
            int maxBandwidth = 0;
            while (!Thread.currentThread().isInterrupted()) {
                String line = reader.readLine();
                if (line != null) {
                    if (!line.startsWith("#")) line = resolveUrl(url, line);
                    playlist.append(line).append("\n");
                    if (line.startsWith("#EXTINF:")) {
                        duration += (int) Float.parseFloat(line.split(":")[1].split(",")[0]);
                    }
                } else {
                    break;
                }
            }
            if (Thread.currentThread().isInterrupted()) return -203;
            // For a master playlist, the URL on the line after the #EXT-X-STREAM-INF entry with
            // the largest computed value is followed; ties keep the first, since only a strictly
            // greater value replaces it.
            if (playlist.indexOf("#EXT-X-STREAM-INF:") >= 0) {
                String subList = null;
                String[] list = playlist.toString().split("\n");
                int index = 0;
                for (String entry : list) {
                    int bandWidth = 0;
                    // The index check keeps list[index + 1] in range when the tag is the last
                    // line.
                    if (entry.startsWith("#EXT-X-STREAM-INF:") && index < list.length - 1) {
                        // Characters after BANDWIDTH= are folded into bandWidth until the first
                        // non-digit.
                        for (char c : entry.split("BANDWIDTH=")[1].toCharArray()) {
                            if (Character.isDigit(c)) {
                                bandWidth = bandWidth * 10 + c;
                            } else {
                                break;
                            }
                        }
                        if (bandWidth > maxBandwidth) {
                            maxBandwidth = bandWidth;
                            subList = list[index + 1];
                        }
                    }
                    ++index;
                }
                if (subList != null) {
                    // The same retry budget is passed on, and the variant's result and content,
                    // not the master's, end up as this call's result and in origin.bak.
                    duration = downloadPlaylist(resolveUrl(url, subList), maxRetries);
                } else {
                    duration = -202;
                }
            } else {
                writer.write(playlist.toString());
                writer.flush();
                // Only a media playlist's text is hashed and stored in state.
                state.setPlaylistMd5(Crypto.md5(playlist.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Thread.currentThread().isInterrupted()) {
                duration = -203;
            } else if (NetworkException.isNetworkException(e)) {
                // a second between tries, so a network that stays down is not retried in a burst
                SystemClock.sleep(1000);
                // Each network failure costs one unit of maxRetries and one stack frame.
                duration = downloadPlaylist(url, maxRetries - 1);
            } else {
                duration = -202;
            }
        } finally {
            IOUtils.closeSilently(writer);
            IOUtils.closeSilently(reader);
            IOUtils.closeSilently(inputStream);
        }
        return duration;
    }

    /**
     * Writes url into dest from byte offset skip and returns the file length afterwards, which
     * start reuses as the offset for the next URL of the same group; error codes match
     * downloadPlaylist. A retry restarts at the same skip, so partly written bytes are
     * overwritten, not duplicated.
     */
    private long downloadSegment(String url, String dest, long skip, int maxRetries) {
        long duration = 0;

        BufferedInputStream inputStream = null;
        RandomAccessFile outputStream = null;
        try {
            if (maxRetries <= 0) return -201;
            URL address = new URL(url);
            URLConnection connection = HttpInstrumentation.openConnection(address);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            double total = 0;
            try {
                // getContentLength gives -1 when the length is unknown, so the fraction below is
                // computed only for a positive total.
                total = connection.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }

            inputStream = new BufferedInputStream(connection.getInputStream());
            outputStream = new RandomAccessFile(dest, "rw");

            // Seeking instead of truncating keeps earlier segments of the group ahead of this one.
            if (skip > 0) outputStream.seek(skip);

            int count;
            double currentP = state.getSegmentShare();
            int i = 0;
            int j = 0;
            int step = 10;
            byte[] buffer = new byte[8192];
            long startTime = System.currentTimeMillis();
            while (!Thread.currentThread().isInterrupted() && (count = inputStream.read(buffer)) != -1) {
                i += count;
                duration = System.currentTimeMillis() - startTime;
                // Listeners hear from this loop on every twelfth read, not each read. Speed is
                // bytes over elapsed milliseconds: 98304 bytes in 500 ms gives 196608.
                if (j++ > step) {
                    j = 0;
                    // 102: download speed in bytes per second
                    if (duration > 0) notifyInfo(102, (int) (i * 1000L / duration));
                    // With completed progress 0.4, a share of 0.1 and half the bytes in, currentP
                    // is 0.05 and code 101 carries 45.
                    if (total > 0) currentP = state.getSegmentShare() * (i / total);
                    // 101: overall progress in percent
                    notifyInfo(101,
                            (int) (100 * (state.getCompletedProgress() + currentP)));
                }
                outputStream.write(buffer, 0, count);
            }
            if (Thread.currentThread().isInterrupted()) return -203;
            // The length includes bytes before skip; an empty file yields 0, which start treats as
            // failure.
            duration = outputStream.length();
        } catch (Exception e) {
            e.printStackTrace();
            if (Thread.currentThread().isInterrupted()) {
                duration = -203;
            } else if (NetworkException.isNetworkException(e)) {
                // a second between tries, so a network that stays down is not retried in a burst
                SystemClock.sleep(1000);
                duration = downloadSegment(url, dest, skip, maxRetries - 1);
            } else {
                duration = -202;
            }
        } finally {
            IOUtils.closeSilently(outputStream);
            IOUtils.closeSilently(inputStream);
        }
        return duration;

    }

    private static String resolveUrl(String original, String sub) {

        if (!sub.startsWith("http://") && !sub.startsWith("https://")) {
            if (sub.startsWith("/")) {
                int slash = original.indexOf('/', original.indexOf("://") + 3);
                sub = original.substring(0, slash < 0 ? original.length() : slash) + sub;
            } else {
                sub = original.substring(0, original.lastIndexOf('/') + 1) + sub;
            }
        }
        return sub;

    }

    protected static HLSDownloader newInstance(String playlistUrl, String directory,
                                               OnInfoListener infoListener, OnErrorListener errorListener) {
        return new HLSDownloader(playlistUrl, directory,
                infoListener, errorListener);
    }

    @Override
    public void start() {
        // 100: download started
        notifyInfo(100, 0);
        // 8192 is the retry budget; a negative result is forwarded as the error code, otherwise it
        // is the total duration in seconds.
        long maxDuration = downloadPlaylist(playlistUrl, 8192);
        if (maxDuration < 0) {
            notifyError((int) maxDuration);
            return;
        }
        BufferedReader reader = null;
        BufferedWriter writer = null;

        boolean isEnd = false;
        int segmentIndex = 0;
        int duration = 0;
        try {
            String line;
            // Segments are driven from the saved file, so the line count kept in state refers to
            // its lines.
            reader = new BufferedReader(new FileReader(new File(directory, "origin.bak")));
            skipOrClearSegments(reader);
            // Append mode keeps what an earlier run wrote when resuming.
            writer = new BufferedWriter(new FileWriter(new File(directory, "index.m3u8"), true));
            segmentIndex = state.getSegmentIndex();
            duration = state.getSegmentDuration();
            long skip = state.getSegmentOffset();
            while (!Thread.currentThread().isInterrupted() && (line = reader.readLine()) != null) {
                // A marker closes the current group: one #EXTINF with the summed seconds and the
                // group's file are written, then the marker, and counters reset so the next URL
                // starts a new file at offset 0. Entries of 9.8 and 10.2 seconds give #EXTINF:19
                // and 0.ts.
                if (line.startsWith("#EXT-X-DISCONTINUITY") || line.startsWith("#EXT-X-ENDLIST")) {
                    if (duration > 0) {
                        writer.write("#EXTINF:" + duration + ",");
                        writer.write("\n");
                        writer.write(segmentIndex + ".ts");
                        writer.write("\n");
                    }
                    writer.write(line);
                    writer.write("\n");
                    segmentIndex++;
                    duration = 0;
                    skip = 0;
                    state.save(line, segmentIndex, duration, skip);

                } else if (line.startsWith("#EXTINF:")) {
                    // Original #EXTINF lines are not copied; their truncated seconds join the
                    // group total and go to state with maxDuration for progress.
                    int tmp = (int) Float.parseFloat(line.split(":")[1].split(",")[0]);
                    state.updateProgress(maxDuration, tmp);
                    duration += tmp;
                    state.save(line, segmentIndex, duration, skip);
                } else if (line.startsWith("#EXT-X-TARGETDURATION")) {
                    // Using the whole stream's duration keeps the target at least as long as any
                    // merged entry.
                    writer.write("#EXT-X-TARGETDURATION:" + maxDuration);
                    writer.write("\n");
                    state.save(line, segmentIndex, duration, skip);
                } else if (line.startsWith("#")) {
                    writer.write(line);
                    writer.write("\n");
                    state.save(line, segmentIndex, duration, skip);
                } else {//ts
                    String dest = directory + "/" + segmentIndex + ".ts";
                    skip = downloadSegment(line, dest, skip, 8192);
                    // Zero or a negative result ends the run with that value as the error code,
                    // and state is not saved for this line.
                    if (skip <= 0) {
                        notifyError((int) skip);
                        isEnd = true;
                        break;
                    }
                    state.save(line, segmentIndex, duration, skip);
                }
                // Flushing per line keeps index.m3u8 in step with the state just saved.
                writer.flush();
            }
            // Code 103 is sent only when end of file was reached without a segment failure.
            if (Thread.currentThread().isInterrupted()) {
                notifyError(-203);
            } else if (!isEnd) {
                // 103: download complete
                notifyInfo(103, 0);
            }
        } catch (IOException e) {
            // Failures reading origin.bak or writing index.m3u8 are reported as -202.
            notifyError(-202);
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(writer);
            IOUtils.closeSilently(reader);
        }
    }
}
