// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.PartSummary): one part the service holds: number, ETag and size.
package com.alibaba.sdk.android.oss.model;

public class PartSummary {

    private int partNumber;
    private String eTag;
    private long size;

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
