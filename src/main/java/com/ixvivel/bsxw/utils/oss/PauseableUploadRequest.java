package com.ixvivel.bsxw.utils.oss;

import com.alibaba.sdk.android.oss.model.OSSRequest;

/**
 * A pauseable multipart upload of a local file to an object: bucket, object key, the file, the
 * size of its parts, and the callback the storage should call when the object is complete.
 */
public class PauseableUploadRequest extends OSSRequest {
    private final String bucketName;
    private final String objectKey;
    private final String localFile;
    /**
     * Must be positive: the task divides by it to count parts.
     */
    private final int partSize;
    /**
     * Set after construction, before the task is queued.
     */
    private String callbackAddress;

    public PauseableUploadRequest(String bucketName, String objectKey, String localFile, int partSize) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        // Kept as given, not normalised: the same file under another path string still uploads,
        // but it no longer matches the upload table's row.
        this.localFile = localFile;
        this.partSize = partSize;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    /**
     * The path exactly as it was given (the upload table finds its row by it).
     */
    public String getLocalFile() {
        return localFile;
    }

    public int getPartSize() {
        return partSize;
    }

    public String getCallbackAddress() {
        return callbackAddress;
    }

    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }
}
