// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult): the finished object's location and ETag.
package com.alibaba.sdk.android.oss.model;

public class CompleteMultipartUploadResult extends OSSResult {

    private String location;
    private String eTag;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
