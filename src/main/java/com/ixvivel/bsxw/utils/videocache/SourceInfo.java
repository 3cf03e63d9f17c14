package com.ixvivel.bsxw.utils.videocache;

/**
 * What is known of a source: its url, its whole length in bytes and its mime type.
 */
public class SourceInfo {

    public final String url;
    /**
     * The whole size in bytes, or -1 when the server gave no length.
     */
    public final int length;
    public final String mime;

    public SourceInfo(String url, int length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return "SourceInfo{url='" + url + "', length=" + length + ", mime='" + mime + "'}";
    }
}
