package com.ixvivel.bsxw.utils.videocache.file;

import java.io.File;
import java.io.IOException;

/**
 * Root interface for disk usage strategies.
 *
 */
public interface DiskUsage {
    /**
     * Called when a cache file is used so the strategy can account for it; implementations may
     * throw on disk errors.
     */
    void touch(File file) throws IOException;
}
