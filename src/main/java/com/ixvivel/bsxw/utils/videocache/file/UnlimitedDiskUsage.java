/*
 * Cache disk usage strategy whose touch does nothing, so cached files are never limited.
 */
package com.ixvivel.bsxw.utils.videocache.file;

import java.io.File;
import java.io.IOException;

public class UnlimitedDiskUsage implements DiskUsage {

    @Override
    public void touch(File file) throws IOException {
    }
}
