// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest): joins the listed parts into the object.
package com.alibaba.sdk.android.oss.model;

import java.util.List;
import java.util.Map;

public class CompleteMultipartUploadRequest extends ObjectRequest {

    private final String uploadId;
    private final List<PartETag> partETags;
    private Map<String, String> callbackParam;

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

    /** callbackUrl: the address the storage calls once the object is joined; callbackBody: the form it sends. */
    public void setCallbackParam(Map<String, String> callbackParam) {
        this.callbackParam = callbackParam;
    }

    public Map<String, String> getCallbackParam() {
        return callbackParam;
    }
}
