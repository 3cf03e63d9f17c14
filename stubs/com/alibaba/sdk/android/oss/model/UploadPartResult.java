// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.UploadPartResult): the ETag (MD5 hex) the service gave the part.
package com.alibaba.sdk.android.oss.model;

public class UploadPartResult extends OSSResult {

    private String eTag;

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
