// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.ListPartsRequest): asks which parts of an upload the service already holds.
package com.alibaba.sdk.android.oss.model;

public class ListPartsRequest extends ObjectRequest {

    private final String uploadId;

    public ListPartsRequest(String bucketName, String objectKey, String uploadId) {
        super(bucketName, objectKey);
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
