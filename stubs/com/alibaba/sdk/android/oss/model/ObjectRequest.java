// Stand-in for the Aliyun OSS Android SDK: the bucket and object key a multipart request is about (helper base of the stand-in's model classes).
package com.alibaba.sdk.android.oss.model;

public abstract class ObjectRequest extends OSSRequest {

    private final String bucketName;
    private final String objectKey;

    ObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
