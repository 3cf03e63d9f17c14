/*
 * Saves a response body to a file on the network thread and hands the file to the two-argument
 * onResponse, along with the URL given at construction. parseNetworkResponse creates the target
 * folder if needed, copies the stream into the file and returns it. The inherited onResponse and
 * onError forward to the url-carrying versions, so subclasses implement those instead.
 */
package com.ixvivel.okhttputils.callback;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文件下载回调：响应写入destFileDir下的destFileName，文件夹不存在时创建
 */
public abstract class FileCallBack extends AbsCallback<File> {

    private String destFileDir;//目标文件夹
    private String destFileName;//目标文件名
    /**
     * Not used for the request; only handed back in the callbacks so a caller can tell downloads
     * apart.
     */
    private String url;//下载地址，回调时带回

    public FileCallBack(String destFileDir, String destFileName, String url) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
        this.url = url;
    }

    public abstract void onResponse(File file, String url);

    public abstract void onError(Call call, @Nullable Response response, @Nullable Exception e, String url);

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(file);
            // The body is copied in 2048-byte chunks, so the whole file is never held in memory.
            byte[] buf = new byte[2048];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            // Both streams are closed even when the copy throws; the exception then reaches
            // BaseRequest, which reports it through onError.
            if (is != null) is.close();
            if (fos != null) fos.close();
        }
        return file;
    }

    @Override
    public void onResponse(File file) {
        // Bridges the generic callback to the subclass version that also gets the URL.
        onResponse(file, url);
    }

    @Override
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
        onError(call, response, e, url);
    }
}
