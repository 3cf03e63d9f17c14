/*
 * Downloads an update package from a URL into a temporary .apk file and reports to a handler owned
 * by the instance: progress messages with what = 1 and arg1 a percentage, or an error text with
 * what = -1. downloadApk starts a DownloadThread given this instance and the URL. downloadFile is
 * static and writes through the instance's handler and outputFile fields. getInstance lazily keeps
 * one shared instance built with the first Context passed; later Context arguments are ignored.
 */
package com.yixia.weibo.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;
import com.yixia.weibo.sdk.util.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/***
 * 下载安装包
 */
@Instrumented
public class DownloadApk {

    private static DownloadApk instance;

    Context context;

    Handler handler = new DownloadHandler(this);

    File outputFile;

    public DownloadApk(Context context) {
        this.context = context;
    }

    /**
     * Downloads the file into a temporary .apk file and reports progress (what = 1)
     * or an error text (what = -1) through the handler.
     */
    static void downloadFile(DownloadApk apk, String fileUrl) {
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = HttpInstrumentation.openConnection(url);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.connect();
            // This length drives both the free-space checks and the percentage.
            int contentLength = connection.getContentLength();
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                throw new RuntimeException("stream is null");
            }
            // The SD card is used only when present and its free space exceeds the length;
            // otherwise the default temp directory is tried.
            if (DeviceUtils.checkIsHasSdcard() && DeviceUtils.freeSpaceOnSd() > contentLength) {
                apk.outputFile = File.createTempFile("AppUpdate", ".apk", new File("/sdcard/"));
            } else {
                try {
                    apk.outputFile = File.createTempFile("AppUpdate", ".apk");
                } catch (Exception e) {
                    Message message = apk.handler.obtainMessage();
                    message.what = -1;
                    // The error text is chosen by cause: no card, too little card space, or
                    // otherwise internal storage.
                    if (!DeviceUtils.checkIsHasSdcard()) {
                        message.obj = "请插入存储卡并点击继续";
                    } else if (DeviceUtils.freeSpaceOnSd() < contentLength) {
                        message.obj = "请清理存储卡可用空间并点击继续";
                    } else {
                        message.obj = "请清理内部存储空间并点击继续";
                    }
                    apk.handler.sendMessage(message);
                    return;
                }
                // Space in the default temp location is checked only after the file exists, so a
                // file that would not fit is deleted before reporting.
                if (apk.outputFile.getFreeSpace() < contentLength) {
                    apk.outputFile.delete();
                    Message message = apk.handler.obtainMessage();
                    message.what = -1;
                    message.obj = "存储空间不足，请清理存储";
                    apk.handler.sendMessage(message);
                    return;
                }
            }
            apk.outputFile.deleteOnExit();
            Log.w("saveFileName", apk.outputFile.getAbsolutePath());
            FileOutputStream outputStream = new FileOutputStream(apk.outputFile);
            byte[] buffer = new byte[10240];
            long downloaded = 0L;
            int progress = 0;
            while (true) {
                // The loop ends on the first read of zero or less, closing both streams with no
                // further message.
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    return;
                }
                outputStream.write(buffer, 0, read);
                downloaded += read;
                // only report when the percentage has grown
                if (progress != 0 && (int) (downloaded * 100L / contentLength) <= progress) {
                    continue;
                }
                progress = (int) (downloaded * 100L / contentLength);
                Message message = apk.handler.obtainMessage();
                message.what = 1;
                message.arg1 = progress;
                apk.handler.sendMessage(message);
            }
        } catch (Exception e) {
            // Exceptions not caught by the inner temp-file handler, from URL parsing, connecting,
            // file creation on the card or I/O, land here and are reported as a network failure.
            e.printStackTrace();
            Message message = apk.handler.obtainMessage();
            message.what = -1;
            message.obj = "下载失败，请检查网络并点击继续";
            apk.handler.sendMessage(message);
        }
    }

    public static DownloadApk getInstance(Context context) {
        if (DownloadApk.instance == null) {
            DownloadApk.instance = new DownloadApk(context);
        }
        return instance;
    }

    public void downloadApk(String url) {
        new DownloadThread(this, url).start();
    }
}
