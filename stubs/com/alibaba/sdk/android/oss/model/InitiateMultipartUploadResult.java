// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult): the id of the upload just started.
package com.alibaba.sdk.android.oss.model;

public class InitiateMultipartUploadResult extends OSSResult {

    private String uploadId;

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
