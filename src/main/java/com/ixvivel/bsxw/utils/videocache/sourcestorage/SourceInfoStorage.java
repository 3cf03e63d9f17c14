package com.ixvivel.bsxw.utils.videocache.sourcestorage;

import com.ixvivel.bsxw.utils.videocache.SourceInfo;

/**
 * 这个对象，存储缓存的条目。某种DBMS
 */
public interface SourceInfoStorage {

    /**
     * Returns info about source with specified {@code url} or {@code null} if sources with such {@code url} was not found.
     */
    SourceInfo get(String url);

    /**
     * Puts new info or replace existing.
     *
     * @param url        url used as identifier of the record
     * @param sourceInfo info for putting
     */
    void put(String url, SourceInfo sourceInfo);

    /**
     * Release all inner resources.
     */
    void release();
}
