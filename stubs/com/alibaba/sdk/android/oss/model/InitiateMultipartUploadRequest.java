// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest): starts a multipart upload of an object.
package com.alibaba.sdk.android.oss.model;

public class InitiateMultipartUploadRequest extends ObjectRequest {

    public InitiateMultipartUploadRequest(String bucketName, String objectKey) {
        super(bucketName, objectKey);
    }
}
