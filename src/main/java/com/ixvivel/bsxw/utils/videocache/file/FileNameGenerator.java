package com.ixvivel.bsxw.utils.videocache.file;

/**
 * Generator for getting names for cache files.
 *
 */
public interface FileNameGenerator {

    /**
     * Must return the same name for the same url so a cached file can be found again.
     */
    String generate(String url);
}
