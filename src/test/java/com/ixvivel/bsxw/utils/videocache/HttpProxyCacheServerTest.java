/*
 * Runs a local HTTP origin that serves 300 KiB of random bytes with Range support, and fetches the
 * file through the application's proxy cache server. A ranged request must come back as 206 with
 * the tail, and a plain request must return the whole file. After the origin stops, the proxy must
 * still serve the whole file from what it cached.
 */
package com.ixvivel.bsxw.utils.videocache;

import com.ixvivel.bsxw.BSXWApplication;
import com.ixvivel.bsxw.shell.Program;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyCacheServerTest {

    @Test
    public void proxyStreamsRangesAndPlaysTheCacheWhenTheOriginIsGone() throws Exception {
        final byte[] video = new byte[300 * 1024];
        new Random(7).nextBytes(video);
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/ad.mp4", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Only N is taken from "bytes=N-…", and the reply always runs to the last byte.
                // For example, bytes=100000- gives start 100000 and Content-Range "bytes
                // 100000-307199/307200".
                int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                if (range != null) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (video.length - 1) + "/" + video.length);
                }
                // A ranged request answers 206 and a plain one 200. The body length is the byte
                // count from start to the end of the file, 207200 for the seek below.
                exchange.sendResponseHeaders(range == null ? 200 : 206, video.length - start);
                OutputStream out = exchange.getResponseBody();
                out.write(video, start, video.length - start);
                out.close();
            }
        });
        origin.start();
        String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/ad.mp4";

        String proxyUrl = BSXWApplication.getProxy(RuntimeEnvironment.getApplication()).getProxyUrl(url);
        // The proxy url must point at the loopback proxy and differ from the origin's url;
        // otherwise every read would go straight to the origin and the cache would never be
        // tested.
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:") && !proxyUrl.equals(url));

        HttpURLConnection seek = open(proxyUrl, "bytes=100000-");
        assertEquals(206, seek.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(video, 100000, video.length), Program.read(seek.getInputStream()));
        // The whole file is read once while the origin is up, so that after the origin stops below
        // the bytes can only come from the proxy's cache.
        assertArrayEquals(video, Program.read(open(proxyUrl, null).getInputStream()));

        origin.stop(0);
        assertArrayEquals(video, Program.read(open(proxyUrl, null).getInputStream()));
    }

    /**
     * No connection is made here; getResponseCode or getInputStream opens it, with the Range
     * header set beforehand.
     */
    private static HttpURLConnection open(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }
}
