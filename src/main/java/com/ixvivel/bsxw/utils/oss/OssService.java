package com.ixvivel.bsxw.utils.oss;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads local files to a bucket of the object storage, in parts, off the calling thread. An upload
 * that was paused or failed goes on, when the same file is uploaded to the same object again, with
 * the parts already sent: the upload ids of unfinished uploads are remembered for the life of the
 * process (the service makes a new OssService after each failure, so the record is shared).
 */
public class OssService {
    /** Size of each part but the last. */
    public static final int PART_SIZE = 256 * 1024;

    /** unfinished uploads: record key (bucket, object, file) to upload id */
    private static final Map<String, String> UPLOAD_IDS = new HashMap<String, String>();
    /**
     * One thread for all uploads: they run one at a time, in the order started, and a second file
     * waits for the first.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final OSS oss;
    private final String bucket;
    /**
     * Not final because it is set after construction. It is read when an upload starts.
     */
    private String callbackAddress;

    public OssService(OSS oss, String bucket) {
        this.oss = oss;
        this.bucket = bucket;
    }

    /**
     * The address the storage calls when an object is complete.
     */
    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    /**
     * Starts (or goes on with) the upload of localFile to object and returns at once; the callbacks
     * are called on the upload's thread.
     */
    public PauseableUploadTask asyncMultiPartUpload(String object, String localFile,
                                                    OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> userCallback,
                                                    OSSProgressCallback<PauseableUploadRequest> userProgressCallback) {
        PauseableUploadRequest request = new PauseableUploadRequest(bucket, object, localFile, PART_SIZE);
        // Copied at start, so a later setCallbackAddress does not change uploads already queued.
        request.setCallbackAddress(callbackAddress);
        PauseableUploadTask task = new PauseableUploadTask(this, oss, request, userCallback, userProgressCallback);
        // The returned task is the handle for pause(). It runs only after every task queued before
        // it.
        EXECUTOR.execute(task);
        return task;
    }

    /** The record key of an upload: the same file (path, size, time) to the same object. */
    String recordKey(PauseableUploadRequest request, File file) {
        // Length, modification time and part size are all in the key, so an edited file or a new
        // part size starts a new upload. MD5 keeps the key short.
        return BinaryUtil.calculateMd5Str((request.getBucketName() + "/" + request.getObjectKey() + "|" + file.getAbsolutePath()
                + "|" + file.length() + "|" + file.lastModified() + "|" + request.getPartSize()).getBytes());
    }

    String getUploadId(String recordKey) {
        // The map is static and shared by every OssService, so every access locks on it.
        synchronized (UPLOAD_IDS) {
            return UPLOAD_IDS.get(recordKey);
        }
    }

    void putUploadId(String recordKey, String uploadId) {
        synchronized (UPLOAD_IDS) {
            UPLOAD_IDS.put(recordKey, uploadId);
        }
    }

    void removeUploadId(String recordKey) {
        synchronized (UPLOAD_IDS) {
            UPLOAD_IDS.remove(recordKey);
        }
    }
}
