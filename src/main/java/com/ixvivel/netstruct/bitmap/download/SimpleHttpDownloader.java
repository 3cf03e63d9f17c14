/*
 * Copies image data into a caller's OutputStream from an http or https URL, or from a local file
 * path for any other string. It returns true only when the copy ends without an exception. Both
 * paths read through FlushedInputStream over an 8 KB BufferedInputStream, write through an 8 KB
 * BufferedOutputStream in chunks of up to 1 KB, and report to an optional OnImageLoadProgress
 * listener after each chunk and once more at the end. Errors are logged and turned into false. The
 * finally blocks close both buffered streams, which also closes the caller's stream, and the
 * network path disconnects its connection.
 */
package com.ixvivel.netstruct.bitmap.download;

import com.ixvivel.libs.tools.ZLog;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Instrumented
public class SimpleHttpDownloader implements Downloader {
    private static final String TAG = "BitmapDownloader";
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
        if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
            return downloadFromNet(urlString, outputStream);
        } else {
            return downloadFromLocal(urlString, outputStream);
        }
    }

    private boolean downloadFromNet(final String urlString, final OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        FlushedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            // getInputStream performs the request; any IOException from it, as for an unreachable
            // host, ends in the catch and a false result.
            urlConnection = (HttpURLConnection) HttpInstrumentation.openConnection(url);
            in = new FlushedInputStream(new BufferedInputStream(urlConnection.getInputStream(),
                    IO_BUFFER_SIZE));

            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

            int b;
            int total_c = 0;
            byte[] b_map = new byte[1024];
            // total_c counts full 1 KB reads; a shorter read reports total_c*1024+b without
            // advancing it. E.g. 2500 bytes read as 1024, 1024, 452 report 1024, 2048, then 2500.
            while ((b = in.read(b_map)) != -1) {

                out.write(b_map, 0, b);
                if (null != onImageLoadProgress) {
                    if (b < 1024) {
                        onImageLoadProgress.onImageLoad(urlString, total_c * 1024 + b, false);
                    } else {
                        total_c++;
                        onImageLoadProgress.onImageLoad(urlString, total_c * 1024, false);
                    }
                }
            }
            // Flushing pushes the buffered bytes into the caller's stream before completion is
            // signalled and true returned.
            out.flush();
            if (null != onImageLoadProgress) {
                onImageLoadProgress.onImageLoad(urlString, total_c * 1024 + b, true);
            }
            return true;
        } catch (final IOException e) {
            ZLog.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } catch (final NumberFormatException e) {
            ZLog.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } catch (final Exception e) {
            ZLog.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } finally {
            // Cleanup runs on success and failure alike; close errors are swallowed so they cannot
            // change the result.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return false;
    }

    /**
     * urlString is opened as a file path; a missing file raises FileNotFoundException, an
     * IOException, so the method returns false. The copy loop and progress reports match the
     * network path.
     */
    private boolean downloadFromLocal(final String urlString, final OutputStream outputStream) {
        BufferedOutputStream out = null;
        FlushedInputStream in = null;
        try {
            in = new FlushedInputStream(new BufferedInputStream(new FileInputStream(urlString),
                    IO_BUFFER_SIZE));

            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

            int b;
            int total_c = 0;
            byte[] b_map = new byte[1024];
            while ((b = in.read(b_map)) != -1) {

                out.write(b_map, 0, b);
                if (null != onImageLoadProgress) {
                    if (b < 1024) {
                        onImageLoadProgress.onImageLoad(urlString, total_c * 1024 + b, false);
                    } else {
                        total_c++;
                        onImageLoadProgress.onImageLoad(urlString, total_c * 1024, false);
                    }
                }
            }
            out.flush();
            if (null != onImageLoadProgress) {
                onImageLoadProgress.onImageLoad(urlString, total_c * 1024 + b, true);
            }
            return true;
        } catch (final IOException e) {
            ZLog.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } catch (final NumberFormatException e) {
            ZLog.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } catch (final Exception e) {
            ZLog.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return false;
    }

    /**
     * 下载进度监听
     */
    private OnImageLoadProgress onImageLoadProgress;

    /**
     * loadedSize is in bytes; isFinishLoad is true only on the final call after the stream is
     * flushed.
     */
    public interface OnImageLoadProgress {
        public void onImageLoad(String url, int loadedSize, boolean isFinishLoad);
    }

    public void setOnImageLoadProgress(OnImageLoadProgress onImageLoadProgress) {
        this.onImageLoadProgress = onImageLoadProgress;
    }

    /*
     * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
     */
    public class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            // When the wrapped stream skips nothing, reading one byte tells a stall apart from
            // EOF. E.g. for n=10, skip returns 6, then 0, then read yields a byte for 7, then skip
            // returns 3 for 10.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int byteValue = read();
                    if (byteValue < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            // Less than n is returned only when EOF was reached first.
            return totalBytesSkipped;
        }
    }
}
