// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.UploadPartRequest): one numbered part of a multipart upload, its bytes and its progress callback.
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

public class UploadPartRequest extends ObjectRequest {

    private final String uploadId;
    private final int partNumber;
    private byte[] partContent;
    private OSSProgressCallback<UploadPartRequest> progressCallback;

    public UploadPartRequest(String bucketName, String objectKey, String uploadId, int partNumber) {
        super(bucketName, objectKey);
        this.uploadId = uploadId;
        this.partNumber = partNumber;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public byte[] getPartContent() {
        return partContent;
    }

    public void setPartContent(byte[] partContent) {
        this.partContent = partContent;
    }

    public OSSProgressCallback<UploadPartRequest> getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(OSSProgressCallback<UploadPartRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }
}
