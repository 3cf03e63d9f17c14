// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.download.VideoDownloader): the base of the project's HLSDownloader, with the listeners it reports to.
package com.yixia.weibo.sdk.download;

public abstract class VideoDownloader {

    /** info: 100 started, 101 percent done, 102 bytes per second, 103 finished. */
    public interface OnInfoListener {
        void onInfo(int info, int extra);
    }

    /** error: -201 out of retries, -202 failed, -203 interrupted. */
    public interface OnErrorListener {
        void onError(int error, int extra);
    }

    /** Downloads on the calling thread until done, failed or interrupted. */
    public abstract void start();
}
