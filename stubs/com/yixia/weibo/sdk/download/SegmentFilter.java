// Stand-in for the Yixia VCamera SDK (com.yixia.weibo.sdk.download.SegmentFilter): picks the downloaded .ts segments in an HLSDownloader's directory.
package com.yixia.weibo.sdk.download;

import java.io.File;
import java.io.FilenameFilter;

public class SegmentFilter implements FilenameFilter {

    public SegmentFilter(HLSDownloader downloader) {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".ts");
    }
}
