/*
 * Maps each url to its SourceInfo in memory. Every method is synchronized because the proxy's pool
 * threads share one instance; release empties the map.
 */
package com.ixvivel.bsxw.utils.videocache.sourcestorage;

import com.ixvivel.bsxw.utils.videocache.SourceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the source infos in memory, for the life of the proxy.
 */
public class MemorySourceInfoStorage implements SourceInfoStorage {
    private final Map<String, SourceInfo> infos = new HashMap<String, SourceInfo>();

    @Override
    public synchronized SourceInfo get(String url) {
        return infos.get(url);
    }

    @Override
    public synchronized void put(String url, SourceInfo sourceInfo) {
        infos.put(url, sourceInfo);
    }

    @Override
    public synchronized void release() {
        infos.clear();
    }
}
