/*
 * Serialises voice file downloads: requests are queued as beans and fetched one at a time through
 * OkHttpUtils. A downLoading flag tells each new request whether to start now or wait. Each stage
 * is reported to the caller's listener by a status code. When the queue runs empty, the handler's
 * onClickAction is called again on the last tapped view.
 */
package com.ixvivel.libs.voice;

import android.view.View;

import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import okhttp3.Call;
import okhttp3.Response;

public class FileDownLoadQueue {
    Queue<VoiceDownLoadBean> downLoadQueue = new LinkedList<VoiceDownLoadBean>();
    boolean downLoading = false;
    AdapterPlayViewHandle adapterPlayViewHandle = null;
    /**
     * Last tapped view, passed to onClickAction once the queue is empty.
     */
    View view = null;


    public FileDownLoadQueue(AdapterPlayViewHandle adapterPlayViewHandle) {
        this.adapterPlayViewHandle = adapterPlayViewHandle;
    }

    public void setOnClickView(View view) {
        this.view = view;
    }

    public void addToDownloadQueue(String url, String filePath, OnMediaDownloadFinishListener downloadFinishListener) {
        VoiceDownLoadBean bean = new VoiceDownLoadBean();
        bean.setUrl(url);
        bean.setRecorderFilePath(filePath);
        downLoadQueue.offer(bean);
        // Status 1 means the item starts now and 2 that it waits behind a running download; later
        // stages report 10 on success and -1 on failure.
        if (!downLoading) {
            downloadFinishListener.onMediaDownloadFinsh(1, url, filePath);
            startToDownLoadIfQueueNotNull(downloadFinishListener);
        } else {
            downloadFinishListener.onMediaDownloadFinsh(2, url, filePath);
        }


    }

    private void startToDownload(String url, final String filePath, final OnMediaDownloadFinishListener
            downloadFinishListener) {
        // filePath must contain a slash; for /sdcard/voice/7/42.amr the directory is
        // /sdcard/voice/7 and the name keeps its slash as /42.amr.
        String path = filePath.substring(0, filePath.lastIndexOf("/"));
        String fileName = filePath.substring(filePath.lastIndexOf("/"));
        OkHttpUtils.download(url, null, new FileCallBack(path, fileName, url) {
            @Override
            public void onResponse(File t, String url) {
                downLoading = false;
                lastUrl = null;
                downloadFinishListener.onMediaDownloadFinsh(10, url, filePath);
                startToDownLoadIfQueueNotNull(downloadFinishListener);
            }

            @Override
            public void onError(Call call, Response response, Exception e, String url) {
                downLoading = false;
                downloadFinishListener.onMediaDownloadFinsh(-1, url, null);



                //同一url连续下载失败时不再继续处理队列
                if (url != null && !url.equals(lastUrl)) {
                    // A first failure for a url moves on to the next item, while a second failure
                    // in a row for the same url leaves the rest queued until the next
                    // addToDownloadQueue.
                    lastUrl = url;
                    startToDownLoadIfQueueNotNull(downloadFinishListener);
                }
            }
        });

    }
    private String lastUrl;//上次下载失败的url，下载成功后清空
    public interface OnMediaDownloadFinishListener {
        void onMediaDownloadFinsh(int statusCode, String urls, String filePath);
    }


    public void startToDownLoadIfQueueNotNull(OnMediaDownloadFinishListener downloadFinishListener) {
        if (downLoadQueue.size() > 0) {

            VoiceDownLoadBean bean = downLoadQueue.poll();
            if (bean != null) {
                String filePath = bean.getRecorderFilePath();
                File file = new File(filePath);
                // A queued file that already exists is skipped and the next item is started.
                if (!file.exists()) {
                    startToDownload(bean.getUrl(), bean.getRecorderFilePath(), downloadFinishListener);
                    downLoading = true;
                } else {
                    startToDownLoadIfQueueNotNull(downloadFinishListener);
                }
            }
        } else {
            // Reached both when the queue drains after downloads and when every queued file
            // already exists.
            adapterPlayViewHandle.onClickAction(view);
        }

    }

}
