// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.download.DownloadThread): runs DownloadApk's download off the main thread.
package com.yixia.weibo.sdk.download;

public class DownloadThread extends Thread {

    private final DownloadApk apk;
    private final String url;

    public DownloadThread(DownloadApk apk, String url) {
        this.apk = apk;
        this.url = url;
    }

    @Override
    public void run() {
        DownloadApk.downloadFile(apk, url);
    }
}
