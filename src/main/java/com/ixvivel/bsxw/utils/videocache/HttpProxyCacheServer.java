/*
 * Runs a local HTTP proxy that plays remote videos while caching them on disk. The constructor
 * binds a free loopback port and starts a daemon accept thread. Each accepted socket goes to an
 * 8-thread pool running processSocket, which parses the request line and Range header and calls
 * serve. serve answers from a complete cache file, or else from the source. Only the first
 * concurrent request per url, tracked in writingUrls, appends to the ".download" partial file,
 * which is renamed to the cache file once it reaches the source length. Length and mime are shared
 * between requests through the in-memory SourceInfoStorage.
 */
package com.ixvivel.bsxw.utils.videocache;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivel.bsxw.utils.videocache.file.DiskUsage;
import com.ixvivel.bsxw.utils.videocache.file.FileNameGenerator;
import com.ixvivel.bsxw.utils.videocache.file.Md5FileNameGenerator;
import com.ixvivel.bsxw.utils.videocache.file.UnlimitedDiskUsage;
import com.ixvivel.bsxw.utils.videocache.sourcestorage.MemorySourceInfoStorage;
import com.ixvivel.bsxw.utils.videocache.sourcestorage.SourceInfoStorage;
import com.ixvivel.libs.tools.ZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on 127.0.0.1 that plays remote videos through a cache. The player gets
 * getProxyUrl(url); the server then streams the video to it while writing the bytes to a cache
 * file (in order, from the start; the next play goes on where the file stops), honours a
 * "Range: bytes=N-" request, and once the file is complete serves it from disk alone.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";
    private static final String PARTIAL_SUFFIX = ".download";
    private static final String DEFAULT_MIME = "video/mp4";
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Only the start of the range is read, so "Range: bytes=1024-2047" gives offset 1024 and the
     * response still runs to the end of the file; "bytes=-" or "bytes=-500" gives offset 0.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("[Rr]ange:\\s*bytes=(\\d*)-");
    /**
     * Captures what follows the leading slash of a GET request line, which is the url-encoded
     * source url built by getProxyUrl; a request with no such line gets 400.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("GET /(.*) HTTP");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final DiskUsage diskUsage = new UnlimitedDiskUsage();
    /**
     * The length and mime of a source are known only after some request in this process has opened
     * it, since nothing here is kept on disk.
     */
    private final SourceInfoStorage sourceInfoStorage = new MemorySourceInfoStorage();
    /** urls whose cache file is being written; one writer per url */
    private final Set<String> writingUrls = Collections.synchronizedSet(new HashSet<String>());
    /**
     * At most 8 connections are served at once; further accepted sockets wait in the pool's queue.
     */
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    private final ServerSocket serverSocket;
    private final int port;

    public HttpProxyCacheServer(Context context) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        this.cacheRoot = new File(root, "video-cache");
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            Thread waitConnectionThread = new Thread(new WaitRequestsRunnable(socket), TAG);
            waitConnectionThread.setDaemon(true);
            waitConnectionThread.start();
        } catch (IOException e) {
            ZLog.e(TAG, "proxy not started: " + e);
            // On failure the pool is shut down and serverSocket stays null with port -1, so
            // getProxyUrl hands back the original url and the player goes to the source directly.
            socketProcessor.shutdown();
            socket = null;
        }
        this.serverSocket = socket;
        this.port = socket == null ? -1 : socket.getLocalPort();
    }

    /**
     * The url the player should open for this video: the proxy's url, or the video's own url when
     * the proxy could not start.
     */
    public String getProxyUrl(String url) {
        if (serverSocket == null || TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port, URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    private File getCacheFile(String url) {
        // The same url always maps to the same file name, which is how a later play finds the
        // cached bytes.
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private final class WaitRequestsRunnable implements Runnable {
        private final ServerSocket socket;

        WaitRequestsRunnable(ServerSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            // The loop ends when accept throws, for example because the server socket was closed;
            // no further connections are taken after that.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    final Socket client = socket.accept();
                    socketProcessor.submit(new Runnable() {
                        @Override
                        public void run() {
                            processSocket(client);
                        }
                    });
                } catch (IOException e) {
                    ZLog.e(TAG, "accept failed: " + e);
                    return;
                }
            }
        }
    }

    private void processSocket(Socket socket) {
        try {
            // Headers are read up to the first empty line, or to the end of the stream, where
            // readLine returns null and isEmpty is true.
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String url = null;
            int offset = 0;
            boolean partial = false;
            String line;
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                Matcher urlMatcher = URL_PATTERN.matcher(line);
                // Only the first GET line counts as the url; URLDecoder also turns any '+' back
                // into a space.
                if (url == null && urlMatcher.find()) {
                    url = URLDecoder.decode(urlMatcher.group(1), "UTF-8");
                }
                Matcher rangeMatcher = RANGE_PATTERN.matcher(line);
                if (rangeMatcher.find()) {
                    partial = true;
                    String start = rangeMatcher.group(1);
                    // A Range header with an empty start still marks the response as partial, with
                    // offset 0.
                    offset = TextUtils.isEmpty(start) ? 0 : Integer.parseInt(start);
                }
            }
            if (url == null) {
                writeStatus(socket.getOutputStream(), "400 Bad Request");
                return;
            }
            serve(socket.getOutputStream(), url, offset, partial);
        } catch (SocketException e) {
            // the player closed the connection (seek or stop)
        } catch (IOException e) {
            ZLog.e(TAG, "error serving request: " + e);
        } catch (ProxyCacheException e) {
            ZLog.e(TAG, "error serving request: " + e);
            try {
                // Source open or read failures become a 502 for the player.
                writeStatus(socket.getOutputStream(), "502 Bad Gateway");
            } catch (IOException ignored) {
            }
        } finally {
            try {
                // The socket is closed on every path, so each connection serves exactly one
                // request, matching the "Connection: close" header.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(OutputStream out, String url, int offset, boolean partial) throws IOException, ProxyCacheException {
        File cacheFile = getCacheFile(url);
        // A complete cache file is served straight from disk, whether or not another request is
        // still writing the partial file.
        if (cacheFile.exists()) {
            serveCacheFile(out, url, cacheFile, offset, partial);
            return;
        }
        // add returns false when another request already writes this url; such a request streams
        // from the source without touching the partial file.
        boolean writer = writingUrls.add(url);
        try {
            serveFromSource(out, url, cacheFile, offset, partial, writer);
        } finally {
            if (writer) {
                // Releasing the url lets a later request become the writer and resume from where
                // the partial file stops.
                writingUrls.remove(url);
            }
        }
    }

    private void serveCacheFile(OutputStream out, String url, File cacheFile, int offset, boolean partial) throws IOException {
        diskUsage.touch(cacheFile);
        RandomAccessFile file = new RandomAccessFile(cacheFile, "r");
        try {
            int length = (int) file.length();
            // The mime is null when this url has not been opened in this process; writeHeaders
            // then uses DEFAULT_MIME.
            SourceInfo info = sourceInfoStorage.get(url);
            writeHeaders(out, offset, length, partial, info == null ? null : info.mime);
            file.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = file.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            file.close();
        }
    }

    /**
     * Streams the video from the source. The writer of the url first sends what the partial cache
     * file already holds, and appends what it reads from the source to that file; the file becomes
     * the cache file when it is complete.
     */
    private void serveFromSource(OutputStream out, String url, File cacheFile, int offset, boolean partial,
                                 boolean writer) throws IOException, ProxyCacheException {
        File partialFile = new File(cacheRoot, cacheFile.getName() + PARTIAL_SUFFIX);
        // Only the writer uses the partial file, so a non-writer has cached = 0 and reads
        // everything from the source.
        int cached = writer && partialFile.exists() ? (int) partialFile.length() : 0;
        SourceInfo knownInfo = sourceInfoStorage.get(url);
        // If the partial file already holds the whole length learned by an earlier open, for
        // example 5000000 of 5000000 bytes, it is renamed and served from disk without contacting
        // the source.
        if (writer && knownInfo != null && cached > 0 && cached == knownInfo.length) {
            completeCache(partialFile, cacheFile);
            serveCacheFile(out, url, cacheFile, offset, partial);
            return;
        }
        // With cached = 3000 and offset = 1000, bytes 1000 to 2999 come from the partial file and
        // the source is opened at 3000. With offset 4000 the source is opened at 4000 and nothing
        // is written to the file.
        boolean useCache = writer && offset <= cached;
        HttpUrlSource source = new HttpUrlSource(url, sourceInfoStorage);
        RandomAccessFile cache = null;
        try {
            source.open(useCache ? cached : offset);
            // The whole length of the source, not the remaining part, as stored by open; it is -1
            // when the server sent no length.
            int length = source.length();
            // Headers describe the offset the player asked for, even when the source was opened
            // further on.
            writeHeaders(out, offset, length, partial, source.getMime());
            byte[] buffer = new byte[BUFFER_SIZE];
            if (useCache) {
                // The directory must exist before RandomAccessFile can create the partial file in
                // it.
                if (!cacheRoot.exists()) {
                    cacheRoot.mkdirs();
                }
                cache = new RandomAccessFile(partialFile, "rw");
                cache.seek(offset);
                int position = offset;
                while (position < cached) {
                    // Reads are capped at cached - position, so exactly the bytes already on disk
                    // are sent before the source takes over.
                    int read = cache.read(buffer, 0, Math.min(buffer.length, cached - position));
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    position += read;
                }
                // The file pointer is moved to the end of the cached bytes so appended source
                // bytes line up with the source's position.
                cache.seek(cached);
            }
            int read;
            while ((read = source.read(buffer)) != -1) {
                if (cache != null) {
                    // bytes reach the file before the player, so none is lost when it disconnects
                    cache.write(buffer, 0, read);
                    // Once the file reaches the whole length it is closed and renamed; cache
                    // becomes null, so any further bytes go only to the player.
                    if (length > 0 && cache.length() >= length) {
                        cache.close();
                        cache = null;
                        completeCache(partialFile, cacheFile);
                    }
                }
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // On an error or a disconnect the partial file is closed with the bytes written so
            // far, so the next writer resumes from them.
            if (cache != null) {
                cache.close();
            }
            source.close();
        }
    }

    private void completeCache(File partialFile, File cacheFile) throws IOException {
        // A failed rename is thrown as an IOException and ends up logged by processSocket.
        if (!partialFile.renameTo(cacheFile)) {
            throw new IOException("Error renaming " + partialFile + " to " + cacheFile);
        }
        diskUsage.touch(cacheFile);
    }

    private void writeHeaders(OutputStream out, int offset, int length, boolean partial, String mime) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            // With offset 1000 and length 5000 this sends Content-Length 4000 and "Content-Range:
            // bytes 1000-4999/5000". With length -1 both headers are left out.
            sb.append("Content-Length: ").append(length - offset).append("\r\n");
            if (partial) {
                sb.append("Content-Range: bytes ").append(offset).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            }
        }
        sb.append("Content-Type: ").append(TextUtils.isEmpty(mime) ? DEFAULT_MIME : mime).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private void writeStatus(OutputStream out, String status) throws IOException {
        // Used for replies without a body: a missing url gets 400 and a source failure gets 502.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }
}
