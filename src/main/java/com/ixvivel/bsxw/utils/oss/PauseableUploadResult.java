package com.ixvivel.bsxw.utils.oss;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.OSSResult;

/**
 * The finished upload: the object's location and ETag, and the storage's request id.
 */
public class PauseableUploadResult extends OSSResult {
    private final String location;
    private final String eTag;

    /**
     * result must not be null. Its fields are copied once here.
     */
    public PauseableUploadResult(CompleteMultipartUploadResult result) {
        this.location = result.getLocation();
        this.eTag = result.getETag();
        // The request id is kept on OSSResult's own field, so callers read it the usual way.
        setRequestId(result.getRequestId());
    }

    public String getLocation() {
        return location;
    }

    public String getETag() {
        return eTag;
    }
}
