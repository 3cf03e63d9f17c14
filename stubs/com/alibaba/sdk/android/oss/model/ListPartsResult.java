// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.ListPartsResult): the parts of an upload the service holds.
package com.alibaba.sdk.android.oss.model;

import java.util.ArrayList;
import java.util.List;

public class ListPartsResult extends OSSResult {

    private final List<PartSummary> parts = new ArrayList<PartSummary>();

    public List<PartSummary> getParts() {
        return parts;
    }
}
