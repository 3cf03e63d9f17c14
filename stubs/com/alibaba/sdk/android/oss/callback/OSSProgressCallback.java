// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.callback.OSSProgressCallback): bytes sent so far out of the total, on the worker thread.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {

    void onProgress(T request, long currentSize, long totalSize);
}
