/*
 * Writes the data found at a URL into a stream, returning whether this succeeded.
 */
package com.ixvivel.netstruct.bitmap.download;

import java.io.OutputStream;

public interface Downloader {
    public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);
}
