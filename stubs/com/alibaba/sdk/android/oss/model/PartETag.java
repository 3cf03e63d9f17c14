// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.PartETag): a part number with the ETag it was stored under, as completing an upload lists them.
package com.alibaba.sdk.android.oss.model;

public class PartETag {

    private final int partNumber;
    private final String eTag;

    public PartETag(int partNumber, String eTag) {
        this.partNumber = partNumber;
        this.eTag = eTag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public String getETag() {
        return eTag;
    }
}
