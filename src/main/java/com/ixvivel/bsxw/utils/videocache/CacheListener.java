package com.ixvivel.bsxw.utils.videocache;

import java.io.File;

/**
 * Listener for cache availability.
 *
 */
public interface CacheListener {

    /**
     * Invoke when cache and their percents become available.
     *
     * @param cacheFile        cached file or file that is currently cached.
     * @param url              url of media resource.
     * @param percentsAvailable percents of cache availability.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
