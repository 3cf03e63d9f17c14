// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest): joins the listed parts into the object.
package com.alibaba.sdk.android.oss.model;

import java.util.List;

public class CompleteMultipartUploadRequest extends ObjectRequest {

    private final String uploadId;
    private final List<PartETag> partETags;

    public CompleteMultipartUploadRequest(String bucketName, String objectKey, String uploadId, List<PartETag> partETags) {
        super(bucketName, objectKey);
        this.uploadId = uploadId;
        this.partETags = partETags;
    }

    public String getUploadId() {
        return uploadId;
    }

    public List<PartETag> getPartETags() {
        return partETags;
    }
}
