// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.OSSResult): the base of every result, with the request id the service sent (header x-oss-request-id), null when it sent none.
package com.alibaba.sdk.android.oss.model;

public class OSSResult {

    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
