/*
 * Reads a remote file over one HTTP connection per open call, starting at a given byte offset, and
 * hands its bytes out through sequential reads. open must run before read. open works out the
 * whole file length from the response and stores it with the content type in the shared
 * SourceInfoStorage under the url. length and getMime read that storage, so they can answer from
 * another instance's earlier open. close disconnects and drops the stream.
 */
package com.ixvivel.bsxw.utils.videocache;

import com.ixvivel.bsxw.utils.videocache.sourcestorage.SourceInfoStorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A remote file read over HTTP from a given offset (a Range request). What it learns of the file
 * (length, mime) goes to the SourceInfoStorage.
 */
public class HttpUrlSource implements Source {
    /**
     * In milliseconds: 15 seconds for connecting and for each read.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final SourceInfoStorage sourceInfoStorage;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public HttpUrlSource(String url, SourceInfoStorage sourceInfoStorage) {
        this.url = url;
        this.sourceInfoStorage = sourceInfoStorage;
    }

    @Override
    public void open(int offset) throws ProxyCacheException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // At offset 0 no Range header is sent, so the server is expected to answer 200 with
            // the whole body.
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // Any status other than 200 or 206 fails the open.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new ProxyCacheException("Error opening " + url + ": HTTP " + code);
            }
            inputStream = connection.getInputStream();
            int contentLength = connection.getContentLength();
            int length;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // A 206 length counts only the rest of the file, so the whole length is offset
                // plus rest: offset 3000 with 2000 remaining gives 5000.
                length = contentLength < 0 ? -1 : offset + contentLength;
            } else {
                length = contentLength;
                // the server ignored the range: skip to the offset
                long skipped = 0;
                while (skipped < offset) {
                    // skip can move fewer bytes than asked, so it loops; a step of zero or less
                    // fails the open rather than spinning.
                    long n = inputStream.skip(offset - skipped);
                    if (n <= 0) {
                        throw new ProxyCacheException("Error skipping to " + offset + " of " + url);
                    }
                    skipped += n;
                }
            }
            // Each successful open replaces the stored info for the url; the content type can be
            // null, which the proxy replaces with its default mime.
            sourceInfoStorage.put(url, new SourceInfo(url, length, connection.getContentType()));
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + url + " at " + offset, e);
        }
    }

    @Override
    public int length() throws ProxyCacheException {
        SourceInfo info = sourceInfoStorage.get(url);
        if (info == null) {
            throw new ProxyCacheException("Length of " + url + " is not known before open");
        }
        return info.length;
    }

    /**
     * Mime type of the source, or null when not known yet.
     */
    public String getMime() {
        SourceInfo info = sourceInfoStorage.get(url);
        return info == null ? null : info.mime;
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading " + url + ": not opened");
        }
        try {
            // Returns -1 at the end of the stream, which ends the proxy's copy loops.
            return inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + url, e);
        }
    }

    @Override
    public void close() throws ProxyCacheException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            inputStream = null;
        }
    }
}
